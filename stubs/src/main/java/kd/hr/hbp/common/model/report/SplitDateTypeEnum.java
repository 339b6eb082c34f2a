/*
 * Stand-in for the HR base platform's ways of splitting a date field (the key is the text after
 * "!" in a field alias): two families, SN and FN, of year, quarter, month and day parts.
 */
package kd.hr.hbp.common.model.report;

import java.util.Arrays;
import java.util.Locale;

public enum SplitDateTypeEnum {
    SN_YEAR, SN_QUARTER, SN_MONTH, SN_DAY, SN_YEAR_QUARTER, SN_YEAR_MONTH,
    FN_YEAR, FN_QUARTER, FN_MONTH, FN_DAY, FN_YEAR_QUARTER, FN_YEAR_MONTH, FN_YEAR_MONTH_DAY;

    public String getKey() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The split type of this key, or null. */
    public static SplitDateTypeEnum getEnum(String key) {
        return Arrays.stream(values()).filter(type -> type.getKey().equals(key)).findFirst().orElse(null);
    }
}
