/*
 * Stand-in for the HR base platform's month of a split date: value "1" to "12", named as the
 * name-form (FN) split shows it.
 */
package kd.hr.hbp.common.model.report;

import java.util.Arrays;

public enum MonthTypeEnum {
    M01, M02, M03, M04, M05, M06, M07, M08, M09, M10,
    M11, M12;

    public String getValue() {
        return String.valueOf(ordinal() + 1);
    }

    public String getName() {
        return String.format("%d月", ordinal() + 1);
    }

    /** The month of this value, or null. */
    public static MonthTypeEnum getEnum(String value) {
        return Arrays.stream(values()).filter(item -> item.getValue().equals(value)).findFirst().orElse(null);
    }
}
