/*
 * Stand-in for the HR base platform's workbench model: the top-N setting of a workbench query.
 */
package kd.hr.hbp.common.workbench.model;

public class WorkBenchTopNInfo {

    private boolean enabled;

    private String field;

    private String order;

    private int count;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
