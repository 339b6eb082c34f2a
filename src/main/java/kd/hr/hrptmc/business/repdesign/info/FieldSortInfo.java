/*
 * Holds a by-field sort rule as a mutable bean of three strings (number, sort and field type),
 * with only the default constructor and no checks on values.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * 按字段排序的配置：排序字段、顺序与字段类型
 */
public class FieldSortInfo {

    private String number;

    private String sort;

    private String fieldType;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
