/*
 * Stand-in for the Cosmic platform class kd.bos.dataentity.resource.ResManager, written from this project's
 * callers; not Kingdee's code. There is one language here: the text given is the text returned, with the
 * arguments put into its {0}, {1} ... places.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    private ResManager() {
    }

    /**
     * resourceId and systemType go unused here, while the platform looks the text up by them.
     */
    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        if (description == null || args == null || args.length == 0 || !description.contains("{")) {
            return description;
        }
        return MessageFormat.format(description.replace("'", "''"), args);
    }
}
