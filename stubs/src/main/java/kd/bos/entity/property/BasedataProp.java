/*
 * Stand-in for the host platform's base-data property: the row of the base-data entity it refers
 * to. How it shows and searches and its companion property of the referenced id are not kept: the
 * model holds the referenced row itself.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BasedataProp extends DynamicComplexProperty {

    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setDisplayProp(String displayProp) {
    }

    public void setEditSearchProp(String editSearchProp) {
    }

    /** A property for the referenced id; its owner names it. */
    public DynamicSimpleProperty createRefIDProp() {
        return new DynamicSimpleProperty();
    }

    public void setRefIdProp(DynamicSimpleProperty refIdProp) {
    }

    public void setRefIdPropName(String refIdPropName) {
    }
}
