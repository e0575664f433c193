/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.MultiLangEnumBridge, written from this project's callers;
 * not Kingdee's code. Holds an enum constant's text with its resource id and resource system, and loads the text
 * through ResManager when asked.
 */
package kd.wtc.wtbs.common;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String description;
    private final String resourceId;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, systemType);
    }
}
