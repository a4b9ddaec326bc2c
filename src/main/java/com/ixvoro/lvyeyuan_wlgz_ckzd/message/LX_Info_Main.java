package com.ixvoro.lvyeyuan_wlgz_ckzd.message;

import java.util.ArrayList;
import java.util.List;

public class LX_Info_Main {
    /// <summary>
    /// 流向编号
    /// </summary>
    public String LX_No = "";

    /// <summary>
    /// 扫描时间
    /// </summary>
    public String LX_ScanTime = "";

    /// <summary>
    /// 扫描人
    /// </summary>
    public String LX_ScanUser = "";

    /// <summary>
    /// 物料编号(大袋码)
    /// </summary>
    public String LX_TargetID = "";

    /// <summary>
    /// 物料追溯码
    /// </summary>
    public String LX_Target = "";

    /// <summary>
    /// 数量
    /// </summary>
    public String LX_Number = "";

    /**
     * 子项信息
     */
    public List<LX_Info_Sub> lstSubInfo = new ArrayList<>();

    /// <summary>
    /// 出货单位信息
    /// </summary>
    public String Remark = "";

    /// <summary>
    /// 收货方编码（出库）
    /// </summary>
    public String LX_TargetAccountID = "";

    /// <summary>
    /// 收货方名称（出库）
    /// </summary>
    public String AccountName = "";

    /// <summary>
    /// 物料编码/大袋编码（入库）
    /// </summary>
    public String WLMType = "";

    public String LX_State = "";
}
