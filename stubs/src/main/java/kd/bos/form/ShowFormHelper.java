/*
 * Stand-in for the host platform's helper that makes show parameters; a list of an entity is shown
 * under the entity's number. How the list shows (multiple pick, F7 style, lookup) is not kept.
 */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(formId);
        return parameter;
    }

    /** The list of a field's pick list, with its F7 style and lookup flag. */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style, boolean isLookUp) {
        return createShowListForm(formId, isMultiSelect);
    }
}
