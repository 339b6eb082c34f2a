/*
 * Stand-in for the HR platform's multi-select reference property to a query entity.
 */
package kd.bos.ext.hr.metadata.prop;

import kd.bos.entity.property.MulBasedataProp;

public class MulQueryProp extends MulBasedataProp {
}
