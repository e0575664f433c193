/*
 * Stand-in for the Cosmic platform class kd.bos.orm.util.ReflectionUtils, written from this project's
 * callers; not Kingdee's code.
 */
package kd.bos.orm.util;

import java.lang.reflect.Field;

public class ReflectionUtils {

    private ReflectionUtils() {
    }

    public static void makeAccessible(Field field) {
        field.setAccessible(true);
    }
}
