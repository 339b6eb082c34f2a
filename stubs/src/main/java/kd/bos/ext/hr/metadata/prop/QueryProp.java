/*
 * Stand-in for the HR platform's reference property to a query entity (a base-data property whose
 * rows come from a query).
 */
package kd.bos.ext.hr.metadata.prop;

import kd.bos.entity.property.BasedataProp;

public class QueryProp extends BasedataProp {
}
