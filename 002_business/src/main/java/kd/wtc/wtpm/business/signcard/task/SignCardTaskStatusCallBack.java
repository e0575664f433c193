/*
 * Completes a sign-card task. It reads the task log, settles the final operation, runs that
 * operation on the sign-card application bill, and on success processes the task details and
 * writes an operation log. The final operation is the requested one unless the task's detail
 * records show failures. In that case it falls back to "save", except under partial-success submit
 * when at least one detail succeeded. getTaskLog keeps the log in the inherited taskLog field, and
 * callBackUpdateTaskLog persists that same field.
 */
package kd.wtc.wtpm.business.signcard.task;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @see kd.wtc.wtpm.business.signcard.task.SupSignTaskStatusCallBack
 */
public class SignCardTaskStatusCallBack extends BillApplyTaskStatusCallBack {

    private static final Log LOG = LogFactory.getLog(SignCardTaskStatusCallBack.class);



    /**
     * 执行生成的数据操作
     *
     * @param taskId
     */
    @Override
    public void finishedCallBack(Long taskId) {
        LOG.info("SignCardFinishedCallBackImpl.finishedCallBacktaskid = {}", taskId);
        // This resolves through the override below, so the log falls back to the sign-card task
        // log entity.
        DynamicObject taskLog = getTaskLog(taskId);
        long billId = taskLog.getLong("billid");
        long id = taskLog.getLong("id");
        String billNo = taskLog.getString("billno");
        //获取最终操作类型
        String opType = taskLog.getString("opType");
        // Worked example for a "submit" request: with partial-success submit, two failed details
        // and one successful one keep "submit". Three failed and no successful ones turn it into
        // "save". Without partial-success submit, a single failure turns it into "save".
        if (!"save".equals(opType)) {
            //如果操作类型为提交/生效，则查看是否有失败的任务详情记录，若存在失败记录且业务允许部分成功部分失败提交
            //则走保存操作，否则正常处理
            List<DynamicObject> failTaskDetailList = getTaskDetailStatusOneData(taskId, "wtpm_signcardtaskdetail", false);
            boolean allSuccess = CollectionUtils.isEmpty(failTaskDetailList);
            if (!allSuccess) {
                if (isPartSuccessSubmit()) {
                    //允许部分成功失败提交，若没有一条记录校验通过则操作类型为save
                    List<DynamicObject> successTaskDetailList = getTaskDetailStatusOneData(taskId, "wtpm_signcardtaskdetail", true);
                    if (CollectionUtils.isEmpty(successTaskDetailList)) {
                        opType = "save";
                    }
                }else{
                    opType = "save";
                }
            }
        }
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid", "wtpm");
        // The chosen operation runs on the single bill id under application id wtpm, and the
        // option object carries that id to the operation.
        OperationResult operationResult = OperationServiceHelper.executeOperate(opType, "wtpm_signcardapply", new Object[]{billId}, operateOption);
        LOG.info("SignCardFinishedCallBackImpl.finishedCallBack.operationResult={}", operationResult);
        //批量操作执行成功
        if (operationResult != null && operationResult.isSuccess()) {
            // Details and the operation log are handled only when the operation returned a result
            // that reports success; a null or failed result leaves them untouched.
            getTaskDetailData(taskId, "wtpm_signcard");
            addAppOperateLog("wtpm_signcard", opType);
        }
    }

    @Override
    protected DynamicObject getTaskLog(Long taskId){
        // The parent lookup may fill the inherited taskLog field; the sign-card log entity is
        // queried only when it left the field null.
        super.getTaskLog(taskId);
        if (taskLog == null) {
            taskLog = BillApplyTaskHelper.getTaskLog(taskId, "wtpm_signcardtasklog");
        }
        return taskLog;
    }

    @Override
    @Deprecated
    protected void callBackUpdateTaskLog(String matchStatus, String taskStatus, Long taskId) {
        super.callBackUpdateTaskLog(matchStatus, taskStatus, taskId);
        // After the parent updates the statuses, the cached taskLog is written back to the
        // sign-card task log entity, so it must already have been loaded.
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtpm_signcardtasklog");
        baseServiceHelper.updateOne(taskLog);
    }

}
