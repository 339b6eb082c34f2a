/*
 * Stand-in for the host platform's text field metadata: its maximum length.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;

public class TextField extends Field {

    private int maxLength;

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public Map<String, Object> createMeta() {
        Map<String, Object> meta = super.createMeta();
        meta.put("maxLength", maxLength);
        return meta;
    }

    @Override
    public FieldEdit createEdit() {
        return new TextEdit();
    }
}
