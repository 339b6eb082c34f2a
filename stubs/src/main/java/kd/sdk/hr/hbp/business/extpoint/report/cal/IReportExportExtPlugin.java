/*
 * Stand-in for the HR SDK's extension point of the report export: may replace the file.
 */
package kd.sdk.hr.hbp.business.extpoint.report.cal;

public interface IReportExportExtPlugin {

    void beforeCreateExcel(ReportExportExtEventArgs args);
}
