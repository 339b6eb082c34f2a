package kd.hr.hrptmc.common.model.calfield;

/**
 * 计算字段引用的预置指标
 */
public class PreIndexBo {

    private String fieldNumber;

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }
}
