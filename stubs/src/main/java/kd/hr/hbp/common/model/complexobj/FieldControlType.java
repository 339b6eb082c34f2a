/*
 * Stand-in for the HR base platform's control types of analysis fields, known by their values.
 */
package kd.hr.hbp.common.model.complexobj;

import java.util.Arrays;

public enum FieldControlType {
    TEXT("text"), MUL_LANG_TEXT("mullangtext"), LARGE_TEXT("largetext"), INTEGER("integer"), BIGINT("bigint"), DECIMAL("decimal"),
    STEPPER("stepper"), AMOUNT("amount"), CHECKBOX("checkbox"), DATE_RANGE("daterange"),
    DATE("date"), DATE_TIME("datetime"), COMBO("combo"), MUL_COMBO("mulcombo"), BASE_DATA("basedata"), HIS_BASE_DATA("hisbasedata");

    private final String value;

    FieldControlType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type of this value, or null. */
    public static FieldControlType getFieldControlTypeByValue(String value) {
        return Arrays.stream(values()).filter(type -> type.value.equals(value)).findFirst().orElse(null);
    }
}
