/*
 * Stand-in for the HR base platform's value types of analysis-object fields; the key is what a
 * field's valueType holds.
 */
package kd.hr.hbp.common.model.complexobj;

public enum DataTypeEnum {
    STRING("string"), BOOLEAN("boolean"), INTEGER("integer"), LONG("long"), BIGDECIMAL("bigdecimal"), DATE("date"),
    DATETIME("datetime");

    private final String dataTypeKey;

    DataTypeEnum(String dataTypeKey) {
        this.dataTypeKey = dataTypeKey;
    }

    public String getDataTypeKey() {
        return dataTypeKey;
    }
}
