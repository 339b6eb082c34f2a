/*
 * Stand-in for the host platform's multi-select base-data field metadata. Its rows' field name, the
 * entity it belongs to, the organization functions it picks from and how its list shows are not
 * kept.
 */
package kd.bos.metadata.entity.businessfield;

import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.metadata.entity.EntityMetadata;

public class MulBasedataField extends BasedataField {

    public void setAllowAutoList(boolean allowAutoList) {
    }

    public void setFieldName(String fieldName) {
    }

    public void setCacheLookUpList(boolean cacheLookUpList) {
    }

    public void setLableHyperlink(boolean lableHyperlink) {
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
    }

    public void setOrgFuncs(String orgFuncs) {
    }

    @Override
    public FieldEdit createEdit() {
        return new MulBasedataEdit();
    }
}
