/*
 * Stand-in for the host platform's icon control; the host records the font class it is given.
 */
package kd.bos.form.control;

import kd.bos.host.Host;

public class Vector extends Control {

    public Vector(String key) {
        super(key);
    }

    public void setFontClass(String fontClass) {
        Host.record("control", "key", getKey(), "fontClass", fontClass);
    }
}
