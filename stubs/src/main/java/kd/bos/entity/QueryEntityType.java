/*
 * Stand-in for the host platform's metadata of a query (virtual) entity, whose rows are read by a
 * query rather than loaded by id.
 */
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {

    public QueryEntityType(String name) {
        super(name);
    }
}
