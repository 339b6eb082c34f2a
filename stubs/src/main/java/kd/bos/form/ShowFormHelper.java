/*
 * Stand-in for the host platform's helper that makes show parameters; a list of an entity is shown
 * under the entity's number.
 */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(formId);
        parameter.setMultiSelect(isMultiSelect);
        return parameter;
    }

    /** The list with the F7 style and lookup flag of a field's pick list (here only the lookup flag is kept). */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style, boolean isLookUp) {
        ListShowParameter parameter = createShowListForm(formId, isMultiSelect);
        parameter.setLookUp(isLookUp);
        return parameter;
    }
}
