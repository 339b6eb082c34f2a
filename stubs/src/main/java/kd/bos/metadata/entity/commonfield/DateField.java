/*
 * Stand-in for the host platform's date field metadata.
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;

public class DateField extends Field {

    @Override
    public FieldEdit createEdit() {
        return new DateEdit();
    }
}
