/*
 * Stand-in for the host platform's property that holds rows of an item type.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicCollectionProperty extends DynamicProperty {

    private DynamicObjectType itemType;

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }
}
