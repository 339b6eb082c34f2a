package kd.hr.hrptmc.business.repdesign.info;

/**
 * 高级排序项
 */
public class AdvanceSortInfo {

    private String field;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }
}
