/*
 * Stand-in for the Cosmic platform class kd.bos.form.cardentry.CardEntry, written from this project's callers;
 * not Kingdee's code. An entry shown as cards (mobile); keeps the visible and enabled state of the controls
 * inside each card row.
 */
package kd.bos.form.cardentry;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    private final Map<String, Boolean> childVisible = new HashMap<>();
    private final Map<String, Boolean> childEnable = new HashMap<>();

    public void setChildVisible(Boolean visible, int rowIndex, String... keys) {
        for (String key : keys) {
            childVisible.put(key + "#" + rowIndex, visible);
        }
    }

    public void setChildEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            childEnable.put(key + "#" + rowIndex, enable);
        }
    }

    /** Whether the control of the card row is visible: as last set, visible if never set. */
    public boolean isChildVisible(String key, int rowIndex) {
        return !Boolean.FALSE.equals(childVisible.get(key + "#" + rowIndex));
    }

    public boolean isChildEnable(String key, int rowIndex) {
        return !Boolean.FALSE.equals(childEnable.get(key + "#" + rowIndex));
    }
}
