/*
 * Carries the report configuration and row fields back to the page as a callback under the method
 * name "mergeOpt". Both values are stored as given and exposed read-only through getters.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

/**
 * 多维表头、行列转置、拆分合并字段的回调：报表配置与行字段
 */
public class MergeOptCallBackInfo extends OptCallBackInfo {

    private final ReportConfigInfo reportConfig;

    private final List<RowFieldInfo> rows;

    public MergeOptCallBackInfo(ReportConfigInfo reportConfig, List<RowFieldInfo> rows) {
        super("mergeOpt");
        this.reportConfig = reportConfig;
        this.rows = rows;
    }

    public ReportConfigInfo getReportConfig() {
        return reportConfig;
    }

    public List<RowFieldInfo> getRows() {
        return rows;
    }
}
