/*
 * Stand-in for the host platform's multi-select combo field metadata.
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;

public class MulComboField extends ComboField {

    @Override
    public FieldEdit createEdit() {
        return new MulComboEdit();
    }
}
