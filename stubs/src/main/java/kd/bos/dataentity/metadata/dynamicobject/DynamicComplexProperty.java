/*
 * Stand-in for the host platform's property that holds one row of another entity type (the host
 * keeps no such type).
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicComplexProperty extends DynamicProperty {

    public void setComplexType(DynamicObjectType complexType) {
    }
}
