/*
 * Stand-in for the HR report platform's pick-from-options control (options found by a search).
 */
package kd.bos.ext.hr.report.control;

import kd.bos.form.field.FieldEdit;

public class SelectF7 extends FieldEdit {

    public SelectF7() {
    }
}
