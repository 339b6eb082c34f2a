/*
 * Stand-in for the host platform's long integer (primary key) property.
 */
package kd.bos.entity.property;

public class LongProp extends PKFieldProp {

    public LongProp() {
        super(Long.class);
    }
}
