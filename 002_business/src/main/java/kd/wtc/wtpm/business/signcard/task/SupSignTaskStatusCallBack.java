/*
 * Completes a batch supplementary sign-card task. It reads the task log, settles the target
 * operation from the detail outcomes, releases the bill's mutex for that operation, and runs it on
 * the batch bill. On success it processes the task details and writes an operation log. The
 * operation log uses the opType read from the log, not the settled target. getTaskLog reuses or
 * fills the inherited taskLog field, which callBackUpdateTaskLog later writes to the batch task
 * log entity.
 */
package kd.wtc.wtpm.business.signcard.task;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SupSignTaskStatusCallBack extends BillApplyTaskStatusCallBack {
    private static final Log LOG = LogFactory.getLog(SupSignTaskStatusCallBack.class);


    @Override
    public void finishedCallBack(Long taskId) {
        LOG.info("SupSignFinishedCallBackImpl.finishedCallBacktaskid = {}", taskId);
        DynamicObject taskLog = getTaskLog(taskId);
        long billId = taskLog.getLong("billid");
        long id = taskLog.getLong("id");
        String billNo = taskLog.getString("billno");
        String opType = taskLog.getString("opType");
        String targetOpType = getTargetOpType(opType, taskId);
        //释放单据锁
        MutexHelper.release("wtpm_supsignbatch", targetOpType, String.valueOf(billId));
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid", "wtam");
        // The target operation runs on the batch bill under application id wtam.
        OperationResult operationResult = OperationServiceHelper.executeOperate(targetOpType, "wtpm_supsignbatch", new Object[]{billId}, operateOption);
        LOG.info("SupSignFinishedCallBackImpl.finishedCallBack.operationResult={}", operationResult);
        if (operationResult != null && operationResult.isSuccess()) {
            getTaskDetailData(taskId, "wtpm_supsign");
            addAppOperateLog("wtpm_supsign", opType);
        }
    }

    /**
     * Settles the operation to run. "save" always stays "save". Any other type also stays as it is
     * when no detail failed. With failures, it stays only under partial-success submit when at
     * least one detail succeeded; otherwise it becomes "save". For example, "submiteffect" with
     * one failed and four successful details stays as is under partial-success submit.
     */
    private String getTargetOpType(String opType, long taskId){
        if (!"save".equals(opType)) {
            //如果操作类型为提交/生效，则查看是否有失败的任务详情记录，若存在失败记录且业务允许部分成功部分失败提交
            //则走保存操作，否则正常处理
            List<DynamicObject> failTaskDetailList = getTaskDetailStatusOneData(taskId, "wtpm_supsigntaskdetail", false);
            boolean allSuccess = CollectionUtils.isEmpty(failTaskDetailList);
            if (!allSuccess) {
                boolean isPartSuccessSubmit = isPartSuccessSubmit();
                if (isPartSuccessSubmit) {
                    List<DynamicObject> successTaskDetailList = getTaskDetailStatusOneData(taskId, "wtpm_supsigntaskdetail", true);
                    if (CollectionUtils.isEmpty(successTaskDetailList)) {
                        opType = "save";
                    }
                }else{
                    opType = "save";
                }
            }
        }
        return opType;
    }

    @Override
    protected DynamicObject getTaskLog(Long taskId){
        // The batch task log entity is queried only when the parent lookup left taskLog null.
        super.getTaskLog(taskId);
        if (taskLog == null) {
            taskLog = BillApplyTaskHelper.getTaskLog(taskId, "wtpm_supsigntasklog");
        }
        return taskLog;
    }

    @Override
    @Deprecated
    protected void callBackUpdateTaskLog(String matchStatus, String taskStatus, Long taskId) {
        super.callBackUpdateTaskLog(matchStatus, taskStatus, taskId);
        // The cached taskLog is persisted to the batch task log entity after the parent updates
        // its statuses.
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtpm_supsigntasklog");
        baseServiceHelper.updateOne(taskLog);
    }

}
