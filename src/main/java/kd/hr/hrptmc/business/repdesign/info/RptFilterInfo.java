/*
 * Carries the filters built for a report query: three QFilter lists and an optional admin org
 * summary. Callers fill the where list through addWhereQFilter, as
 * ReportJumpConfigService.addJumpQFilters does for jump parameters, and read the lists back when
 * the query runs.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 报表查询的过滤条件：where、on（关联）与预置指标的过滤条件，及行政组织汇总信息
 */
public class RptFilterInfo {

    /**
     * The lists start empty, so addWhereQFilter works on a freshly built object without any setup.
     */
    private List<QFilter> whereQFilter = new ArrayList<>();

    private List<QFilter> onQFilter = new ArrayList<>();

    private List<QFilter> preIdxQFilter = new ArrayList<>();

    private AdminOrgSummaryInfo adminOrgSummaryInfo;

    public RptFilterInfo() {
    }

    /**
     * Stores the given lists themselves, so later addWhereQFilter calls append to the caller's
     * whereQFilter list; preIdxQFilter keeps its empty default.
     */
    public RptFilterInfo(AdminOrgSummaryInfo adminOrgSummaryInfo, List<QFilter> onQFilter, List<QFilter> whereQFilter) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
        this.onQFilter = onQFilter;
        this.whereQFilter = whereQFilter;
    }

    public void addWhereQFilter(QFilter qFilter) {
        whereQFilter.add(qFilter);
    }

    public List<QFilter> getWhereQFilter() {
        return whereQFilter;
    }

    public void setWhereQFilter(List<QFilter> whereQFilter) {
        this.whereQFilter = whereQFilter;
    }

    public List<QFilter> getOnQFilter() {
        return onQFilter;
    }

    public void setOnQFilter(List<QFilter> onQFilter) {
        this.onQFilter = onQFilter;
    }

    public List<QFilter> getPreIdxQFilter() {
        return preIdxQFilter;
    }

    public void setPreIdxQFilter(List<QFilter> preIdxQFilter) {
        this.preIdxQFilter = preIdxQFilter;
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
    }
}
