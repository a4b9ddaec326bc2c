/*
 * Holds a list of Cus entries, each an item ID and name, alongside a separate totalCounts value.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.message;

import java.util.ArrayList;
import java.util.List;

public class CusInfo {
    public int totalCounts;
    public List<Cus> result = new ArrayList<>();

    public static class Cus {
        public int FItemID;
        public String FName;
    }
}
