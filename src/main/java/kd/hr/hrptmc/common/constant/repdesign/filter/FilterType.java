/*
 * Lists the kinds a report filter item can have, each tied to the lowercase string stored in
 * FilterBo.filterType, and resolves either a raw string or a whole FilterBo back to a constant;
 * the FilterBo form reuses the string lookup and then turns base-data filters whose base-data
 * number ends in query into EMPLOYEE.
 */
package kd.hr.hrptmc.common.constant.repdesign.filter;

import java.util.Arrays;

import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * 过滤项类型
 */
public enum FilterType {
    STRING("string"), NUMBER("number"), DATE("date"), BOOLEAN("boolean"), ENUM("enum"), BASE_DATA("basedata"),
    BASE_DATA_ENUM("basedataenum"), HIS_BASE_DATA("hisbasedata"), ADMIN_ORG("adminorg"), ADMIN_DIVISION("admindivision"),
    EMPLOYEE("employee");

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
        // Linear scan over values(); matching is exact and case-sensitive, so "BaseData" or a null
        // value returns null rather than BASE_DATA.
        return Arrays.stream(values()).filter(type -> type.value.equals(value)).findFirst().orElse(null);
    }

    /**
     * 过滤项的类型：引用查询实体（编码以 query 结尾）的基础资料为人员
     */
    public static FilterType getFilterTypeByValue(FilterBo filterBo) {
        FilterType type = getFilterTypeByValue(filterBo.getFilterType());
        // Example: filterType "basedata" with baseDataNum "abcquery" gives EMPLOYEE; with "abc" or
        // a null number it stays BASE_DATA, and every other type passes through unchanged.
        if (type == BASE_DATA && filterBo.getBaseDataNum() != null && filterBo.getBaseDataNum().endsWith("query")) {
            return EMPLOYEE;
        }
        return type;
    }
}
