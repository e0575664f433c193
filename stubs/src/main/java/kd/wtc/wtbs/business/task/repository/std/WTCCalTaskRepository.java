/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository, written
 * from this project's callers; not Kingdee's code. The store side of the calculation tasks of one category:
 * main tasks, sub-tasks (one per shard) and task details (one per attendance file), each in its own entity
 * (WTCTaskSettings: <category>task, <category>subtask, <category>taskdetail unless the settings say otherwise).
 *
 * Main task:  id (the request's task id), category, version, appid, source, creator, trial, startdate,
 *             enddate, name, timeout, reqparams (the request parameters as JSON), taskstatus (WTCTaskStatus),
 *             matchstatus (WTCTaskBusinessStatusEnum sign), createtime, starttime, endtime, timecost (ms),
 *             progress, subtaskcount and the counts totalattfile, runattfile, succeedattfile, failedattfile,
 *             notrunattfile, totalattperson, runattperson, succeedattperson, failedattperson, notrunattperson.
 * Sub-task:   id, taskid, category, shardindex, subtaskstatus (WTCSubTaskStatus), stop, progress, startdate,
 *             enddate, refreshtime and the same counts.
 * Detail:     id, taskid, subtaskid, attperson, attfile, attfileboid, taskdetailstate (WTCTaskDetailStatus),
 *             realcalstartdate, realcalenddate, the other keys of the request's detail map as they are, and
 *             for bill-apply tasks total, success, fail and matchstatus (BillApplyTaskDetailStatus).
 */
package kd.wtc.wtbs.business.task.repository.std;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.base.WTCTaskSettings;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;

public class WTCCalTaskRepository implements WTCTaskRepository {

    private static final Log LOG = LogFactory.getLog(WTCCalTaskRepository.class);

    /** The counts kept on main tasks and sub-tasks. */
    public static final String[] COUNTS = {"totalattfile", "runattfile", "succeedattfile", "failedattfile",
        "notrunattfile", "totalattperson", "runattperson", "succeedattperson", "failedattperson", "notrunattperson"};

    /** The category of each sub-task saved (isStop and reportProgress know a sub-task by its id only). */
    private static final Map<Long, String> SUB_TASK_CATEGORIES = new ConcurrentHashMap<>();

    private static final Set<String> DETAIL_KEYS = new HashSet<>(Arrays.asList("attpersonid", "attfileid",
            "attfileboid"));

    private final String category;

    public WTCCalTaskRepository(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public String getTaskEntity() {
        return WTCTaskSettings.taskEntity(category);
    }

    public String getSubTaskEntity() {
        return WTCTaskSettings.subTaskEntity(category);
    }

    public String getDetailEntity() {
        return WTCTaskSettings.detailEntity(category);
    }

    // ---------------------------------------------------------------- main task

    @Override
    public DynamicObject loadTaskDynByTaskId(long taskId, QFilter customCondition) {
        DynamicObject[] found = EntityStore.load(getTaskEntity(),
                new QFilter[]{new QFilter("id", "=", taskId), customCondition}, null, 1);
        return found.length == 0 ? null : found[0];
    }

    @Override
    public void updateTaskDyn(DynamicObject taskDyn) {
        EntityStore.save(taskDyn);
    }

    /**
     * Saves the main task of a request, status WAITING, unless it is saved already; gives the request a task id
     * when it has none. Returns the stored task.
     */
    public DynamicObject saveTask(WTCTaskRequestStd request) {
        if (request.getTaskId() == 0L) {
            request.setTaskId(EntityStore.newId());
        }
        DynamicObject task = loadTaskDynByTaskId(request.getTaskId(), null);
        if (task != null) {
            return task;
        }
        task = EntityStore.newObject(getTaskEntity());
        task.set("id", request.getTaskId());
        task.set("category", category);
        task.set("version", request.getVersion());
        task.set("appid", request.getAppId());
        task.set("source", request.getSource());
        task.set("creator", request.getCreatorId());
        task.set("trial", request.isTrial());
        task.set("startdate", request.getStartDate());
        task.set("enddate", request.getEndDate());
        Object name = request.getParams().get("name");
        task.set("name", name == null ? null : name.toString());
        task.set("timeout", request.getTimeoutInSecond());
        task.set("reqparams", toJson(request.getParams()));
        task.set("taskstatus", WTCTaskStatus.WAITING.getCode());
        task.set("matchstatus", null);
        task.set("createtime", new Date());
        task.set("progress", 0);
        task.set("subtaskcount", 0);
        for (String count : COUNTS) {
            task.set(count, 0);
        }
        task.set("totalattfile", request.getDetail().size());
        task.set("notrunattfile", request.getDetail().size());
        return EntityStore.save(task);
    }

    private static String toJson(Map<String, Object> params) {
        try {
            return JSON.toJSONString(params);
        } catch (RuntimeException e) {
            LOG.warn("WTCCalTaskRepository: task parameters not kept as JSON: {}", e.getMessage());
            return null;
        }
    }

    /** The task parameters kept with the main task (a JSON copy: numbers may come back narrower). */
    @SuppressWarnings("unchecked")
    public Map<String, Object> loadReqParams(DynamicObject task) {
        String json = task == null ? null : task.getString("reqparams");
        if (json == null || json.isEmpty()) {
            return new LinkedHashMap<>();
        }
        return JSON.parseObject(json, LinkedHashMap.class);
    }

    // ---------------------------------------------------------------- sharding

    /**
     * Splits the request's details into shards (a person's files stay in one shard), saves one sub-task per
     * shard and one task detail per detail map, and returns the dispatch request of each sub-task.
     */
    public List<WTCTaskDispatchRequest> saveSubTasks(WTCTaskRequestStd request) {
        int shardSize = WTCTaskSettings.shardSize(category);
        Map<String, List<WTCTaskCalShardingDetail>> byPerson = new LinkedHashMap<>();
        int index = 0;
        for (Map<String, Object> detail : request.getDetail()) {
            WTCTaskCalShardingDetail shardingDetail = new WTCTaskCalShardingDetail(detail);
            String key = shardingDetail.getAttPersonId() != 0L ? "p" + shardingDetail.getAttPersonId()
                    : "f" + shardingDetail.getAttFileBoId() + "_" + index;
            byPerson.computeIfAbsent(key, k -> new ArrayList<>()).add(shardingDetail);
            index++;
        }
        List<List<WTCTaskCalShardingDetail>> shards = new ArrayList<>();
        List<WTCTaskCalShardingDetail> shard = new ArrayList<>();
        for (List<WTCTaskCalShardingDetail> files : byPerson.values()) {
            if (!shard.isEmpty() && shard.size() + files.size() > shardSize) {
                shards.add(shard);
                shard = new ArrayList<>();
            }
            shard.addAll(files);
        }
        if (!shard.isEmpty()) {
            shards.add(shard);
        }

        List<WTCTaskDispatchRequest> dispatchRequests = new ArrayList<>(shards.size());
        for (int i = 0; i < shards.size(); i++) {
            List<WTCTaskCalShardingDetail> files = shards.get(i);
            long subTaskId = EntityStore.newId();
            DynamicObject subTask = EntityStore.newObject(getSubTaskEntity());
            subTask.set("id", subTaskId);
            subTask.set("taskid", request.getTaskId());
            subTask.set("category", category);
            subTask.set("shardindex", i);
            subTask.set("subtaskstatus", WTCSubTaskStatus.WAITING.getCode());
            subTask.set("stop", Boolean.FALSE);
            subTask.set("progress", 0);
            for (String count : COUNTS) {
                subTask.set(count, 0);
            }
            Set<Long> persons = new HashSet<>();
            for (WTCTaskCalShardingDetail file : files) {
                persons.add(file.getAttPersonId());
                EntityStore.save(newDetail(request.getTaskId(), subTaskId, file));
            }
            subTask.set("totalattfile", files.size());
            subTask.set("notrunattfile", files.size());
            subTask.set("totalattperson", persons.size());
            subTask.set("notrunattperson", persons.size());
            EntityStore.save(subTask);
            SUB_TASK_CATEGORIES.put(subTaskId, category);

            WTCTaskDispatchRequest dispatchRequest = new WTCTaskDispatchRequest();
            dispatchRequest.setTaskId(request.getTaskId());
            dispatchRequest.setSubTaskId(subTaskId);
            dispatchRequest.setCategory(category);
            dispatchRequest.setShardIndex(i);
            dispatchRequest.setShardingDetails(files);
            dispatchRequests.add(dispatchRequest);
        }
        DynamicObject task = loadTaskDynByTaskId(request.getTaskId(), null);
        if (task != null) {
            Set<Long> persons = new HashSet<>();
            for (List<WTCTaskCalShardingDetail> files : shards) {
                for (WTCTaskCalShardingDetail file : files) {
                    persons.add(file.getAttPersonId());
                }
            }
            task.set("subtaskcount", shards.size());
            task.set("totalattperson", persons.size());
            task.set("notrunattperson", persons.size());
            updateTaskDyn(task);
        }
        return dispatchRequests;
    }

    private DynamicObject newDetail(long taskId, long subTaskId, WTCTaskCalShardingDetail file) {
        DynamicObject detail = EntityStore.newObject(getDetailEntity());
        detail.set("id", EntityStore.newId());
        detail.set("taskid", taskId);
        detail.set("subtaskid", subTaskId);
        detail.set("attperson", file.getAttPersonId());
        detail.set("attfile", file.getAttFileId());
        detail.set("attfileboid", file.getAttFileBoId());
        for (Map.Entry<String, Object> entry : file.getValues().entrySet()) {
            String key = entry.getKey();
            if (key != null && !DETAIL_KEYS.contains(key.toLowerCase(Locale.ROOT))
                    && !detail.containsProperty(key)) {
                detail.set(key, entry.getValue());
            }
        }
        detail.set("taskdetailstate", WTCTaskDetailStatus.NOT_ACCOUNT.code);
        return detail;
    }

    /** The dispatch requests of a saved task, made again from its sub-tasks and details. */
    public List<WTCTaskDispatchRequest> loadDispatchRequests(long taskId) {
        List<WTCTaskDispatchRequest> dispatchRequests = new ArrayList<>();
        for (DynamicObject subTask : loadSubTaskDyns(taskId)) {
            WTCTaskDispatchRequest dispatchRequest = new WTCTaskDispatchRequest();
            dispatchRequest.setTaskId(taskId);
            dispatchRequest.setSubTaskId(subTask.getLong("id"));
            dispatchRequest.setCategory(category);
            dispatchRequest.setShardIndex(subTask.getInt("shardindex"));
            List<WTCTaskCalShardingDetail> files = new ArrayList<>();
            for (DynamicObject detail : loadDetailDyns(new QFilter("subtaskid", "=", subTask.getLong("id")))) {
                WTCTaskCalShardingDetail file = new WTCTaskCalShardingDetail();
                file.setAttPersonId(detail.getLong("attperson"));
                file.setAttFileId(detail.getLong("attfile"));
                file.setAttFileBoId(detail.getLong("attfileboid"));
                files.add(file);
            }
            dispatchRequest.setShardingDetails(files);
            dispatchRequests.add(dispatchRequest);
        }
        return dispatchRequests;
    }

    // ---------------------------------------------------------------- sub-tasks

    /** The category of a saved sub-task, or null when none of the known categories holds it. */
    public static String categoryOfSubTask(long subTaskId) {
        String category = SUB_TASK_CATEGORIES.get(subTaskId);
        if (category != null) {
            return category;
        }
        for (String known : WTCTaskSettings.categories()) {
            if (new WTCCalTaskRepository(known).loadSubTaskDyn(subTaskId) != null) {
                SUB_TASK_CATEGORIES.put(subTaskId, known);
                return known;
            }
        }
        return null;
    }

    public DynamicObject loadSubTaskDyn(long subTaskId) {
        DynamicObject[] found = EntityStore.load(getSubTaskEntity(),
                new QFilter[]{new QFilter("id", "=", subTaskId)}, null, 1);
        return found.length == 0 ? null : found[0];
    }

    public List<DynamicObject> loadSubTaskDyns(long taskId) {
        return Arrays.asList(EntityStore.load(getSubTaskEntity(),
                new QFilter[]{new QFilter("taskid", "=", taskId)}, "shardindex", 0));
    }

    public void updateSubTaskDyn(DynamicObject subTask) {
        SUB_TASK_CATEGORIES.put(subTask.getLong("id"), category);
        EntityStore.save(subTask);
    }

    // ---------------------------------------------------------------- details

    public List<DynamicObject> loadDetailDyns(QFilter... filters) {
        return Arrays.asList(EntityStore.load(getDetailEntity(), filters, null, 0));
    }

    public void updateDetailDyn(DynamicObject detail) {
        EntityStore.save(detail);
    }
}
