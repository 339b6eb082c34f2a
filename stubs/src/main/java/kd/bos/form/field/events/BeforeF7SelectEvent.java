/*
 * Stand-in for the host platform's event before a base-data pick list opens: listeners see the
 * field and how the list was opened (the user's click on the F7 button: "click"), add filters that
 * the listed rows must pass, filter the list's show parameter, or cancel the list.
 */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {

    private final List<QFilter> customQFilters = new ArrayList<>();

    private final IDataEntityProperty property;

    private final ListShowParameter formShowParameter = new ListShowParameter();

    private boolean cancel;

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property) {
        super(source);
        this.property = property;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public String getSourceMethod() {
        return "click";
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    /** The filters of the listeners and of the list's show parameter. */
    public List<QFilter> getCustomQFilters() {
        List<QFilter> filters = new ArrayList<>(customQFilters);
        if (formShowParameter.getListFilterParameter().getFilter() != null) {
            filters.add(formShowParameter.getListFilterParameter().getFilter());
        }
        return filters;
    }
}
