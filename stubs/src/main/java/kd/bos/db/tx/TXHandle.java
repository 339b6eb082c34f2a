/*
 * Stand-in for the host platform's transaction handle: it remembers the store as it was when the
 * transaction began, and a transaction marked for rollback puts it back when it closes.
 */
package kd.bos.db.tx;

import kd.bos.host.Store;

public class TXHandle implements AutoCloseable {

    private final Object before = Store.snapshot();

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            Store.restore(before);
        }
    }
}
