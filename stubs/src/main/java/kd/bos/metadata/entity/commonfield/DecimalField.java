/*
 * Stand-in for the host platform's decimal field metadata: its scale and whether it may stay empty.
 * Whether zero shows and its default are not kept.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;

public class DecimalField extends Field {

    private int scale;

    private boolean enableNull;

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setZeroShow(boolean zeroShow) {
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    public void setDefValue(Object defValue) {
    }

    @Override
    public Map<String, Object> createMeta() {
        Map<String, Object> meta = super.createMeta();
        meta.put("scale", scale);
        meta.put("enableNull", enableNull);
        return meta;
    }

    @Override
    public FieldEdit createEdit() {
        return new DecimalEdit();
    }
}
