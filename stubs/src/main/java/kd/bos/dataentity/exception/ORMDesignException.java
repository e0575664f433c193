/*
 * Stand-in for the Cosmic platform class kd.bos.dataentity.exception.ORMDesignException, written from this
 * project's callers; not Kingdee's code.
 */
package kd.bos.dataentity.exception;

public class ORMDesignException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ORMDesignException(String message) {
        super(message);
    }
}
