/*
 * A dimension field built on an entity property. It adds the field id, its complex and control
 * types, a base data number and two separate sort settings, and it only stores values.
 */
package kd.hr.hrptmc.business.repdesign.field;

import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;

/**
 * 维度字段：汇总时按其值分组；基础资料维度另带一列 id（别名末级换为 id）
 */
public class LatitudeField extends EntityPropField {

    /**
     * A primitive long, so it reads 0 until set.
     */
    private long fieldId;

    /**
     * Uses the same enum types that ControlType2ParamType maps to parameter types. Any complex
     * type other than NORMAL maps to BASEDATA; otherwise the control type decides, so COMBO gives
     * ENUM.
     */
    private FieldComplexType fieldComplexType;

    private FieldControlType fieldControlType;

    private boolean showAllColValue;

    /**
     * Null until set.
     */
    private String baseDataNumber;

    /**
     * Kept apart from fieldSort; each can be set or left null independently.
     */
    private CustomSortInfo customSort;

    private FieldSortInfo fieldSort;

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public FieldComplexType getFieldComplexType() {
        return fieldComplexType;
    }

    public void setFieldComplexType(FieldComplexType fieldComplexType) {
        this.fieldComplexType = fieldComplexType;
    }

    public FieldControlType getFieldControlType() {
        return fieldControlType;
    }

    public void setFieldControlType(FieldControlType fieldControlType) {
        this.fieldControlType = fieldControlType;
    }

    public boolean getShowAllColValue() {
        return showAllColValue;
    }

    public void setShowAllColValue(boolean showAllColValue) {
        this.showAllColValue = showAllColValue;
    }

    public String getBaseDataNumber() {
        return baseDataNumber;
    }

    public void setBaseDataNumber(String baseDataNumber) {
        this.baseDataNumber = baseDataNumber;
    }

    public CustomSortInfo getCustomSort() {
        return customSort;
    }

    public void setCustomSort(CustomSortInfo customSort) {
        this.customSort = customSort;
    }

    public FieldSortInfo getFieldSort() {
        return fieldSort;
    }

    public void setFieldSort(FieldSortInfo fieldSort) {
        this.fieldSort = fieldSort;
    }
}
