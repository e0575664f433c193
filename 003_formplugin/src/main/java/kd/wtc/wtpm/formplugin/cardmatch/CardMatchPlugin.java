/*
 * Sets up and starts a card-matching task. When the form is created it fills defaults. It filters
 * the F7 pickers for organizations, excluded attendance persons and attendance files, and
 * validates the "match" operation before it runs. It then starts a distributed progress task whose
 * parameters come from the header, the person entry and the organization entry. Admin-org rows are
 * widened to all their sub-orgs through an HR service, and excluded persons become a set of boids.
 * Results return through close callbacks: "addattfile" appends the picked files to the person
 * entry, and "taskCallBack" reads the error, warning and task id from the page cache.
 */
package kd.wtc.wtpm.formplugin.cardmatch;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.business.web.SummaryServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtpm.business.signcard.SignCardBatchService;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;
import kd.wtc.wtpm.constants.sign.CardMatchKDString;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.formplugin.cardmatch.task.MatchTaskHelper;

/**
 * Acts as the form plugin and as the BeforeF7SelectListener for every picker it registers, so all
 * F7 filtering goes through beforeF7Select, which branches on the property name.
 */
public class CardMatchPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener, CardMatchConstants {
    private static final Log LOG = LogFactory.getLog(CardMatchPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        // The property path of the attendance file's admin org is passed as the parent F7
        // property, next to the entity number and permission item that are set on this form's show
        // parameter before it opens.
        String propKey = "attfile.affiliateadminorg";
        formShowParameter.setCustomParam("customHREntityNumber", "wtpm_matchtaskdetail");
        formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");

        formShowParameter.setCustomParam("custom_parent_f7_prop", propKey);
    }

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        // Four basedata fields use this same listener: excludeattperson and orgname on the
        // organization rows, org on the header, and the attfilef7 field that the "addattperson"
        // toolbar item opens.
        this.addItemClickListeners(new String[]{"advcontoolbarap", "toolbarap", "toolbarattfile"});
        BasedataEdit personEdit = (BasedataEdit) this.getView().getControl("excludeattperson");
        personEdit.addBeforeF7SelectListener( this);
        BasedataEdit orgEdit = (BasedataEdit) this.getView().getControl("org");
        orgEdit.addBeforeF7SelectListener(this);
        BasedataEdit orgNameEdit = (BasedataEdit) this.getView().getControl("orgname");
        orgNameEdit.addBeforeF7SelectListener(this);
        BasedataEdit attFileEdit = (BasedataEdit) this.getControl("attfilef7");
        attFileEdit.addBeforeF7SelectListener(this);
    }


    @Override
    public void afterCreateNewData(EventObject event) {
        // Takes a version number from the coding rule of wtpm_matchresult, using a blank new
        // object. beforeDoOperation later rejects "match" if a wtpm_matchresult row already has
        // this version.
        String version = CodeRuleServiceHelper.getNumber("wtpm_matchresult",BusinessDataServiceHelper.newDynamicObject("wtpm_matchresult"),null);
        this.getModel().setValue("version" ,version);
        // orgId arrives as a string custom parameter. A non-numeric value makes Long.parseLong
        // throw, and an id of zero or less such as "0" leaves org unset.
        String orgIdStr = (String)getView().getFormShowParameter().getCustomParam("orgId");
        if (HRStringUtils.isNotEmpty(orgIdStr)) {
            long orgId = Long.parseLong(orgIdStr);
            LOG.info("card match,orgId = {}",orgId);
            if(orgId>0){
                this.getModel().setValue("org",orgId);
            }
        }

        // The add summary is shown only when the form opens in ADDNEW status.
        OperationStatus operationStatus = getView().getFormShowParameter().getStatus();
        // 增加摘要
        if (operationStatus == OperationStatus.ADDNEW) {
            SummaryServiceHelper.showAddSummary(getView(), getAddSummaryName());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // "match" starts the progress task and "getdetail" opens the list of attendance files that
        // the org selection covers. Any other operation key does nothing here.
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if (StringUtils.equals("match", operateKey)) {
            startCardMatch();
        }
        if (StringUtils.equals("getdetail", operateKey)) {
            showAttFileInfoDetails();
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Clicks the attfilef7 field from code, which opens its multi-select F7 through the
        // attfilef7 branch of beforeF7Select. The chosen rows come back through the "addattfile"
        // close callback.
        if (StringUtils.equals("addattperson", itemKey)) {
            BasedataEdit basedataEdit = (BasedataEdit) this.getControl("attfilef7");
            basedataEdit.click();
        }
    }

    /**
     * Lists the attendance files that the selected admin orgs cover as of today, with excluded
     * persons removed and data permission applied, in a 1000 by 600 modal list.
     */
    private void showAttFileInfoDetails() {
        Map<String, Object> map = new HashMap<>(16);
        getOrgAttFiles(getModel(), new Date(), map);
        // getOrgAttFiles writes neither key when selectorg is off or the org entry is empty. In
        // that case the admin-org set is absent and the tip asking for an admin org is shown.
        Set<Long> adminOrgSet =(Set)map.get("adminOrgSet");
        Set<Long> excludeBoIds =(Set)map.get("excludeAttFileBoIds");
        if (CollectionUtils.isEmpty(adminOrgSet)) {
            getView().showTipNotification(SupSignKDString.inputAdminOrg());
            return;
        }
        AttFileF7QueryParam attFileF7QueryParam = new AttFileF7QueryParam();
        attFileF7QueryParam.setProperties("id");
        attFileF7QueryParam.setAffiliateAdminOrgSetIds(adminOrgSet);
        attFileF7QueryParam.setBoDelSetIds(excludeBoIds);
        attFileF7QueryParam.setFormId("wtpm_matchtaskdetail");
        attFileF7QueryParam.setAppId("wtpm");
        attFileF7QueryParam.setPermField("attfile");

        // Starts at page 0 with a page size of 99999999, so one page is meant to hold every
        // matching file. The page's ids are passed to the list form as the "ids" custom parameter.
        Page<DynamicObject> dynamicObjectPage = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(attFileF7QueryParam, 0, 99999999);

        List<DynamicObject> listRecords = dynamicObjectPage.getListRecords();
        List<Long> ids = listRecords.stream().map(dy ->
                dy.getLong("id")).collect(Collectors.toList());
        ListShowParameter parameter = new ListShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setBillFormId("wtp_attfileinfoquerylist");
        parameter.setFormId("wtpm_listborderless");
        parameter.setHasRight(true);
        parameter.setCustomParam("ids",ids);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("1000");
        styleCss.setHeight("600");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
        this.getView().showForm(parameter);
    }

    /**
     * Beyond returning the data-rule filter for the attfile property of wtpm_matchtaskdetail, this
     * writes org-permission custom parameters onto the F7's show parameter when an event is given.
     * Callers therefore get both effects.
     */
    protected QFilter getPermRuleQFilter(BeforeF7SelectEvent event) {
        if(event !=null){
            FormShowParameter formShowParameter = event.getFormShowParameter();
            formShowParameter.setCustomParam("orgAppId", "wtpm");
            formShowParameter.setCustomParam("orgEntityId", "wtpm_matchtaskdetail");
            formShowParameter.setCustomParam("orgField", "attfile.affiliateadminorg");
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(formShowParameter, "wtpm_matchtaskdetail", "wtpm");
        }

        return SignCardBatchService.getDataRuleForBdProp("attfile", "wtpm_matchtaskdetail", "wtpm");
    }


    /**
     * 取卡匹配开始
     */
    private void startCardMatch() {
        // Needs both dates. An end date before the start date is rejected, while equal dates pass;
        // for example, start on the 10th and end on the 9th gives the date error. If either date
        // is missing, the system tip is shown instead.
        LOG.info("取卡匹配开始");
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date startDate = dataEntity.getDate("startdate");
        Date endDate = dataEntity.getDate("enddate");

        if (null != endDate && null != startDate) {
            if(endDate.getTime()<startDate.getTime()){
                getView().showErrorNotification(ResManager.loadKDString("开始日期不能大于结束日期","CardMatchPlugin_1","wtc-wtpm-formplugin"));
                return;
            }
            // The task form can be stopped and sent to the background. Its close callback
            // "taskCallBack" comes back into closedCallBack when the progress view closes.
            CloseCallBack closeCallBack = new CloseCallBack(this, "taskCallBack");
            final String caption = ResManager.loadKDString("取卡匹配","CardMatchPlugin_3","wtc-wtpm-formplugin");
            WTCTaskForm taskForm = new WTCTaskForm();
            taskForm.setType("wtpm_match");
            taskForm.setCaption(caption);
            taskForm.setCloseCallBack(closeCallBack);
            taskForm.setCanStop(true);
            taskForm.setCanBackground(true);
            taskForm.setClickClassName("kd.wtc.wtpm.formplugin.cardmatch.task.MatchTaskClick");

            // The end date is passed as the reference date for sub-org expansion, so the org tree
            // is read as it stands at the end of the period.
            Map<String, Object> customParams = getTaskCustomParams(this.getModel(), endDate);
            taskForm.setCustomParams(customParams);

            WTCDistributeTaskHelper.showProgress(getView(), closeCallBack, caption, "wtpm_match", taskForm);
        } else {
            getView().showErrorNotification(CardMatchKDString.cardMatchSystemTips());
            return;
        }
    }

    /**
     * Only acts when selectorg is on and the org entry has rows. It puts two sets into result:
     * "excludeAttFileBoIds" and "adminOrgSet". Other keys already in the map are left as they are.
     */
    private void getOrgAttFiles(IDataModel model, Date endDate, Map<String, Object> result) {
        DynamicObject dataEntity = model.getDataEntity();
        if (dataEntity.getBoolean("selectorg")) {
            DynamicObjectCollection orgEntity = model.getEntryEntity("orgentity");
            if (CollectionUtils.isEmpty(orgEntity)) {
                return;
            }
            Set<Long> adminOrgSet =
                    new HashSet<>(orgEntity.size());

            List<Map<String, Object>> adminOrgAllSubList =
                    new ArrayList<>(orgEntity.size());
            Set<Long> excludeSet =
                    new HashSet<>(orgEntity.size());
            for (DynamicObject entity : orgEntity) {
                DynamicObjectCollection collection = entity.getDynamicObjectCollection("excludeattperson");
                // Gathers the boids of every row's excludeattperson values, skipping entries whose
                // basedata reference is null. Rows of any org type add their exclusions.
                excludeSet.addAll(collection.stream().filter((DynamicObject dy) -> {
                    return null != dy.getDynamicObject("fbasedataid");
                }).map((DynamicObject dy) -> {
                    return dy.getDynamicObject("fbasedataid").getLong("boid");
                }).collect(Collectors.toList()));

                // The same set object is put again on each pass, so the final entry holds the
                // exclusions of all rows.
                result.put("excludeAttFileBoIds", excludeSet);

                String orgType = entity.getString("orgtype");
                DynamicObject orgName = (DynamicObject) entity.get("orgname");
                // Only rows of type haos_adminorghr that have an org name add an org id. Rows of
                // other org types add nothing to adminOrgSet.
                if (HRStringUtils.equals(orgType, "haos_adminorghr") && null!=orgName) {
                    adminOrgSet.add(orgName.getLong("id"));
                }
            }

            if (!CollectionUtils.isEmpty(adminOrgSet)) {
                // The HR service is called only when at least one admin org was found. It returns
                // maps that each carry an "orgId", and a null result is logged as size 0 and
                // skipped.
                adminOrgAllSubList =
                        (List<Map<String, Object>>) WTCServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "batchGetAllSubOrg", new Object[]{new ArrayList(adminOrgSet), endDate});
                LOG.info("card match,batchGetAllSubOrgSize = {}",null != adminOrgAllSubList ? adminOrgAllSubList.size() : 0);
            }

            if(!CollectionUtils.isEmpty(adminOrgAllSubList)){
                for(Map<String, Object> map : adminOrgAllSubList){
                    // The set removes duplicates and always keeps the selected parents. For
                    // example, org 100 with sub-orgs 101 and 102 gives {100, 101, 102}. Each
                    // "orgId" must be a Long or the cast fails.
                    adminOrgSet.add((Long) map.get("orgId"));
                }
            }
            result.put("adminOrgSet",adminOrgSet);
        }
    }



    /**
     * Builds the task's parameter map from header values. "newTask" is the string "true", not a
     * boolean. It adds the person entry's file boids as "attFileBoIds", and then the org and
     * exclude sets from getOrgAttFiles when selectorg is on.
     */
    private Map<String, Object> getTaskCustomParams(IDataModel model, Date endDate) {
        Map<String, Object> result = new HashMap<>(16);
        DynamicObject dataEntity = model.getDataEntity();
        result.put("org", dataEntity.getLong("org.id"));
        result.put("startdate", dataEntity.getDate("startdate"));
        result.put("enddate", dataEntity.getDate("enddate"));
        result.put("version", dataEntity.getString("version"));
        result.put("desc", dataEntity.getString("desc"));
        result.put("newTask", "true");

        //other attFileBoIds
        Set<Long> others = getOtherAttFiles(dataEntity);
        result.put("attFileBoIds", others);
        getOrgAttFiles(model, endDate, result);
        return result;
    }

    private Set<Long> getOtherAttFiles(DynamicObject dataEntity) {
        // attFile
        Set<Long> others =
                new HashSet<>(16);
        // The person entry is read only when selectperson is on. Each row adds the boid of its
        // attendance file, and repeated files collapse in the set.
        if (dataEntity.getBoolean("selectperson")) {
            DynamicObjectCollection personRows = this.getModel().getEntryEntity("personentity");
            if (!CollectionUtils.isEmpty(personRows)) {
                for (DynamicObject personRow : personRows) {
                    others.add(personRow.getLong("attfile.boid"));
                }
            }
        }
        return others;
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // The org rows are checked first and the version second. The first failing check cancels
        // the operation and returns, so only one error is shown.
        if (StringUtils.equals("match", operateKey)) {

            DynamicObjectCollection orgEntity = this.getView().getModel().getEntryEntity("orgentity");
            if (!CollectionUtils.isEmpty(orgEntity)) {
                boolean isSelectOrg = this.getView().getModel().getDataEntity().getBoolean("selectorg");
                if(isSelectOrg) {
                    for (DynamicObject entity : orgEntity) {
                        String orgType = entity.getString("orgtype");
                        DynamicObject orgName = (DynamicObject) entity.get("orgname");
                        // A row that has an org type but no org name blocks the match. Rows with
                        // an empty org type pass this check.
                        if (HRStringUtils.isNotEmpty(orgType) && HRObjectUtils.isEmpty(orgName)) {
                            getView().showErrorNotification(ResManager.loadKDString("请选择组织名称", "CardMatchPlugin_4", "wtc-wtpm-formplugin"));
                            args.setCancel(true);
                            return;
                        }
                    }
                }
            }

            // 校验任务是否存在
            String version = this.getView().getModel().getDataEntity().getString("version");
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpm_matchresult");
            // A wtpm_matchresult row with the same version means the task already exists. The
            // message shows the version followed by the localized text.
            DynamicObject result = serviceHelper.queryOne(new QFilter[]{new QFilter("version", "=", version)});
            if (!HRObjectUtils.isEmpty(result)) {
                String msg = ResManager.loadKDString("任务已存在","CardMatchPlugin_5","wtc-wtpm-formplugin");
                getView().showErrorNotification(version+ msg);
                args.setCancel(true);
                return;
            }
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        // Handles the files picked in the attfilef7 F7. A null or empty return ends the callback
        // without changing the entry.
        if(closedCallBackEvent.getActionId().equals("addattfile")) {
            if(null==closedCallBackEvent.getReturnData()){
                return;
            }
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            if (returnData == null || returnData.isEmpty()) {
                return;
            }
            Object[] attFileIds = returnData.getPrimaryKeyValues();
            List<Long> attFileIdList = Arrays.stream(attFileIds).map(Long.class::cast).collect(Collectors.toList());

            // The picked ids are checked against wtp_attfilebase, so only ids that exist there
            // become rows.
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
            dataModel.beginInit();
            TableValueSetter table = new TableValueSetter(new String[0]);
            Set<Long> ids = new HashSet<>();
            // The set is seeded with the files already in the person entry, so add returns false
            // for repeats. For example, existing {1, 2} and picked {2, 3} add only 3, and an id of
            // 0 is skipped.
            dataModel.getEntityEntity("personentity").forEach((data)->{
                ids.add(data.getLong("attfile.id"));
            } );
            QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", attFileIdList)};
            DynamicObject[] attFiles = hrBaseServiceHelper.query("id",qFilters);
            int[] rowIndex = new int[]{0};
            if (null!=attFiles && attFiles.length>0) {
                for (DynamicObject attFile : attFiles) {
                    long attFileId = attFile.getLong("id");
                    if(0!=attFileId && ids.add(attFileId)){
                        TableValueSetter tableValueSetter = table.addRow(new Object[0]);
                        // rowIndex counts only the rows added to the table, so each new file goes
                        // to the next table row starting from 0.
                        tableValueSetter.set("attfile", attFile.get("id"),rowIndex[0]);
                        rowIndex[0]++;
                    }
                }
            }
            // The batch insert runs between beginInit and endInit, and the entry is then redrawn
            // with updateView.
            dataModel.batchCreateNewEntryRow("personentity", table);
            dataModel.endInit();
            this.getView().updateView("personentity");
        } else if(closedCallBackEvent.getActionId().equals("taskCallBack")){
            WTCPageCache cache = new WTCPageCache(this.getView());
            taskCallBack(cache);
        }

    }

    private void taskCallBack(WTCPageCache cache) {
        // Both maps are read from the page cache of this view. A certInfo warning is shown first
        // and does not stop the flow.
        Map<String, Object> checkErrorInfo = cache.get("errMsg", Map.class);
        Map<String, Object> checkWarnInfo = cache.get("warnMsg", Map.class);
        if ((checkWarnInfo != null) && "certInfo".equals(checkWarnInfo.get("msgType"))) {
            CertService.showWarnInfoByCertMsg(checkWarnInfo,this.getView());
        }
        // Any error map ends the callback. Only a "notAttFiles" error is shown to the user, and
        // other error types return silently.
        if (checkErrorInfo != null) {
            if ("notAttFiles".equals(checkErrorInfo.get("msgType"))) {
                this.getView().showErrorNotification(checkErrorInfo.get("msg").toString());
            }
            return;
        }
        // taskId is cached as a numeric string. Once the task has ended, its result form opens;
        // otherwise this view closes.
        String taskIdStr = (String) cache.get("taskId");
        long taskId = Long.parseLong(taskIdStr);
        WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper.loadTaskByTaskId("wtpm_match", taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
        if (wtcTaskEntity.getTaskStatus().isEnd()) {
            MatchTaskHelper.showTaskResultForm(getView(), getView(), taskId, true);
        } else {
            getView().close();
        }
    }

    protected String getAddSummaryName() {
        return WtbsBusinessUtils.getMainEntityDisplayName(getView().getFormShowParameter().getFormId());
    }

    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        List<QFilter> qFilters = new ArrayList<>();
        // The F7 row index selects the org row being edited. Its org name must already be filled,
        // or the picker is cancelled with a tip.
        if (HRStringUtils.equals("excludeattperson", name)) {
            int index = event.getRow();
            DynamicObjectCollection orgEntity = this.getView().getModel().getEntryEntity("orgentity");
            DynamicObject orgDy = orgEntity.get(index);

            DynamicObject orgName = (DynamicObject)orgDy.get("orgname");
            if (orgName == null) {
                getView().showTipNotification(ResManager.loadKDString("请选择组织名称", "CardMatchPlugin_4", "wtc-wtpm-formplugin"));
                event.setCancel(true);
                return;
            }
            String orgType = orgDy.getString("orgtype");
            QFilter qFilter = null;
            List<Long> orgIdList = Lists.newArrayList(
                    orgName.getLong("id")
            );

            // For an admin org, the picker is limited to files the user may see in that org and
            // all its sub-orgs as of today. For example, org 10 with sub-orgs 11 and 12 gives
            // files of {10, 11, 12}.
            if(HRStringUtils.equals(orgType,"haos_adminorghr")){
                List<Map<String,Object>> adminOrgAllSubList = HAOSMServiceImpl.getInstance().batchGetAllSubOrg(orgIdList,new Date());

                List<Long> subOrgIdList =  adminOrgAllSubList.stream().map(item->(Long) item.get("orgId")).collect(Collectors.toList());
                subOrgIdList.add(orgName.getLong("id"));

                AttFileF7QueryParam attFileF7QueryParam = new AttFileF7QueryParam();
                attFileF7QueryParam.setProperties("id");
                attFileF7QueryParam.setAffiliateAdminOrgSetIds(new HashSet<>(subOrgIdList));
                // Calling getPermRuleQFilter here also writes org-permission parameters onto this
                // F7's show parameter.
                attFileF7QueryParam.setqFilter(getPermRuleQFilter(event));
                attFileF7QueryParam.setFormId("wtpm_matchtaskdetail");
                attFileF7QueryParam.setAppId("wtpm");
                attFileF7QueryParam.setPermField("attfile");

                Page<DynamicObject> dynamicObjectPage = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(attFileF7QueryParam, 0, 99999999);

                List<DynamicObject> listRecords = dynamicObjectPage.getListRecords();
                List<Long> ids = listRecords.stream().map(dy ->
                        dy.getLong("id") ).collect(Collectors.toList());

                qFilter = new QFilter("id","in",ids);
            }
            qFilters.add(qFilter);
            event.setCustomQFilters(qFilters);
        } else if(HRStringUtils.equals("orgname",name)){
            // 如果组织类型一样，则不能选择同一个组织
            int index = event.getRow();
            DynamicObjectCollection orgEntity = this.getView().getModel().getEntryEntity("orgentity");
            DynamicObject orgDy = orgEntity.get(index);
            String orgType = orgDy.getString("orgtype");
            Set<Long> sameOrgIds
                    = orgEntity.stream().filter(entity -> {
                String orgType1 = entity.getString("orgtype");
                return HRStringUtils.equals(orgType1,orgType)&&!HRObjectUtils.isEmpty(entity.get("orgname"));
            }).map(org -> org.getLong("orgname.id")).collect(Collectors.toSet());
            if(!CollectionUtils.isEmpty(sameOrgIds)){
                QFilter qFilter = new QFilter("id","not in",sameOrgIds);
                qFilters.add(qFilter);
            }
            if (!CollectionUtils.isEmpty(qFilters)) {
                event.setCustomQFilters(qFilters);
            }
        } else if (HRStringUtils.equals("attfilef7", name)) {
            // Starts from the permission filter. When org rows exist, files whose boid is excluded
            // in any row are removed with "boid not in".
            QFilter qFilter = getPermRuleQFilter(event);
            DynamicObjectCollection orgEntity = this.getModel().getEntryEntity("orgentity");
            if (!CollectionUtils.isEmpty(orgEntity)) {
                Set<Long> excludeSet =
                        new HashSet<>(orgEntity.size());
                for (DynamicObject entity : orgEntity) {
                    DynamicObjectCollection collection = entity.getDynamicObjectCollection("excludeattperson");
                    excludeSet.addAll(collection.stream().filter((DynamicObject dy) -> {
                        return null != dy.getDynamicObject("fbasedataid");
                    }).map((DynamicObject dy) -> {
                        return dy.getDynamicObject("fbasedataid").getLong("boid");
                    }).collect(Collectors.toList()));
                }
                qFilter = new QFilter("boid", "not in", excludeSet).and(qFilter);
            }

            // The attendance-file picker allows more than one choice, and its result returns
            // through "addattfile" in closedCallBack.
            ListShowParameter formShowParameter=(ListShowParameter) event.getFormShowParameter();
            formShowParameter.setMultiSelect(true);
            event.addCustomQFilter(qFilter);
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "addattfile"));
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // When a parent view exists and has a billlistap list, the list is refreshed. The parent's
        // pending actions are then sent so the refresh reaches its client.
        if (getView().getParentView() != null) {
            BillList billlistap = (BillList) this.getView().getParentView().getControl("billlistap");
            if (billlistap != null) {
                billlistap.refresh();
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }
}
