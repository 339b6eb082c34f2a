/*
 * Stand-in for the host platform's decimal property: its scale, default and whether it may stay
 * empty (else an empty value is zero).
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DecimalProp extends DynamicSimpleProperty {

    private int scale;

    private Object defaultValue;

    private boolean enableNull;

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }
}
