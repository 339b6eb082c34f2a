/*
 * Stand-in for the host platform's reference view of an entity type, as a reference property
 * holds it.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class RefEntityType extends DynamicObjectType {

    public RefEntityType(String name) {
        super(name);
    }
}
