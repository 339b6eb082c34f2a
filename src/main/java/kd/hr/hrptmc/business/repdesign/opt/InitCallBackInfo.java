package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

/**
 * 报表设计页面初始化（打开、切换图表类型）的回调：页面状态与报表配置
 */
public class InitCallBackInfo extends OptCallBackInfo {

    private final String status;

    private final ReportManageConfigInfo reportManageConfigInfo;

    public InitCallBackInfo(String status, ReportManageConfigInfo reportManageConfigInfo) {
        super("init");
        this.status = status;
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    public String getStatus() {
        return status;
    }

    public ReportManageConfigInfo getReportManageConfigInfo() {
        return reportManageConfigInfo;
    }
}
