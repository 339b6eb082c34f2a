/*
 * Stand-in for the host platform's entity type: a name and its properties by name.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {

    private final String name;

    private Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A new empty row of this entity. */
    public Object createInstance() {
        return new DynamicObject(name);
    }

    public void addProperty(IDataEntityProperty property) {
        properties.put(property.getName(), property);
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    /** The property of this name, or null. */
    public IDataEntityProperty findProperty(String name) {
        return properties.get(name);
    }

    /** A copy with its own list of the same properties. */
    protected DynamicObjectType copyProperties() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType) super.clone();
        copy.properties = new LinkedHashMap<>(properties);
        return copy;
    }
}
