/*
 * Records one prize claim that links a first-level distributor, a regional manager's WangDian and
 * a retailer, with the claim count, add time and adding user; all scalar fields are strings
 * defaulting to empty.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.message;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级经销商 领奖零售商
 */
public class PrizeRetailerMain {

    /**
     * 编号
     */
    public String ID = "";

    /**
     * 一级经销商ID
     */
    public String AccountID = "";

    /**
     * 一级经销商名称
     */
    public String AccountName = "";

    /**
     * 大区经理旺点ID
     */
    public String WangDianID = "";

    /**
     * 大区经理旺点名称
     */
    public String WangDianName = "";

    /**
     * 零售商ID
     */
    public String RetailerID = "";

    /**
     * 零售商名称
     */
    public String RetailerName = "";

    /**
     * 领奖数量
     */
    public String PrizeCount = "";


    /**
     * 添加时间
     */
    public String AddTime = "";

    /**
     * 添加用户
     */
    public String AddUserId = "";

    /**
     * A plain list of strings with no further structure; it starts empty rather than null.
     */
    public List<String> lstSub = new ArrayList<>();


}
