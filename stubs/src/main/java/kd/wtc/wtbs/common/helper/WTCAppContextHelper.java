/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.helper.WTCAppContextHelper, written from this project's
 * callers; not Kingdee's code. Hands out beans: a new instance of the class asked for, or of the class named,
 * checked against the type asked.
 */
package kd.wtc.wtbs.common.helper;

import kd.wtc.wtbs.common.bean.WTCBeanFactoryDefault;

public class WTCAppContextHelper {

    private static final WTCBeanFactoryDefault FACTORY = new WTCBeanFactoryDefault();

    private WTCAppContextHelper() {
    }

    public static <T> T getBean(Class<T> type) {
        return FACTORY.getBean(type);
    }

    public static <T> T getBean(String className, Class<T> type) {
        Class<?> named;
        try {
            named = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no bean class " + className, e);
        }
        if (!type.isAssignableFrom(named)) {
            throw new IllegalStateException(className + " is not a " + type.getName());
        }
        return type.cast(FACTORY.getBean(named));
    }
}
