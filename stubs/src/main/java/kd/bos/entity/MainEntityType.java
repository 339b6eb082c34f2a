/*
 * Stand-in for the host platform's metadata of a main entity; the in-memory store keys every row
 * by a long id. A form's plug-in may register more properties on a clone of its form's type
 * (getEntityType); the host gives the form's model a field for each.
 */
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.LongProp;

public class MainEntityType extends DynamicObjectType implements Cloneable {

    public MainEntityType(String name) {
        super(name);
    }

    /** The number of the entity this one extends; here every entity is its own. */
    public String getExtendName() {
        return getName();
    }

    public DynamicSimpleProperty getPrimaryKey() {
        LongProp id = new LongProp();
        id.setName("id");
        return id;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyProperties();
    }

    public void registerSimpleProperty(DynamicSimpleProperty property) {
        addProperty(property);
    }

    public void registerComplexProperty(DynamicComplexProperty property) {
        addProperty(property);
    }

    public void registerCollectionProperty(DynamicCollectionProperty property) {
        addProperty(property);
    }

    /** A property of this name whose values are of this type. */
    public DynamicSimpleProperty registerProperty(String name, Class<?> type, Object defaultValue, boolean readOnly) {
        DynamicSimpleProperty property = new DynamicSimpleProperty(name, type);
        addProperty(property);
        return property;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return getProperties();
    }
}
