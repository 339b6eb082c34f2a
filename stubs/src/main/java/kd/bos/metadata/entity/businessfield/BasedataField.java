/*
 * Stand-in for the host platform's base-data field metadata: the entity it refers to, the property
 * it shows and searches by, whether its card opens, whether it may stay empty and whether typing
 * searches at once (fuzzy).
 */
package kd.bos.metadata.entity.businessfield;

import java.util.Map;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field {

    private String baseEntityId;

    private String displayProp;

    private String editSearchProp;

    private boolean viewDetail;

    private boolean enableNull = true;

    private boolean openFuzzyQuery = true;

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    public void setViewDetail(boolean viewDetail) {
        this.viewDetail = viewDetail;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    public void setOpenFuzzyQuery(boolean openFuzzyQuery) {
        this.openFuzzyQuery = openFuzzyQuery;
    }

    @Override
    public Map<String, Object> createMeta() {
        Map<String, Object> meta = super.createMeta();
        meta.put("baseEntityId", baseEntityId);
        meta.put("openFuzzyQuery", openFuzzyQuery);
        return meta;
    }

    @Override
    public FieldEdit createEdit() {
        return new BasedataEdit();
    }
}
