/*
 * Stand-in for the HR base platform's complex field types of analysis-object fields.
 */
package kd.hr.hbp.common.model.complexobj;

public enum FieldComplexType {
    NORMAL("normal"), BASE_DATA("basedata"), ADMIN_ORG("adminorg"), HIS_BASE_DATA("hisbasedata");

    private final String value;

    FieldComplexType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type of the value, or null. */
    public static FieldComplexType getEnum(String value) {
        for (FieldComplexType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
