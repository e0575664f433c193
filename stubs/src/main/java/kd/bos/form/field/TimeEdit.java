/*
 * Stand-in for the Cosmic platform class kd.bos.form.field.TimeEdit, written from this project's callers; not
 * Kingdee's code. A time field (seconds of the day); keeps the time the picker opens at, per entry row.
 */
package kd.bos.form.field;

import java.util.HashMap;
import java.util.Map;

public class TimeEdit extends FieldEdit {

    private final Map<Integer, Integer> focusValues = new HashMap<>();

    public void setEntryTimeFocusValue(int secondOfDay, int rowIndex) {
        focusValues.put(rowIndex, secondOfDay);
    }

    public Integer getEntryTimeFocusValue(int rowIndex) {
        return focusValues.get(rowIndex);
    }
}
