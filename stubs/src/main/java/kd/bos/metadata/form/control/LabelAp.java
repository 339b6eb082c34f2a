/*
 * Stand-in for the host platform's label metadata: its text (the caption), alignment and place in
 * a flex panel.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<Label> {

    private String textAlign;

    private String alignSelf;

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public void setAlignSelf(String alignSelf) {
        this.alignSelf = alignSelf;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> meta = super.createControl();
        put(meta, "textAlign", textAlign);
        put(meta, "alignSelf", alignSelf);
        return meta;
    }

    @Override
    public Label buildRuntimeControl() {
        return new Label(getKey());
    }
}
