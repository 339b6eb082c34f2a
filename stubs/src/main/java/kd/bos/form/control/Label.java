/*
 * Stand-in for the host platform's label; the host records the text it is given.
 */
package kd.bos.form.control;

import kd.bos.host.Host;

public class Label extends Control {

    public Label(String key) {
        super(key);
    }

    public void setText(String text) {
        Host.record("control", "key", getKey(), "text", text);
    }
}
