/*
 * Stand-in for the host platform's data-set engine entry: data sets here live in memory, so a
 * context only marks their scope.
 */
package kd.bos.algo;

public final class Algo {

    private Algo() {
    }

    public static AlgoContext newContext() {
        return new AlgoContext();
    }
}
