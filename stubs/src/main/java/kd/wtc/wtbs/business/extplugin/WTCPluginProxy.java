/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.extplugin.WTCPluginProxy, written from this
 * project's callers; not Kingdee's code. Calls the extension plug-ins registered for an extension point;
 * with none registered nothing is called and the standard logic stands.
 */
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class WTCPluginProxy<T> {

    private final Class<T> type;
    private final String extPointName;
    private final List<T> plugins;

    public WTCPluginProxy(Class<T> type, String extPointName, List<T> plugins) {
        this.type = type;
        this.extPointName = extPointName;
        this.plugins = plugins == null ? Collections.<T>emptyList() : new ArrayList<>(plugins);
    }

    public Class<T> getType() {
        return type;
    }

    public String getExtPointName() {
        return extPointName;
    }

    public List<T> getPlugins() {
        return Collections.unmodifiableList(plugins);
    }

    /** Lets the replacing plug-in (the last one registered) act; does nothing when none is registered. */
    public void invokeReplace(Consumer<T> action) {
        if (!plugins.isEmpty()) {
            action.accept(plugins.get(plugins.size() - 1));
        }
    }

    /** Lets every registered plug-in act, in the order registered. */
    public void invoke(Consumer<T> action) {
        for (T plugin : plugins) {
            action.accept(plugin);
        }
    }
}
