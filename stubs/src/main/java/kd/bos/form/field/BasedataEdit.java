/*
 * Stand-in for the host platform's base-data field editor. Its F7 (pick list) asks the listeners
 * for extra filters, then lists the referenced entity's rows that pass them. How the field and its
 * list show (multiple pick, display property, rows in use only) is not kept.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit() {
    }

    public BasedataEdit(String key) {
        super(key);
    }

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
    }

    /** The property of the referenced row that the field shows. */
    public void setDisplayProp(String displayProp) {
    }

    /** Whether the pick list offers only rows in use. */
    public void setShowUsed(boolean showUsed) {
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** Opens the F7 of the field: the listeners add their filters to the event or cancel it. */
    public BeforeF7SelectEvent openF7(IDataEntityProperty property) {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, property);
        listeners.forEach(listener -> listener.beforeF7Select(event));
        return event;
    }
}
