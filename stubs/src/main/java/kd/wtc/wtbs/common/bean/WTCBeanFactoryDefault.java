/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.bean.WTCBeanFactoryDefault, written from this project's
 * callers; not Kingdee's code. Makes a new instance of the asked class by its no-argument constructor.
 */
package kd.wtc.wtbs.common.bean;

import java.lang.reflect.Constructor;

public class WTCBeanFactoryDefault {

    public <T> T getBean(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create a bean of " + type.getName(), e);
        }
    }
}
