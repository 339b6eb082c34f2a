/*
 * Stand-in for the HR base platform's ways of splitting a date field (the key is the text after
 * "!" in a field alias): two families, SN (a number, "202403") and FN (a name, "2024年3月"), of
 * year, quarter, month and day parts.
 */
package kd.hr.hbp.common.model.report;

import java.util.Arrays;
import java.util.Locale;

public enum SplitDateTypeEnum {
    SN_YEAR("年（数字）"), SN_QUARTER("季度（数字）"), SN_MONTH("月（数字）"), SN_DAY("日（数字）"), SN_YEAR_QUARTER("年季度（数字）"),
    SN_YEAR_MONTH("年月（数字）"), FN_YEAR("年"), FN_QUARTER("季度"), FN_MONTH("月"), FN_DAY("日"), FN_YEAR_QUARTER("年季度"),
    FN_YEAR_MONTH("年月"), FN_YEAR_MONTH_DAY("年月日");

    private final String name;

    SplitDateTypeEnum(String name) {
        this.name = name;
    }

    public String getKey() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return ordinal();
    }

    /** The split type of this key, or null. */
    public static SplitDateTypeEnum getEnum(String key) {
        return Arrays.stream(values()).filter(type -> type.getKey().equals(key)).findFirst().orElse(null);
    }
}
