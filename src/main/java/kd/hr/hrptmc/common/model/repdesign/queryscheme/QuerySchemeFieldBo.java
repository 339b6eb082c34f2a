/*
 * Describes one filter field inside a query scheme. Alias, path, complex type, control type, group
 * flags and time zone are plain stored values. The one derived value, whether the field is
 * historical base data, is computed from complexType on every call.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme;

import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;

/**
 * 查询方案中的过滤字段：别名、路径、复杂类型、控件类型、维度分组与时区
 */
public class QuerySchemeFieldBo {

    private String fieldAlias;

    private String fieldPath;

    private String complexType;

    private String controlType;

    /**
     * groupField and groupFieldId are set independently; nothing here keeps the id empty when the
     * flag is false.
     */
    private boolean groupField;

    private String groupFieldId;

    private TimeZoneInfo timeZoneInfo;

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

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public boolean getGroupField() {
        return groupField;
    }

    public void setGroupField(boolean groupField) {
        this.groupField = groupField;
    }

    public String getGroupFieldId() {
        return groupFieldId;
    }

    public void setGroupFieldId(String groupFieldId) {
        this.groupFieldId = groupFieldId;
    }

    public TimeZoneInfo getTimeZoneInfo() {
        return timeZoneInfo;
    }

    public void setTimeZoneInfo(TimeZoneInfo timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
    }

    /**
     * 是否历史基础资料字段（派生值）
     */
    public boolean _getHisBaseData() {
        // Calling equals on the constant means a null complexType returns false instead of
        // throwing. The match is exact and case-sensitive, so "HisBaseData" also gives false.
        // Because the name starts with an underscore and not with get, bean introspection does not
        // treat it as a property.
        return "hisbasedata".equals(complexType);
    }
}
