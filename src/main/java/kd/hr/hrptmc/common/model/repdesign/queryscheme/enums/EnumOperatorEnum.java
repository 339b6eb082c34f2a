/*
 * Lists the comparison operators a filter can use, each pairing its stored code with a Chinese
 * display name.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme.enums;

import java.util.Arrays;

/**
 * 比较符：值与名称
 */
public enum EnumOperatorEnum {
    IS_NULL("is_null", "为空"), IS_NOT_NULL("is_not_null", "不为空"), EQUAL("==", "等于"), NOT_EQUAL("!=", "不等于"),
    GREATER_THAN(">", "大于"), GREATER_OR_EQUAL(">=", "大于等于"), LESS_THAN("<", "小于"), LESS_OR_EQUAL("<=", "小于等于"),
    BETWEEN("between", "介于");

    private final String value;

    private final String name;

    EnumOperatorEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * 值对应的名称，没有时为null
     */
    public static String getName(String value) {
        // Compares each constant's value to the argument in declaration order, so a null or
        // unknown code yields null rather than throwing. For example, ">=" gives "大于等于".
        return Arrays.stream(values()).filter(item -> item.value.equals(value)).map(EnumOperatorEnum::getName).findFirst().orElse(null);
    }
}
