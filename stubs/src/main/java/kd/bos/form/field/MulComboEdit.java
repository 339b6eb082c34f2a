/*
 * Stand-in for the host platform's multi-select combo field editor.
 */
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {

    public MulComboEdit() {
    }
}
