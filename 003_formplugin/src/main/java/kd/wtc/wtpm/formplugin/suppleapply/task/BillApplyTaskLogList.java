/*
 * Drives the list of supplementary-sign task logs. It defaults the task category, formats the
 * time-cost column, and opens a log's detail views only when its task can be shown. A hyperlink
 * click stores the clicked field name in the page cache, and beforeShowBill passes it on as the
 * tabkey parameter so the detail form opens on the matching tab. Both opening the bill and the
 * taskdetailview operation reload the log from the category's log entity. Both are gated on
 * checkTaskStatus, which shows a tip and returns false when the task is absent, has id 0, or is
 * running or terminating.
 */
package kd.wtc.wtpm.formplugin.suppleapply.task;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.view.TaskDetailShowUtils;
import kd.wtc.wtpm.business.signcard.task.BillApplyTaskFactoryService;
import kd.wtc.wtpm.common.ad.AdCommonUtils;

/**
 * 表单插件： 补签任务
 */
public class BillApplyTaskLogList extends HRDataBaseList {

    public BillApplyTaskLogList() {
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // 未设置taskCategory时，打开界面默认为补签任务
        FormShowParameter formShowParameter = args.getFormShowParameter();
        Object taskCategory = formShowParameter.getCustomParam("taskCategory");
        // Every later entity lookup in this class reads taskCategory from these params, so it has
        // to be set before the list is used.
        if (taskCategory == null) {
            formShowParameter.setCustomParam("taskCategory", "wtpm_supsign");
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // 查看日志详情时需要知道点击的详情字段
        String fieldName = args.getFieldName();
        // beforeShowBill reads this value to pick the detail tab. A bill opened without a
        // hyperlink click gets whatever field name was cached last, or null.
        getPageCache().put("selectFieldName", fieldName);
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        super.beforeShowBill(evt);
        // 校验并传递参数
        BillShowParameter parameter = (BillShowParameter)evt.getParameter();
        Object pkId = parameter.getPkId();
        String taskCategory = getView().getFormShowParameter().getCustomParam("taskCategory");
        HRBaseServiceHelper helper = new HRBaseServiceHelper(BillApplyTaskFactoryService
                .getTaskLogEntityId(taskCategory));
        DynamicObject logDy = helper.loadDynamicObject(new QFilter[]{new QFilter("id","=",pkId)});
        boolean canViewTask = checkTaskStatus(logDy);
        if (canViewTask) {
            // 显示查看详情弹窗需要知道规则号
            String billNo = logDy.getString("billno");
            // The caption is the localized prefix followed by the log's bill number.
            String caption = ResManager.loadKDString("查看详情-","BillApplyTaskLogList_2","wtc-wtpm-formplugin");
            caption += billNo;
            parameter.setCaption(caption);
            String fieldName = getPageCache().get("selectFieldName");
            parameter.setCustomParam("tabkey", fieldName);
            parameter.setCustomParam("taskCategory", taskCategory);
            parameter.setBillStatus(BillOperationStatus.VIEW);
        }
        // Cancelling when the check fails stops the detail bill from opening; checkTaskStatus has
        // already shown the reason.
        evt.setCancel(!canViewTask);
    }

    @Override
    public void packageData(PackageDataEvent args) {
        super.packageData(args);
        // 任务耗时列格式化
        DynamicObject rowData = args.getRowData();
        AbstractColumnDesc source = (AbstractColumnDesc)args.getSource();
        String fieldKey = source.getFieldKey();
        // Only the task.timecost column is reformatted; all other columns keep their default
        // display value.
        if (HRStringUtils.equals("task.timecost",fieldKey)) {
            int timeCost = rowData.getInt("task.timecost");
            args.setFormatValue(AdCommonUtils.msFormat(timeCost));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 补签日志 任务详情
        if ("taskdetailview".equals(operateKey)) {
            // 打开任务详情
            long pkId = (long)this.getFocusRowPkId();
            String taskCategory = getView().getFormShowParameter().getCustomParam("taskCategory");
            HRBaseServiceHelper helper = new HRBaseServiceHelper(
                    BillApplyTaskFactoryService.getTaskLogEntityId(taskCategory));
            DynamicObject logDy = helper.loadDynamicObject(new QFilter[]{new QFilter("id","=",pkId)});
            // A log that no longer exists in the category's log entity ends the operation without
            // any message.
            if (logDy == null) {
                return;
            }
            // 校验任务或日志是否正常
            boolean canViewTask = checkTaskStatus(logDy);
            if (canViewTask) {
                String billNo = logDy.getString("billno");
                // 生成Caption
                String caption = TaskDetailShowUtils.genCaption(billNo);
                DynamicObject taskDy = logDy.getDynamicObject("task");
                if (taskDy == null) {
                    return;
                }
                long taskId = taskDy.getLong("id");
                // The form id is fixed whatever the category; the category is passed along as a
                // parameter.
                TaskDetailShowUtils.showTaskDetail(getView(), "wtpm_supsigntaskview",
                        taskId, taskCategory, caption);
            }
        }
    }

    /**
     * 任务和日志校验
     *
     * @return 任务可查看时为true
     */
    private boolean checkTaskStatus(DynamicObject logDy) {
        // 长任务执行中和任务查看前加判断，
        boolean canViewTask;
        DynamicObject taskDy = logDy.getDynamicObject("task");
        if (taskDy != null) {
            long taskId = taskDy.getLong("id");
            String status = taskDy.getString("taskstatus");
            // A task can be viewed only when its id is non-zero and its status is neither running
            // nor terminating. A zero id is treated like a running task and shows the in-progress
            // tip, while a terminating task gets its own tip. Each tip lasts 3000 ms.
            if (!HRObjectUtils.isEmpty(taskId) && taskId != 0
                    && !WTCTaskStatus.RUNNING.getCode().equals(status)) {
                if(WTCTaskStatus.TERMINATING.getCode().equals(status)){
                    getView().showTipNotification(
                            ResManager.loadKDString("任务正在终止，请稍后。",
                                    "BillApplyTaskLogList_3", "wtc-wtpm-formplugin"),3000);
                    canViewTask = false;
                }else {
                    canViewTask = true;
                }

            } else {
                getView().showTipNotification(
                        ResManager.loadKDString("任务进行中，请稍后。",
                                "BillApplyTaskLogList_0", "wtc-wtpm-formplugin"),3000);
                canViewTask = false;
            }
        } else {
            // A log with no linked task cannot be opened.
            getView().showTipNotification(ResManager.loadKDString("任务未创建。",
                    "BillApplyTaskLogList_4", "wtc-wtpm-formplugin"),3000);
            canViewTask = false;
        }
        return canViewTask;
    }
}
