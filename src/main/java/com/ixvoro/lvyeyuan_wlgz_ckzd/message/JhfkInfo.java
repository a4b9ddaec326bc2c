/*
 * Wraps a result list of jhfkInfo records with totalCounts; each record holds numeric IDs plus
 * LX_No, content, WangDian, operator and add-time strings defaulting to empty.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.message;

import java.util.ArrayList;
import java.util.List;

public class JhfkInfo {
    public int totalCounts;

    public List<jhfkInfo> result = new ArrayList<>();

    public static class jhfkInfo {
        public int ID;
        public int AccountID;
        public String LX_No = "";
        public String Content = "";
        public String WangDianID = "";
        public String WangDianName = "";
        public String OperatorName = "";
        public String OperatorTel = "";
        public String AddTime = "";
    }
}
