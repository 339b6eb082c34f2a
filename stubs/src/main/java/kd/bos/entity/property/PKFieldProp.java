/*
 * Stand-in for the host platform's primary key property, of its value type.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class PKFieldProp extends DynamicSimpleProperty {

    protected PKFieldProp(Class<?> propertyType) {
        super(null, propertyType);
    }
}
