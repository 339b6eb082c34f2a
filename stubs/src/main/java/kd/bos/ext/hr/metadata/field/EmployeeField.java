/*
 * Stand-in for the HR platform's employee field metadata (a base-data field over a query entity).
 */
package kd.bos.ext.hr.metadata.field;

import kd.bos.ext.hr.metadata.edit.EmployeeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.businessfield.BasedataField;

public class EmployeeField extends BasedataField {

    @Override
    public FieldEdit createEdit() {
        return new EmployeeEdit();
    }
}
