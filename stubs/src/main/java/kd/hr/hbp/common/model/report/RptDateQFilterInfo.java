/*
 * Stand-in for the HR platform's date filter value of a report filter hand-over: the date field,
 * its date type ("1" one day), the picker type and the value.
 */
package kd.hr.hbp.common.model.report;

public class RptDateQFilterInfo {

    private String dateKey;

    private String dateType;

    private String dateFilterType;

    private String value;

    public String getDateKey() {
        return dateKey;
    }

    public void setDateKey(String dateKey) {
        this.dateKey = dateKey;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public String getDateFilterType() {
        return dateFilterType;
    }

    public void setDateFilterType(String dateFilterType) {
        this.dateFilterType = dateFilterType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
