package com.ixvoro.lvyeyuan_wlgz_ckzd.message;

/**
 * 登录信息
 * id userID,AccountID AccountID,RoleID 角色,State 0禁用状态,1开通状态
 */
public class LoginInfo {
    public String id = "";
    public String AccountID = "";   //户主ID
    public String RoleID = "";  //用户角色编号
    public String ParttimeDepartmentID = "";   //部门编号
    public String ManageArea = "";   //管理区域
    public String FMobilePhone = "";   //手机号码
    public String FItemID = "";   //客户编号
    public String FName = "";   //角色名称
    public String FDepartmentID = "";   //部门编号
    public String State = "";   //状态
    public String FDepartmentName = "";   //部门名称
    public String NewVersionUrl = "";   //最新版本地址
    public String NewVersionInfo = "";   //最新版本信息
    public String NextVisitInfo = "";   //任务信息
    public String ExpertGrade = "";   //专家等级
    public String ManageCrops = "";   //负责作物
    public String WarningInfo = "";   //预警信息
    public String CheckWLMRule = "";    //物流码(追溯码)规则
    public String IsSaveBigBoxCode ="0"; //是否录入大袋追溯码:用户第一次录入大袋码后修改的是否录入大袋追溯码的字段


    public String CheckYXMRule = "";    //有效码规则
}
