/*
 * Stand-in for the host platform's decimal property: whether it may stay empty (else an empty value
 * is zero). Its scale and default are not kept.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DecimalProp extends DynamicSimpleProperty {

    private boolean enableNull;

    public void setScale(int scale) {
    }

    public void setDefaultValue(Object defaultValue) {
    }

    public boolean isEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }
}
