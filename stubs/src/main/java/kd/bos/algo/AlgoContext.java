/*
 * Stand-in for the host platform's data-set scope; closing it frees nothing, as data sets here
 * are plain memory.
 */
package kd.bos.algo;

public class AlgoContext implements AutoCloseable {

    @Override
    public void close() {
    }
}
