/*
 * Stand-in for the HR base platform's virtual entity settings of an analysis object.
 */
package kd.hr.hbp.business.virtulentity;

public class VirtualConfigInfo {

    private boolean hisDateQuery;

    public boolean getHisDateQuery() {
        return hisDateQuery;
    }

    public void setHisDateQuery(boolean hisDateQuery) {
        this.hisDateQuery = hisDateQuery;
    }
}
