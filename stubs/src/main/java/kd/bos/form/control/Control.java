/*
 * Stand-in for the host platform's form control, known by its key on the form of its view; a
 * click reaches its click listeners.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {

    private String key;

    private IFormView view;

    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Control() {
    }

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** The user clicks the control. */
    public void click() {
        EventObject evt = new EventObject(this);
        clickListeners.forEach(listener -> listener.click(evt));
    }
}
