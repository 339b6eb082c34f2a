/*
 * Part of the host stand-in: one field of a registered form, its type and, for base data, the
 * entity it refers to; entry fields name their entry. It is also a property of the entity's
 * metadata (toProperty).
 */
package kd.bos.host;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.OrgProp;

public final class FieldMeta implements IDataEntityProperty {

    private final String name;

    private final String type;

    private final String entry;

    private boolean enableNull;

    /** The value a new model starts with (forms.json's "defaults"), or null. */
    private Object defaultValue;

    FieldMeta(String name, String type, String entry) {
        this.name = name;
        this.type = type;
        this.entry = entry;
    }

    /** The field of a property that a plug-in registered on its form's entity type. */
    static FieldMeta of(IDataEntityProperty property) {
        String type = "text";
        if (property instanceof MulBasedataProp) {
            type = "mulbasedata:" + ((MulBasedataProp) property).getBaseEntityId();
        } else if (property instanceof BasedataProp) {
            type = "basedata:" + ((BasedataProp) property).getBaseEntityId();
        } else if (property instanceof MulComboProp) {
            type = "mulcombo";
        } else if (property instanceof ComboProp) {
            type = "combo";
        } else if (property instanceof DecimalProp) {
            type = "decimal";
        } else if (property instanceof DateProp) {
            type = "date";
        } else if (property instanceof BooleanProp) {
            type = "boolean";
        }
        FieldMeta field = new FieldMeta(property.getName(), type, null);
        field.enableNull = property instanceof DecimalProp && ((DecimalProp) property).isEnableNull();
        return field;
    }

    /**
     * The property of this field in its entity's metadata: a combo with its items ({value, name}),
     * base data with the entity it refers to (bos_org: an organization), else a plain property.
     */
    DynamicProperty toProperty(JSONArray items) {
        DynamicProperty property;
        if (getType().endsWith("combo")) {
            ComboProp combo = "mulcombo".equals(getType()) ? new MulComboProp() : new ComboProp();
            if (items != null) {
                items.forEach(item -> combo.getComboItems().add(new ValueMapItem(null, ((JSONObject) item).getString("value"),
                        new LocaleString(((JSONObject) item).getString("name")))));
            }
            property = combo;
        } else if ("basedata".equals(getType())) {
            BasedataProp basedata = "bos_org".equals(getRefEntity()) ? new OrgProp() : new BasedataProp();
            basedata.setBaseEntityId(getRefEntity());
            property = basedata;
        } else {
            property = new DynamicSimpleProperty();
        }
        property.setName(name);
        return property;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The type without its referenced entity: text, integer, decimal, boolean, date, combo, mulcombo, mulilang, basedata, mulbasedata. */
    public String getType() {
        return type.split(":")[0];
    }

    /** The entity a base-data field refers to. */
    public String getRefEntity() {
        return type.split(":")[1];
    }

    public String getEntry() {
        return entry;
    }

    Object getDefaultValue() {
        return defaultValue;
    }

    void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** Whether an empty value stays empty (else a number is zero). */
    boolean isEnableNull() {
        return enableNull;
    }
}
