/*
 * Chooses the chart adapter by report type: 2, 3 and 4 each get a fresh adapter with the default
 * behaviour, and every other value, null included, gets null.
 */
package kd.hr.hrptmc.business.repcalculate.chart;

import kd.hr.hrptmc.business.repcalculate.chart.adapter.AbstractRptChartQueryAdapter;

/**
 * 图表查询适配器工厂：图表类报表（类型 2、3、4）有适配器，表格（0 汇总、1 明细）没有
 */
public class RptChartQueryAdapterFactory {

    private RptChartQueryAdapterFactory() {
    }

    public static AbstractRptChartQueryAdapter getChartQueryAdapter(String reportType) {
        if ("2".equals(reportType) || "3".equals(reportType) || "4".equals(reportType)) {
            return new AbstractRptChartQueryAdapter() {
            };
        }
        return null;
    }
}
