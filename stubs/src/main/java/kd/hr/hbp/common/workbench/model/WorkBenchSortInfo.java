/*
 * Stand-in for the HR base platform's workbench model: a sort field of a workbench query.
 */
package kd.hr.hbp.common.workbench.model;

public class WorkBenchSortInfo {

    private String fieldNumber;

    private String sortOrder;

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public WorkBenchSortInfo() {
    }

    public WorkBenchSortInfo(String fieldNumber, String sortOrder) {
        this.fieldNumber = fieldNumber;
        this.sortOrder = sortOrder;
    }
}
