/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer, written from this
 * project's callers; not Kingdee's code. Moves a main task to a status in the store ("taskstatus"), noting
 * when it started and ended.
 */
package kd.wtc.wtbs.business.task.common;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public class WTCTaskStateTransfer {

    private static final Log LOG = LogFactory.getLog(WTCTaskStateTransfer.class);

    private WTCTaskStateTransfer() {
    }

    public static void transferToSpecialState(Long bizTaskId, WTCTaskStatus status, String category) {
        if (bizTaskId == null || status == null) {
            return;
        }
        WTCCalTaskRepository repository = new WTCCalTaskRepository(category);
        DynamicObject task = repository.loadTaskDynByTaskId(bizTaskId, null);
        if (task == null) {
            LOG.warn("WTCTaskStateTransfer: no task {} of category {}", bizTaskId, category);
            return;
        }
        task.set("taskstatus", status.getCode());
        Date now = new Date();
        if (status == WTCTaskStatus.RUNNING && task.getDate("starttime") == null) {
            task.set("starttime", now);
        }
        if (status.isEnd() && task.getDate("endtime") == null) {
            task.set("endtime", now);
        }
        repository.updateTaskDyn(task);
    }
}
