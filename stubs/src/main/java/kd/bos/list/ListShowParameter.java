/*
 * Stand-in for the host platform's show parameter of a list form (the rows of an entity), with its
 * list filter, the rows shown picked, whether a click on a tree node filters it and whether it
 * shows a title; a lookup list returns the rows picked.
 */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    private String billFormId;

    private boolean lookUp;

    private boolean multiSelect;

    private Object[] selectedRows;

    private boolean f7ClickByFilter;

    private boolean showTitle = true;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    /** Whether the list opened from a field's F7 button starts filtered by the field's text. */
    public void setF7ClickByFilter(boolean f7ClickByFilter) {
        this.f7ClickByFilter = f7ClickByFilter;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }
}
