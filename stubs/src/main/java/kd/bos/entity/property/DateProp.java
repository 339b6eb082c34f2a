/*
 * Stand-in for the host platform's date property.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DateProp extends DynamicSimpleProperty {
}
