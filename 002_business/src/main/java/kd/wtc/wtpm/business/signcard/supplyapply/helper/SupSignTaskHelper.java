/*
 * Summarises a bill-apply task by tallying its detail rows into a BillTaskResultVo, and looks up
 * task, log and in-process log rows by id. The entity to query is always passed in by the caller.
 * showTaskResultForm resolves that entity from the task category, reads the task's status, and
 * opens a modal result form only once the task is no longer RUNNING.
 */
package kd.wtc.wtpm.business.signcard.supplyapply.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetailStatus;
import kd.wtc.wtpm.business.signcard.task.BillApplyTaskFactoryService;
import kd.wtc.wtpm.vo.suppleapply.BillTaskResultVo;

public class SupSignTaskHelper {
    private SupSignTaskHelper() {
    }
    /**
     * Columns fetched for each task detail row. The tally reads total, success, fail and
     * matchstatus.
     */
    private static final String TASKDETAIL_QUERYPROP =
        "attperson,attfile,matchstatus,total,success,fail";
    private static final String TASKLOG_QUERYPROP =
            "id,billno,optype,billid,org";

    /**
     * Selects all detail rows whose taskid matches, from the entity named by entityId.
     */
    public static BillTaskResultVo getBillTaskResult(long taskId, String entityId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityId);
        QFilter qFilter = new QFilter("taskid", "=", taskId);
        DynamicObject[] taskDetailArr = serviceHelper.queryOriginalArray(TASKDETAIL_QUERYPROP, qFilter.toArray());
        return getBillTaskResult(taskDetailArr);
    }

    private static BillTaskResultVo getBillTaskResult(DynamicObject[] taskDetailArr) {
        BillTaskResultVo billTaskResultVo = new BillTaskResultVo();
        // Each detail row counts as one attendance file. With zero rows, the VO is returned
        // without any setter being called.
        int totalAttFile = taskDetailArr.length;
        if (totalAttFile == 0) {
            return billTaskResultVo;
        }
        int totalCard = 0;
        int successAttFile = 0;
        int successCard = 0;
        int partSuccessAttFile = 0;
        int partSuccessCard = 0;
        int partFailCard = 0;
        int allFailAttFile = 0;
        int allFailCard = 0;
        int notRunAttFile = 0;
        int notRunCard = 0;
        // Rows are classified in order: SUCCESS, then NOTRUN, then fully failed (fail == total),
        // else partial. For example, a row with total 5, success 3, fail 2 and another status adds
        // 3 to partSuccessCard and 2 to partFailCard. A row with total 0, fail 0 and another
        // status counts as a fully failed file with no cards.
        for (DynamicObject taskDetail : taskDetailArr) {
            int total = taskDetail.getInt("total");
            int success = taskDetail.getInt("success");
            int fail = taskDetail.getInt("fail");
            String matchStatus = taskDetail.getString("matchstatus");
            // Every row's total is added regardless of which bucket it falls into.
            totalCard += total;
            if (BillApplyTaskDetailStatus.SUCCESS.code.equals(matchStatus)) {
                successCard += total;
                successAttFile++;
            } else if (BillApplyTaskDetailStatus.NOTRUN.code.equals(matchStatus)) {
                notRunCard += total;
                notRunAttFile++;
            } else if (fail == total) {
                allFailCard += total;
                allFailAttFile++;
            } else {
                partSuccessCard += success;
                partFailCard += fail;
                partSuccessAttFile++;
            }
        }
        billTaskResultVo.setTotalAttFile(totalAttFile);
        billTaskResultVo.setTotalCard(totalCard);
        billTaskResultVo.setSuccessAttFile(successAttFile);
        billTaskResultVo.setSuccessCard(successCard);
        billTaskResultVo.setPartSuccessAttFile(partSuccessAttFile);
        billTaskResultVo.setPartSuccessCard(partSuccessCard);
        billTaskResultVo.setPartFailCard(partFailCard);
        billTaskResultVo.setAllFailAttFile(allFailAttFile);
        billTaskResultVo.setAllFailCard(allFailCard);
        billTaskResultVo.setNotRunAttFile(notRunAttFile);
        billTaskResultVo.setNotRunCard(notRunCard);
        return billTaskResultVo;
    }

    /**
     * @方法说明：根据任务id获取任务日志
     * @param taskId
     * @param entityId
     */
    public static DynamicObject getTaskLogByTaskId(long taskId, String entityId) {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(entityId);
        // Log rows are matched on the "task" field, not "taskid", and a single row is returned.
        QFilter qFilter = new QFilter("task", "=", taskId);
        return baseServiceHelper.queryOriginalOne(TASKLOG_QUERYPROP, qFilter.toArray());
    }

    public static DynamicObject queryTaskById(long taskId, String entityId) {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(entityId);
        QFilter qFilter = new QFilter("id", "=", taskId);
        // Only matchstatus and taskstatus are loaded, which is enough for the RUNNING check in
        // showTaskResultForm.
        return baseServiceHelper.queryOriginalOne("matchstatus,taskstatus", qFilter.toArray());
    }

    /**
     * @Description 打开任务结果
     */
    public static void showTaskResultForm(IFormView view, IFormView parentView, long taskId, String taskCategoty) {
        String entityId = BillApplyTaskFactoryService.getTaskEntityId(taskCategoty);
        DynamicObject taskDy = queryTaskById(taskId, entityId);
        // Nothing is shown, and nothing is reported, when the task is missing or still RUNNING.
        if (taskDy != null && !"RUNNING".equals(taskDy.getString("matchstatus"))) {
            FormShowParameter formShowParameter = new FormShowParameter();
            String formId = "wtpm_supsigntaskresult";
            // The "wtpm_signcard" category gets its own result form. Any other category falls back
            // to the supplementary-sign form.
            if ("wtpm_signcard".equals(taskCategoty)) {
                formId = "wtpm_signcardtaskresul";
            }
            formShowParameter.setFormId(formId);
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCustomParam("taskid", taskId);
            formShowParameter.setCustomParam("taskCategory", taskCategoty);
            // The parent page id is passed only when a parent view is given.
            if (parentView != null) {
                formShowParameter.setCustomParam("parentViewPageId", parentView.getPageId());
            }
            view.showForm(formShowParameter);
        }
    }

    /**
     * Finds a log row for the bill whose linked task's matchstatus is RUNNING. This uses queryOne,
     * unlike the other lookups, which use queryOriginalOne.
     */
    public static DynamicObject getTaskLogByBillIdInProcess(long billId, String entityId) {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(entityId);
        QFilter qFilter = new QFilter("billid", "=", billId);
        qFilter.and("task.matchstatus", "=", "RUNNING");
        return baseServiceHelper.queryOne(TASKLOG_QUERYPROP, qFilter.toArray());
    }
}
