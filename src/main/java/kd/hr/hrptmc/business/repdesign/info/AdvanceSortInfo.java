/*
 * Holds one advanced sort entry as a mutable bean: a field and a sort string, set together through
 * the two-argument constructor or one at a time, plus a data string set only through its setter.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * 高级排序项
 */
public class AdvanceSortInfo {

    private String field;

    private String sort;

    private String data;

    public AdvanceSortInfo() {
    }

    /**
     * The data string stays null after this constructor until setData is called.
     */
    public AdvanceSortInfo(String field, String sort) {
        this.field = field;
        this.sort = sort;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * 排序配置JSON：自定义排序或按字段排序
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
