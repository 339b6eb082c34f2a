/*
 * Part of the host stand-in: one field of a registered form, its type and, for base data, the
 * entity it refers to; entry fields name their entry.
 */
package kd.bos.host;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class FieldMeta implements IDataEntityProperty {

    private final String name;

    private final String type;

    private final String entry;

    FieldMeta(String name, String type, String entry) {
        this.name = name;
        this.type = type;
        this.entry = entry;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The type without its referenced entity: text, integer, decimal, boolean, combo, mulilang, basedata, mulbasedata. */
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
}
