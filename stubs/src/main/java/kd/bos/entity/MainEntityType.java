/*
 * Stand-in for the host platform's entity metadata: the primary key of an entity of the store,
 * whose ids are longs.
 */
package kd.bos.entity;

public class MainEntityType {

    private final String name;

    public MainEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PrimaryKey getPrimaryKey() {
        return new PrimaryKey();
    }

    /** The primary key property. */
    public static class PrimaryKey {

        public Class<?> getPropertyType() {
            return Long.class;
        }
    }
}
