/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.base.MainTask, written from this project's
 * callers; not Kingdee's code. The main task a life-cycle callback is told about when it boots.
 */
package kd.wtc.wtbs.business.task.base;

import java.io.Serializable;

public class MainTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long bizTaskId;
    private final String category;

    public MainTask(Long bizTaskId, String category) {
        this.bizTaskId = bizTaskId;
        this.category = category;
    }

    /** The task id of the request (the id the project saved its task records under). */
    public Long getBizTaskId() {
        return bizTaskId;
    }

    public String getCategory() {
        return category;
    }
}
