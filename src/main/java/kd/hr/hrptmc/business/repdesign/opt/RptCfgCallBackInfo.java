/*
 * Returns an updated report configuration to the page under the method name "setReportConfig"; the
 * configuration is held as passed.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;

/**
 * 报表配置变更的回调
 */
public class RptCfgCallBackInfo extends OptCallBackInfo {

    private final ReportConfigInfo reportConfig;

    public RptCfgCallBackInfo(ReportConfigInfo reportConfig) {
        super("setReportConfig");
        this.reportConfig = reportConfig;
    }

    public ReportConfigInfo getReportConfig() {
        return reportConfig;
    }
}
