/*
 * Stand-in for the host platform's entity metadata cache: an entity's properties are its fields
 * in the form registry (forms.json); an entity the registry doesn't know has none.
 */
package kd.bos.entity;

import kd.bos.host.FormRegistry;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = new BillEntityType(entityNumber);
        if (FormRegistry.has(entityNumber)) {
            FormRegistry.getProperties(entityNumber).forEach(type::addProperty);
        }
        return type;
    }
}
