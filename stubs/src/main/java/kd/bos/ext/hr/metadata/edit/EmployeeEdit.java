/*
 * Stand-in for the HR platform's employee field editor (a base-data editor over a query entity).
 */
package kd.bos.ext.hr.metadata.edit;

import kd.bos.form.field.BasedataEdit;

public class EmployeeEdit extends BasedataEdit {

    public EmployeeEdit() {
    }
}
