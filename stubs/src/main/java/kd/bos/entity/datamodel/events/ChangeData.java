/*
 * Stand-in for the host platform's record of one field value change.
 */
package kd.bos.entity.datamodel.events;

public class ChangeData {

    private final int rowIndex;

    private final Object newValue;

    public ChangeData(Object newValue) {
        this(-1, newValue);
    }

    /** A change of an entry row's field (a header field's row is -1). */
    public ChangeData(int rowIndex, Object newValue) {
        this.rowIndex = rowIndex;
        this.newValue = newValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getNewValue() {
        return newValue;
    }
}
