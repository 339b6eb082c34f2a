/*
 * Stand-in for the host platform's show parameter of a list form (the rows of an entity), with its
 * list filter; closed by a step, it returns the rows picked. How it shows (lookup, multiple pick,
 * rows shown picked, filtered by the field's text, title) is not kept.
 */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    private String billFormId;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setLookUp(boolean lookUp) {
    }

    public void setSelectedRows(Object[] selectedRows) {
    }

    /** Whether the list opened from a field's F7 button starts filtered by the field's text. */
    public void setF7ClickByFilter(boolean f7ClickByFilter) {
    }

    public void setShowTitle(boolean showTitle) {
    }
}
