/*
 * Stand-in for the host platform's event after a field value changed.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * The changed property is the event source; the changes are kept as given.
 */
public class PropertyChangedArgs extends EventObject {

    private final ChangeData[] changeSet;

    public PropertyChangedArgs(IDataEntityProperty property, ChangeData... changeSet) {
        super(property);
        this.changeSet = changeSet;
    }

    public IDataEntityProperty getProperty() {
        return (IDataEntityProperty) getSource();
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
