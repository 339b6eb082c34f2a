/*
 * Stand-in for the host platform's grid of an entry: a click on a row focuses it and reaches the
 * row-click listeners; the focus follows a row the host moves.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class AbstractGrid extends Control {

    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    private EntryState entryState = new EntryState(-1);

    public AbstractGrid(String key) {
        super(key);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    /** The user clicks the row of this index. */
    public void rowClick(int row) {
        selectRow(row);
        RowClickEvent evt = new RowClickEvent(this, row);
        rowClickListeners.forEach(listener -> listener.entryRowClick(evt));
    }

    /** Focuses the row of this index, as the host does when it moves the row. */
    public void selectRow(int row) {
        entryState = new EntryState(row);
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public void clearEntryState() {
        entryState = new EntryState(-1);
    }

    /** The focused row, -1 when none is. */
    public static class EntryState {

        private final int focusRow;

        EntryState(int focusRow) {
            this.focusRow = focusRow;
        }

        public int getFocusRow() {
            return focusRow;
        }
    }
}
