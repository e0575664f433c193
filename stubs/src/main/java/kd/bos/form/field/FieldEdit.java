/*
 * Stand-in for the Cosmic platform class kd.bos.form.field.FieldEdit, written from this project's callers; not
 * Kingdee's code. The edit control of a field: its value is the data model's value of the field of the same
 * key; it keeps whether input is required.
 */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The field's value in the data model (the current row for an entry field). */
    public Object getValue() {
        return getView().getModel().getValue(getKey());
    }
}
