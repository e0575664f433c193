/*
 * Runs a mobile form for supplementary sign (补签) applications. On binding, the bill is filled
 * either from a Base64-serialized abnormal record passed in the custom params or as a fresh
 * application for a person. Edits then keep each entry card's sign time, sign-count tip and time
 * zone in step. Clicks open child pages (person picker, reason picker, organisation list); their
 * results return through closedCallBack keyed by action id, and deletions and org switches first
 * pass through confirmCallBack. Save and submit are checked in beforeDoOperation; on success,
 * afterDoOperation opens a detail or success page chosen by the apply type. The page cache carries
 * the org-switch flag and the F7 org filters between the F7 interception, the confirm dialog and
 * the returned selection.
 */
package kd.wtc.wtpm.formplugin.sign.mobile;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.ComComponentsHelper;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.components.TypeSelCusStyleEnum;
import kd.wtc.wtbs.common.model.mobile.AbnormalDealModel;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.sign.mobile.MobSupSignBusiness;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.constants.sign.mobile.SupSignConstants;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.formplugin.suppleapply.helper.SupSignViewHelper;

/**
 * Implements BeforeF7SelectListener so that beforeF7Select receives the F7 events of the timezone
 * and org fields registered in registerListener.
 */
public class MobileSupSignFormPlugin extends AbstractMobFormPlugin implements BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(MobileSupSignFormPlugin.class);
    /**
     * Shared business helper that holds the entry-card, person, reason and sign-count logic this
     * plugin delegates to.
     */
    private final MobSupSignBusiness mobSupSignBusiness=MobSupSignBusiness.getInstance();

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        MobileCommonServiceHelper.getInstance().preOpenForm(args);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // These keys must match the branches in click: delete icon, add-entry flex, person
        // selector and apply-reason selector.
        addClickListeners("vectordelete","flexaddentry","flexsignmantext","flexapplyreason");
        // Both F7 fields get the same listener, and beforeF7Select tells them apart by property
        // name.
        BasedataEdit timeZone = (BasedataEdit)this.getControl("timezone");
        timeZone.addBeforeF7SelectListener(this);
        BasedataEdit org = (BasedataEdit)this.getView().getControl("org");
        org.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        LOG.info("mobilehome supsign beforeBindData begin...");
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object isAbnormalObj = customParams.get("isAbnormal");
        // A missing isAbnormal parameter means false. When the parameter is present, it must be a
        // Boolean for the cast to succeed.
        boolean isAbnormal = isAbnormalObj != null && (boolean) isAbnormalObj;
        if(isAbnormal){
            // abnormalDetail holds a Base64 string of a serialized AbnormalDealModel, and
            // initAbnormal fills the view from it.
            String abnormalParam = (String)customParams.get("abnormalDetail");
            AbnormalDealModel abnormalDealModel = (AbnormalDealModel)SerializationUtils.deSerializeFromBase64(abnormalParam);
            mobSupSignBusiness.initAbnormal(this.getView(),abnormalDealModel);
        } else {
            // The true flag marks the initial load; the apply-type change in propertyChanged calls
            // the same method with false.
            mobSupSignBusiness.initOverworkPerson(this.getView(),true);
        }
        // setSelfBillOrg reads attfilebasef7 from the data entity, so it is called after the
        // person initialisation above.
        setSelfBillOrg();
        MobSupSignBusiness.getInstance().setMobileSignPoint(getModel());
        mobSupSignBusiness.accessTagIsMustInput(this.getView());
        // Builds the entry cards with false here; afterDoOperation makes the same call after
        // newentry and deleteentry.
        mobSupSignBusiness.showInitEntryCard(this.getView(),false);
        mobSupSignBusiness.initViewWithStatus(this.getView());
        LOG.info("mobilehome supsign beforeBindData end...");
    }

    @Override
    public void loadData(LoadDataEventArgs e) {
        super.loadData(e);
        // Empty tips are applied on the load path here and again in afterCreateNewData, so both
        // existing and new bills show the placeholder.
        setEmptyTip();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.setEmptyTip();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //补签时间设为必填
        DateTimeEdit signPointDateEdit = (DateTimeEdit) this.getControl("suppletime");
        // The layout may carry the sign time as suppletime or as signpoint. Whichever exists is
        // made mandatory, and if neither exists nothing changes.
        if (signPointDateEdit == null) {
            signPointDateEdit = (DateTimeEdit) this.getControl("signpoint");
        }
        if(signPointDateEdit != null) {
            signPointDateEdit.setMustInput(true);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // 删除
        if(HRStringUtils.equals("vectordelete",key)){
            // The callback id confirmCallBack is matched in confirmCallBack, which runs
            // deleteEntry only after the user confirms.
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("confirmCallBack",this);
            this.getView().showConfirm(ResManager.loadKDString("确认删除当前补签？", "MobileSupSignFormPlugin_0", "wtc-wtpm-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, confirmCallBackListener);
        }
        // 增加
        else if (HRStringUtils.equals("flexaddentry",key)){
            //最多添加10条
            DynamicObjectCollection entryEntity = this.getView().getModel().getEntryEntity("entryentity");
            int rowCount = entryEntity.getRowCount();
            // Adding is refused once the row count equals MAX_SUP_SIGN; the message text names 10.
            // In that case newentry is not invoked and no row is added.
            if (rowCount == SupSignConstants.MAX_SUP_SIGN){
                this.getView().showMessage(ResManager.loadKDString("补签信息数量最大为10条。",
                        "MobileSupSignFormPlugin_3", "wtc-wtpm-formplugin", new Object[0]));
                return;
            }
            // Runs the newentry operation; afterDoOperation then rebuilds the cards so the new row
            // is displayed.
            this.getView().invokeOperation("newentry");
        }
        // 选择补签人员
        else if (HRStringUtils.equals("flexsignmantext",key)){
            // The person picker opens only when the bill does not come from workflow; otherwise
            // the click does nothing.
            boolean sourceWF = BillCommonService.getInstance().sourceWF(this.getView());
            if(!sourceWF) {
                openSelectPerson();
            }
        }
        else if(HRStringUtils.equals("flexapplyreason",key)){
            CardEntry entryGrid = this.getView().getControl("entryentity");
            // The reason picker works on the card row that currently has focus, and
            // openApplyReason reads that row's signdate.
            int focusRow = entryGrid.getEntryState().getFocusRow();
            openApplyReason(focusRow);
        }
    }

    /**
     * 重写confirmCallback方法,出现提示信息时,用户点击确定时事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Both branches require a Yes result. The id ckangeorg is shared by the org-switch confirm
        // dialog and the close callback of the org list page.
        if ((MessageBoxResult.Yes.equals(result)) && ("confirmCallBack".equals(messageBoxClosedEvent.getCallBackId()))) {
            mobSupSignBusiness.deleteEntry(this.getView());
        }
        if ((MessageBoxResult.Yes.equals(result)) && ("ckangeorg".equals(messageBoxClosedEvent.getCallBackId()))) {
            //打开组织选择页面
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setLocate(false);
            showParameter.setDebugModel(false);
            showParameter.setFormId("bos_mobileorglist");
            showParameter.getOpenStyle().setNoSwitchFocus(false);
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.getOpenStyle().setClientShowType(ShowType.Floating);
            showParameter.setCaption(SupSignKDString.getOrgFieldName());
            CloseCallBack closeCallBack = new CloseCallBack(this, "ckangeorg");
            showParameter.setCloseCallBack(closeCallBack);
            // otherFilters was stored by beforeF7Select from the intercepted org F7, so the org
            // list page keeps the same filtering.
            String otherFilters = this.getView().getPageCache().get("otherFilters");
            showParameter.setCustomParams(MobileCommonServiceHelper.getInstance().generateMobOrgSelectParam(otherFilters));
            showParameter.setShowTitle(true);
            showParameter.setShowClose(true);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 操作前
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        LOG.info("mobilehome supsign begin... operateKey:{}",operateKey);
        //保存或者提交
        if(HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "submit")){
            //未选补签人员
            if (null == this.getModel().getValue("attfile")){
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择补签人员。",
                        "MobileSupSignFormPlugin_4", "wtc-wtpm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            //判断补签时间是否填写
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < dynamicObjectCollection.size(); ++index) {
                DynamicObject dynamicObject = dynamicObjectCollection.get(index);
                Object signDate = dynamicObject.get("signdate");
                if (signDate == null) {
                    String errorMsg = ResManager.loadKDString("请填写“单据分录”第{0}行：“补签时间”。", "MobileSupSignFormPlugin_12",
                            "wtc-wtpm-formplugin", new Object[0]);
                    // The message row number is 1-based: a missing date in the second row (index
                    // 1) produces 第2行.
                    errorMsg = MessageFormat.format(errorMsg, index + 1);
                    this.getView().showErrorNotification(errorMsg);
                    args.setCancel(true);
                    return;
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        LOG.info("mobilehome supsign end... operateKey:{}",operateKey);
        // Adding or deleting a row changes the card set, so the cards are rebuilt after either
        // operation.
        if(HRStringUtils.equals(operateKey, "newentry") || HRStringUtils.equals(operateKey, "deleteentry")){
            //刷新分录卡片
            mobSupSignBusiness.showInitEntryCard(this.getView(),false);
        }
        else if (HRStringUtils.equals(operateKey, "save")) {
            // After a successful save, the detail page form is chosen by applytyperadio: 0 opens
            // wtpm_supsignself_tempm, 1 opens wtpm_supsignpc_tempm, and any other value opens
            // nothing. flagWorkFlow is passed as false.
            if(args.getOperationResult().isSuccess()){
                String applyTypeRadio = this.getModel().getDataEntity().getString("applytyperadio");
                Map<String, Object> customParams = new HashMap<>(1);
                customParams.put("flagWorkFlow",Boolean.FALSE);
                long pkId = this.getModel().getDataEntity().getLong("id");
                if("0".equals(applyTypeRadio)){
                    BillContainerService.getInstance().openDetailPageOfSave(this.getView(), "wtpm_supsignself_tempm", pkId,customParams);
                } else if ("1".equals(applyTypeRadio)) {
                    BillContainerService.getInstance().openDetailPageOfSave(this.getView(), "wtpm_supsignpc_tempm", pkId,customParams);
                }
            }
        }
        else if (HRStringUtils.equals(operateKey, "submit")) {
            // Submit follows the same apply-type choice as save but opens the success page,
            // labelled 补签申请, for the saved id.
            if(args.getOperationResult().isSuccess()){
                String applyTypeRadio = this.getModel().getDataEntity().getString("applytyperadio");
                if("0".equals(applyTypeRadio)){
                    String applyName = ResManager.loadKDString("补签申请",
                            "MobileSupSignFormPlugin_5", "wtc-wtpm-formplugin", new Object[0]);
                    BillContainerService.getInstance().openSuccessPage(this.getView(), applyName, "wtpm_supsignself_tempm", this.getModel().getDataEntity().getLong("id"));
                } else if ("1".equals(applyTypeRadio)) {
                    String applyName = ResManager.loadKDString("补签申请",
                            "MobileSupSignFormPlugin_5", "wtc-wtpm-formplugin", new Object[0]);
                    BillContainerService.getInstance().openSuccessPage(this.getView(), applyName, "wtpm_supsignpc_tempm", this.getModel().getDataEntity().getLong("id"));
                }
            }
        }
    }

    /**
     * 单元格属性值变化
     *
     * @param propertyChangedArgs 属性变化事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs){
        super.propertyChanged(propertyChangedArgs);
        String fieldName = propertyChangedArgs.getProperty().getName();
        CardEntry entryGrid = this.getView().getControl("entryentity");
        // Only the first change in the set is read; its row index is the card row used by every
        // branch below.
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int focusRow = changeData.getRowIndex();
        Object newValue = changeData.getNewValue();
        if(StringUtils.equals("signpoint",fieldName)){
            LOG.info("mobilehome supsign begin... propertyChanged:{}","signpoint");
            // A Date means a time was picked; any other value, including a cleared field, falls to
            // the -1 branch.
            if (newValue instanceof Date){
                //未选补签人员
                if (null == this.getModel().getValue("attfile")){
                    this.getView().showErrorNotification(ResManager.loadKDString("请先选择补签人员。",
                            "MobileSupSignFormPlugin_4", "wtc-wtpm-formplugin", new Object[0]));
                    this.getModel().setValue("signpoint","",focusRow);
                    return;
                }
                long attfileid = (Long) ((DynamicObject)this.getModel().getValue("attfile")).get("id");
                Date chooseDate = (Date)newValue;
                // 填写了时间，取值时间范围的开始日期
                Date getDate = WTCDateUtils.getZeroDate(chooseDate);
                this.getModel().setValue("signdate",getDate,focusRow);
                LOG.info("mobilehome supsign checkCurrentIndex begin... ");
                // If the person's attendance file is not returned, the not-in-effective-date
                // message is shown and havePlan stays false.
                List<DynamicObject> attFileList = SupSignHelper.queryAttFile(Sets.newHashSet(attfileid));
                LOG.info("mobilehome supsign notAuthAttFileList.size={}",attFileList.size());
                boolean havePlan = false;
                if (CollectionUtils.isEmpty(attFileList)) {
                    this.getView().showMessage(SupSignKDString.notInEffDate());
                } else {
                    //设置申请原因为null
                    this.getModel().setValue("applyreason",null,focusRow);
                    havePlan = SupSignViewHelper.checkCurrentIndex(getView(),focusRow,attFileList);
                    LOG.info("mobilehome supsign checkResult={}",havePlan);
                }
                LOG.info("mobilehome supsign checkCurrentIndex end... ");
                //校验没有问题
                if (havePlan) {
                    //获取补签次数
                    long personId = (Long) ((DynamicObject) this.getModel().getValue("personid")).get("id");
                    // The sign-count tip is computed without a reason here; the applyreason branch
                    // recomputes it once a reason is chosen.
                    Optional<String> supTimes = mobSupSignBusiness.getSupTimes(this.getView(), personId, attfileid, null,getDate);
                    if (supTimes.isPresent()) {
                        entryGrid.setChildVisible(true, focusRow, new String[]{"suptimestipflex"});
                        this.getModel().setValue("signtimestip",supTimes.get(),focusRow);
                    } else {
                        entryGrid.setChildVisible(false, focusRow, new String[]{"suptimestipflex"});
                    }
                    // 默认时区
                    mobSupSignBusiness.setDefaltTimeZone(this.getView(), attfileid,chooseDate, focusRow);
                } else {
                    // A failed check blanks the tip text and hides its container on this row.
                    this.getModel().setValue("signtimestip","",focusRow);
                    entryGrid.setChildVisible(false, focusRow, new String[]{"suptimestipflex"});
                }
                // suppleworktime stores the time of day of the chosen moment as seconds from
                // getSeconds.
                this.getModel().setValue("suppleworktime",mobSupSignBusiness.getSeconds(chooseDate),focusRow);
                // 打卡规则设置秒时间，将补签时间重新转为Date
                Date signDate = (Date) this.getModel().getValue("signdate",focusRow);
                // signpoint is rebuilt as signdate's day plus getSeconds as the time of day. For
                // example, 30600 seconds gives 08:30:00 on that day. LocalTime.ofSecondOfDay
                // accepts only values from 0 to 86399.
                Date suppleTime = WTCDateUtils.toDate((LocalDateTime.of(WTCDateUtils.toLocalDate(signDate),
                        LocalTime.ofSecondOfDay(mobSupSignBusiness.getSeconds(chooseDate)))));
                this.getModel().setValue("signpoint",suppleTime,focusRow);
            }
            else{
                //未选补签时间时赋值为-1
                this.getModel().setValue("suppleworktime",-1,focusRow);
            }
            LOG.info("mobilehome supsign end... propertyChanged:{}","signpoint");
        }
        else if (StringUtils.equals("applytyperadio",fieldName)) {
            LOG.info("mobilehome supsign applytyperadio propertyChanged...");
            // Changing the apply type re-initialises the person with false, wipes every entry row
            // and leaves one new empty row.
            mobSupSignBusiness.initOverworkPerson(this.getView(),false);
            this.getView().getModel().deleteEntryData("entryentity");
            this.getView().invokeOperation("newentry");
        }
        else if (StringUtils.equals("attfile",fieldName)) {
            // A new attendance file invalidates existing rows, so the entries are reset to a
            // single empty row.
            this.getView().getModel().deleteEntryData("entryentity");
            this.getView().invokeOperation("newentry");
        }
        // 变更组织地方
        else if (StringUtils.equals("org",fieldName)){
            // 仅在通过组织选择页面切换组织后清空
            if(getPageCache().get("org") != null) {
                Label signMan = (Label) this.getView().getControl("labelsignman");
                signMan.setText("");
                // 同时清空
                this.getView().getModel().setValue("personid",null);
                this.getView().getModel().setValue("attfile",null);
                this.getView().setVisible(Boolean.TRUE,"labelchoose");
                this.getView().setVisible(Boolean.TRUE,"vectorchoose");
                // The flag is reset so the next org change not made through the org list page does
                // not clear the person.
                getPageCache().put("org",null);
            }
        }
        else if (StringUtils.equals("applyreason",fieldName)) {
            DynamicObject reasonDy = (DynamicObject)newValue;
            // A cleared reason leaves the tip as it is.
            if(reasonDy == null) {
                return;
            }
            Date signDate = (Date) this.getModel().getValue("signdate",focusRow);
            // This branch reads attfile and personid without null checks, so both must already be
            // set when a reason is chosen.
            long attfileid = ((DynamicObject)this.getModel().getValue("attfile")).getLong("id");
            long personId = (long)((DynamicObject) this.getModel().getValue("personid")).get("id");
            Optional<String> supTimes = this.mobSupSignBusiness.getSupTimes(this.getView(), personId, attfileid, reasonDy, signDate);
            // The tip is recomputed with the chosen reason and this row's signdate.
            setSupTimeTip(supTimes, false, focusRow);
        }
    }

    /**
     * Shows the sign-count text in the row's tip container, or hides the container and blanks
     * labelsigntimes when that label exists.
     */
    private void setSupTimeTip( Optional<String> supTimes,boolean isAbnormal,int focusRow ) {
        CardEntry entryGrid = this.getView().getControl("entryentity");
        if (supTimes.isPresent()) {
            entryGrid.setChildVisible(true, focusRow, new String[]{"suptimestipflex"});
            this.getModel().setValue("signtimestip",supTimes.get(),focusRow);
        } else {
            //清空补签次数
            Label signTimesLabel = (Label) this.getControl("labelsigntimes");
            if(signTimesLabel != null){
                signTimesLabel.setText("");
            }
            entryGrid.setChildVisible(false, focusRow, new String[]{"suptimestipflex"});
        }
    }

    /**
     * 页面关闭回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "back_personid"))
        {
            // A null return, meaning the picker was closed without a choice, leaves the bill
            // unchanged.
            if(null != closedCallBackEvent.getReturnData()){
                Map<String,String> returnData = (Map<String,String>) closedCallBackEvent.getReturnData();
                mobSupSignBusiness.setPersonName(this.getView(),returnData);
                //设置单据申请组织作为申请单组织
                setSelfBillOrg();
            }
        }
        else if(StringUtils.equals(closedCallBackEvent.getActionId(),"close_back_reason")){
            // The reason picker's returned map is passed to setReason as is.
            Map<String,String> returnData = (Map<String,String>)closedCallBackEvent.getReturnData();
            mobSupSignBusiness.setReason(this.getView(),returnData);
        }
        else if(StringUtils.equals(closedCallBackEvent.getActionId(), "callback_return")){
            LOG.info("mobilehome supsign callback return");
            //返回后刷新
            this.getView().invokeOperation("refresh");
        }
        else if (StringUtils.equals(closedCallBackEvent.getActionId(), "ckangeorg")){
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                // The flag is put before org is set, so the org branch of propertyChanged sees it
                // and clears the person and file.
                getPageCache().put("org", "org");
                // Only the first selected row is used; its primary key becomes the new org.
                this.getModel().setValue("org", ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue());
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // For timezone, only the picker's caption is changed and the default F7 still opens.
        if ("timezone".equals(beforeF7SelectEvent.getProperty().getName())) {
            beforeF7SelectEvent.getFormShowParameter().setCaption(ResManager.loadKDString("选择时区",
                    "MobileSupSignFormPlugin_6", "wtc-wtpm-formplugin", new Object[0]));
        } else if ("org".equals(beforeF7SelectEvent.getProperty().getName())) {
            LOG.info("mobilehome supsign beforeF7Select:{}", beforeF7SelectEvent.getFormShowParameter());
            FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
            // The default F7's _otherFilters_ are cached as a string for the org list page opened
            // in confirmCallBack. A null value would fail on toString.
            Object otherFilters = formShowParameter.getCustomParams().get("_otherFilters_");
            this.getView().getPageCache().put("otherFilters", otherFilters.toString());
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("ckangeorg", this);
            this.getView().showConfirm(ResManager.loadKDString("组织切换，将清除单据信息，是否确认切换？", "MobileSupSignFormPlugin_11", "wtc-wtpm-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, confirmCallBackListener);
            // The default F7 is cancelled; the org list page opens only after the user confirms
            // the switch.
            beforeF7SelectEvent.setCancel(true);
        }
    }

    /**
     * 打开有异常的列表界面
     */
    @Deprecated
    private void openSelectAbnormal(List<AbnormalDealModel.AbnormalDetail> abnormalAdd){
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, "callback_abnormalid"));
        showParameter.setFormId("wtpm_chooseaddsupsign");
        // Builds one display line per abnormal detail: 应出勤时段 followed by the shift index of its
        // time range, plus text appended by initStringBuilder.
        List<String> supAbnormal=new ArrayList<>(abnormalAdd.size());
        for (int index = 0; index < abnormalAdd.size(); index++) {
            int shiftIndex = mobSupSignBusiness.getShiftIndex(this.getView(),abnormalAdd.get(index).getTimeRange());
            StringBuilder showStr = new StringBuilder(ResManager.loadKDString("应出勤时段",
                    "MobileSupSignFormPlugin_7", "wtc-wtpm-formplugin", new Object[0]));
            showStr.append(shiftIndex);
            mobSupSignBusiness.initStringBuilder(showStr, abnormalAdd, index);
            supAbnormal.add(showStr.toString());
        }
        // The built lines reach the wtpm_chooseaddsupsign page as the supAbnormalOption custom
        // parameter.
        showParameter.setCustomParam("supAbnormalOption",supAbnormal);
        this.getView().showForm(showParameter);
    }

    /**
     * 打开补签人员选择页面
     */
    private void openSelectPerson(){
        String applyType = (String) this.getView().getModel().getValue("applytyperadio");
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtbs_selectperson");
        // The apply type is passed so the picker can match the self or on-behalf mode; the result
        // returns under back_personid.
        showParameter.setCustomParam("applytype",applyType);
        showParameter.setCloseCallBack(new CloseCallBack(this, "back_personid"));
        this.getView().showForm(showParameter);
    }

    /**
     * 打开补签原因选择页面
     */
    private void openApplyReason(int rowId){
        Object fileValue = this.getModel().getValue("attfile");
        // The three guards run in order: a person must be chosen, this row must have a signdate,
        // and the reason list must not be empty. Each failure shows a message and opens nothing.
        if (Objects.isNull(fileValue)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择补签人员。",
                    "MobileSupSignFormPlugin_4", "wtc-wtpm-formplugin", new Object[0]));
            return;
        }
        Object dateValue = this.getModel().getValue("signdate", rowId);
        if (Objects.isNull(dateValue)) {
            this.getView().showMessage(ResManager.loadKDString("请先选择补签时间。",
                    "MobileSupSignFormPlugin_8", "wtc-wtpm-formplugin", new Object[0]));
            return;
        }
        long attfileId = ((DynamicObject) fileValue).getLong("id");
        List<Map<String, String>> params = mobSupSignBusiness.getReasonByFile(this.getView(), rowId, attfileId,(Date) dateValue);
        if (params == null || params.size() == 0) {
            this.getView().showMessage(ResManager.loadKDString("无补签原因数据。",
                    "MobileSupSignFormPlugin_9", "wtc-wtpm-formplugin", new Object[0]));
            return;
        }
        CloseCallBack closeCallBack = new CloseCallBack(this, "close_back_reason");
        // The reason page uses the SUPSIGN style event, and its result returns to closedCallBack
        // under close_back_reason.
        ComComponentsHelper.getInstance().openTypePage(this.getView(),
                ResManager.loadKDString("请选择补签原因", "MobileSupSignFormPlugin_10", "wtc-wtpm-formplugin", new Object[0]),
                TypeSelCusStyleEnum.SUPSIGN.getEvent(), params, closeCallBack );
    }

    /**
     * 设置字段的空值提示信息
     */
    private void setEmptyTip(){
        // The nested maps build item.emptytip metadata. The same map instance is applied to all
        // eight fields below.
        HashMap<String, Object> emptytipMap = new HashMap<>();
        HashMap<String, Object> itemMap = new HashMap<>();
        HashMap<String, Object> fieldMap = new HashMap<>();
        String pleaseSelectText = SupSignKDString.pleaseSelect();
        // Each of the three languages gets the same localized please-select text.
        emptytipMap.put(Lang.en_US.toString(), pleaseSelectText);
        emptytipMap.put(Lang.zh_CN.toString(), pleaseSelectText);
        emptytipMap.put(Lang.zh_TW.toString(), pleaseSelectText);
        itemMap.put("emptytip", emptytipMap);
        fieldMap.put("item", itemMap);
        this.getView().updateControlMetadata("suppletime", fieldMap);
        this.getView().updateControlMetadata("signpoint", fieldMap);
        this.getView().updateControlMetadata("signdate", fieldMap);
        this.getView().updateControlMetadata("suppleworktime", fieldMap);
        this.getView().updateControlMetadata("timezone",fieldMap);
        this.getView().updateControlMetadata("accesstag",fieldMap);
        this.getView().updateControlMetadata("pointtag",fieldMap);
        this.getView().updateControlMetadata("applyreason",fieldMap);
    }

    /**
     * 当单据申请人为员工自身时，设置单据组织
     */
    private void setSelfBillOrg(){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String applyType = dataEntity.getString("applytyperadio");
        // Only apply type 0 (self application) sets the org here; other types keep the org already
        // on the bill.
        if("0".equals(applyType)){
            //员工自助选择自己时
            DynamicObject attFileV = dataEntity.getDynamicObject("attfilebasef7");
            // With no attendance file on the bill, the org is left unchanged.
            if(attFileV != null){
                Object org = attFileV.get("org");
                this.getModel().setValue("org",org);
            }
        }
    }

}
