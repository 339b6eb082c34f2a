/*
 * Maps a field's control type, and optionally its complex type, to the ParamTypeEnum used for
 * parameters.
 */
package kd.hr.hrptmc.business.repdesign.enums;

import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;

/**
 * 字段控件类型对应的参数类型
 */
public class ControlType2ParamType {

    private ControlType2ParamType() {
    }

    public static ParamTypeEnum controlType2ParamType(FieldControlType controlType) {
        if (controlType == null) {
            return ParamTypeEnum.OTHER;
        }
        // INTEGER and DECIMAL both give NUMBER, DATE and DATE_TIME give DATE, and COMBO and
        // MUL_COMBO give ENUM. Every other control type falls through to OTHER.
        switch (controlType) {
            case TEXT:
                return ParamTypeEnum.TEXT;
            case INTEGER:
            case DECIMAL:
                return ParamTypeEnum.NUMBER;
            case DATE:
            case DATE_TIME:
                return ParamTypeEnum.DATE;
            case CHECKBOX:
                return ParamTypeEnum.BOOLEAN;
            case COMBO:
            case MUL_COMBO:
                return ParamTypeEnum.ENUM;
            default:
                return ParamTypeEnum.OTHER;
        }
    }

    /**
     * 基础资料、行政组织等复杂类型为基础资料参数，其余按控件类型
     */
    public static ParamTypeEnum controlType2ParamType(FieldControlType controlType, FieldComplexType complexType) {
        // A null complex type and NORMAL both fall back to the control type, so TEXT with NORMAL
        // gives TEXT. Any other complex type gives BASEDATA whatever the control type is.
        return complexType != null && complexType != FieldComplexType.NORMAL ? ParamTypeEnum.BASEDATA : controlType2ParamType(controlType);
    }
}
