/*
 * Returns report data for lazy loading under the method name "lazyLoad". The report object is kept
 * as passed.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.ReportInfo;

/**
 * 懒加载更多数据的回调
 */
public class RptLazyLoadCallBackInfo extends OptCallBackInfo {

    private final ReportInfo reportInfo;

    public RptLazyLoadCallBackInfo(ReportInfo reportInfo) {
        super("lazyLoad");
        this.reportInfo = reportInfo;
    }

    public ReportInfo getReportInfo() {
        return reportInfo;
    }
}
