/*
 * Stand-in for the Cosmic platform class kd.bos.metadata.form.Margin, written from this project's callers; not
 * Kingdee's code. The margin of a control's style (CSS lengths).
 */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Margin {

    private final Map<String, Object> sides = new LinkedHashMap<>();

    public void setRight(String right) {
        sides.put("right", right);
    }

    public Map<String, Object> toMap() {
        return new LinkedHashMap<>(sides);
    }
}
