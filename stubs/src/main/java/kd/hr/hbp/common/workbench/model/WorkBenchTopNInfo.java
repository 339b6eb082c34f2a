package kd.hr.hbp.common.workbench.model;

/**
 * 工作台前N设置（宿主平台的工作台模型，替身）
 */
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
