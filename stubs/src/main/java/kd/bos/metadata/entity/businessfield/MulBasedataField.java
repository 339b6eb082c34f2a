/*
 * Stand-in for the host platform's multi-select base-data field metadata: its rows' field name, the
 * entity it belongs to, the organization functions it picks from and how its list shows.
 */
package kd.bos.metadata.entity.businessfield;

import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.metadata.entity.EntityMetadata;

public class MulBasedataField extends BasedataField {

    private boolean allowAutoList;

    private String fieldName;

    private boolean cacheLookUpList;

    private boolean lableHyperlink;

    private EntityMetadata entityMetadata;

    private String orgFuncs;

    public void setAllowAutoList(boolean allowAutoList) {
        this.allowAutoList = allowAutoList;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setCacheLookUpList(boolean cacheLookUpList) {
        this.cacheLookUpList = cacheLookUpList;
    }

    public void setLableHyperlink(boolean lableHyperlink) {
        this.lableHyperlink = lableHyperlink;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    public void setOrgFuncs(String orgFuncs) {
        this.orgFuncs = orgFuncs;
    }

    @Override
    public FieldEdit createEdit() {
        return new MulBasedataEdit();
    }
}
