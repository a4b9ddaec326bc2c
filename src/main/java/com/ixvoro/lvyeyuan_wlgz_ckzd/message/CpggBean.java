/*
 * Carries a product specification's number and name, both empty strings until set.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.message;

public class CpggBean {
    /**
     * 产品规格编号
     */
    public String Fnumber = "";

    /**
     * 产品规格名称
     */
    public String Fname = "";
}
