/*
 * Stand-in for the host platform's data-set row.
 */
package kd.bos.algo;

public interface Row {

    Object get(int index);

    /** The value of the named column; a name the row does not have throws. */
    Object get(String field);

    default Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : Long.valueOf(value.toString());
    }
}
