/*
 * Builds the distributed task for a sign-card or batch supplementary sign-card request.
 * genTaskForm decodes the form's custom params into an ApplyReqVo and collects attendance-file
 * rows: from the bill form when data changed, otherwise from the batch source with a form
 * fallback. With no rows it returns only an error message. Otherwise it filters the rows for the
 * current user, saves a task log with freshly generated ids, shards the request into sub-task
 * dispatch requests, and clears the bill's task status cache. One afterGenTaskForm overload shows
 * a submit tip on the view, and the other marks the stored task as running.
 */
package kd.wtc.wtpm.business.signcard.task;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtpm.business.signcard.SignCardBatchService;
import kd.wtc.wtpm.business.signcard.signcardapply.helper.SignCardApplyHelper;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.vo.suppleapply.ApplyReqVo;

public class TaskFormProcessorServiceImpl implements TaskFormProcessorService {

    protected static final Log LOG = LogFactory.getLog(TaskFormProcessorServiceImpl.class);

    /**
     * Left empty; no preparation is needed before the form is generated.
     */
    @Override
    public void beforeGenTaskForm(Object param) {

    }

    @Override
    public WTCTaskForm genTaskForm(Object param) {
        log("TaskFormProcessorServiceImpl.genTaskForm begin");
        WTCTaskForm taskForm = (WTCTaskForm)param;
        Map<String, Object> customParams = taskForm.getCustomParams();
        // Serialising the parameter map and parsing it back converts the untyped map into a typed
        // ApplyReqVo.
        ApplyReqVo applyReqVo = JSON.parseObject(JSON.toJSONString(customParams), ApplyReqVo.class);
        List<Map<String, Object>> attFileIdMapList;
        String dataChanged = applyReqVo.getDataChanged();
        // Only the exact value "1" selects the form path; a null or any other value takes the
        // batch path.
        if ("1".equals(dataChanged)){
            //若数据被修改了则处理单据表单上的数据，否则重新批量获取
            attFileIdMapList = getFormProcessAttFileIds(applyReqVo);
        }else {
            attFileIdMapList = getBatchBillAttFileIds(applyReqVo);
        }
        log("TaskFormProcessorServiceImpl.genTaskForm.getCurrentAttFilesBoIds.size={}", attFileIdMapList.size());
        if (CollectionUtils.isEmpty(attFileIdMapList)){
            //无考勤档案
            String msg = SupSignKDString.noAttFile();
            // The error message is returned without a task log, request or sub-tasks being
            // created.
            taskForm.setErrMsg(msg);
            return taskForm;
        }
        //过滤掉已经离职的人员
        removeLeaveAttFile(attFileIdMapList);
        //保存任务日志
        saveTaskLog(applyReqVo);
        // saveTaskLog has already set taskId and version on applyReqVo, and this call receives
        // that same object.
        WTCTaskRequestStd request = BillApplyTaskService.setDistributedTaskRequest(applyReqVo);
        //设置detail（人员信息）
        request.setDetail(attFileIdMapList);
        //将任务请求封装成分布式任务请求实现数据切片并生成子任务
        List<WTCTaskDispatchRequest> subTaskDispatchRequestList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(request);
        //删除任务状态缓存，释放表单锁
        BillApplyTaskService.deleteTaskStatusCache(applyReqVo.getBillId());
        // The full request and its shards are both placed on the form for the caller to dispatch.
        taskForm.setTaskRequest(request);
        taskForm.setSubTaskDispatchRequestList(subTaskDispatchRequestList);
        log("TaskFormProcessorServiceImpl.genTaskForm end");
        return taskForm;
    }

    private List<Map<String, Object>> getFormProcessAttFileIds(ApplyReqVo applyReqVo){
        //从单据表单获取
        String taskCategory = applyReqVo.getTaskCategory();
        long billId = applyReqVo.getBillId();
        DynamicObject dataEntity;
        // Only the category "wtpm_supsign" reads the batch bill; any other value, including null,
        // reads the sign-card application.
        if ("wtpm_supsign".equals(taskCategory)) {
            dataEntity = SupSignHelper.queryBatchBillById(billId);
        }else{
            dataEntity = SignCardApplyHelper.querySignCardApply(billId);
        }
        return SignCardBatchService.getCurrentAttFilesBoIds(dataEntity);
    }

    private List<Map<String, Object>> getBatchBillAttFileIds(ApplyReqVo applyReqVo) {
        //批量获取，无数据时从单据表单获取
        List<Map<String, Object>> batchBillAttFileIds = SignCardBatchService.getBatchBillAttFileIds(applyReqVo);
        // A null or empty batch result falls back to reading the bill form.
        if (WTCCollections.isEmpty(batchBillAttFileIds)){
            batchBillAttFileIds = getFormProcessAttFileIds(applyReqVo);
        }
        return batchBillAttFileIds;
    }

    private void saveTaskLog(ApplyReqVo applyReqVo){
        // Two ids are drawn in one call; the first becomes the task id and the second, as a
        // string, the version.
        long[] globalIds = DB.genGlobalLongIds(2);
        applyReqVo.setTaskId(globalIds[0]);
        applyReqVo.setVersion(String.valueOf(globalIds[1]));
        BillApplyTaskHelper.saveTaskLog(applyReqVo);
    }

    @Override
    public void afterGenTaskForm(Object param, IFormView view) {
        WTCTaskForm taskForm = (WTCTaskForm)param;
        Map<String, Object> customParams = taskForm.getCustomParams();
        ApplyReqVo applyReqVo = JSON.parseObject(JSON.toJSONString(customParams), ApplyReqVo.class);
        String opKey = applyReqVo.getOpType();
        // Only "submit" and "submiteffect" show a tip; other operations show nothing.
        if ("submit".equals(opKey)||"submiteffect".equals(opKey)){
            //提交时给用户提示
            boolean partSuccessSubmit = SignCardBatchService.isPartSuccessSubmit();
            String tip;
            if (partSuccessSubmit){
                tip = SupSignKDString.oneSuccessSubmit();
            }else {
                tip = SupSignKDString.batchSubmitTip();
            }
            view.showTipNotification(tip);
        }

    }
    @Override
    public void afterGenTaskForm(Object param) {
        WTCTaskForm taskForm = (WTCTaskForm)param;
        WTCTaskRequest taskRequest = taskForm.getTaskRequest();
        long taskId = taskRequest.getTaskId();
        String category = taskRequest.getCategory();
        // The repository is picked by the request's category, so the task record is updated in the
        // storage for that category.
        WTCTaskRepository repository = WTCTaskInstanceHelper.getRepository(category);
        DynamicObject taskDy = repository.loadTaskDynByTaskId(taskId, null);
        // The task record's matchstatus is set to the RUNNING sign and written back.
        taskDy.set("matchstatus",  WTCTaskBusinessStatusEnum.RUNNING.getSign());
        repository.updateTaskDyn(taskDy);
    }

    /**
     * Messages are emitted only at debug level, but arguments such as a list size are still
     * computed by the caller.
     */
    private void log(String log, Object... params) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(log, params);
        }
    }

    private void removeLeaveAttFile(List<Map<String, Object>> attFileIdMapList) {
        Long userId = BillUnifyService.getUserId();
        //获取需过滤的考勤档案
        Set<Long> attFileLevelBoIds = BillCommonService.getInstance().getAttFileLevelBoIds(userId);
        if (WTCCollections.isNotEmpty(attFileLevelBoIds)){
            // Rows whose "attFileBoId" is in the set returned for the current user are removed in
            // place, so the list passed in must be modifiable.
            attFileIdMapList.removeIf(item -> attFileLevelBoIds.contains(item.get("attFileBoId")));
        }
    }
}
