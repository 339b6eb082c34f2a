/*
 * Stand-in for the host platform's combo field editor; the host records the items and the
 * mandatory mark it is given.
 */
package kd.bos.form.field;

import java.util.List;

import kd.bos.host.Host;

public class ComboEdit extends FieldEdit {

    public ComboEdit(String key) {
        super(key);
    }

    public void setComboItems(List<ComboItem> items) {
        Host.record("control", "key", getKey(), "comboItems", items);
    }

    public void setMustInput(boolean mustInput) {
        Host.record("control", "key", getKey(), "mustInput", mustInput);
    }
}
