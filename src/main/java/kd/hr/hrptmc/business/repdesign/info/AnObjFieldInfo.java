/*
 * Describes one field of an analysis object as a mutable bean. It holds the field's identity (id,
 * localized name, alias, path, number), its value, control and complex types, its source and
 * entity, an optional base data number, and flags for virtual-entity and calculated fields.
 * DimensionFieldInfo and IndexFieldInfo extend it with dimension and index settings. _isBaseData
 * works out base-data status from baseDataNum alone.
 */
package kd.hr.hrptmc.business.repdesign.info;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 分析对象字段
 */
public class AnObjFieldInfo {

    private String fieldId;

    /**
     * A localized LocaleString, unlike the alias, path and number, which are plain strings.
     */
    private LocaleString fieldName;

    private String fieldAlias;

    private String fieldPath;

    private String fieldNumber;

    private String valueType;

    private String controlType;

    private String complexType;

    private String fieldSrc;

    private String entityNumber;

    /**
     * A null or empty value makes _isBaseData return false.
     */
    private String baseDataNum;

    /**
     * Primitive flags, so they read false until set.
     */
    private boolean virtualEntityField;

    private boolean calculateField;

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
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

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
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

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public String getFieldSrc() {
        return fieldSrc;
    }

    public void setFieldSrc(String fieldSrc) {
        this.fieldSrc = fieldSrc;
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

    public boolean getVirtualEntityField() {
        return virtualEntityField;
    }

    public void setVirtualEntityField(boolean virtualEntityField) {
        this.virtualEntityField = virtualEntityField;
    }

    public boolean getCalculateField() {
        return calculateField;
    }

    public void setCalculateField(boolean calculateField) {
        this.calculateField = calculateField;
    }

    /**
     * True only when baseDataNum is non-null and non-empty, so null and an empty string both give
     * false. A string of spaces gives true because isEmpty does not trim. Unlike
     * FieldInfo._isBaseData, no separate boolean flag is consulted.
     */
    public boolean _isBaseData() {
        return baseDataNum != null && !baseDataNum.isEmpty();
    }
}
