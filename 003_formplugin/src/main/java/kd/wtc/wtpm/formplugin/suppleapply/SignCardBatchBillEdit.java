/*
 * Drives the batch sign-card application bill form: it constrains pickers, turns dialog results
 * into entry rows, and hands submitted bills to an asynchronous task. registerListener routes the
 * F7 pickers into beforeF7Select and the toolbar buttons into itemClick. Dialogs opened there come
 * back through closedCallBack, keyed by their action id. For an operation in BATCH_SYNC_OP_MAP,
 * beforeDoOperation validates the entries and blocks a rerun while the bill's last task is
 * unfinished, and it records the dataChanged flag. afterDoOperation then optionally saves, builds
 * an ApplyReqVo and opens a progress form; that form's "taskfinished" callback shows the result.
 * Subclasses fill the empty hooks: doSave, getPermRuleQFilter, getFormPermInfo and
 * setOrgPermCustomParam.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtpm.business.signcard.SignCardBatchService;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignTaskHelper;
import kd.wtc.wtpm.business.signcard.task.BillApplyTaskFactoryService;
import kd.wtc.wtpm.business.signcard.task.BillApplyTaskService;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.constants.suppleapply.SuppleApplyConstants;
import kd.wtc.wtpm.formplugin.suppleapply.helper.SupSignBatchViewHelper;
import kd.wtc.wtpm.formplugin.suppleapply.helper.SupSignCommonViewHelper;
import kd.wtc.wtpm.vo.suppleapply.ApplyReqVo;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 类的功能描述：补卡批量申请
 */
public class SignCardBatchBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener, SuppleApplyConstants {

    /**
     * Shared logger; beforeDoOperation and afterDoOperation trace their start with it, and
     * distributeBillApplyTask logs how long the task dispatch took.
     */
    protected static final Log LOG = LogFactory.getLog(SignCardBatchBillEdit.class);

    /**
     * 数据是否被改变
     */
    private String dataChanged = "0";

    /**
     * 补卡信息分录至少一条记录的提示
     */
    protected Supplier<String> signCardEntryMustOne;

    /**
     * Runs before the form opens and passes its show parameter to setOrgPermCustomParam, so a
     * subclass can add custom parameters before the page is built.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        setOrgPermCustomParam(formShowParameter);
    }

    /**
     * Empty in this class, so nothing is added to the show parameter unless a subclass overrides
     * it.
     */
    protected void setOrgPermCustomParam(FormShowParameter formShowParameter) {
        // 子类实现
    }

    /**
     * Every BasedataEdit registered here reports to beforeF7Select, which branches on the property
     * name. Controls other than applyreason are cast and used directly, so they must exist on the
     * form.
     */
    @Override
    public void registerListener(EventObject args) {
        super.registerListener(args);
        BasedataEdit excPerson = (BasedataEdit) this.getControl("excperson");
        excPerson.addBeforeF7SelectListener(this);
        // Clicks on these toolbars reach itemClick, where the "newentry_org" and "newentry_person"
        // items are handled.
        addItemClickListeners("toobarextraperson", "toolbarsigninfo", "toolbarwithorg");
        BasedataEdit orgClassEdit = (BasedataEdit) getView().getControl("orgclass");
        orgClassEdit.addBeforeF7SelectListener(this);
        BasedataEdit timezoneEdit = (BasedataEdit) this.getControl("timezone");
        timezoneEdit.addBeforeF7SelectListener(this);
        BasedataEdit equipment = (BasedataEdit) this.getControl("equipment");
        equipment.addBeforeF7SelectListener(this);
        BasedataEdit reasonEdit = (BasedataEdit) this.getControl("applyreason");
        // applyreason is the only control checked for null here, so the form can be laid out
        // without it.
        if (reasonEdit != null) {
            reasonEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit attFileEdit = (BasedataEdit) this.getControl("attfile");
        attFileEdit.addBeforeF7SelectListener(this);
        // Registers a click listener on the labelap1 control.
        addClickListeners("labelap1");
    }

    /**
     * Runs before the new value is committed. Only the first entry of the change set is read, so a
     * change is assumed to touch a single row; its row index picks the excluded-person cell to
     * clear.
     */
    @Override
    public void beforePropertyChanged(PropertyChangedArgs args) {
        super.beforePropertyChanged(args);
        String name = args.getProperty().getName();
        if ("orgtype".equals(name)) {
            IDataModel model = this.getModel();
            ChangeData changeData = args.getChangeSet()[0];

            // 管理组织类型变化时清空该行的排除人员
            model.setValue("excperson", null, changeData.getRowIndex());
        }
    }

    /**
     * Calls no super method and passes only orgclass and orgtype changes to the batch view helper;
     * every other field falls into the default branch.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        switch (name) {
            case "orgclass":
                SupSignBatchViewHelper.orgClassChanged(args, this.getView());
                break;
            case "orgtype":
                SupSignBatchViewHelper.orgTypeChanged(args, this.getView());
                break;
            default:
                break;
        }
    }

    /**
     * Marks the access tag as must-input once data is bound. It then caps both sign date pickers
     * at the current time, taken when binding runs, so future dates cannot be chosen.
     */
    @Override
    public void afterBindData(EventObject args) {
        super.afterBindData(args);
        SignCardCommonService.setAccessTagMustInput(this.getView());

        // 设置日期输入最大值
        DateEdit signDateEdit = (DateEdit) getView().getControl("signdate");
        if (signDateEdit != null) {
            signDateEdit.setMaxDate(new Date());
        }
        DateEdit priSignDateEdit = (DateEdit) getView().getControl("prisigndate");
        if (priSignDateEdit != null) {
            priSignDateEdit.setMaxDate(new Date());
        }
    }

    /**
     * The action id is the one given to each CloseCallBack when its dialog was opened, so this
     * switch must stay in step with itemClick and distributeBillApplyTask.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "withorg":
                // 人员选择器返回事件
                SupSignBatchViewHelper.personF7CloseCallback(closedCallBackEvent, this.getView());
                break;
            case "withperson":
                // 补的人员选择器返回事件
                SupSignBatchViewHelper.extraPersonF7CloseCallback(closedCallBackEvent, this.getView());
                break;
            case "newentry_sign":
                // 补签基本信息返回事件
                SupSignBatchViewHelper.addSupSignInfo(this.getView(), closedCallBackEvent);
                break;
            // Returns from the multi-select list opened in itemClick. Each selected primary key
            // becomes a new row whose orgtype is fixed to "haos_adminorghr" and whose orgclass is
            // that key; a null return (dialog closed without a choice) adds nothing.
            case "newentry_org":
                // 新增管理组织
                Object returnData = closedCallBackEvent.getReturnData();
                if (returnData != null) {
                    ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
                    TableValueSetter tableValueSetter = new TableValueSetter(new String[]{"orgtype", "orgclass"});
                    for (ListSelectedRow selectedRow : selectedRows) {
                        tableValueSetter.addRow(new Object[] { "haos_adminorghr", selectedRow.getPrimaryKeyValue()});
                    }
                    AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                    // The rows are created between beginInit and endInit, so they are filled as
                    // initialization rather than as user edits. updateView is then needed to
                    // render the new rows in the grid.
                    model.beginInit();
                    model.batchCreateNewEntryRow("entryentityorg", tableValueSetter);
                    model.endInit();
                    getView().updateView("entryentityorg");
                }
                break;
            // Fires when the progress form from distributeBillApplyTask closes. A cached "errMsg"
            // is shown and ends the handling, and a missing "taskId" ends it silently.
            case "taskfinished":
                String errMsg = this.getPageCache().get("errMsg");
                if (HRStringUtils.isNotEmpty(errMsg)) {
                    this.getView().showTipNotification(errMsg);
                    return;
                }
                String taskIdStr = this.getPageCache().get("taskId");
                if (HRStringUtils.isEmpty(taskIdStr)) {
                    return;
                }
                // The cached id must be a plain decimal number; for example "123" gives 123, while
                // a non-numeric value makes Long.parseLong throw NumberFormatException.
                long taskId = Long.parseLong(taskIdStr);
                //申请任务数据(执行人、任务状态)
                String taskCategory = BillApplyTaskFactoryService.getTaskCategory(this.getView().getEntityId());
                WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId(taskCategory, taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
                //任务完成显示结果页面
                if (wtcTaskEntity.getTaskStatus().isEnd()) {
                    SupSignTaskHelper.showTaskResultForm(this.getView(), this.getView(), taskId, taskCategory);
                    break;
                }
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * Shapes each picker before it opens, chosen by the name of the property whose F7 fired.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propName = beforeF7SelectEvent.getProperty().getName();
        switch (propName) {
            case "excperson":
                String sourceMethod = beforeF7SelectEvent.getSourceMethod();
                // Only a direct click is diverted: the default excluded-person list is cancelled,
                // "withorg" is stored as the click type, and the attfile picker is clicked in its
                // place. F7s from other sources proceed normally.
                if ("click".equals(sourceMethod)) {
                    beforeF7SelectEvent.setCancel(true);
                    this.getPageCache().put("attfile_clicktype", "withorg");
                    BasedataEdit basedataEdit = (BasedataEdit)this.getControl("attfile");
                    basedataEdit.click();
                }
                break;
            case "attfile":
                // The attfile picker gets this plugin as its callback owner, plus the permission
                // filter from getDataRuleForBdProp, which is null for super users.
                SupSignBatchViewHelper.attFileBeforeB7(this.getView(), this, beforeF7SelectEvent, getDataRuleForBdProp());
                break;
            case "applyreason":
                SupSignBatchViewHelper.validateOrgExist(this.getView(), beforeF7SelectEvent);
                break;
            case "orgclass":
                // Collects the orgclass ids of the other rows that have the same orgtype and a
                // non-empty orgclass. The row's own current value is left out so it stays
                // selectable. Example: rows (A,1), (A,2), (B,3); opening row 0 gives {2}, and org
                // 3 stays available because its type differs.
                int index = beforeF7SelectEvent.getRow();
                DynamicObjectCollection orgEntity = this.getView().getModel().getEntryEntity("entryentityorg");
                DynamicObject orgDy = orgEntity.get(index);
                String orgType = orgDy.getString("orgtype");
                Set<Long> sameOrgIds = orgEntity.stream().filter(entity -> HRStringUtils.equals(entity.getString("orgtype"), orgType) && !HRObjectUtils.isEmpty(entity.get("orgclass")) && orgDy.getLong(ORGCLASS_ID) != entity.getLong(ORGCLASS_ID)).map(org -> org.getLong(ORGCLASS_ID)).collect(Collectors.toSet());
                // With an empty set no filter is added, so every org is offered.
                if (!CollectionUtils.isEmpty(sameOrgIds)) {
                    QFilter qFilter = new QFilter("id", "not in", sameOrgIds);
                    beforeF7SelectEvent.addCustomQFilter(qFilter);
                }
                break;
            // These three pickers are forced to single selection; the show parameter is cast to
            // ListShowParameter.
            case "equipment":
            case "timezone":
            case "source":
                ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
                listShowParameter.setMultiSelect(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            // Opens a multi-select admin-org list that hides every org already in the entry,
            // whatever its orgtype. This is stricter than the per-type filter in the orgclass
            // case. The choice returns through the "newentry_org" callback.
            case "newentry_org":
                ListShowParameter showParameter = ShowFormHelper.createShowListForm("haos_adminorghr", true);
                DynamicObjectCollection orgEntity = this.getView().getModel().getEntryEntity("entryentityorg");
                List<Long> sameOrgIds = orgEntity.stream().map(org -> org.getLong("orgclass.id")).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(sameOrgIds)) {
                    showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", sameOrgIds));
                }
                showParameter.setCloseCallBack(new CloseCallBack(this, "newentry_org"));
                this.getView().showForm(showParameter);
                break;
            // Records "withperson" as the click type, then opens the attfile picker the same way
            // the excluded-person click does.
            case "newentry_person":
                this.getPageCache().put("attfile_clicktype", "withperson");
                BasedataEdit basedataEdit = (BasedataEdit)this.getControl("attfile");
                basedataEdit.click();
                break;
            default:
                break;
        }
    }


    /**
     * Every check below cancels the operation and returns on its first failure, so the user sees
     * one message at a time.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        LOG.info("SignCardBatchBillEdit.beforeDoOperation.begin");
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if(!operationCanNext(source)){
            return;
        }
        FormOperate operate = (FormOperate) args.getSource();
        String opKey = operate.getOperateKey();
        IDataModel dataModel = getView().getModel();
        DynamicObject dataEntity = dataModel.getDataEntity();
        
        // Only operations listed in BATCH_SYNC_OP_MAP are validated; the same map later turns the
        // operation key into the target operation for the task.
        if (BATCH_SYNC_OP_MAP.containsKey(opKey)) {
            boolean billIsMulPri = SignCardBatchService.billIsMulPri(dataEntity);
            // Bills flagged as multi-period need only a row in entryentitymultipri. All other
            // bills need an entryentitysupinfo row and must pass both date checks.
            if (billIsMulPri) {
                checkSupSignInfo(args, "entryentitymultipri", SupSignKDString.mustSupSignBatchInfoOne());
                // checkSupSignInfo only marks the event as cancelled, so the flag must be read
                // here before going on.
                if (args.isCancel()) {
                    return;
                }
            } else {
                // 校验补签基本信息是否填写
                this.checkSupSignInfo(args, "entryentitysupinfo", SupSignKDString.mustSupSignBatchInfoOne());
                if (args.isCancel()) {
                    return;
                }
                // 校验选择的日期是否合理
                boolean checkResult = SupSignCommonViewHelper.checkSelectData(this.getView());
                if(!checkResult){
                    args.setCancel(true);
                    return;
                }

                checkResult = SupSignBatchViewHelper.checkDate(this.getView());
                if (!checkResult) {
                    args.setCancel(true);
                    return;
                }
            }
            // 校验查看任务, 上次任务运行中禁止再运行
            long billId = dataModel.getDataEntity().getLong("id");
            String taskCategory = BillApplyTaskFactoryService.getTaskCategory(this.getView().getEntityId());
            if (!SupSignCommonViewHelper.checkBillTaskIsFinished(billId, this.getView(), taskCategory)) {
                args.setCancel(true);
                return;
            }
        }
        // Captured before the operation executes, for every operation that passes the
        // cancel-option check, and sent later as "1" or "0" in the task request. An early return
        // above leaves the earlier value unchanged.
        boolean isDataChanged = this.getModel().getDataChanged();
        dataChanged = isDataChanged ?"1":"0";
    }

    /**
     * A null or failed result goes to the else branch, which only clears the bill's task status
     * cache.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        LOG.info("SignCardBatchBillEdit.afterDoOperation.start");
        super.afterDoOperation(afterDoOperationEventArgs);
        Object source = afterDoOperationEventArgs.getSource();
        if(!operationCanNext(source)){
            return;
        }
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if(operationResult != null && operationResult.isSuccess()){
            FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
            String operateKey = operate.getOperateKey();
            if (BATCH_SYNC_OP_MAP.containsKey(operateKey)) {
                // 提交并生效/提交 带保存操作，先提交再保存
                if ("saveofsubmit".equals(operateKey) || "saveofsubmiteffect".equals(operateKey)) {
                    // doSave returns null in this class, and a null result counts as success, so
                    // the task is still dispatched. A failed save shows its result and no task is
                    // started.
                    OperationResult saveResult = doSave();
                    if (saveResult != null && !saveResult.isSuccess()) {
                        this.getView().showOperationResult(saveResult);
                        return;
                    }
                }
                // 分发异步任务
                distributeBillApplyTask(afterDoOperationEventArgs);
                // 刷新选人面板
                getView().updateView("selectpersonpanell");
            } else if ("viewattfiledetail".equals(operateKey)) {
                // 查看人员明细
                showAttFileInfoDetails();
            }
        }else {
            // Clears the cached task status for this bill when the operation failed or gave no
            // result.
            long billId = this.getModel().getDataEntity().getLong("id");
            BillApplyTaskService.deleteTaskStatusCache(billId);
        }
    }

    /**
     * 执行保存 子类有实现
     */
    protected OperationResult doSave() {

       // A null result means no save took place; afterDoOperation treats it as nothing to report
       // and goes on to dispatch the task.
       return null;
    }

    /**
     * 人员选择详细信息
     */
    private void showAttFileInfoDetails() {
        // SignCardBatchService fills these three collections from the bill: the chosen admin orgs,
        // the bo ids of excluded persons and the bo ids of included persons.
        Set<Long> adminOrgIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> excludeAttFileBoIds = Sets.newHashSetWithExpectedSize(16);
        List<Long> includeAttFileBoIds = new ArrayList<>(0);
        SignCardBatchService.getSelectAdminOrgAndExcludeAttFile(this.getModel().getDataEntity(),
                adminOrgIds, excludeAttFileBoIds, includeAttFileBoIds);
        // No admin org means there is nothing to list, so the user is asked to enter one.
        if (CollectionUtils.isEmpty(adminOrgIds)) {
            this.getView().showTipNotification(SupSignKDString.inputAdminOrg());
            return;
        }
        // The query loads only ids. It keeps archives affiliated with the chosen orgs, drops the
        // excluded bo ids and checks org authority. It also applies the subclass permission info
        // and a level-exclusion filter on boid for the current user.
        AttFileF7QueryParam attFileF7QueryParam = new AttFileF7QueryParam();
        attFileF7QueryParam.setProperties("id");
        attFileF7QueryParam.setAffiliateAdminOrgSetIds(adminOrgIds);
        attFileF7QueryParam.setBoDelSetIds(excludeAttFileBoIds);
        attFileF7QueryParam.setOrgAuthCheck(true);
        getFormPermInfo(attFileF7QueryParam);
        Long userId = BillUnifyService.getUserId(this.getPageCache());
        QFilter excludeAttFileLevelFilter = BillCommonService.getInstance()
                .getExcludeAttFileLevelFilter(this.getView(), userId, "boid");
        attFileF7QueryParam.setqFilter(excludeAttFileLevelFilter);
        // Requests one page starting at 0 with a size of 99999999; only the first page returned is
        // used.
        Page<DynamicObject> dynamicObjectPage = AttFileQueryServiceImpl.getInstance()
                .queryAttFileF7WithPerm(attFileF7QueryParam, 0, 99999999);
        List<DynamicObject> listRecords = dynamicObjectPage.getListRecords();
        List<Long> ids = listRecords.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());

        // The matching ids go to the detail list as the "ids" custom parameter; the list opens in
        // a 1000 by 600 modal window.
        ListShowParameter parameter = new ListShowParameter();
        // 模态框
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("ids", ids);
        parameter.setBillFormId("wtp_attfileinfoquerylist");
        parameter.setFormId("wtpm_listborderless");
        parameter.setHasRight(true);
        // 设置弹出列表的大小
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("1000");
        styleCss.setHeight("600");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
        parameter.setCaption(SupSignKDString.captionAttFileInfoDetails());
        getView().showForm(parameter);
    }

    /**
     * 校验补签信息是否为空, 分录下至少要有一条记录
     * @param args 操作前参数
     * @param entryKey 分录标识
     * @param errorMsg 为空时的提示
     */
    protected void checkSupSignInfo(BeforeDoOperationEventArgs args, String entryKey, String errorMsg) {
        EntryGrid entryGrid = (EntryGrid) this.getControl(entryKey);
        DynamicObject[] dataEntities = entryGrid.getEntryData().getDataEntitys();
        if (dataEntities == null || dataEntities.length == 0) {
            this.getView().showTipNotification(errorMsg);
            args.setCancel(true);
        }
    }

    /**
     * For users who are not super users, removes selected person rows whose archive version is not
     * found by a query bounded by qFilter. The data entity is set on args in every case.
     */
    protected void handleLoadData(LoadDataEventArgs args, QFilter qFilter, DynamicObject dataEntity) {
        //按权限过滤已选人员档案
        DynamicObjectCollection attFileEntryColl = dataEntity.getDynamicObjectCollection("entryentityperson");
        if (!CollectionUtils.isEmpty(attFileEntryColl)) {
            // 管理员不走组织权限校验
            boolean superUser = WtbsBusinessUtils.isSuperUser();
            if (!superUser) {
                // The query is built from the rows' bo ids, with authority, current-version and
                // status checks switched off. A row is kept only if its exact version id
                // "exteaattfile.id" is returned. Example: rows with versions 10 and 11; the query
                // returns id 10, so the row with 11 is removed.
                Set<Long> selectEntryAttFileBoIdSet = attFileEntryColl.stream().map(item -> item.getLong("exteaattfile.boid"))
                        .collect(Collectors.toSet());
                AttFileQueryParam attFileQueryParam = new AttFileQueryParam(WTCStringUtils.joinOnComma("id", "boid"));
                attFileQueryParam.setAuthCheck(Boolean.FALSE);
                attFileQueryParam.setBeCurrent(Boolean.FALSE);
                attFileQueryParam.setAttStatus(null);
                attFileQueryParam.setqFilter(qFilter);
                attFileQueryParam.setSetBoIds(selectEntryAttFileBoIdSet);
                List<DynamicObject> attFileList = SupSignHelper.queryAttFile(attFileQueryParam);
                // An empty query result removes every selected person row.
                if (CollectionUtils.isEmpty(attFileList)) {
                    attFileEntryColl.clear();
                } else {
                    List<Long> attFileVIdList = attFileList.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
                    Iterator<DynamicObject> iterator = attFileEntryColl.iterator();
                    while (iterator.hasNext()) {
                        DynamicObject attFileEntryDy = iterator.next();
                        long attFileVId = attFileEntryDy.getLong("exteaattfile.id");
                        if (!attFileVIdList.contains(attFileVId)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        args.setDataEntity(dataEntity);
    }

    /**
     * 分发单据申请异步任务
     * @param afterDoOperationEventArgs 对操作之后的参数
     */
    private void distributeBillApplyTask(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // The platform's operation message is turned off because the progress form shown below
        // reports the outcome.
        afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
        DynamicObject dataEntity = getModel().getDataEntity();
        // The bill's date range gives the start and end dates of the task request.
        Tuple<Date, Date> applyDateRange = SignCardBatchService.getBatchApplyDateRange(dataEntity);

        //计算日期段和目标单据状态
        String opKey = afterDoOperationEventArgs.getOperateKey();
        // Two lookups: the operation key maps to a target operation, and that operation maps to
        // the bill status the task should set.
        String targetOp = BATCH_SYNC_OP_MAP.get(opKey);
        String targetBillStatus = BATCH_SYNC_OP_BILL_STATUS_MAP.get(targetOp);
        String billNo = dataEntity.getString("billno");
        //异步任务
        String taskCategory = BillApplyTaskFactoryService.getTaskCategory(this.getView().getEntityId());

        long billId = dataEntity.getLong("id");
        ApplyReqVo applyReqVo = new ApplyReqVo();
        applyReqVo.setBillId(billId);
        applyReqVo.setStartDate(applyDateRange.item1);
        applyReqVo.setEndDate(applyDateRange.item2);
        applyReqVo.setEntityId(this.getView().getEntityId());
        applyReqVo.setTaskCategory(taskCategory);
        applyReqVo.setTargetBillStatus(targetBillStatus);
        applyReqVo.setBillNo(billNo);
        applyReqVo.setOpType(targetOp);
        applyReqVo.setOrgId(dataEntity.getLong("org.id"));
        // Uses the flag recorded in beforeDoOperation for this operation; "1" means the model had
        // unsaved changes.
        applyReqVo.setDataChanged(dataChanged);
        applyReqVo.setOpSource("0");
        //申请参数序列化转换为Map对象
        String jsonStr = JSON.toJSONString(applyReqVo, SerializerFeature.WriteDateUseDateFormat);
        Map<String, Object> paramsMap = JSON.parseObject(jsonStr, new TypeReference<Map<String, Object>>() {
        });

        //创建任务执行结果回调
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskfinished");
        String caption = SupSignKDString.taskSpeedDesc();
        //构建显示任务运行结果进度轮询页面
        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setType(taskCategory);
        taskForm.setCaption(caption);
        taskForm.setCloseCallBack(closeCallBack);
        // The progress form can be stopped or sent to the background, and its clicks are handled
        // by the named class.
        taskForm.setCanStop(true);
        taskForm.setCanBackground(true);
        taskForm.setClickClassName("kd.wtc.wtpm.formplugin.suppleapply.task.BillApplyTaskClick");
        taskForm.setCustomParams(paramsMap);
        //显示分发任务进度
        StopWatch watch = StopWatch.createStarted();
        // The stopwatch times only the showProgress call, for the log line below.
        WTCDistributeTaskHelper.showProgress(this.getView(), closeCallBack, caption, taskCategory, taskForm);
        watch.stop();
        LOG.info("SignCardBatchBillEdit.afterDoOperation.end,dispatchTask Time:{}", watch.getTime());
        // After dispatch, removes the bill's cached task entry, whose key is built from "wtpm" and
        // the bill id.
        String cacheKey = WTCCacheUtils.getKey("wtpm", BillApplyTaskService.getTaskCacheKey(billId));
        WTCCacheUtils.getCache().remove(cacheKey);
    }

    /**
     * 获取参数管理组织权限管理范围 (子类实现)
     * @return 管理组织的f7过滤条件
     */
    @Deprecated
    protected String getAffiliateAdminOrgQFilter() {
        return null;
    }

    /**
     * Super users get null, meaning no restriction. Other users get getPermRuleQFilter, which is
     * also null here, so a filter exists only when a subclass supplies one.
     */
    protected QFilter getDataRuleForBdProp() {
        QFilter qFilter = null;
        if (!WtbsBusinessUtils.isSuperUser()) {
            // 获取对应编辑形态的权限过滤条件
            qFilter = getPermRuleQFilter();
        }
        
        return qFilter;
    }

    /**
     * 获取对应编辑形态的权限过滤条件
     * @return 权限过滤条件
     */
    protected QFilter getPermRuleQFilter() {
        // Null unless overridden; getDataRuleForBdProp and its callers treat null as no filter.
        return null;
    }
    
    /**
     * 获取参数管理组织权限管理范围
     * @param attFileF7QueryParam 参数管理组织权限管理范围
     */
    protected void getFormPermInfo(AttFileF7QueryParam attFileF7QueryParam) {
        // 子类实现
    }
    
    /**
     * 判断操作是否能往下执行
     * @param source 操作源
     * @return 是否继续执行
     */
    private boolean operationCanNext(Object source){
        // Both operation handlers use this guard. An AbstractOperate source whose option variable
        // "cancelThisOperation" parses as true (any letter case) stops processing. A missing
        // variable defaults to "false", and any other source always continues.
        if(source instanceof AbstractOperate){
            AbstractOperate operate=(AbstractOperate) source;
            OperateOption option = operate.getOption();
            if (Boolean.parseBoolean(option.getVariableValue("cancelThisOperation", "false"))) {
                return false;
            }
        }
        return true;
    }
}
