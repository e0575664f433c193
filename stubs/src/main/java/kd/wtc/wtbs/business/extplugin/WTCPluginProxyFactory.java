/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory, written from this
 * project's callers; not Kingdee's code. Makes proxies over the extension plug-ins of an extension point (by
 * its name); no extension is installed here, so each proxy has none and the standard logic runs.
 */
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;

public class WTCPluginProxyFactory {

    private WTCPluginProxyFactory() {
    }

    /** A proxy over the plug-ins of the given type for the extension point: none. */
    public static <T> WTCPluginProxy<T> create(Object bizApp, Class<T> type, String extPointName, Object filter) {
        return new WTCPluginProxy<>(type, extPointName, new ArrayList<>());
    }
}
