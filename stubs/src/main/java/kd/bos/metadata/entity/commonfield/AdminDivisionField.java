/*
 * Stand-in for the host platform's administrative division field metadata.
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.form.field.AdminDivisionEdit;
import kd.bos.form.field.FieldEdit;

public class AdminDivisionField extends Field {

    @Override
    public FieldEdit createEdit() {
        return new AdminDivisionEdit();
    }
}
