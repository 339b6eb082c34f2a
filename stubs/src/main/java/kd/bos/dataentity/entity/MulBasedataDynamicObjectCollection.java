/*
 * Stand-in for the host platform's value of a multi-base-data field: one row per chosen item,
 * holding the item's key under "fbasedataid_id" and the item itself under "fbasedataid".
 */
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
