/*
 * Lists the sort modes for a field, each paired with the lowercase text code that getValue
 * returns.
 */
package kd.hr.hrptmc.business.repdesign.enums;

/**
 * 字段排序方式
 */
public enum SortEnum {
    NONE("none"), ASC("asc"), DESC("desc"), FIELD("field"), CUSTOM("custom");

    private final String value;

    SortEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
