/*
 * Stand-in for the host platform's custom (front-end) control; the host records the data sent to
 * it.
 */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;
import kd.bos.host.Host;

public class CustomControl extends Control {

    public CustomControl(String key) {
        super(key);
    }

    public void setData(Object data) {
        Host.record("control", "key", getKey(), "data", data);
    }
}
