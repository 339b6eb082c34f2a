/*
 * Stand-in for the host platform's simple property of an entity: its name and value type.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {

    private Class<?> propertyType;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType) {
        setName(name);
        this.propertyType = propertyType;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }
}
