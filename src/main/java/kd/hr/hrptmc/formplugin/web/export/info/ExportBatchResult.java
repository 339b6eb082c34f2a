/*
 * Read-only result of querying one batch of keys for export: the report head, the merged body rows
 * and the ReportInfo from the last query. All three are set once in the constructor.
 */
package kd.hr.hrptmc.formplugin.web.export.info;

import java.util.List;

import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;

/**
 * 一批主键的查询结果：表头、合并后的数据行与最后一次查询的报表信息
 */
public class ExportBatchResult {

    private final ReportHeadInfo head;

    private final List<ReportBodyRowInfo> body;

    private final ReportInfo lastReportInfo;

    public ExportBatchResult(ReportHeadInfo head, List<ReportBodyRowInfo> body, ReportInfo lastReportInfo) {
        this.head = head;
        this.body = body;
        this.lastReportInfo = lastReportInfo;
    }

    public ReportHeadInfo getHead() {
        return head;
    }

    public List<ReportBodyRowInfo> getBody() {
        return body;
    }

    public ReportInfo getLastReportInfo() {
        return lastReportInfo;
    }
}
