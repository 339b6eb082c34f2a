/*
 * Stand-in for the HR base platform's parts a date dimension can be split into: FN_ parts show a
 * name ("2024年3月"), SN_ parts a number ("202403"). The key is what a split date's number holds.
 */
package kd.hr.hbp.common.model.report;

public enum SplitDateTypeEnum {
    FN_YEAR("fnyear", "年", 0), FN_YEAR_QUARTER("fnyearquarter", "年季度", 1), FN_QUARTER("fnquarter", "季度", 2),
    FN_YEAR_MONTH("fnyearmonth", "年月", 3), FN_MONTH("fnmonth", "月", 4), FN_YEAR_MONTH_DAY("fnyearmonthday", "年月日", 5),
    FN_DAY("fnday", "日", 6), SN_YEAR("snyear", "年（数字）", 7), SN_YEAR_QUARTER("snyearquarter", "年季度（数字）", 8),
    SN_QUARTER("snquarter", "季度（数字）", 9), SN_YEAR_MONTH("snyearmonth", "年月（数字）", 10),
    SN_MONTH("snmonth", "月（数字）", 11), SN_DAY("snday", "日（数字）", 12);

    private final String key;

    private final String name;

    private final int index;

    SplitDateTypeEnum(String key, String name, int index) {
        this.key = key;
        this.name = name;
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    /** The part of the key, or null. */
    public static SplitDateTypeEnum getEnum(String key) {
        for (SplitDateTypeEnum type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return null;
    }
}
