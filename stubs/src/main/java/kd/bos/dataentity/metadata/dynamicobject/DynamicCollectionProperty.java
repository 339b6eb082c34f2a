/*
 * Stand-in for the host platform's property that holds rows of an item type (the host keeps no
 * item type).
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicCollectionProperty extends DynamicProperty {

    public void setItemType(DynamicObjectType itemType) {
    }
}
