/*
 * Mutable holder for a field menu request: operation type, the alias of the field acted on, its
 * area, a method value and extra data. FieldInfoUtil.getFieldInfo compares operateArea with "row"
 * to choose between row group fields and columns. It then matches fieldAlias against each field's
 * unique alias.
 */
package kd.hr.hrptmc.business.repdesign.opt;

/**
 * 报表设计：行、列、图例字段菜单操作（操作类型、字段别名、区域 row/column/legend、方法值与附加数据）
 */
public class RowOrColClickOptInfo {

    private String operateType;

    private String fieldAlias;

    private String operateArea;

    private String method;

    private String data;

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getOperateArea() {
        return operateArea;
    }

    public void setOperateArea(String operateArea) {
        this.operateArea = operateArea;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
