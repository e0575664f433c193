/*
 * Stand-in for the Cosmic platform class kd.bos.db.tx.TX, written from this project's callers; not
 * Kingdee's code.
 */
package kd.bos.db.tx;

public class TX {

    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle();
    }

    /**
     * This stub gives the same plain handle as required(), so no outer transaction is set aside as
     * on the platform.
     */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
