/*
 * Stand-in for the Cosmic platform class kd.bos.form.MessageBoxResult, written from this project's callers; not
 * Kingdee's code. The button the user pressed on a confirmation (OK counts as Yes).
 */
package kd.bos.form;

public enum MessageBoxResult {
    Yes(6),
    No(7),
    Cancel(2);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
