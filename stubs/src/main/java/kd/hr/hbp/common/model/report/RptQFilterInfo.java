/*
 * Stand-in for the HR platform's report filter hand-over (the workbench opening a report with its
 * card's conditions): serialized where filters and date filter values.
 */
package kd.hr.hbp.common.model.report;

import java.util.ArrayList;
import java.util.List;

public class RptQFilterInfo {

    private List<String> whereQFilters = new ArrayList<>();

    private List<RptDateQFilterInfo> dateQFilterValues = new ArrayList<>();

    public List<String> getWhereQFilters() {
        return whereQFilters;
    }

    public void setWhereQFilters(List<String> whereQFilters) {
        this.whereQFilters = whereQFilters;
    }

    public List<RptDateQFilterInfo> getDateQFilterValues() {
        return dateQFilterValues;
    }

    public void setDateQFilterValues(List<RptDateQFilterInfo> dateQFilterValues) {
        this.dateQFilterValues = dateQFilterValues;
    }
}
