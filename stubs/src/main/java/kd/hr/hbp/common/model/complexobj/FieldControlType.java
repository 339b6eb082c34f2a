/*
 * Stand-in for the HR base platform's control types of analysis fields, known by their values.
 */
package kd.hr.hbp.common.model.complexobj;

public enum FieldControlType {
    TEXT("text"), MUL_LANG_TEXT("mullangtext"), INTEGER("integer"), BIGINT("bigint"), DECIMAL("decimal"), CHECKBOX("checkbox"),
    DATE_TIME("datetime");

    private final String value;

    FieldControlType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
