/*
 * Stand-in for the host platform's grid of an entry: the rows selected (the focused one here),
 * focusing a cell, and hyperlink clicks on its cells.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.host.Host;

public class EntryGrid extends AbstractGrid {

    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();

    public EntryGrid(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    /** The user clicks the hyperlink of a cell. */
    public void hyperLinkClick(String fieldName, int row) {
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName, row);
        hyperLinkListeners.forEach(listener -> listener.hyperLinkClick(evt));
    }

    public int[] getSelectRows() {
        int row = getEntryState().getFocusRow();
        return row < 0 ? new int[0] : new int[] {row};
    }

    public void focusCell(int row, String fieldKey) {
        Host.record("focusCell", "key", getKey(), "row", row, "field", fieldKey);
    }
}
