/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade, written from
 * this project's callers; not Kingdee's code. A data upgrade run as a schedule task (its job and schedule ids
 * name it to the host): execute hands the job's parameters to process(Map).
 */
package kd.wtc.wtbs.business.task.upgrade;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

public abstract class AbstractWtcTaskUpgrade extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(AbstractWtcTaskUpgrade.class);

    protected abstract String getJobId();

    protected abstract String getScheduleId();

    protected abstract boolean process();

    protected abstract boolean process(Map<String, Object> params);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) {
        LOG.info("upgrade task {} (job {}, schedule {}) starts", getClass().getName(), getJobId(), getScheduleId());
        boolean done = process(map == null ? new HashMap<>() : map);
        feedbackProgress(100);
        if (!done) {
            throw new KDBizException("upgrade task " + getClass().getName() + " failed");
        }
    }
}
