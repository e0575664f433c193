/*
 * Stand-in for the Cosmic platform class kd.bos.form.mcontrol.mobtable.MobTableRowData, written from this
 * project's callers; not Kingdee's code. One row of a mobile table: its index and a value per column.
 */
package kd.bos.form.mcontrol.mobtable;

import java.util.LinkedHashMap;
import java.util.Map;

public class MobTableRowData {

    private final int index;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public MobTableRowData(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setValue(String fieldKey, Object value) {
        values.put(fieldKey, value);
    }

    public Object getValue(String fieldKey) {
        return values.get(fieldKey);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return index + ":" + values;
    }
}
