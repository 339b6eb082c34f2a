/*
 * Stand-in for the HR base platform's value types of analysis fields, known by their keys.
 */
package kd.hr.hbp.common.model.complexobj;

import java.util.Arrays;

public enum DataTypeEnum {
    STRING("string"), LOCALESTRING("localestring"), INTEGER("integer"), LONG("long"), BIGDECIMAL("bigdecimal"),
    BOOLEAN("boolean"), DATE("date"), DATETIME("datetime");

    private final String dataTypeKey;

    DataTypeEnum(String dataTypeKey) {
        this.dataTypeKey = dataTypeKey;
    }

    public String getDataTypeKey() {
        return dataTypeKey;
    }

    /** The type of this key, or null. */
    public static DataTypeEnum of(String dataTypeKey) {
        return Arrays.stream(values()).filter(type -> type.dataTypeKey.equals(dataTypeKey)).findFirst().orElse(null);
    }
}
