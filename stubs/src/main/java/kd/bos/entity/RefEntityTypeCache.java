/*
 * Stand-in for the host platform's cache of reference entity types.
 */
package kd.bos.entity;

public class RefEntityTypeCache {

    public static RefEntityType getRefEntityType(String entityNumber, boolean includeAll) {
        return new RefEntityType(entityNumber);
    }
}
