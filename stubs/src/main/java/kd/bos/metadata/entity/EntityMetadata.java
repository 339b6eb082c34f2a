/*
 * Stand-in for the host platform's designer metadata of an entity, as a field belongs to it.
 */
package kd.bos.metadata.entity;

public class EntityMetadata {
}
