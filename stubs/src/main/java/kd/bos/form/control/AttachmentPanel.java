/*
 * Stand-in for the Cosmic platform class kd.bos.form.control.AttachmentPanel, written from this project's
 * callers; not Kingdee's code. The attachments uploaded on a form (one map per attachment).
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        return attachments;
    }
}
