/*
 * Part of the host stand-in: one field of a registered form, its type and, for base data, the
 * entity it refers to; entry fields name their entry.
 */
package kd.bos.host;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;

public final class FieldMeta implements IDataEntityProperty {

    private final String name;

    private final String type;

    private final String entry;

    private boolean enableNull;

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

    /** Whether an empty value stays empty (else a number is zero). */
    boolean isEnableNull() {
        return enableNull;
    }
}
