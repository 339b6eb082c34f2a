/*
 * Stand-in for the host platform's metadata cache: every entity of the store has long ids.
 */
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return entityName == null ? null : new BillEntityType(entityName);
    }
}
