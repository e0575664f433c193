/*
 * Drives the edit page of a supplementary sign-card bill. It registers itself as the F7 lookup
 * listener for the reason, time zone and equipment fields. It fills the org on new bills from the
 * parent list view. After binding, it shows or hides the count panel by bill status, collapses an
 * empty attachment panel and caps the sign date at today. Field changes are routed to
 * SupSignViewHelper or attFilePropertyChanged, and row deletion is guarded so the entry keeps a
 * row. handleExOp turns comma-separated punch points from the custom params into entry rows, using
 * a time zone taken from the attendance file history for the shift date.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.util.WTCOrgUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.signcard.SupSignChangeService;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHisHelper;
import kd.wtc.wtpm.constants.sign.mobile.SupSignConstants;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.formplugin.suppleapply.helper.SupSignViewHelper;

/**
 * 补充申请单单据编辑
 *
 */
public class SupSignBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    protected static final Log LOG = LogFactory.getLog(SupSignBillEdit.class);
    @Override
    public void registerListener(EventObject args) {
        super.registerListener(args);
        //申请事由
        BasedataEdit reasonEdit = this.getControl("applyreason");
        reasonEdit.addBeforeF7SelectListener(this);
        //时区
        BasedataEdit timezoneEdit = this.getControl("timezone");
        timezoneEdit.addBeforeF7SelectListener(this);
        //考勤设备
        BasedataEdit equipment = this.getControl("equipment");
        equipment.addBeforeF7SelectListener(this);
    }
    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String parentPageId = formShowParameter.getParentPageId();
        IFormView parentView = getView().getViewNoPlugin(parentPageId);
        Object org = getModel().getValue("org");
        // The org is filled only when none is set yet and the bill was opened from a list view;
        // opened from anywhere else, org stays as the model created it.
        if(org == null && parentView instanceof ListView){
            long defaultOrgId = WTCOrgUtils.getDefaultSelectOrgIds((ListView) parentView, "org");
            getModel().setValue("org",defaultOrgId);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        LOG.info("SupSignBillEdit.afterBindData.start");
        super.afterBindData(eventObject);
        BillShowParameter billShowParameter = (BillShowParameter)this.getView().getFormShowParameter();
        // Bills that are not new get their attendance policy shown and their id cached under
        // "billid" as a string. The count panel shows only for statuses A and G, the same rule
        // afterDoOperation applies; new bills always hide it.
        if(billShowParameter.getBillStatus() != BillOperationStatus.ADDNEW){
            //考勤方案
            SupSignViewHelper.setAttPolicy(this.getView());
            //单据次数
            //单据状态
            String billStatus = this.getModel().getDataEntity().getString("billstatus");
            if(Lists.newArrayList("A", "G").contains(billStatus)){
                SupSignViewHelper.showMultipleCountLimit(this.getView());
            }else{
                this.getView().setVisible(Boolean.FALSE, new String[]{"supsigncountpanel"});
            }
            this.getPageCache().put("billid", String.valueOf(this.getModel().getDataEntity().getLong("id")));
        }else{
            this.getView().setVisible(Boolean.FALSE, new String[]{"supsigncountpanel"});
        }

        //附件面板折叠
        AttachmentPanel attachmentpanel = (AttachmentPanel)this.getView().getControl("attachmentpanel");
        // CollectionUtils.isEmpty treats a null list like an empty one, so attachmentCount is 0 in
        // both cases and the panel collapses.
        int attachmentCount = CollectionUtils.isEmpty(attachmentpanel.getAttachmentData()) ? 0 : attachmentpanel.getAttachmentData().size();
        if(attachmentCount == 0){
            Container attFlex = (Container) getView().getControl("attchmentcontentpanel");
            attFlex.setCollapse(true);
        }
        SignCardCommonService.setAccessTagMustInput(this.getView());//设置必录标识
       // 签卡日期不可夹带未来日期
        DateEdit signDateEdit = (DateEdit) getView().getControl("signdate");
        // The limit is the current time when the page binds, so later dates cannot be picked in
        // the date editor.
        signDateEdit.setMaxDate(new Date());
        LOG.info("SupSignBillEdit.afterBindData.end");
    }
    /**
     * 处理来自异常记录的外部操作,按打卡点生成补签分录
     */
    protected void handleExOp(){
        // The method returns at once unless the optype param equals "from_ex"; a null param also
        // returns, because equals is called on the literal.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object opTypeFrom = formShowParameter.getCustomParam("optype");
        if(!"from_ex".equals(opTypeFrom)){
            return;
        }
        String punchCardPoint = (String) formShowParameter.getCustomParam("punchcardpoint");
        String shiftDateStr = (String) formShowParameter.getCustomParam("shiftdate");
        // A missing or unparsable shiftdate leaves shiftDate null, which makes getTimeZone return
        // 0 for every row.
        Date shiftDate = null;
        try {
            if(HRStringUtils.isNotEmpty(shiftDateStr)) {
                shiftDate = WTCDateUtils.parseDate(shiftDateStr, "yyyy-MM-dd");
            }
        } catch (ParseException ex) {
            LOG.info("SupSignBillEdit handleExOp parseDate exception:{}", ex.getMessage());
        }
        long tzId = getTimeZone(shiftDate);
        TableValueSetter tableValueSetter = new TableValueSetter(new String[]{"signdate","suppleworktime","timezone"});
        // Each comma-separated point becomes one row. An exception on any point ends the loop but
        // keeps the rows added before it, so "08:00,bad,18:00" yields only the 08:00 row.
        if(HRStringUtils.isNotEmpty(punchCardPoint)){
            String[] punchCardPointSplit = punchCardPoint.split(",");
            try {
                for (String cardPoint : punchCardPointSplit) {
                    fillSupSignInfoEntry(tableValueSetter, cardPoint, tzId);

                }
            }catch (Exception exception){
                LOG.info("SupSignBillEdit handleExOp parseDate exception:{}", exception.getMessage());
            }
        }
        // Existing rows are replaced only when at least one row was built, so an empty or fully
        // failing punch list leaves the entry as it was. Marking the data unchanged afterward
        // keeps the prefilled rows from counting as user edits.
        if(tableValueSetter.getCount()>0) {
            this.getModel().deleteEntryData("entryentity");
            AbstractFormDataModel abstractFormDataModel = (AbstractFormDataModel) this.getView().getModel();
            abstractFormDataModel.beginInit();
            abstractFormDataModel.batchCreateNewEntryRow("entryentity", tableValueSetter);
            abstractFormDataModel.endInit();
            this.getView().updateView("entryentity");
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * Each row follows the column order signdate, suppleworktime, timezone given to the
     * TableValueSetter. A point longer than 8 characters is read as "yyyy-MM-dd HH:mm" and gives
     * both a date and seconds of day. A shorter point such as "08:30" is parsed as a bare time and
     * gives 30600 (8*3600 + 30*60) with a null date.
     */
    private void fillSupSignInfoEntry(TableValueSetter tableValueSetter, String cardPoint, long tzId) {
        if(HRStringUtils.isNotEmpty(cardPoint)){
            if(cardPoint.length()>8){
                LocalDateTime localDateTime = LocalDateTime.parse(cardPoint, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                LocalDate localDate = localDateTime.toLocalDate();
                LocalTime localTime = localDateTime.toLocalTime();

                tableValueSetter.addRow(new Object[]{WTCDateUtils.toDate(localDate), localTime.toSecondOfDay(), tzId});
            }else {
                int suppleWorkTime = LocalTime.parse(cardPoint).toSecondOfDay();
                tableValueSetter.addRow(new Object[]{null, suppleWorkTime, tzId});
            }
        }
    }

    /**
     * 根据日期获取考勤档案的时区
     * @param shiftDate 异常记录反查的日期
     */
    private long getTimeZone(Date shiftDate) {
        // The result is 0 when the shift date or the attendance file is missing. Otherwise it
        // starts from SupSignConstants.DEFAULT_TIME_ZONE and is replaced by the tz id of the
        // history record found for that date, if there is one.
        long tzId = 0L;
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject attFile = dataEntity.getDynamicObject("attfile");
        if(shiftDate != null && attFile != null){
            long attFileBoId = attFile.getLong("id");
            DynamicObject timeZoneDy = SupSignHisHelper.getTimeZoneHis(attFileBoId, shiftDate);
            tzId = SupSignConstants.DEFAULT_TIME_ZONE;//默认
            if (timeZoneDy != null) {
                DynamicObject tz = timeZoneDy.getDynamicObject("tz");
                tzId = tz.getLong("id");
            }
        }
        return tzId;
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The reason lookup is delegated to the helper; only the time zone and equipment lookups
        // are forced to single selection here.
        String propName = beforeF7SelectEvent.getProperty().getName();
        if("applyreason".equals(propName)){
            SupSignViewHelper.reasonBeforeF7Select(beforeF7SelectEvent, this.getView());
        }else if("timezone".equals(propName)||"equipment".equals(propName)){
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            listShowParameter.setMultiSelect(false);
        }
    }

    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        // Only four property keys are handled and any other change passes through the switch
        // untouched. The attendance file check runs only when the first change's new value is not
        // null, so clearing the field skips it.
        String propKey = propertyChangedArgs.getProperty().getName();
        switch(propKey){
            case "personid":{
                SupSignViewHelper.switchPerson(this.getView());
            }
            break;
            case "attfilebasef7":{
                if(propertyChangedArgs.getChangeSet()[0].getNewValue() != null){
                    attFilePropertyChanged();
                }
            }
            break;
            case "applyreason":{
                SupSignViewHelper.reasonPropertyChanged(propertyChangedArgs, this.getView());
            }
            break;
            case "signdate":{
                SupSignViewHelper.signDatePropertyChanged(propertyChangedArgs,this.getView());
            }
            break;
        }

    }
    public void beforeDeleteRow(BeforeDeleteRowEventArgs args) {
        // Deletion is cancelled with a tip when the selected row count equals the entry's row
        // count, so the last row can never be removed.
        int length = args.getRowIndexs().length;
        EntryGrid entryGrid = this.getControl("entryentity");
        DynamicObject[] dataEntities = entryGrid.getEntryData().getDataEntitys();
        if(length == dataEntities.length){
            this.getView().showTipNotification(SupSignKDString.mustOne());//至少保持一行
            args.setCancel(true);
        }
    }

    public void afterDeleteRow(AfterDeleteRowEventArgs args) {
        // Once rows are gone, the policy and count limit are refreshed through the helper for the
        // rows that remain.
        SupSignViewHelper.setAttPolicy(this.getView());
        SupSignViewHelper.showMultipleCountLimit(this.getView());
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Panel visibility uses billstatus as it stands after the operation, with the same A/G
        // rule as afterBindData.
        String billStatus = (String)this.getModel().getValue("billstatus");
        if(!Lists.newArrayList("A", "G").contains(billStatus)){
            this.getView().setVisible(Boolean.FALSE, new String[]{"supsigncountpanel"});
        }else{
            SupSignViewHelper.showMultipleCountLimit(this.getView());
        }
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Only a successful "change" operation opens a new change through SupSignChangeService,
        // passing the id read from getDataEntity(true) together with this plugin.
        if(operationResult!=null&&operationResult.isSuccess()&&"change".equals(operateKey)){
            DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
            long id = dataEntity.getLong("id");
            SupSignChangeService.getInstance().openNewChange(id, getView(), this);
        }
    }

    /**
     * 考勤档案变更后校验是否存在考勤方案
     */

    protected boolean attFilePropertyChanged(){
        // With no attendance file id (0) the method returns true without checking anything.
        // Otherwise it hides the count panel and looks up plan history for the file. When none is
        // found it calls setNoPersonStyle(false), shows the noPlan tip and returns false; if a
        // plan exists it calls setNoPersonStyle(true) and returns true. The propertyChanged caller
        // ignores the return value.
        IFormView view = this.getView();
        IDataModel model = view.getModel();
        long attFileBoId = SignCardCommonService.getObjectId(model.getDataEntity(), "attfile");
        if(attFileBoId == 0){
            return true;
        }
        LOG.info("SupSignBillEdit.attFilePropertyChanged.attFileBoId={}",attFileBoId);
        Map<Long,List<DynamicObject>> planIdListMap = SupSignHisHelper.getAttFilePlanHis(Lists.newArrayList(attFileBoId));
        LOG.info("SupSignBillEdit.attFilePropertyChanged.planIdListMap.size={}", planIdListMap.size());
        //隐藏补签次数面板
        view.setVisible(Boolean.FALSE, new String[]{"supsigncountpanel"});
        if(CollectionUtils.isEmpty(planIdListMap)){
            this.setNoPersonStyle(false);
            view.showTipNotification(SupSignKDString.noPlan());
            return false;
        }else{
            this.setNoPersonStyle(true);
            return true;
        }
    }
    /**
     * The body is empty here; it receives false when the file has no plan and true otherwise, so
     * an override in a subclass can react to either case.
     */
    protected void setNoPersonStyle(boolean havePerson){
    }
}
