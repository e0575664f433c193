/*
 * Stand-in for the Cosmic platform class kd.bos.entity.plugin.ImportLogger, written from this project's
 * callers; not Kingdee's code. The log of an import: messages per imported row.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class ImportLogger {

    private final List<String> messages = new ArrayList<>();

    public void log(int rowIndex, String message) {
        messages.add(rowIndex + ": " + message);
    }

    public List<String> getMessages() {
        return messages;
    }
}
