/*
 * Stand-in for the host platform's show parameter of a stored entity's form: adds the primary key
 * of the record to open (none for a new record).
 */
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {

    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
