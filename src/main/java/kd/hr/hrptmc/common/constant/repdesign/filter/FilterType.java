package kd.hr.hrptmc.common.constant.repdesign.filter;

import java.util.Arrays;

/**
 * 过滤项类型
 */
public enum FilterType {
    STRING("string"), NUMBER("number"), DATE("date"), BOOLEAN("boolean"), ENUM("enum"), BASE_DATA("basedata"),
    BASE_DATA_ENUM("basedataenum"), HIS_BASE_DATA("hisbasedata"), ADMIN_ORG("adminorg");

    private final String value;

    FilterType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 值对应的类型，没有时为null
     */
    public static FilterType getFilterTypeByValue(String value) {
        return Arrays.stream(values()).filter(type -> type.value.equals(value)).findFirst().orElse(null);
    }
}
