/*
 * Pairs a WLM code with a YXM code; the one-argument constructor leaves YXM as an empty string.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.message;

public class BigBoxCodeData {

    public String WLM = "";
    public String YXM = "";

    public BigBoxCodeData(String WLM) {
        this.WLM = WLM;
    }

    public BigBoxCodeData(String WLM, String YXM) {
        this.WLM = WLM;
        this.YXM = YXM;
    }
}
