/*
 * Stand-in for the host platform's base-data field metadata: the entity it refers to and whether
 * typing searches at once (fuzzy). The property it shows and searches by, whether its card opens
 * and whether it may stay empty are not kept.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.Map;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field {

    private String baseEntityId;

    private boolean openFuzzyQuery = true;

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setDisplayProp(String displayProp) {
    }

    public void setEditSearchProp(String editSearchProp) {
    }

    public void setViewDetail(boolean viewDetail) {
    }

    public void setEnableNull(boolean enableNull) {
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
