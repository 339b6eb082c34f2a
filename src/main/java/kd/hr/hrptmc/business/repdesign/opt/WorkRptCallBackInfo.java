/*
 * Returns the report management configuration after a work report change, under the method name
 * "updateWorkRpt". The configuration is kept as passed.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

/**
 * 分析报表（工作表）新增、删除、切换的回调
 */
public class WorkRptCallBackInfo extends OptCallBackInfo {

    private final ReportManageConfigInfo reportManageConfigInfo;

    public WorkRptCallBackInfo(ReportManageConfigInfo reportManageConfigInfo) {
        super("updateWorkRpt");
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    public ReportManageConfigInfo getReportManageConfigInfo() {
        return reportManageConfigInfo;
    }
}
