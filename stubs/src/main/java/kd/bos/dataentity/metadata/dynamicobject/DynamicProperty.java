/*
 * Stand-in for the host platform's property of an entity type: its name. Its display name, alias
 * and database column are not kept: the in-memory store has no columns and the host shows no
 * captions.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private String name;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(LocaleString displayName) {
    }

    public void setAlias(String alias) {
    }

    public void setDbIgnore(boolean dbIgnore) {
    }
}
