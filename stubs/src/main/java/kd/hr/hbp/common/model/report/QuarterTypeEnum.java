/*
 * Stand-in for the HR base platform's quarter of a split date: value "1" to "4", named as the
 * name-form (FN) split shows it.
 */
package kd.hr.hbp.common.model.report;

import java.util.Arrays;

public enum QuarterTypeEnum {
    Q1, Q2, Q3, Q4;

    public String getValue() {
        return String.valueOf(ordinal() + 1);
    }

    public String getName() {
        return String.format("第%d季度", ordinal() + 1);
    }

    /** The quarter of this value, or null. */
    public static QuarterTypeEnum getEnum(String value) {
        return Arrays.stream(values()).filter(item -> item.getValue().equals(value)).findFirst().orElse(null);
    }
}
