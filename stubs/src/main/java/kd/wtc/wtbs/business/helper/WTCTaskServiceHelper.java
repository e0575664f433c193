/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.helper.WTCTaskServiceHelper, written from this
 * project's callers; not Kingdee's code. What the sub-tasks report goes through here into the store (the task
 * details and sub-task of the category, see WTCCalTaskRepository); a main task is read back from it.
 */
package kd.wtc.wtbs.business.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetail;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public class WTCTaskServiceHelper {

    private WTCTaskServiceHelper() {
    }

    /** The main task of the category with that id (and the extra condition if one is given), or null. */
    public static WTCCalTaskEntity loadTaskByTaskId(String category, long taskId, QFilter customCondition) {
        DynamicObject task = new WTCCalTaskRepository(category).loadTaskDynByTaskId(taskId, customCondition);
        if (task == null) {
            return null;
        }
        WTCCalTaskEntity entity = new WTCCalTaskEntity();
        entity.setId(task.getLong("id"));
        entity.setCategory(category);
        entity.setVersion(task.getString("version"));
        entity.setSource(task.getString("source"));
        entity.setTaskStatus(WTCTaskStatus.from(task.getString("taskstatus")));
        entity.setStartDate(task.getDate("startdate"));
        entity.setEndDate(task.getDate("enddate"));
        return entity;
    }

    /** Writes what a sub-task reports about itself; values left null are kept as they are. */
    public static void updateTaskSub(String category, WTCCalSubTaskEntity subTask) {
        WTCCalTaskRepository repository = new WTCCalTaskRepository(category);
        DynamicObject dyn = repository.loadSubTaskDyn(subTask.getId());
        if (dyn == null) {
            dyn = EntityStore.newObject(repository.getSubTaskEntity());
            dyn.set("id", subTask.getId());
            dyn.set("category", category);
        }
        if (subTask.getTaskId() != null && subTask.getTaskId() != 0L) {
            dyn.set("taskid", subTask.getTaskId());
        }
        if (subTask.getSubTaskStatus() != null) {
            dyn.set("subtaskstatus", subTask.getSubTaskStatus().getCode());
            if (subTask.getSubTaskStatus().isEnd()) {
                dyn.set("progress", 100);
            }
        }
        setIfGiven(dyn, "startdate", subTask.getStartDate());
        setIfGiven(dyn, "enddate", subTask.getEndDate());
        setIfGiven(dyn, "refreshtime", subTask.getRefreshTime() == null ? new Date() : subTask.getRefreshTime());
        setIfGiven(dyn, "totalattfile", subTask.getTotalAttFile());
        setIfGiven(dyn, "runattfile", subTask.getRunAttFile());
        setIfGiven(dyn, "succeedattfile", subTask.getSucceedAttFile());
        setIfGiven(dyn, "failedattfile", subTask.getFailedAttFile());
        setIfGiven(dyn, "notrunattfile", subTask.getNotRunAttFile());
        setIfGiven(dyn, "totalattperson", subTask.getTotalAttPerson());
        setIfGiven(dyn, "runattperson", subTask.getRunAttPerson());
        setIfGiven(dyn, "succeedattperson", subTask.getSucceedAttPerson());
        setIfGiven(dyn, "failedattperson", subTask.getFailedAttPerson());
        setIfGiven(dyn, "notrunattperson", subTask.getNotRunAttPerson());
        repository.updateSubTaskDyn(dyn);
    }

    private static void setIfGiven(DynamicObject dyn, String field, Object value) {
        if (value != null) {
            dyn.set(field, value);
        }
    }

    /** Writes the reported task details onto the details of the same sub-task and attendance file (BO id). */
    public static void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(List<WTCCalTaskDetailEntity> details,
                                                                          String category) {
        batchUpdate(details, category, true);
    }

    /** Writes the reported task details onto the details of the same sub-task and attendance file (version id). */
    public static void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(List<WTCCalTaskDetailEntity> details,
                                                                        String category) {
        batchUpdate(details, category, false);
    }

    private static void batchUpdate(List<WTCCalTaskDetailEntity> details, String category, boolean byBoId) {
        if (details == null || details.isEmpty()) {
            return;
        }
        WTCCalTaskRepository repository = new WTCCalTaskRepository(category);
        for (WTCCalTaskDetailEntity reported : details) {
            Long fileId = byBoId ? reported.getAttFileBoId() : reported.getAttFileId();
            if (fileId == null) {
                continue;
            }
            List<QFilter> filters = new ArrayList<>();
            filters.add(new QFilter(byBoId ? "attfileboid" : "attfile", "=", fileId));
            if (reported.getSubTaskId() != null && reported.getSubTaskId() != 0L) {
                filters.add(new QFilter("subtaskid", "=", reported.getSubTaskId()));
            }
            if (reported.getTaskId() != null && reported.getTaskId() != 0L) {
                filters.add(new QFilter("taskid", "=", reported.getTaskId()));
            }
            if (filters.size() == 1) {
                // neither task nor sub-task given: no detail to update
                continue;
            }
            for (DynamicObject dyn : repository.loadDetailDyns(filters.toArray(new QFilter[0]))) {
                if (reported.getTaskDetailState() != null) {
                    dyn.set("taskdetailstate", reported.getTaskDetailState().code);
                }
                setIfGiven(dyn, "realcalstartdate", reported.getRealCalStartDate());
                setIfGiven(dyn, "realcalenddate", reported.getRealCalEndDate());
                if (reported.getAttPersonId() != null && reported.getAttPersonId() != 0L) {
                    dyn.set("attperson", reported.getAttPersonId());
                }
                if (reported instanceof BillApplyTaskDetail) {
                    BillApplyTaskDetail billDetail = (BillApplyTaskDetail) reported;
                    dyn.set("total", billDetail.getTotal());
                    dyn.set("success", billDetail.getSuccess());
                    dyn.set("fail", billDetail.getFail());
                    dyn.set("matchstatus", billDetail.getStatus() == null ? null : billDetail.getStatus().code);
                }
                repository.updateDetailDyn(dyn);
            }
        }
    }

    /**
     * The business outcome of a main task from the store: RUNNING while it has not ended, TERMINATED when it
     * was stopped, else from its details: SUCCESS when no file failed or was left out, FAIL when none
     * succeeded, PART_SUCCESS otherwise.
     */
    public static WTCTaskBusinessStatusEnum getWTCTaskBusinessStatusEnumByTaskId(String category, Long taskId) {
        WTCCalTaskRepository repository = new WTCCalTaskRepository(category);
        DynamicObject task = taskId == null ? null : repository.loadTaskDynByTaskId(taskId, null);
        if (task == null) {
            return WTCTaskBusinessStatusEnum.FAIL;
        }
        WTCTaskStatus status = WTCTaskStatus.from(task.getString("taskstatus"));
        if (status == WTCTaskStatus.TERMINATED || status == WTCTaskStatus.TERMINATING) {
            return WTCTaskBusinessStatusEnum.TERMINATED;
        }
        if (!status.isEnd()) {
            return WTCTaskBusinessStatusEnum.RUNNING;
        }
        int success = 0;
        int other = 0;
        for (DynamicObject detail : repository.loadDetailDyns(new QFilter("taskid", "=", taskId))) {
            if (WTCTaskDetailStatus.SUCCESS.code.equals(detail.getString("taskdetailstate"))) {
                success++;
            } else {
                other++;
            }
        }
        if (other == 0) {
            return WTCTaskBusinessStatusEnum.SUCCESS;
        }
        return success == 0 ? WTCTaskBusinessStatusEnum.FAIL : WTCTaskBusinessStatusEnum.PART_SUCCESS;
    }
}
