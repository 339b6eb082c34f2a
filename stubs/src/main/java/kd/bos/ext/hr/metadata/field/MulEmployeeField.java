/*
 * Stand-in for the HR platform's multi-select employee field metadata.
 */
package kd.bos.ext.hr.metadata.field;

import kd.bos.ext.hr.metadata.edit.MulEmployeeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.businessfield.MulBasedataField;

public class MulEmployeeField extends MulBasedataField {

    @Override
    public FieldEdit createEdit() {
        return new MulEmployeeEdit();
    }
}
