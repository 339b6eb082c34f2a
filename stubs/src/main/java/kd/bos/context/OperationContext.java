/*
 * Stand-in for the host platform's operation context of the current request.
 */
package kd.bos.context;

public class OperationContext {

    private static final OperationContext CURRENT = new OperationContext();

    public static OperationContext get() {
        return CURRENT;
    }
}
