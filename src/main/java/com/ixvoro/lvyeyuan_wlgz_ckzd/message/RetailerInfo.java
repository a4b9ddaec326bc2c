package com.ixvoro.lvyeyuan_wlgz_ckzd.message;

import java.io.Serializable;

public class RetailerInfo implements Serializable {
    public String AccountID = "";
    public String ID = "";   //零售商ID
    public String Tel = "";    //零售商手机号码
    public String Tel2 = "";   //零售商固定号码
    public String ShopName = ""; //店铺名称
    public String Name = "";  //零售商姓名
    public String ShopPhoto = "";   //店铺照片
    public String Location = "";   //地址
    public String LocationInfo = "";
    public String Birthday = "";   //生日
    public String TheMainProduct = "";   //主营产品
    public String CoverAreas = "";   //覆盖区域
    public String AnnualSales = "";   //年销售额
    public String TheMainCrop = "";   //主营作物
    public String WangDianID = "";   //所属大区经理
    public String LastUpdateTime = "";   //上次修改时间
    public String LastUpdateUser = "";   //上次修改人
    public String SalePrice = "";   //销售价
    public String ProductUnit = "";   //销售单位
}
