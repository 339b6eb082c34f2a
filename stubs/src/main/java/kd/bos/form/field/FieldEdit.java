/*
 * Stand-in for the host platform's field editor control; the host records the mandatory mark it is
 * given (its field key is the control's key here).
 */
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.host.Host;

public class FieldEdit extends Control {

    public FieldEdit() {
    }

    public FieldEdit(String key) {
        super(key);
    }

    public void setFieldKey(String fieldKey) {
    }

    public void setMustInput(boolean mustInput) {
        Host.record("control", "key", getKey(), "mustInput", mustInput);
    }
}
