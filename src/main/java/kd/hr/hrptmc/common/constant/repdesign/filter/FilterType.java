package kd.hr.hrptmc.common.constant.repdesign.filter;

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
}
