/*
 * Stand-in for the host platform's date field editor.
 */
package kd.bos.form.field;

public class DateEdit extends FieldEdit {

    public DateEdit() {
    }
}
