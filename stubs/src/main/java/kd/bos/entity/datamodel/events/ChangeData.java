/*
 * Stand-in for the host platform's record of one field value change.
 */
package kd.bos.entity.datamodel.events;

public class ChangeData {

    private final int rowIndex;

    private final Object oldValue;

    private final Object newValue;

    /** A change of an entry row's field (a header field's row is -1) from the old value to the new. */
    public ChangeData(int rowIndex, Object oldValue, Object newValue) {
        this.rowIndex = rowIndex;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getNewValue() {
        return newValue;
    }
}
