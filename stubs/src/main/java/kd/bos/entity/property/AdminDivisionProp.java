/*
 * Stand-in for the host platform's administrative division property.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class AdminDivisionProp extends DynamicSimpleProperty {
}
