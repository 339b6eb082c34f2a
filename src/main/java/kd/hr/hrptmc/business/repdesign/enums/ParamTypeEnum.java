/*
 * Lists the parameter types that ControlType2ParamType can return, each paired with the lowercase
 * text code that getType returns.
 */
package kd.hr.hrptmc.business.repdesign.enums;

/**
 * 参数（过滤与表头筛选）类型
 */
public enum ParamTypeEnum {
    TEXT("text"), NUMBER("number"), DATE("date"), BOOLEAN("boolean"), ENUM("enum"), BASEDATA("basedata"), OTHER("other");

    private final String type;

    ParamTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
