package com.ixvoro.lvyeyuan_wlgz_ckzd.message;

import java.util.ArrayList;
import java.util.List;

public class LX_Info {
    /// <summary>
    /// 物流单号
    /// </summary>
    public String LX_No = "";

    /// <summary>
    /// 物料小袋追溯码(期格红包活动使用到)
    /// </summary>
    public String LX_TargetID = "";

    /// <summary>
    /// 物料中袋追溯码(限制红包活动使用到箱码领取)
    /// </summary>
    public String LX_Target = "";

    /// <summary>
    /// 出入库数量
    /// </summary>
    public String LX_Number = "";

    /// <summary>
    /// 扫描时间
    /// </summary>
    public String LX_ScanTime = "";

    /// <summary>
    /// 扫描人
    /// </summary>
    public String LX_ScanUser = "";

    /// <summary>
    /// 扫描人名
    /// </summary>
    public String LX_ScanUserName = "";

    /// <summary>
    /// 物流码
    /// </summary>
    public String WLM = "";

    /// <summary>
    /// 物料名称
    /// </summary>
    public String ProductName = "";

    /// <summary>
    /// 累计出入库数量
    /// </summary>
    public String LX_AllNumber = "";

    /// <summary>
    /// 收货人编号
    /// </summary>
    public String AccountID = "";

    /**
     * 子项明细（中袋明细）
     */
    public List<LX_Info_Sub> lstSub = new ArrayList<>();
}
