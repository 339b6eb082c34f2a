/*
 * Stand-in for the host platform's field layout metadata: the field it shows (its kind, the
 * editor the form gets) and how (title, background). Whether a change is sent at once and whether
 * a new item can be added are not kept.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldEdit> {

    private Field field;

    private boolean showTitle = true;

    private String backColor;

    public void setField(Field field) {
        this.field = field;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
    }

    public void setQuickAddNew(boolean quickAddNew) {
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> meta = super.createControl();
        meta.put("showTitle", showTitle);
        put(meta, "backColor", backColor);
        if (field != null) {
            meta.put("field", field.createMeta());
        }
        return meta;
    }

    /** The editor of the field (a plain field editor when there is none). */
    @Override
    public FieldEdit buildRuntimeControl() {
        FieldEdit edit = field != null ? field.createEdit() : new FieldEdit();
        edit.setKey(getKey());
        return edit;
    }
}
