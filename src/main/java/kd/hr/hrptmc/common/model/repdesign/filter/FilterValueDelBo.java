/*
 * Records, by field alias, one filter value that was removed, as a single text field.
 */
package kd.hr.hrptmc.common.model.repdesign.filter;

/**
 * 删除的过滤值：过滤项别名
 */
public class FilterValueDelBo {

    private String fieldAlias;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }
}
