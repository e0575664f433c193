/*
 * Stand-in for the HR platform class kd.hr.hbp.common.util.HRDynamicObjectUtils, written from this
 * project's callers; not Kingdee's code.
 */
package kd.hr.hbp.common.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

public class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    /** Copies every property of the source to the target but those named in {@code ignores}. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignores) {
        DynamicObject copy = EntityStore.copy(source);
        for (String name : copy.getPropertyNames()) {
            if (ignores == null || ignores.stream().noneMatch(name::equalsIgnoreCase)) {
                target.set(name, copy.get(name));
            }
        }
    }
}
