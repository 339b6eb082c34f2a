/*
 * Stand-in for the host platform's property that holds one row of another entity type.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicComplexProperty extends DynamicProperty {

    private DynamicObjectType complexType;

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }
}
