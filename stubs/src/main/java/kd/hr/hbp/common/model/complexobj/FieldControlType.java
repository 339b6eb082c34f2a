/*
 * Stand-in for the HR base platform's control types of analysis-object fields, known by their
 * values.
 */
package kd.hr.hbp.common.model.complexobj;

public enum FieldControlType {
    TEXT("TextField"), MUL_LANG_TEXT("MulLangTextField"), INTEGER("IntegerField"), BIGINT("BigIntField"), DECIMAL("DecimalField"),
    DATE("DateField"), DATE_TIME("DateTimeField"), COMBO("ComboField"), MUL_COMBO("MulComboField"), CHECKBOX("CheckBoxField"),
    BASE_DATA("BasedataField"), HIS_BASE_DATA("HisModelBasedataField");

    private final String value;

    FieldControlType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type of the value, or null. */
    public static FieldControlType getFieldControlTypeByValue(String value) {
        for (FieldControlType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
