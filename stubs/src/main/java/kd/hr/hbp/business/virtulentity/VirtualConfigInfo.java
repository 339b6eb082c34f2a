/*
 * Stand-in for the HR base platform's virtual entity settings of an analysis object.
 */
package kd.hr.hbp.business.virtulentity;

public class VirtualConfigInfo {

    private boolean hisDateQuery;

    private boolean totalRow;

    public boolean getHisDateQuery() {
        return hisDateQuery;
    }

    public void setHisDateQuery(boolean hisDateQuery) {
        this.hisDateQuery = hisDateQuery;
    }

    /** Whether the virtual entity's data source can give a total row. */
    public boolean getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(boolean totalRow) {
        this.totalRow = totalRow;
    }
}
