/*
 * Stand-in for the HR platform's multi-select employee field editor.
 */
package kd.bos.ext.hr.metadata.edit;

import kd.bos.form.field.MulBasedataEdit;

public class MulEmployeeEdit extends MulBasedataEdit {

    public MulEmployeeEdit() {
    }
}
