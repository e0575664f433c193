/*
 * Stand-in for the Cosmic platform class kd.bos.schedule.executor.AbstractTask, written from this project's
 * callers; not Kingdee's code. A scheduled task; the scheduler calls execute.
 */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;

public abstract class AbstractTask {

    private int progress;

    public abstract void execute(RequestContext requestContext, Map<String, Object> map);

    public void feedbackProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
