/*
 * Stand-in for the HR report platform's pick-from-options control (options found by a search).
 */
package kd.bos.ext.hr.report.control;

import java.util.Map;

import kd.bos.form.field.FieldEdit;
import kd.bos.host.Host;

public class SelectF7 extends FieldEdit {

    public SelectF7() {
    }

    /** The form sends the control data (the options found); the host records it. */
    public void setControlValue(Map<String, Object> value) {
        Host.record("control", "key", getKey(), "value", value);
    }
}
