/*
 * Names the two scan outcomes that InitIscan maps to prompt sounds.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.iscan;

public enum CodeType {
    code_success, // 扫码成功
    code_error    // 扫码失败
}
