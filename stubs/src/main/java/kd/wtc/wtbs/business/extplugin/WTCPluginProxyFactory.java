/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory, written from this
 * project's callers; not Kingdee's code. Makes proxies over the extension plug-ins registered for an extension
 * point (by its name); none is registered unless a test or the start registers one.
 */
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WTCPluginProxyFactory {

    private static final Map<String, List<Object>> REGISTERED = new HashMap<>();

    private WTCPluginProxyFactory() {
    }

    /** Registers an extension plug-in for the extension point of that name. */
    public static synchronized void register(String extPointName, Object plugin) {
        REGISTERED.computeIfAbsent(extPointName, k -> new ArrayList<>()).add(plugin);
    }

    /** Forgets every registered extension plug-in. */
    public static synchronized void clear() {
        REGISTERED.clear();
    }

    /** A proxy over the plug-ins of the given type registered for the extension point. */
    public static synchronized <T> WTCPluginProxy<T> create(Object bizApp, Class<T> type, String extPointName,
                                                           Object filter) {
        List<T> plugins = new ArrayList<>();
        List<Object> registered = REGISTERED.get(extPointName);
        if (registered != null) {
            for (Object plugin : registered) {
                if (type.isInstance(plugin)) {
                    plugins.add(type.cast(plugin));
                }
            }
        }
        return new WTCPluginProxy<>(type, extPointName, plugins);
    }
}
