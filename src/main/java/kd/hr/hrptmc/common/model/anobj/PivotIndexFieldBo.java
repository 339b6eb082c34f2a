/*
 * Holds one pivot index column of an analysis object: the metadata of the resulting field (name,
 * alias, path, value and control types, entity and base-data numbers) plus the pivot dimension,
 * its value and the source index alias. Setters store values as given and none derives one field
 * from another.
 */
package kd.hr.hrptmc.common.model.anobj;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 分析对象透视指标：透视维度取某值时的某指标，别名为 指标别名_维度值
 */
public class PivotIndexFieldBo {

    private String id;

    private LocaleString fieldName;

    /**
     * Example of the documented form: pivotIndexAlias "amount" with pivotDimVal "A" gives
     * "amount_A"; the class itself never builds or checks this alias.
     */
    private String fieldAlias;

    private String fieldPath;

    private String valueType;

    private String controlType;

    /**
     * Alias, display name and chosen value of the dimension the index is split by; pivotDimName is
     * localized while the value is a plain string.
     */
    private String pivotDimAlias;

    private LocaleString pivotDimName;

    private String pivotDimVal;

    private String pivotIndexAlias;

    private String entityNumber;

    private String baseDataNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getPivotDimAlias() {
        return pivotDimAlias;
    }

    public void setPivotDimAlias(String pivotDimAlias) {
        this.pivotDimAlias = pivotDimAlias;
    }

    public LocaleString getPivotDimName() {
        return pivotDimName;
    }

    public void setPivotDimName(LocaleString pivotDimName) {
        this.pivotDimName = pivotDimName;
    }

    public String getPivotDimVal() {
        return pivotDimVal;
    }

    public void setPivotDimVal(String pivotDimVal) {
        this.pivotDimVal = pivotDimVal;
    }

    public String getPivotIndexAlias() {
        return pivotIndexAlias;
    }

    public void setPivotIndexAlias(String pivotIndexAlias) {
        this.pivotIndexAlias = pivotIndexAlias;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }
}
