/*
 * Stand-in internals of the wtbs task framework (no Kingdee class of this name); not Kingdee's code. The
 * schedule task that runs a whole main task in this thread (WTCDistributeTaskHelper.getMainTaskExecutorJobInfo
 * names it; ScheduleServiceHelper.dispatch runs it): boots the task, runs each sub-task's consumer (the
 * category's WTCShardingAbleTask) with its WTCTaskParam, then ends the task, sums the sub-tasks' counts into
 * it and tells the category's life-cycle callback, if any, at boot and at end.
 */
package kd.wtc.wtbs.business.task.executor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.base.WTCMainTaskContext;
import kd.wtc.wtbs.business.task.base.WTCTaskSettings;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public class WTCMainTaskExecutor extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(WTCMainTaskExecutor.class);

    /** Job parameter: the main task's id (Long). */
    public static final String TASK_ID = "wtcTaskId";
    /** Job parameter: the task category. */
    public static final String CATEGORY = "category";
    /** Job parameter: the WTCTaskRequestStd. */
    public static final String REQUEST = "wtcTaskRequest";
    /** Job parameter: the List of WTCTaskDispatchRequest, one per sub-task. */
    public static final String DISPATCH_REQUESTS = "wtcSubTaskDispatchRequests";

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    @SuppressWarnings("unchecked")
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        RequestContext context = requestContext == null ? RequestContext.get() : requestContext;
        String category = (String) params.get(CATEGORY);
        WTCTaskRequestStd request = (WTCTaskRequestStd) params.get(REQUEST);
        Object idParam = params.get(TASK_ID);
        long taskId = idParam instanceof Number ? ((Number) idParam).longValue()
                : request == null ? 0L : request.getTaskId();
        WTCCalTaskRepository repository = new WTCCalTaskRepository(category);
        DynamicObject task = repository.loadTaskDynByTaskId(taskId, null);
        if (request == null) {
            if (task == null) {
                LOG.warn("WTCMainTaskExecutor: no task {} of category {}", taskId, category);
                return;
            }
            request = requestOf(repository, task);
        }
        if (task == null) {
            repository.saveTask(request);
            taskId = request.getTaskId();
        }
        List<WTCTaskDispatchRequest> dispatchRequests = (List<WTCTaskDispatchRequest>) params.get(DISPATCH_REQUESTS);
        if (dispatchRequests == null) {
            dispatchRequests = repository.loadDispatchRequests(taskId);
        }
        MainTaskLifeCycleCallBack callBack = WTCTaskSettings.newInstance(WTCTaskSettings.callBackClass(category),
                MainTaskLifeCycleCallBack.class);
        LOG.info("WTCMainTaskExecutor: task {} of category {} starts, {} sub-tasks", taskId, category,
                dispatchRequests.size());

        // a stop asked for before the task booted still holds after the boot
        boolean stopAskedEarly = stopAsked(repository, taskId);
        boot(repository, taskId, category, request, callBack);
        if (stopAskedEarly) {
            WTCTaskStateTransfer.transferToSpecialState(taskId, WTCTaskStatus.TERMINATING, category);
        }
        boolean stopAccepted = false;
        for (WTCTaskDispatchRequest dispatchRequest : dispatchRequests) {
            boolean stop = stopAsked(repository, taskId);
            if (stop && !stopAccepted) {
                stopAccepted = true;
                final long id = taskId;
                callBack(request, callBack, () -> callBack.onAcceptTerminating(id, category));
            }
            runSubTask(context, repository, request, dispatchRequest, stop);
            feedbackProgress(repository.loadTaskDynByTaskId(taskId, null).getInt("progress"));
        }
        WTCTaskStatus status = end(repository, taskId);
        LOG.info("WTCMainTaskExecutor: task {} of category {} ends {}", taskId, category, status.getCode());
        if (callBack != null) {
            final long id = taskId;
            callBack(request, callBack, () -> callBack.onMainTaskEnd(id, category, status, new ArrayList<>()));
        }
        feedbackProgress(100);
    }

    private static WTCTaskRequestStd requestOf(WTCCalTaskRepository repository, DynamicObject task) {
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setTaskId(task.getLong("id"));
        request.setCategory(repository.getCategory());
        request.setVersion(task.getString("version"));
        request.setAppId(task.getString("appid"));
        request.setSource(task.getString("source"));
        request.setCreatorId(task.getLong("creator"));
        request.setTrial(task.getBoolean("trial"));
        request.setStartDate(task.getDate("startdate"));
        request.setEndDate(task.getDate("enddate"));
        request.setParams(repository.loadReqParams(task));
        return request;
    }

    private static void boot(WTCCalTaskRepository repository, long taskId, String category,
                             WTCTaskRequestStd request, MainTaskLifeCycleCallBack callBack) {
        WTCTaskStateTransfer.transferToSpecialState(taskId, WTCTaskStatus.RUNNING, category);
        DynamicObject task = repository.loadTaskDynByTaskId(taskId, null);
        task.set("matchstatus", WTCTaskBusinessStatusEnum.RUNNING.getSign());
        repository.updateTaskDyn(task);
        if (callBack != null) {
            callBack(request, callBack, () -> callBack.onMainTaskBootSuccess(new MainTask(taskId, category)));
        }
    }

    /** Calls a life-cycle callback with the request's parameters at hand; what it throws is logged. */
    private static void callBack(WTCTaskRequestStd request, MainTaskLifeCycleCallBack callBack, Runnable call) {
        if (callBack == null) {
            return;
        }
        WTCMainTaskContext.enter(request.getParams());
        try {
            call.run();
        } catch (RuntimeException e) {
            LOG.error("WTCMainTaskExecutor: life-cycle callback {} failed: {}", callBack.getClass().getName(),
                    e.getMessage(), e);
        } finally {
            WTCMainTaskContext.leave();
        }
    }

    private static boolean stopAsked(WTCCalTaskRepository repository, long taskId) {
        DynamicObject task = repository.loadTaskDynByTaskId(taskId, null);
        WTCTaskStatus status = task == null ? null : WTCTaskStatus.from(task.getString("taskstatus"));
        return status == WTCTaskStatus.TERMINATING || status == WTCTaskStatus.TERMINATED;
    }

    // ---------------------------------------------------------------- one sub-task

    private static void runSubTask(RequestContext context, WTCCalTaskRepository repository,
                                   WTCTaskRequestStd request, WTCTaskDispatchRequest dispatchRequest, boolean stop) {
        long subTaskId = dispatchRequest.getSubTaskId();
        DynamicObject subTask = repository.loadSubTaskDyn(subTaskId);
        if (subTask == null) {
            LOG.warn("WTCMainTaskExecutor: sub-task {} was never saved, not run", subTaskId);
            return;
        }
        WTCTaskParam param = taskParam(request, dispatchRequest);
        String category = repository.getCategory();
        WTCShardingAbleTask consumer = WTCTaskSettings.newInstance(WTCTaskSettings.consumerClass(category),
                WTCShardingAbleTask.class);
        if (consumer == null) {
            LOG.error("WTCMainTaskExecutor: no consumer bound to category {} ({})", category,
                    WTCTaskSettings.RESOURCE);
            closeSubTask(repository, subTaskId, WTCSubTaskStatus.ERROR);
            return;
        }
        if ((stop || subTask.getBoolean("stop")) && consumer.onSubTaskTerminatedBeforeExecute(param)) {
            setDetailStates(repository, subTaskId, null, WTCTaskDetailStatus.NOT_ACCOUNT);
            closeSubTask(repository, subTaskId, WTCSubTaskStatus.TERMINATED);
            return;
        }
        subTask.set("subtaskstatus", WTCSubTaskStatus.RUNNING.getCode());
        subTask.set("startdate", new Date());
        subTask.set("refreshtime", new Date());
        repository.updateSubTaskDyn(subTask);
        setDetailStates(repository, subTaskId, WTCTaskDetailStatus.NOT_ACCOUNT, WTCTaskDetailStatus.ACCOUNTING);

        boolean failed = false;
        try {
            consumer.execute(context, param);
        } catch (RuntimeException e) {
            failed = true;
            LOG.error("WTCMainTaskExecutor: sub-task {} of category {} failed: {}", subTaskId, category,
                    e.getMessage(), e);
        }
        // files the consumer did not report on were not run
        setDetailStates(repository, subTaskId, WTCTaskDetailStatus.ACCOUNTING, WTCTaskDetailStatus.NOT_ACCOUNT);
        DynamicObject done = repository.loadSubTaskDyn(subTaskId);
        if (WTCSubTaskStatus.from(done.getString("subtaskstatus")).isEnd()) {
            done.set("progress", 100);
            if (done.getDate("enddate") == null) {
                done.set("enddate", new Date());
            }
            repository.updateSubTaskDyn(done);
        } else {
            closeSubTask(repository, subTaskId, failed ? WTCSubTaskStatus.ERROR : WTCSubTaskStatus.FINISHED);
        }
    }

    private static WTCTaskParam taskParam(WTCTaskRequestStd request, WTCTaskDispatchRequest dispatchRequest) {
        WTCTaskParam param = new WTCTaskParam();
        param.setMainTaskId(request.getTaskId());
        param.setTaskId(dispatchRequest.getSubTaskId());
        param.setTaskCategory(request.getCategory());
        param.setTaskSource(request.getSource());
        Map<String, Object> params = new HashMap<>(request.getParams());
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        if (!params.containsKey("startDate") && request.getStartDate() != null) {
            params.put("startDate", format.format(request.getStartDate()));
        }
        if (!params.containsKey("endDate") && request.getEndDate() != null) {
            params.put("endDate", format.format(request.getEndDate()));
        }
        param.setParams(params);
        param.setTaskShardingDetails(new ArrayList<>(dispatchRequest.getShardingDetails()));
        return param;
    }

    /** Moves the sub-task's details in state {@code from} (any state when null) to state {@code to}. */
    private static void setDetailStates(WTCCalTaskRepository repository, long subTaskId, WTCTaskDetailStatus from,
                                        WTCTaskDetailStatus to) {
        QFilter filter = new QFilter("subtaskid", "=", subTaskId);
        if (from != null) {
            filter.and(new QFilter("taskdetailstate", "=", from.code));
        }
        for (DynamicObject detail : repository.loadDetailDyns(filter)) {
            detail.set("taskdetailstate", to.code);
            repository.updateDetailDyn(detail);
        }
    }

    /** Ends a sub-task its consumer did not end itself, its counts taken from its details. */
    private static void closeSubTask(WTCCalTaskRepository repository, long subTaskId, WTCSubTaskStatus status) {
        DynamicObject subTask = repository.loadSubTaskDyn(subTaskId);
        List<DynamicObject> details = repository.loadDetailDyns(new QFilter("subtaskid", "=", subTaskId));
        int succeed = 0;
        int failed = 0;
        int notRun = 0;
        Map<Long, Set<String>> personStates = new HashMap<>();
        for (DynamicObject detail : details) {
            String state = detail.getString("taskdetailstate");
            if (WTCTaskDetailStatus.SUCCESS.code.equals(state)) {
                succeed++;
            } else if (WTCTaskDetailStatus.FAIL.code.equals(state)) {
                failed++;
            } else {
                notRun++;
            }
            personStates.computeIfAbsent(detail.getLong("attperson"), k -> new HashSet<>()).add(state);
        }
        // a person failed when a file of theirs failed, was not run when none of their files ran
        int personsSucceed = 0;
        int personsFailed = 0;
        for (Set<String> states : personStates.values()) {
            if (states.contains(WTCTaskDetailStatus.FAIL.code)) {
                personsFailed++;
            } else if (states.contains(WTCTaskDetailStatus.SUCCESS.code)) {
                personsSucceed++;
            }
        }
        int personsNotRun = personStates.size() - personsSucceed - personsFailed;
        subTask.set("subtaskstatus", status.getCode());
        subTask.set("totalattfile", details.size());
        subTask.set("runattfile", details.size() - notRun);
        subTask.set("succeedattfile", succeed);
        subTask.set("failedattfile", failed);
        subTask.set("notrunattfile", notRun);
        subTask.set("totalattperson", personStates.size());
        subTask.set("runattperson", personStates.size() - personsNotRun);
        subTask.set("succeedattperson", personsSucceed);
        subTask.set("failedattperson", personsFailed);
        subTask.set("notrunattperson", personsNotRun);
        subTask.set("progress", 100);
        if (subTask.getDate("startdate") == null) {
            subTask.set("startdate", new Date());
        }
        subTask.set("enddate", new Date());
        subTask.set("refreshtime", new Date());
        repository.updateSubTaskDyn(subTask);
    }

    // ---------------------------------------------------------------- the end

    /** Ends the main task: its counts summed from its sub-tasks, its status and outcome set. */
    private static WTCTaskStatus end(WTCCalTaskRepository repository, long taskId) {
        boolean stopped = stopAsked(repository, taskId);
        List<DynamicObject> subTasks = repository.loadSubTaskDyns(taskId);
        DynamicObject task = repository.loadTaskDynByTaskId(taskId, null);
        if (!subTasks.isEmpty()) {
            for (String count : WTCCalTaskRepository.COUNTS) {
                int sum = 0;
                for (DynamicObject subTask : subTasks) {
                    sum += subTask.getInt(count);
                }
                task.set(count, sum);
            }
        }
        for (DynamicObject subTask : subTasks) {
            stopped |= WTCSubTaskStatus.TERMINATED.getCode().equals(subTask.getString("subtaskstatus"));
        }
        WTCTaskStatus status = stopped ? WTCTaskStatus.TERMINATED : WTCTaskStatus.ALL_FINISHED;
        Date now = new Date();
        Date start = task.getDate("starttime");
        task.set("taskstatus", status.getCode());
        task.set("endtime", now);
        task.set("timecost", (int) (now.getTime() - (start == null ? now.getTime() : start.getTime())));
        task.set("progress", 100);
        repository.updateTaskDyn(task);
        task = repository.loadTaskDynByTaskId(taskId, null);
        task.set("matchstatus",
                WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(repository.getCategory(), taskId).getSign());
        repository.updateTaskDyn(task);
        return status;
    }
}
