/*
 * Holds one custom sort rule as a mutable bean: entity, field, field type and value type, plus an
 * ordered list of values. The list is reachable under two property names, value and values, and
 * both read and write the same field. fastjson serialization skips getValues, so the list is
 * written once, under value.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 自定义排序：字段的取值按 value 的先后排列（基础资料按 id，枚举按值），未列出的排在后面
 */
public class CustomSortInfo {

    private String entityNumber;

    private String field;

    private String fieldType;

    private String valueType;

    private List<String> value;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    /**
     * 同 value
     */
    @JSONField(serialize = false)
    public List<String> getValues() {
        return value;
    }

    public void setValues(List<String> values) {
        this.value = values;
    }
}
