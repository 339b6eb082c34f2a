/*
 * Stand-in for the host platform's multi-select base-data field editor.
 */
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {

    public MulBasedataEdit() {
    }
}
