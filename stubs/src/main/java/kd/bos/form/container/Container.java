/*
 * Stand-in for the host platform's container control: the controls it holds.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final List<Control> items = new ArrayList<>();

    public Container(String key) {
        super(key);
    }

    public List<Control> getItems() {
        return items;
    }
}
