/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask, written from this
 * project's callers; not Kingdee's code. The consumer of one sub-task (one shard) of a task category, bound to
 * the category in wtc-task.properties ("consumer.<category>"); the main-task executor runs it in this thread.
 */
package kd.wtc.wtbs.business.task.executor;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public abstract class WTCShardingAbleTask {

    /** Runs the sub-task described by the parameters. */
    protected abstract void execute(RequestContext requestContext, WTCTaskParam taskParam);

    /**
     * Called instead of {@link #execute} when the task was stopped before this sub-task ran: true to leave the
     * sub-task terminated without running it, false to run it anyway (it can then see the stop by
     * {@link WTCShardingTaskHelper#isStop(long)}).
     */
    protected boolean onSubTaskTerminatedBeforeExecute(WTCTaskParam taskParam) {
        return false;
    }

    /** What a running sub-task asks of the framework. */
    public static class WTCShardingTaskHelper {

        private WTCShardingTaskHelper() {
        }

        /** Whether a stop was asked for the sub-task or its main task. */
        public static boolean isStop(long subTaskId) {
            String category = WTCCalTaskRepository.categoryOfSubTask(subTaskId);
            if (category == null) {
                return false;
            }
            WTCCalTaskRepository repository = new WTCCalTaskRepository(category);
            DynamicObject subTask = repository.loadSubTaskDyn(subTaskId);
            if (subTask == null) {
                return false;
            }
            if (subTask.getBoolean("stop")) {
                return true;
            }
            DynamicObject task = repository.loadTaskDynByTaskId(subTask.getLong("taskid"), null);
            WTCTaskStatus status = task == null ? null : WTCTaskStatus.from(task.getString("taskstatus"));
            return status == WTCTaskStatus.TERMINATING || status == WTCTaskStatus.TERMINATED;
        }

        /** Notes a sub-task's progress (0-100) and its main task's (the mean of its sub-tasks). */
        public static void reportProgress(long subTaskId, int progress) {
            String category = WTCCalTaskRepository.categoryOfSubTask(subTaskId);
            if (category == null) {
                return;
            }
            WTCCalTaskRepository repository = new WTCCalTaskRepository(category);
            DynamicObject subTask = repository.loadSubTaskDyn(subTaskId);
            if (subTask == null) {
                return;
            }
            subTask.set("progress", Math.max(0, Math.min(100, progress)));
            subTask.set("refreshtime", new Date());
            repository.updateSubTaskDyn(subTask);
            long taskId = subTask.getLong("taskid");
            DynamicObject task = repository.loadTaskDynByTaskId(taskId, null);
            if (task != null) {
                List<DynamicObject> subTasks = repository.loadSubTaskDyns(taskId);
                int sum = 0;
                for (DynamicObject one : subTasks) {
                    sum += one.getInt("progress");
                }
                task.set("progress", subTasks.isEmpty() ? 0 : sum / subTasks.size());
                repository.updateTaskDyn(task);
            }
        }
    }
}
