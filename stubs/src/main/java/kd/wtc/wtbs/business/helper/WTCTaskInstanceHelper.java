/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper, written from this
 * project's callers; not Kingdee's code. Gives the task repository of a task category.
 */
package kd.wtc.wtbs.business.helper;

import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public class WTCTaskInstanceHelper {

    private WTCTaskInstanceHelper() {
    }

    /** The repository of the category's tasks (a WTCCalTaskRepository). */
    public static WTCTaskRepository getRepository(String category) {
        return new WTCCalTaskRepository(category);
    }
}
