/*
 * Stand-in for the host platform's metadata of a main entity; the in-memory store keys every row
 * by a long id.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MainEntityType {

    private final String name;

    public MainEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DynamicSimpleProperty getPrimaryKey() {
        return new DynamicSimpleProperty("id", Long.class);
    }
}
