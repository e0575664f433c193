/*
 * Stand-in for the Cosmic platform class kd.bos.db.tx.TXHandle, written from this project's callers; not
 * Kingdee's code. The store has no transactions: a handle only notes a rollback being asked for.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    /**
     * Nothing is committed or rolled back here, so writes made under the handle stay even after
     * markRollback.
     */
    @Override
    public void close() {
    }
}
