/*
 * LitePal row that stores a configuration list as JSON text for a UserID and ConfigKey; only
 * JsonBean can be read back through this class.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.LitePalModel;

import org.litepal.crud.LitePalSupport;

/**
 * 本地保存的系统配置（JsonBean为配置列表的JSON）
 */
public class ConfigModel extends LitePalSupport {

    /**
     * Assigned by LitePal on save and not exposed here.
     */
    private long id;
    private String UserID;
    private String ConfigKey;
    private String JsonBean;
    private String UpdateTime;

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public void setConfigKey(String ConfigKey) {
        this.ConfigKey = ConfigKey;
    }

    public String getJsonBean() {
        return JsonBean;
    }

    public void setJsonBean(String JsonBean) {
        this.JsonBean = JsonBean;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }
}
