/*
 * Stand-in for the host platform's administrative division field editor.
 */
package kd.bos.form.field;

public class AdminDivisionEdit extends FieldEdit {

    public AdminDivisionEdit() {
    }
}
