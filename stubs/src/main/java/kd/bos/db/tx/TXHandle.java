/*
 * Stand-in for the host platform's transaction handle: it remembers the store as it was when the
 * transaction began, and a transaction marked for rollback puts it back when it closes; else it
 * commits.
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
        } else {
            commit();
        }
    }

    /** What the transaction does as it commits: here nothing more, the store holds its rows already. */
    protected void commit() {
    }
}
