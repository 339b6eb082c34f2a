/*
 * Identifies a preset index referenced by a calculated field by id, number, name and value type,
 * all held as strings.
 */
package kd.hr.hrptmc.common.model.calfield;

/**
 * 计算字段引用的预置指标
 */
public class PreIndexBo {

    private String fieldNumber;

    /**
     * A String here, whereas PresetIndexBo keeps the id as a Long, so moving an id between the two
     * needs parsing or formatting.
     */
    private String id;

    private String fieldName;

    private String valueType;

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
