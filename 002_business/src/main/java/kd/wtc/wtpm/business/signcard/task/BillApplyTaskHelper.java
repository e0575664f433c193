/*
 * Writes the outcome of a bill-application task run back to the task store. callBackDispatchTask
 * records a finished run from the counts gathered in a BillTaskEntity. callBackDispatchTaskOfError
 * marks every sharding detail as failed and not run, stores one exception row per detail and flags
 * the subtask as in error. saveExDetail persists the exception rows collected during a run, and
 * saveTaskLog and getTaskLog write and read the per-task log row, matched through its task field.
 * The exception and log entities are chosen by task category through BillApplyTaskFactoryService.
 */
package kd.wtc.wtpm.business.signcard.task;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetail;
import kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetailStatus;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.vo.suppleapply.ApplyReqVo;
import kd.wtc.wtpm.vo.suppleapply.BillExDetailVo;
import kd.wtc.wtpm.vo.suppleapply.BillSubTaskVo;
import kd.wtc.wtpm.vo.suppleapply.BillTaskProcessVo;

/**
 * <p>
 * 申请单类任务服务
 */
public class BillApplyTaskHelper {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private BillApplyTaskHelper() {
    }

    /**
     * 回写调度任务运行结果
     *
     * @param billTaskVo 申请单类任务对象
     */
    public static void callBackDispatchTask(BillTaskEntity billTaskVo) {

        // 回写任务明细结果
        List<WTCCalTaskDetailEntity> details = billTaskVo.getBillApplyTaskDetailList();
        // 批量更新任务明细
        WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(details, billTaskVo.getTaskCategory());

        // 回写任务子任务信息
        WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
        // 回写子任务ID, 管理ID，开始执行时间
        subTask.setId(billTaskVo.getSubTaskId());
        subTask.setTaskId(billTaskVo.getTaskId());
        // The start date is kept from the entity, while the end and refresh times below share one
        // timestamp taken at write-back.
        subTask.setStartDate(billTaskVo.getStartDate());
        // Run counts below are derived as total minus not-run, the same way for files and persons;
        // for example, 10 files with 2 not run give 8 run.
        Date nowDate = WTCDateUtils.toDate(LocalDateTime.now());
        subTask.setEndDate(nowDate);
        // 设置刷新时间为当前时间
        subTask.setRefreshTime(nowDate);
        // 统计子任务结果
        BillSubTaskVo billSubTaskVo = billTaskVo.getBillSubTaskVo();
        // 总考勤档案数量
        subTask.setTotalAttFile(billSubTaskVo.getTotalAttFile());
        // 运行考勤档案数量
        subTask.setRunAttFile(billSubTaskVo.getTotalAttFile() - billSubTaskVo.getNotRunAttFile());
        // 成功考勤档案数量
        subTask.setSucceedAttFile(billSubTaskVo.getSuccessAttFile());
        // 失败考勤档案数量
        subTask.setFailedAttFile(billSubTaskVo.getFailAttFile());
        // 未运行考勤档案数量
        subTask.setNotRunAttFile(billSubTaskVo.getNotRunAttFile());

        // 总人员数量
        subTask.setTotalAttPerson(billSubTaskVo.getTotalAttPerson());
        // 运行人员数量
        subTask.setRunAttPerson(billSubTaskVo.getTotalAttPerson() - billSubTaskVo.getNotRunAttPerson());
        // 失败人员数量
        subTask.setFailedAttPerson(billSubTaskVo.getFailAttPerson());
        // 成功人员数量
        subTask.setSucceedAttPerson(billSubTaskVo.getSuccessAttPerson());
        // 未运行人员数量
        subTask.setNotRunAttPerson(billSubTaskVo.getNotRunAttPerson());
        // 运行结束
        subTask.setSubTaskStatus(WTCSubTaskStatus.FINISHED);

        // 更新子任务信息
        WTCTaskServiceHelper.updateTaskSub(billTaskVo.getTaskCategory(), subTask);
    }

    /**
     * 回写调度任务发生异常时的数据
     *
     * @param billTaskProcessVo 处理类
     */
    public static void callBackDispatchTaskOfError(BillTaskProcessVo billTaskProcessVo) {
        // The loop casts every element to WTCTaskCalShardingDetail, and both output lists are
        // sized to the input count.
        List<Object> taskShardingDetails = billTaskProcessVo.getShardingDetails();
        List<WTCCalTaskDetailEntity> details = new ArrayList<>(taskShardingDetails.size());
        // 记录所有的异常信息
        List<DynamicObject> exDetailList = new ArrayList<>(taskShardingDetails.size());
        // Exception rows go to the category's exception-detail entity, the same one saveExDetail
        // writes to.
        HRBaseServiceHelper exServiceHelper = new HRBaseServiceHelper(BillApplyTaskFactoryService.getExDetailEntityId(billTaskProcessVo.getTaskCategory()));

        // 拼装异常信息以及任务明细
        long taskId = billTaskProcessVo.getTaskId();
        long subTaskId = billTaskProcessVo.getSubTaskId();
        // One generic system-exception message is shared by every exception row built in the loop.
        String errorMsg = SupSignKDString.sysExcep();
        for (Object detail : taskShardingDetails) {
            WTCTaskCalShardingDetail shardingDetail = (WTCTaskCalShardingDetail) detail;
            BillApplyTaskDetail entity = new BillApplyTaskDetail();
            entity.setTaskId(taskId);
            entity.setSubTaskId(subTaskId);
            entity.setAttPersonId(shardingDetail.getAttPersonId());
            // Both file ID fields take the BO ID from the sharding detail.
            entity.setAttFileId(shardingDetail.getAttFileBoId());
            entity.setAttFileBoId(shardingDetail.getAttFileBoId());
            entity.setRealCalStartDate(null);
            entity.setRealCalEndDate(null);
            // The detail is marked FAIL with zero total, success and fail counts and NOTRUN
            // status, so it reads as failed with nothing processed.
            entity.setTaskDetailState(WTCTaskDetailStatus.FAIL);
            // 设置结果为0
            entity.setTotal(0);
            entity.setSuccess(0);
            entity.setFail(0);
            entity.setStatus(BillApplyTaskDetailStatus.NOTRUN);
            details.add(entity);

            // Each detail gets a matching exception row with no evaluation date, code "0" and the
            // shared message, tied to the same task and subtask.
            DynamicObject exDetail = exServiceHelper.generateEmptyDynamicObject();
            exDetail.set("evadate", null);
            exDetail.set("attfileid", shardingDetail.getAttFileBoId());
            exDetail.set("excode", "0");
            exDetail.set("exinfo", errorMsg);
            exDetail.set("taskid", taskId);
            exDetail.set("subtaskid", subTaskId);
            exDetailList.add(exDetail);
        }

        // 批量更新任务明细
        WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(details, billTaskProcessVo.getTaskCategory());
        // 批量保存异常明细
        exServiceHelper.save(exDetailList.toArray(new DynamicObject[exDetailList.size()]));

        // 回写任务子任务信息
        WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
        // 回写子任务ID, 管理ID，开始执行时间
        subTask.setId(subTaskId);
        // The subtask is written last, after the detail update and the exception save above.
        subTask.setTaskId(taskId);
        // Start, end and refresh time all use this one instant.
        Date nowDate = WTCDateUtils.toDate(LocalDateTime.now());
        subTask.setStartDate(nowDate);
        subTask.setEndDate(nowDate);
        // 设置刷新时间为当前时间
        subTask.setRefreshTime(nowDate);

        // Each detail counts as one file and one person, all not run; for example, 5 sharding
        // details give a total of 5 and not-run 5, with run, success and fail all 0, and status
        // ERROR.
        int detailSize = details.size();
        // 总考勤档案数量
        subTask.setTotalAttFile(detailSize);
        // 运行考勤档案数量
        subTask.setRunAttFile(0);
        // 成功考勤档案数量
        subTask.setSucceedAttFile(0);
        // 失败考勤档案数量
        subTask.setFailedAttFile(0);
        // 未运行考勤档案数量
        subTask.setNotRunAttFile(detailSize);

        // 总人员数量
        subTask.setTotalAttPerson(detailSize);
        // 运行人员数量
        subTask.setRunAttPerson(0);
        // 失败人员数量
        subTask.setFailedAttPerson(0);
        // 成功人员数量
        subTask.setSucceedAttPerson(0);
        // 未运行人员数量
        subTask.setNotRunAttPerson(detailSize);
        // 运行异常
        subTask.setSubTaskStatus(WTCSubTaskStatus.ERROR);

        // 更新子任务信息
        WTCTaskServiceHelper.updateTaskSub(billTaskProcessVo.getTaskCategory(), subTask);
    }

    /**
     * 保存异常明细
     *
     * @param billTaskVo 申请单类任务对象
     */
    public static void saveExDetail(BillTaskEntity billTaskVo) {
        List<BillExDetailVo> billExDetailVoList = billTaskVo.getBillExDetailVoList();
        // Nothing is written when there are no exception VOs.
        if (CollectionUtils.isEmpty(billExDetailVoList)) {
            return;
        }
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(BillApplyTaskFactoryService.getExDetailEntityId(billTaskVo.getTaskCategory()));
        // The array keeps list order, and all rows are stored by the single save call after the
        // loop.
        DynamicObject[] exDetailArr = new DynamicObject[billExDetailVoList.size()];

        for (int index = 0; index < billExDetailVoList.size(); index++) {
            BillExDetailVo billExDetailVo = billExDetailVoList.get(index);
            DynamicObject exDetail = baseServiceHelper.generateEmptyDynamicObject();
            exDetail.set("evadate", billExDetailVo.getEvaDate());
            exDetail.set("attfileid", billExDetailVo.getAttFileId());
            exDetail.set("excode", billExDetailVo.getExCode());
            exDetail.set("exinfo", billExDetailVo.getExInfo());
            exDetail.set("taskid", billTaskVo.getTaskId());
            exDetail.set("subtaskid", billTaskVo.getSubTaskId());
            // 补签的工时（只有补签类型用到）
            exDetail.set("suppleworktime", billExDetailVo.getSuppleWorkTime());
            exDetailArr[index] = exDetail;
        }
        baseServiceHelper.save(exDetailArr);
    }

    /**
     * 保存任务日志
     *
     * @param applyReqVo 保存日志对象
     */
    public static void saveTaskLog(ApplyReqVo applyReqVo) {
        // A null request writes nothing.
        if (applyReqVo != null) {
            HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(BillApplyTaskFactoryService.getTaskLogEntityId(applyReqVo.getTaskCategory()));
            DynamicObject applyLog = baseServiceHelper.generateEmptyDynamicObject();
            // Both the log row's own id and its task field take the task ID, which is what lets
            // getTaskLog find the row by task.
            applyLog.set("id", applyReqVo.getTaskId());
            applyLog.set("billno", applyReqVo.getBillNo());
            applyLog.set("billid", applyReqVo.getBillId());
            applyLog.set("optype", applyReqVo.getOpType());
            applyLog.set("task", applyReqVo.getTaskId());
            // The creator comes from the current request context, not from the request VO.
            applyLog.set("creator", RequestContext.get().getCurrUserId());
            applyLog.set("org", applyReqVo.getOrgId());
            applyLog.set("startdate", applyReqVo.getStartDate());
            applyLog.set("enddate", applyReqVo.getEndDate());
            baseServiceHelper.saveOne(applyLog);
        }
    }

    /**
     * 根据计算任务查找任务日志
     *
     * @param taskId 任务ID
     * @param entityId 实体ID
     * @return dynamicObject 任务日志
     */
    public static DynamicObject getTaskLog(Long taskId, String entityId) {
        // Matches on the task field; entityId must name the category's task-log entity, and the
        // loaded object is returned as is.
        QFilter qFilter = new QFilter("task", "=", taskId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityId);
        return serviceHelper.loadDynamicObject(qFilter);
    }
}
