/*
 * Stand-in for the Cosmic platform class kd.bos.logging.LogFactory, written from this project's callers; not
 * Kingdee's code. Writes to standard error from the level set by the system property "wtpm.log" (debug,
 * info, warn, error, off; warn when not set).
 */
package kd.bos.logging;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LogFactory {

    private static final List<String> LEVELS = Arrays.asList("debug", "info", "warn", "error", "off");

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new SimpleLog(clazz.getSimpleName());
    }

    private static final class SimpleLog implements Log {

        private final String name;

        private SimpleLog(String name) {
            this.name = name;
        }

        private static boolean enabled(String level) {
            String configuredLevel = System.getProperty("wtpm.log", "warn").toLowerCase(Locale.ROOT);
            return LEVELS.indexOf(level) >= Math.max(0, LEVELS.indexOf(configuredLevel));
        }

        private void write(String level, String message, Object[] args) {
            if (!enabled(level)) {
                return;
            }
            StringBuilder text = new StringBuilder();
            Throwable thrown = null;
            int next = 0;
            String rest = message == null ? "null" : message;
            int at;
            while ((at = rest.indexOf("{}")) >= 0 && args != null && next < args.length) {
                text.append(rest, 0, at).append(args[next++]);
                rest = rest.substring(at + 2);
            }
            text.append(rest);
            if (args != null) {
                for (; next < args.length; next++) {
                    if (args[next] instanceof Throwable) {
                        thrown = (Throwable) args[next];
                    } else {
                        text.append(' ').append(args[next]);
                    }
                }
            }
            System.err.println(level.toUpperCase(Locale.ROOT) + " " + name + " - " + text);
            if (thrown != null) {
                thrown.printStackTrace();
            }
        }

        @Override
        public void debug(String message, Object... args) {
            write("debug", message, args);
        }

        @Override
        public void info(String message, Object... args) {
            write("info", message, args);
        }

        @Override
        public void warn(String message, Object... args) {
            write("warn", message, args);
        }

        @Override
        public void error(String message, Object... args) {
            write("error", message, args);
        }

        @Override
        public boolean isDebugEnabled() {
            return enabled("debug");
        }

        @Override
        public boolean isInfoEnabled() {
            return enabled("info");
        }
    }
}
