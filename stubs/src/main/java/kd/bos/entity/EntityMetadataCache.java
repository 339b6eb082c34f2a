/*
 * Stand-in for the host platform's entity metadata cache.
 */
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return new BillEntityType(entityNumber);
    }
}
