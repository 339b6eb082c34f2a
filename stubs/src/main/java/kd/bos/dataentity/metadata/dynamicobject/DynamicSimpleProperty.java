/*
 * Stand-in for the host platform's simple property of an entity: its name and value type.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicSimpleProperty implements IDataEntityProperty {

    private final String name;

    private final Class<?> propertyType;

    public DynamicSimpleProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }
}
