/*
 * Stand-in for the Cosmic platform interface kd.bos.logging.Log, written from this project's callers; not
 * Kingdee's code. Messages take {} placeholders.
 */
package kd.bos.logging;

public interface Log {

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    boolean isDebugEnabled();

    boolean isInfoEnabled();
}
