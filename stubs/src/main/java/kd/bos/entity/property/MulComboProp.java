/*
 * Stand-in for the host platform's multi-select combo property (its value: the picked values,
 * comma-joined).
 */
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
}
