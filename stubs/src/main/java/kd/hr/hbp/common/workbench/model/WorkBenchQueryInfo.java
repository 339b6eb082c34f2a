/*
 * Stand-in for the HR base platform's workbench model: the workbench's query of a report sheet.
 */
package kd.hr.hbp.common.workbench.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class WorkBenchQueryInfo {

    private long rptManageId;

    private long workRptId;

    private int start;

    private int limit;

    private List<String> fieldNumbers;

    private List<QFilter> filters = new ArrayList<>();

    private String permAppId;

    private List<WorkBenchSortInfo> sortFields;

    private WorkBenchTopNInfo topN;

    private WorkBenchAdminOrgInfo adminOrgInfo;

    public long getRptManageId() {
        return rptManageId;
    }

    public void setRptManageId(long rptManageId) {
        this.rptManageId = rptManageId;
    }

    public long getWorkRptId() {
        return workRptId;
    }

    public void setWorkRptId(long workRptId) {
        this.workRptId = workRptId;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public List<String> getFieldNumbers() {
        return fieldNumbers;
    }

    public void setFieldNumbers(List<String> fieldNumbers) {
        this.fieldNumbers = fieldNumbers;
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<QFilter> filters) {
        this.filters = filters;
    }

    public String getPermAppId() {
        return permAppId;
    }

    public void setPermAppId(String permAppId) {
        this.permAppId = permAppId;
    }

    public List<WorkBenchSortInfo> getSortFields() {
        return sortFields;
    }

    public void setSortFields(List<WorkBenchSortInfo> sortFields) {
        this.sortFields = sortFields;
    }

    public WorkBenchTopNInfo getTopN() {
        return topN;
    }

    public void setTopN(WorkBenchTopNInfo topN) {
        this.topN = topN;
    }

    public WorkBenchAdminOrgInfo getAdminOrgInfo() {
        return adminOrgInfo;
    }

    public void setAdminOrgInfo(WorkBenchAdminOrgInfo adminOrgInfo) {
        this.adminOrgInfo = adminOrgInfo;
    }

    public WorkBenchQueryInfo() {
    }

    /** A copy whose lists are new lists of the same items. */
    public WorkBenchQueryInfo(WorkBenchQueryInfo other) {
        this.rptManageId = other.rptManageId;
        this.workRptId = other.workRptId;
        this.start = other.start;
        this.limit = other.limit;
        this.fieldNumbers = other.fieldNumbers == null ? null : new ArrayList<>(other.fieldNumbers);
        this.filters = other.filters == null ? null : new ArrayList<>(other.filters);
        this.permAppId = other.permAppId;
        this.sortFields = other.sortFields == null ? null : new ArrayList<>(other.sortFields);
        this.topN = other.topN;
        this.adminOrgInfo = other.adminOrgInfo;
    }
}
