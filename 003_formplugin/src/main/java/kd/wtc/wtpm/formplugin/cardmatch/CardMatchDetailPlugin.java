/*
 * Shows the detail form for one card-match task and drives reruns from it. On creation it loads
 * the task and its match result, labels four tabs with their counts and activates a tab. Each tab
 * selection embeds a list filtered by task id and tab key, and caches that list's page id. Refresh
 * and both rerun operations are cancelled when view permissions have changed. After a successful
 * rerun, a progress task is launched whose close callback reads error and warning info from the
 * page cache, then shows the result or closes the form.
 */
package kd.wtc.wtpm.formplugin.cardmatch;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtpm.business.cardmatch.CardMatchHelper;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;
import kd.wtc.wtpm.constants.sign.CardMatchKDString;
import kd.wtc.wtpm.formplugin.cardmatch.task.MatchTaskHelper;

/**
 * 刷卡匹配任务详情功能
 */
public class CardMatchDetailPlugin extends HRDataBaseEdit implements TabSelectListener, CardMatchConstants {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Tab tabAp = this.getView().getControl("tabap");
        // Registering here is what routes tab clicks to tabSelected.
        tabAp.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        initPageData();
    }

    /**
     * 标签页签选择处理
     *
     * @param tabSelectEvent tabSelectEvent
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        Long taskId = (Long) this.getView().getFormShowParameter().getCustomParam("task");
        // If no Long "task" parameter was passed, the id is parsed from the decimal string in
        // "taskStr".
        if (null == taskId) {
            taskId = Long.valueOf((String) this.getView().getFormShowParameter().getCustomParam("taskStr"));
        }
        ListShowParameter param = new ListShowParameter();
        param.getOpenStyle().setShowType(ShowType.InContainer);
        param.getOpenStyle().setTargetKey(tabKey);
        param.setCustomParam("task", taskId);
        param.setCustomParam("tabKey", tabKey);
        param.setShowTitle(false);
        param.setBillFormId("wtpm_matchresultdetail");
        param.setFormId("wtbs_rimlesslist");
        // The embedded list's page id is cached, so beforeDoOperation can find the list view. Each
        // tab switch overwrites it, so it always names the most recently shown list.
        this.getView().getPageCache().put("pageId", param.getPageId());
        this.getView().showForm(param);
        this.getView().updateView();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "rerunall":
            case "refresh":
            case "rerunselect":
                IFormView tabView = getView().getView(this.getView().getPageCache().get("pageId"));
                // Permissions of the embedded list view are compared against this form; a change
                // cancels the operation before it runs.
                boolean isAuthChanged = WTCPermUtils.isViewAuthChanged(tabView, getView());
                if (isAuthChanged) {
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            // "idset" holds the selected detail ids that the embedded list writes on each row
            // click; only rerunselect uses it.
            List<Long> ids = getCache().get("idset", List.class);
            switch (operateKey) {
                case "refresh":
                    this.getView().updateView();
                    break;
                case "rerunall":
                    // A null id list with isAll true reruns every file of the task.
                    executeTask(null, true);
                    break;
                case "rerunselect":
                    // If no rows were selected, either null or empty, a tip is shown and no task
                    // starts.
                    if (CollectionUtils.isEmpty(ids)) {
                        this.getView().showTipNotification(CardMatchKDString.selectOneMore());
                        return;
                    }
                    executeTask(ids, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // The action id matches the CloseCallBack created in executeTask, so only the progress
        // form's close is handled here.
        if ("taskCallBack".equals(actionId)) {
            WTCPageCache cache = new WTCPageCache(this.getView());
            taskCallBack(cache);
        }
    }

    private void taskCallBack(WTCPageCache cache) {
        Map<String, Object> checkErrorInfo = cache.get("errMsg", Map.class);
        Map<String, Object> checkWarnInfo = cache.get("warnMsg", Map.class);
        // A certificate warning is shown, but handling continues. Any error map stops handling,
        // though only two msgType values produce a message.
        if (checkWarnInfo != null && "certInfo".equals(checkWarnInfo.get("msgType"))) {
            CertService.showWarnInfoByCertMsg(checkWarnInfo, this.getView());
        }
        if (checkErrorInfo != null) {
            if ("notAttFiles".equals(checkErrorInfo.get("msgType"))) {
                this.getView().showErrorNotification(checkErrorInfo.get("msg").toString());
            } else if ("certInfo".equals(checkErrorInfo.get("msgType"))) {
                CertService.showErrorInfoByCertMsg(checkErrorInfo, this.getView());
            }
            return;
        }
        String taskIdStr = cache.get("taskId");
        long taskId = Long.parseLong(taskIdStr);
        WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId("wtpm_match", taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        // A finished task shows its result form. Otherwise, for example while it still runs in the
        // background, this form is closed.
        if (wtcTaskEntity.getTaskStatus().isEnd()) {
            // 刷新结果 弹屏
            MatchTaskHelper.showTaskResultForm(this.getView(), this.getView(), taskId, true);
        } else {
            this.getView().close();
        }

    }

    private void executeTask(List<Long> ids, boolean isAll) {
        // These fields come from the task and matchresult values that initPageData set on the
        // model.
        long taskId = this.getModel().getDataEntity().getLong("task.id");
        Date startDate = this.getModel().getDataEntity().getDate("matchresult.startdate");
        Date endDate = this.getModel().getDataEntity().getDate("matchresult.enddate");
        long orgId = this.getModel().getDataEntity().getLong("matchresult.org.id");
        String version = this.getModel().getDataEntity().getString("matchresult.version");
        long creatorId = this.getModel().getDataEntity().getLong("matchresult.creator.id");
        long currUserId = RequestContext.get().getCurrUserId();
        // 只能执行自己创建的任务
        if (creatorId == 0 || creatorId != currUserId) {
            this.getView().showTipNotification(CardMatchKDString.onlyRunOwnTask());
            return;
        }
        String taskStatus = this.getModel().getDataEntity().getString("task.taskstatus");
        // Reruns are allowed only when the task status is ALL_FINISHED or TERMINATED.
        if (!HRStringUtils.equalsIgnoreCase(WTCTaskStatus.ALL_FINISHED.getCode(), taskStatus)
                && !HRStringUtils.equalsIgnoreCase(WTCTaskStatus.TERMINATED.getCode(), taskStatus)) {
            this.getView().showErrorNotification(CardMatchKDString.onlyReRunFinishedAndTerminatedTaskTips());
            return;
        }

        Set<Long> reRunFileBoIdSet;
        if (isAll) {
            reRunFileBoIdSet = CardMatchHelper.getReRunFileBoIds(taskId, null);
        } else {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtpm_matchtaskdetail");
            // Selected ids are also filtered by task id, so ids from another task are dropped. If
            // none match, the error below is shown.
            QFilter qFilter = new QFilter("taskid", QCP.equals, taskId).and(new QFilter("id", QCP.in, ids));
            DynamicObject[] taskDetails = helper.query("attfileboid.id", new QFilter[]{qFilter});
            if (taskDetails.length < 1) {
                this.getView().showErrorNotification(CardMatchKDString.notAuthAttFiles());
                return;
            }
            // File ids are collected into a set, so three selected rows spanning two files give
            // two ids.
            Set<Long> attFileBoIds = Arrays.stream(taskDetails).map(dy -> dy.getLong("attfileboid.id")).collect(Collectors.toSet());
            reRunFileBoIdSet = CardMatchHelper.getReRunFileBoIds(taskId, attFileBoIds);
        }
        // The helper's result is treated as a permission failure whether it is null or empty.
        if (reRunFileBoIdSet == null || reRunFileBoIdSet.size() == 0) {
            this.getView().showErrorNotification(CardMatchKDString.allFileDoNotHavePermissionTips());
            return;
        }
        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setType("wtpm_match");
        String caption = CardMatchKDString.taskCaption();
        taskForm.setCaption(caption);
        // The same callback goes to both the task form and showProgress; its "taskCallBack" id
        // routes the close to closedCallBack.
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
        taskForm.setCloseCallBack(closeCallBack);
        taskForm.setCanStop(true);
        taskForm.setCanBackground(true);
        taskForm.setClickClassName("kd.wtc.wtpm.formplugin.cardmatch.task.MatchTaskClick");
        // Only the rerun file set, org, dates and version are passed; the other three arguments
        // are null.
        Map<String, Object> customParams = CardMatchHelper.getTaskCustomParams(orgId, startDate, endDate, version, null, reRunFileBoIdSet, null);
        taskForm.setCustomParams(customParams);
        WTCDistributeTaskHelper.showProgress(this.getView(), closeCallBack, caption, "wtpm_match", taskForm);
    }

    /**
     * The tabs are read by position 0 to 3 as run, success, fail and not-run. Each label is its
     * text followed by the count in full-width parentheses, so a success count of 12 gives the
     * success text with （12） appended.
     */
    private void initPageData() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String tabKey = (String) parameter.getCustomParam("tabKey");
        Tab tab = this.getView().getControl("tabap");
        Long taskId = (Long) parameter.getCustomParam("task");
        if (null == taskId) {
            taskId = Long.valueOf((String) parameter.getCustomParam("taskStr"));
        }

        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtpm_matchtask");
        DynamicObject task = helper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", taskId)});
        TabPage runPage = (TabPage) tab.getItems().get(0);
        String runText = ResManager.loadKDString("执行档案数", "CardMatchDetailPlugin_0", "wtc-wtpm-formplugin");
        runPage.setText(new LocaleString(runText + "（" + task.getLong("runattfile") + "）"));
        TabPage successPage = (TabPage) tab.getItems().get(1);
        String successText = ResManager.loadKDString("成功", "CardMatchDetailPlugin_1", "wtc-wtpm-formplugin");
        successPage.setText(new LocaleString(successText + "（" + task.getLong("succeedattfile") + "）"));
        TabPage failPage = (TabPage) tab.getItems().get(2);
        String failText = ResManager.loadKDString("失败", "CardMatchDetailPlugin_2", "wtc-wtpm-formplugin");
        failPage.setText(new LocaleString(failText + "（" + task.getLong("failedattfile") + "）"));
        TabPage noRunPage = (TabPage) tab.getItems().get(3);
        String noRunText = CardMatchKDString.noRunAttFileCaption();
        noRunPage.setText(new LocaleString(noRunText + "（" + task.getLong("notrunattfile") + "）"));

        if (HRStringUtils.isNotEmpty(tabKey)) {
            tab.activeTab(tabKey);
        } else {
            tab.activeTab("totaltab");
        }
        HRBaseServiceHelper resultHelper = new HRBaseServiceHelper("wtpm_matchresult");
        // The match result is looked up by task id, and its org, id and desc fill this form's
        // fields.
        DynamicObject result = resultHelper.loadDynamicObject(new QFilter[]{new QFilter("task.id", "=", taskId)});
        // org is written straight onto the data entity, while the other fields below go through
        // setValue.
        this.getModel().getDataEntity().set("org", result.getDynamicObject("org"));
        this.getModel().setValue("matchresult", result.get("id"));
        this.getModel().setValue("task", taskId);
        this.getModel().setValue("desc", result.get("desc"));
    }

    /**
     * Each call wraps this view's own page cache, which is where the embedded list stores "idset".
     */
    private HRPageCache getCache() {
        return new HRPageCache(getPageCache());
    }
}
