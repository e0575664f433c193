/*
 * Stand-in for the Cosmic platform class kd.bos.servicehelper.schedule.ScheduleServiceHelper, written from
 * this project's callers; not Kingdee's code. Dispatch runs the job's task at once, in this thread.
 */
package kd.bos.servicehelper.schedule;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;

public class ScheduleServiceHelper {

    private ScheduleServiceHelper() {
    }

    public static String dispatch(JobInfo jobInfo) {
        try {
            AbstractTask task = (AbstractTask) Class.forName(jobInfo.getTaskClassname()).getDeclaredConstructor()
                    .newInstance();
            task.execute(RequestContext.get(), jobInfo.getParams());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot run the job's task " + jobInfo.getTaskClassname(), e);
        }
        return jobInfo.getId();
    }
}
