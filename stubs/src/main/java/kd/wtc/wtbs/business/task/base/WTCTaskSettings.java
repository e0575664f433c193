/*
 * Stand-in internals of the wtbs task framework (no Kingdee class of this name): reads the settings the main
 * code ships as the resource "wtc-task.properties" (all such resources on the class path, merged). Not
 * Kingdee's code. Keys:
 *   consumer.<category>       the WTCShardingAbleTask that runs each sub-task of a task category
 *   callback.<category>       the MainTaskLifeCycleCallBack told when a task of the category boots and ends
 *   processor.<form type>     the TaskFormProcessorService that builds the task of a task form (showProgress)
 *   entity.task.<category>    the store entity of the main tasks (default <category>task)
 *   entity.subtask.<category> the store entity of the sub-tasks (default <category>subtask)
 *   entity.detail.<category>  the store entity of the task details (default <category>taskdetail)
 *   shardsize[.<category>]    attendance files per sub-task (default 100); a person's files stay together
 */
package kd.wtc.wtbs.business.task.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

public final class WTCTaskSettings {

    public static final String RESOURCE = "wtc-task.properties";

    private static final int DEFAULT_SHARD_SIZE = 100;

    private static Properties settings;

    private WTCTaskSettings() {
    }

    private static synchronized Properties settings() {
        if (settings == null) {
            Properties loaded = new Properties();
            try {
                Enumeration<URL> urls = WTCTaskSettings.class.getClassLoader().getResources(RESOURCE);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream();
                         Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        loaded.load(reader);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + RESOURCE, e);
            }
            settings = loaded;
        }
        return settings;
    }

    private static String get(String key) {
        String value = settings().getProperty(key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** The consumer class name of a task category, or null. */
    public static String consumerClass(String category) {
        return get("consumer." + category);
    }

    /** The life-cycle callback class name of a task category, or null. */
    public static String callBackClass(String category) {
        return get("callback." + category);
    }

    /** The processor class name of a task form type, or null. */
    public static String processorClass(String formType) {
        return get("processor." + formType);
    }

    public static String taskEntity(String category) {
        String entity = get("entity.task." + category);
        return entity == null ? category + "task" : entity;
    }

    public static String subTaskEntity(String category) {
        String entity = get("entity.subtask." + category);
        return entity == null ? category + "subtask" : entity;
    }

    public static String detailEntity(String category) {
        String entity = get("entity.detail." + category);
        return entity == null ? category + "taskdetail" : entity;
    }

    /** All the task categories the settings name (for finding a sub-task by its id alone). */
    public static Set<String> categories() {
        Set<String> categories = new LinkedHashSet<>();
        for (String key : settings().stringPropertyNames()) {
            int dot = key.lastIndexOf('.');
            if (dot > 0 && !key.startsWith("processor.") && !key.startsWith("shardsize")) {
                categories.add(key.substring(dot + 1));
            }
        }
        return categories;
    }

    public static int shardSize(String category) {
        String value = get("shardsize." + category);
        if (value == null) {
            value = get("shardsize");
        }
        try {
            int size = value == null ? DEFAULT_SHARD_SIZE : Integer.parseInt(value);
            return size > 0 ? size : DEFAULT_SHARD_SIZE;
        } catch (NumberFormatException e) {
            return DEFAULT_SHARD_SIZE;
        }
    }

    /** A new instance of the named class as the given type; null when no class is named. */
    public static <T> T newInstance(String className, Class<T> type) {
        if (className == null) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader() == null
                    ? WTCTaskSettings.class.getClassLoader() : Thread.currentThread().getContextClassLoader());
            return type.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("cannot make " + className + " (" + RESOURCE + ")", e);
        }
    }
}
