/*
 * Stand-in for the host platform's data-set row description: column names and types.
 */
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {

    private final String[] fieldNames;

    private final DataType[] dataTypes;

    public RowMeta(String[] fieldNames, DataType[] dataTypes) {
        this.fieldNames = fieldNames;
        this.dataTypes = dataTypes;
    }

    public String[] getFieldNames() {
        return fieldNames.clone();
    }

    /** The column's position, or -1 when there is no such column. */
    public int getFieldIndex(String name) {
        return Arrays.asList(fieldNames).indexOf(name);
    }

    public int getFieldCount() {
        return fieldNames.length;
    }

    public String getFieldName(int index) {
        return fieldNames[index];
    }

    public DataType getDataType(int index) {
        return dataTypes[index];
    }
}
