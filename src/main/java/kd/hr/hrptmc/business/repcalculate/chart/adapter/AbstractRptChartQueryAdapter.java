/*
 * Default chart adaptation: assembleReportField changes the shared config's type to "0" in place,
 * so callers see "0" afterwards, and adaptChartData leaves the result as queried; subclasses may
 * override either.
 */
package kd.hr.hrptmc.business.repcalculate.chart.adapter;

import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;

/**
 * 图表查询适配器：图表按汇总表取数（查询时类型为 0），取得的表头与表体即图表数据
 */
public abstract class AbstractRptChartQueryAdapter {

    public void assembleReportField(ReportQueryParamInfo reportQueryParamInfo) {
        reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().setType("0");
    }

    public void adaptChartData(ReportQueryParamInfo reportQueryParamInfo, ReportInfo reportInfo) {
    }
}
