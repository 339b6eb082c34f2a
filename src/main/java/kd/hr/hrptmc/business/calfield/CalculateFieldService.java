package kd.hr.hrptmc.business.calfield;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;

/**
 * 计算字段服务
 */
public final class CalculateFieldService {

    private static final CalculateFieldService INSTANCE = new CalculateFieldService();

    private CalculateFieldService() {
    }

    public static CalculateFieldService getInstance() {
        return INSTANCE;
    }

    /**
     * 按值类型取字段的控件类型，未知类型为文本
     */
    public String getControlTypeByValueType(String valueType) {
        DataTypeEnum dataType = DataTypeEnum.of(valueType);
        if (dataType == null) {
            return FieldControlType.TEXT.getValue();
        }
        switch (dataType) {
            case LOCALESTRING:
                return FieldControlType.MUL_LANG_TEXT.getValue();
            case INTEGER:
                return FieldControlType.INTEGER.getValue();
            case LONG:
                return FieldControlType.BIGINT.getValue();
            case BIGDECIMAL:
                return FieldControlType.DECIMAL.getValue();
            case BOOLEAN:
                return FieldControlType.CHECKBOX.getValue();
            case DATETIME:
                return FieldControlType.DATE_TIME.getValue();
            default:
                return FieldControlType.TEXT.getValue();
        }
    }
}
