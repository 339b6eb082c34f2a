/*
 * Answers a field drag with the resulting report configuration under the method name "dragField".
 * It also carries a flag, read through getVpCancelled; both values are fixed at construction.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;

/**
 * 拖拽字段的回调：报表配置，及是否取消了纵向比例
 */
public class RptDragFieldCallBackInfo extends OptCallBackInfo {

    private final ReportConfigInfo reportConfig;

    private final boolean vpCancelled;

    public RptDragFieldCallBackInfo(ReportConfigInfo reportConfig, boolean vpCancelled) {
        super("dragField");
        this.reportConfig = reportConfig;
        this.vpCancelled = vpCancelled;
    }

    public ReportConfigInfo getReportConfig() {
        return reportConfig;
    }

    public boolean getVpCancelled() {
        return vpCancelled;
    }
}
