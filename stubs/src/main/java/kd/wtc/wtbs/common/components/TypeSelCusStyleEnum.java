/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.components.TypeSelCusStyleEnum, written from this
 * project's callers; not Kingdee's code. The type-selection pages the common components open; the event names
 * which.
 */
package kd.wtc.wtbs.common.components;

public enum TypeSelCusStyleEnum {

    /** Supplementary sign. */
    SUPSIGN("supsign");

    private final String event;

    TypeSelCusStyleEnum(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
