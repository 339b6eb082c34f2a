/*
 * Stand-in for the HR base platform's day of a split date: value "1" to "31", named as the
 * name-form (FN) split shows it.
 */
package kd.hr.hbp.common.model.report;

import java.util.Arrays;

public enum DayTypeEnum {
    D01, D02, D03, D04, D05, D06, D07, D08, D09, D10,
    D11, D12, D13, D14, D15, D16, D17, D18, D19, D20,
    D21, D22, D23, D24, D25, D26, D27, D28, D29, D30,
    D31;

    public String getValue() {
        return String.valueOf(ordinal() + 1);
    }

    public String getName() {
        return String.format("%d日", ordinal() + 1);
    }

    /** The day of this value, or null. */
    public static DayTypeEnum getEnum(String value) {
        return Arrays.stream(values()).filter(item -> item.getValue().equals(value)).findFirst().orElse(null);
    }
}
