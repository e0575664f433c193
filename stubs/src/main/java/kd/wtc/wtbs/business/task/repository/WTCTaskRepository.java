/*
 * Stand-in for the wtbs product interface kd.wtc.wtbs.business.task.repository.WTCTaskRepository, written from
 * this project's callers; not Kingdee's code. Reads and writes the main tasks of one task category in the
 * store (WTCTaskInstanceHelper.getRepository gives the one of a category).
 */
package kd.wtc.wtbs.business.task.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface WTCTaskRepository {

    /** No condition beyond the task id. */
    QFilter NO_CUSTOM_CONDITION = null;

    /** The main task (whole object) of that id meeting the extra condition if one is given, or null. */
    DynamicObject loadTaskDynByTaskId(long taskId, QFilter customCondition);

    /** Writes the main task back. */
    void updateTaskDyn(DynamicObject taskDyn);
}
