/*
 * Stand-in for the host platform's combo field editor; the host records the items it is given
 * (every change reaches the form at once here).
 */
package kd.bos.form.field;

import java.util.List;

import kd.bos.host.Host;

public class ComboEdit extends FieldEdit {

    public ComboEdit() {
    }

    public ComboEdit(String key) {
        super(key);
    }

    public void setComboItems(List<ComboItem> items) {
        Host.record("control", "key", getKey(), "comboItems", items);
    }

    /** Whether a pick is sent to the server at once. */
    public void setFireEvtUp(boolean fireEvtUp) {
    }
}
