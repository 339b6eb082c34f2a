/*
 * Stand-in for the host platform's text (primary key) property.
 */
package kd.bos.entity.property;

public class VarcharProp extends PKFieldProp {

    public VarcharProp() {
        super(String.class);
    }
}
