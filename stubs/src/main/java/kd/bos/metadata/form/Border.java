/*
 * Stand-in for the Cosmic platform class kd.bos.metadata.form.Border, written from this project's callers; not
 * Kingdee's code. The border widths of a control's style (CSS lengths).
 */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Border {

    private final Map<String, Object> sides = new LinkedHashMap<>();

    public void setTop(String top) {
        sides.put("top", top);
    }

    public void setBottom(String bottom) {
        sides.put("bottom", bottom);
    }

    public void setLeft(String left) {
        sides.put("left", left);
    }

    public void setRight(String right) {
        sides.put("right", right);
    }

    public Map<String, Object> toMap() {
        return new LinkedHashMap<>(sides);
    }
}
