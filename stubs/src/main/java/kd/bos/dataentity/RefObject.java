/*
 * Stand-in for the host platform's reference holder: a value an out-parameter fills.
 */
package kd.bos.dataentity;

public class RefObject<T> {

    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
