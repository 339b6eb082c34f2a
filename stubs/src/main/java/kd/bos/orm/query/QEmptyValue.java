/*
 * Stand-in for the host platform's empty-value marker in query filters: matches null and empty.
 */
package kd.bos.orm.query;

public final class QEmptyValue {

    public static final QEmptyValue value = new QEmptyValue();

    private QEmptyValue() {
    }
}
