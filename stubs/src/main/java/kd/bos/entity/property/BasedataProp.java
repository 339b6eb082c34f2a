/*
 * Stand-in for the host platform's base-data property: the row of the base-data entity it refers
 * to, shown by a display property, with a companion property holding the referenced id.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BasedataProp extends DynamicComplexProperty {

    private String baseEntityId;

    private String displayProp;

    private String editSearchProp;

    private DynamicSimpleProperty refIdProp;

    private String refIdPropName;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    /** A property for the referenced id; its owner names it. */
    public DynamicSimpleProperty createRefIDProp() {
        return new DynamicSimpleProperty();
    }

    public void setRefIdProp(DynamicSimpleProperty refIdProp) {
        this.refIdProp = refIdProp;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }
}
