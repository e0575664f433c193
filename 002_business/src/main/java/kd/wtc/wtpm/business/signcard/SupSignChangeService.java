/*
 * Runs the change workflow for approved supplementary sign-card bills. It checks that one selected
 * bill may be changed, then opens the self or for-others change form, passing the original header
 * values and entries as custom parameters. It copies the original into the new change bill, lists
 * the chain of earlier versions, and marks the original's sign cards with status "0" when a
 * cancelling change takes effect, then dispatches a quota-pool update. All methods share one
 * lazily created instance and a static map that turns query page ids into the bill entity they
 * read.
 */
package kd.wtc.wtpm.business.signcard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtpm.business.supquotapool.SupQuotaPoolTaskService;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;

public class SupSignChangeService {

    /**
     * Operation key used both to filter bos_datalock rows in currentUserHasMutex and to release
     * the mutex, so the check and the release must use the same key.
     */
    private static String OPERATE_KEY = "modify";
    /**
     * This field and the three below are the bos_datalock field names the mutex lookup filters on:
     * operation key, entity id, object id and lock user.
     */
    private static String MUTEX_OPERATE_KEY = "operationkey";
    private static String MUTEX_ENTITY_ID = "entitykey";
    private static String MUTEX_PK_ID = "objectid";
    private static String MUTEX_DATA_LOCK_USER = "user";

    private static String CHANGENUM = "changenum";
    private static final Log Log = LogFactory.getLog(SupSignChangeService.class);

    /**
     * Creates the shared instance on the first call and returns the same one afterwards; the
     * instance keeps no per-call state, so results depend only on the arguments and the static
     * map.
     */
    public static SupSignChangeService getInstance() {
        if (signCommonService == null) {
            signCommonService = new SupSignChangeService();
        }
        return signCommonService;
    }

    private static SupSignChangeService signCommonService;

    /**
     * Maps query and query-config page ids to the bill entity whose records they show, e.g.
     * wtpm_supsignpcquery and wtpm_supsignpcqueryconf both resolve to wtpm_supsignpc.
     */
    private static final Map<String, String> ENTITY_QUERYCONF_MAP = new HashMap(16);
    static {
        ENTITY_QUERYCONF_MAP.put("wtpm_supsignselfquery", "wtpm_supsignself");
        ENTITY_QUERYCONF_MAP.put("wtpm_supsignselfqueryconf", "wtpm_supsignself");
        ENTITY_QUERYCONF_MAP.put("wtpm_supsignpcquery", "wtpm_supsignpc");
        ENTITY_QUERYCONF_MAP.put("wtpm_supsignpcqueryconf", "wtpm_supsignpc");
    }

    /**
     * @方法描述: 设置补签变更的页面标题
     * @param billShowParameter
     * @return: void
     */
    public void preOpenFormOfSetCaption(BillShowParameter billShowParameter) {
        // Only existing bills get a caption; when there is no primary key the form keeps its
        // default caption.
        Object pkId = billShowParameter.getPkId();
        String caption;
        if (pkId != null) {
            String formId = billShowParameter.getFormId();
            if (HRStringUtils.equals("wtpm_supsignpc", formId)){
                caption = ResManager.loadKDString("为他人申请补签", "SupSignChangeService_0", "wtc-wtpm-business");
            }
            else if (HRStringUtils.equals("wtpm_supsignpcchange", formId)){
                caption = ResManager.loadKDString("为他人申请补签变更", "SupSignChangeService_1", "wtc-wtpm-business");
            }
            else if (HRStringUtils.equals("wtpm_supsignself", formId)){
                caption = ResManager.loadKDString("补签申请", "SupSignChangeService_2", "wtc-wtpm-business");
            }
            else if (HRStringUtils.equals("wtpm_supsignselfchange", formId)){
                caption = ResManager.loadKDString("补签申请变更", "SupSignChangeService_3", "wtc-wtpm-business");
            }
            else {
                // Form ids other than the four bill and change forms leave the caption as it is
                // and skip the database read.
                return;
            }
            // For all four form ids the record is read from wtpm_supsignpc, and the attendance
            // file name is appended after a dash, e.g. "补签申请-" followed by the file's localized
            // name.
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtpm_supsignpc");
            DynamicObject dy = helper.queryOne(pkId);
            DynamicObject attFile  = dy.getDynamicObject("attfile");
            if (attFile != null) {
                caption += "-" + attFile.getLocaleString("name");
            }
            billShowParameter.setCaption(caption);
        }
    }

    public void setChangeData(IFormView billView) {
        if (billView == null) {
            return;
        }
    }

    /**
     * Opens a change form for the bill with this key, looked up in the entity that getEntity
     * resolves from the current view, and stops silently if the view or the record is missing.
     */
    public void openNewChange(Long pkId, IFormView formView, AbstractFormPlugin closeCallBackPlugin) {
        if (formView == null) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(getEntity(formView));
        DynamicObject dynamicObject = helper.queryOne(pkId);
        if (dynamicObject == null) {
            return;
        }
        // 非本次申请的单据不允许再次变更
        boolean isNewBill = dynamicObject.getBoolean("isnewbill");
        // A bill whose isnewbill flag is false gets the repeat-change tip instead of a change
        // form.
        if (!isNewBill) {
            formView.showTipNotification(BillUnifyKDStringHelper.changeRepeat(BillTypeEnum.SUPPLEMENTBILL.getBillName()));
            return;
        }
        // 判断原单已经变更，提示再次变更
        if (dynamicObject.getBoolean("ischange")) {
            formView.showTipNotification(ResManager.loadKDString("当前变更单不允许多次变更，请勿多次操作。", "SupSignChangeService_4", "wtc-wtpm-business"));
            return;
        }
        String billStatus = dynamicObject.getString("billstatus");
        // Only billstatus "C" continues; any other status shows the tip that only approved bills
        // may be changed.
        if ("C".equals(billStatus)) {
            // 需要把变更时的值给传递过去
            BillShowParameter showParameter = new BillShowParameter();
            String applytype = dynamicObject.getString("applytyperadio");
            // 0 = 本人申请，1=为他人申请
            long personId = dynamicObject.getLong("personid.id");
            // 需要判断单据的考勤人，是本人申请还是为他人申请
            if (personId == 0) {
                throw new KDBizException(ResManager.loadKDString("单据考勤人的标识为空。", "SupSignChangeService_5", "wtc-wtpm-business"));
            }
            Long currentPersonId = BillUnifyService.getUserId();
            // A null current user id becomes 0. That can never equal the nonzero personId checked
            // above, so such a call always opens the for-others change form.
            long cPersonId = currentPersonId == null ? 0 : currentPersonId;
            // The self change form is chosen only when both conditions hold, e.g. bill person 100,
            // current user 100 and a SELF apply type give wtpm_supsignselfchange; current user 200
            // gives wtpm_supsignpcchange.
            if (personId == cPersonId && HRStringUtils.equals(applytype, BillApplyTypeEnum.SELF.getCode())) {
                showParameter.setFormId("wtpm_supsignselfchange");
            } else {
                showParameter.setFormId("wtpm_supsignpcchange");
            }
            showParameter.setStatus(OperationStatus.ADDNEW);
            // Collects the original header values for the change form; missing references
            // (attendance file, base file, org) are sent as 0 rather than null.
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(8);
            DynamicObject attFileBo = dynamicObject.getDynamicObject("attfile");
            DynamicObject attFilebase = dynamicObject.getDynamicObject("attfilebasef7");
            // Primary keys are cast to Long, so these references must have Long keys.
            long attFileBoId = attFileBo != null ? (Long) attFileBo.getPkValue() : 0;
            long attFileId = attFilebase != null ? (Long) attFilebase.getPkValue() : 0;
            DynamicObject org = dynamicObject.getDynamicObject("org");
            long orgId = 0;
            if (org != null) {
                orgId = (Long) org.getPkValue();
            }
            map.put("personid", personId);
            map.put("attfile", attFileBoId);
            map.put("attfilebasef7", attFileId);
            map.put("org", orgId);
            map.put("iscancel", dynamicObject.getBoolean("iscancel"));
            map.put("parent", dynamicObject.getPkValue());
            map.put("applytyperadio", applytype);

            DynamicObjectType dynamicObjectType = dynamicObject.getDataEntityType();
            // billstyle is copied only when the entity type declares that property, so entities
            // without it do not fail on the get.
            if(dynamicObjectType.getProperties().containsKey("billstyle")){
                map.put("billstyle", dynamicObject.get("billstyle"));
            }

            map.put("parent",dynamicObject.getPkValue());

            // 补签信息
            DynamicObjectCollection entryColl = dynamicObject.getDynamicObjectCollection("entryentity");
            // The original entry collection is passed as it is, together with the header values,
            // under the single key SUP_CHANGE_DATA.
            map.put("entryentity", entryColl);
            showParameter.setCustomParam("SUP_CHANGE_DATA", map);
            // 设置打开样式
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // 设置返回回调事件
            if(closeCallBackPlugin != null) {
                // The close callback, with action id sup_change_close_callback, is registered only
                // when a plugin is supplied; otherwise closing the change page calls back no one.
                showParameter.setCloseCallBack(new CloseCallBack(closeCallBackPlugin, "sup_change_close_callback"));
            }
            // 设置起单时特殊参数给变更页面提供判断依据
            showParameter.setCustomParam("billopenfrom", formView.getFormShowParameter().getCustomParam("billopenfrom"));
            // 显示变更页面
            formView.showForm(showParameter);
        } else {
            formView.showTipNotification(ResManager.loadKDString("只允许变更审批通过的单据。", "SupSignChangeService_6", "wtc-wtpm-business"));
        }
    }

    /**
     * List views report their entity through getEntityTypeId. A query page id is then swapped for
     * its bill entity, and any other id is returned unchanged; e.g. a list on
     * wtpm_supsignselfqueryconf yields wtpm_supsignself.
     */
    public String getEntity(IFormView formView){
        String entityId = formView.getEntityId();
        if(formView instanceof ListView){
            entityId = ((ListView)formView).getEntityTypeId();
        }
        if(ENTITY_QUERYCONF_MAP.containsKey(entityId)){
            entityId = ENTITY_QUERYCONF_MAP.get(entityId);
        }
        return entityId;
    }

    /**
     * Unlike the view overload, this resolves only mapped page names: an unmapped, null or empty
     * name returns "" rather than the name itself.
     */
    public String getEntity(String pageName){
        if (HRStringUtils.isEmpty(pageName)){
            return "";
        }
        String entityName = ENTITY_QUERYCONF_MAP.get(pageName);
        entityName = HRStringUtils.isBlank(entityName) ? "" : entityName;
        return entityName;
    }

    public String billName(){
        return ResManager.loadKDString("原单信息", "SupSignChangeService_7", "wtc-wtpm-business");
    }

    /**
     * Label for the n-th change in a history view; the index fills {0}, e.g. 2 gives "第2次变更".
     */
    public String billName(int index){
        return ResManager.loadKDString("第{0}次变更", "SupSignChangeService_8", "wtc-wtpm-business",index);
    }

    /**
     * @方法描述: 处理单据编号超链接点击事件，打开变更历史列表
     * @param args
     * @param formView
     * @return: void
     */
    public void launchList(HyperLinkClickArgs args,IFormView formView){
        if (formView == null || args == null) {
            return;
        }
        // The cast assumes the click came from a bill list, whose event carries the field name and
        // the clicked row.
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
        String fieldName = clickEvent.getFieldName();
        Object primaryKeyValue = clickEvent.getCurrentRow().getPrimaryKeyValue();
        // Only the barcode column opens the history; clicks on other fields leave args
        // uncancelled, so the default handling runs.
        if (fieldName.equals("barcode")) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(getInstance().getEntity(formView));
            DynamicObject dynamicObject = serviceHelper.queryOne(primaryKeyValue);
            // The default hyperlink action is cancelled before the existence check, so a missing
            // record ends in the exception and not in the default page.
            args.setCancel(true);
            if(dynamicObject == null) {
                throw new KDBizException(ResManager.loadKDString("数据已不存在，请刷新页面。", "SupSignChangeService_24", "wtc-wtpm-business"));
            }
            Long parentId = dynamicObject.getLong("parent");
            List<Long> list = new ArrayList<>();
            list.add((Long) dynamicObject.getPkValue());
            // The list starts with the clicked bill and getIdList appends its ancestors, so the
            // history filter covers the whole chain back to the first bill.
            getIdList(list,parentId,formView);
            ListShowParameter lsp = new ListShowParameter();
            ListFilterParameter fParameter = new ListFilterParameter();
            QFilter filter = new QFilter("id", "in", list);
            fParameter.setFilter(filter);

            lsp.setListFilterParameter(fParameter);
            lsp.getOpenStyle().setShowType(ShowType.Modal);
            String formId;
            //0 = 本人申请，1=为他人申请
            if("0".equals(dynamicObject.getString("applytyperadio"))) {
                formId = "wtpm_supsignselfchange";
            } else {
                formId = "wtpm_supsignpcchange";
                // 从本人申请列表打开时传递有权标识
                ListView listView = (ListView)formView;
                if (HRStringUtils.equals("wtpm_supsignself", listView.getBillFormId())) {
                    lsp.setCustomParam("wtcbill_hasright", "1");
                }
            }
            lsp.setBillFormId(formId);
            OpenStyle openStyle = lsp.getOpenStyle();
            StyleCss styleCss = new StyleCss();
            // The history opens as a fixed 1050px by 400px modal.
            styleCss.setWidth("1050px");
            styleCss.setHeight("400px");
            openStyle.setInlineStyleCss(styleCss);
            // Sets the list's permission flag to true, independent of the wtcbill_hasright custom
            // parameter set above.
            lsp.setHasRight(true);
            lsp.setCaption(ResManager.loadKDString("补签变更历史", "SupSignChangeService_23", "wtc-wtpm-business"));
            formView.showForm(lsp);
        }
    }

    /**
     *   沿变更链递归收集原单的单据id
     * @param list 存储单据id列表
     * @param parentId 变更时的单据id
     */
    private void getIdList(List<Long> list,Long parentId,IFormView formView){
        // Each level runs one query in the entity resolved from the view. The parent id is
        // appended whenever the record exists, and recursion continues only while that record has
        // ischange set. E.g. B3 with parent B2, B2 flagged with parent B1, B1 unflagged: the list
        // grows to [B3, B2, B1].
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(getInstance().getEntity(formView));
        DynamicObject  parentDynamicObject = serviceHelper.loadDynamicObject(new QFilter("id", "=", parentId));
        if(parentDynamicObject == null){
            return;
        }
        boolean isChange = parentDynamicObject.getBoolean("ischange");
        list.add(parentId);
        if(isChange){
            Long id = parentDynamicObject.getLong("parent");
            getIdList(list,id,formView);
        }

    }
    /**
     * 变更生效处理。
     * @param dataEntities   主页数据源
     */
    public void changeEffectEvent(DynamicObject[] dataEntities) {
        // Null or empty input is a no-op; from the rest, only entities with iscancel set are
        // passed on to the sign-card and quota-pool updates.
        if (dataEntities == null || dataEntities.length == 0){
            return;
        }
        List<DynamicObject> isCancelDyList = Lists.newArrayListWithExpectedSize(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            // 作废
            if (dataEntity.getBoolean("iscancel")) {
                isCancelDyList.add(dataEntity);
            }
        }
        // afterFilter may be empty, and it is still handed to both the sign-card update and the
        // quota dispatch.
        DynamicObject[] afterFilter = isCancelDyList.toArray(new DynamicObject[0]);
        handleSignCardByChangeData(afterFilter);
        // The global sign-card counting setting picks the operation passed to the quota-pool task:
        // out_effective when counting is by sign card, audit otherwise.
        if(SignCardBatchService.isCalcCountBySignCard()){
            Log.info("changeEffectEvent isCalcCountBySignCard is ture");
            SupQuotaPoolTaskService.dispatchUpdateQuotaPoolTask(afterFilter, "out_effective",
                    SignCardBillTypeEnum.OTHER_BILL, true, false);
        }else{
            Log.info("changeEffectEvent isCalcCountBySignCard is false");
            SupQuotaPoolTaskService.dispatchUpdateQuotaPoolTask(afterFilter, "audit",
                    SignCardBillTypeEnum.OTHER_BILL, true, false);
        }
    }

    /**
     *   更新补签卡状态，变更后补签卡状态有效值改为 不生效
     * @param dataEntities
     */
    private void handleSignCardByChangeData(DynamicObject[] dataEntities){
        // Collects the distinct originalid values, so duplicate originals are queried once.
        Set<Long> originalIds = Arrays.stream(dataEntities).map(dy -> dy.getLong("originalid"))
                .collect(Collectors.toSet());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpm_supsignpc");
        // Only entry ids are fetched from the original bills; the header data is not needed here.
        DynamicObject[]  original = serviceHelper.query("entryentity.id",
                new QFilter[] {new QFilter("id", "in", originalIds)});
        if (original == null || original.length == 0) {
            Log.info("handleSignCardByChangeData_change empty original");
            return;
        }
        Set<Long> signCardIds = new HashSet<>(16);
        for (DynamicObject dynamicObject : original) {
            DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection("entryentity");
            if (!WTCCollections.isEmpty(coll)) {
                for (DynamicObject entry : coll) {
                    // Each entry id of an original bill is used directly as a wtpd_signcard id in
                    // the lookup below.
                    signCardIds.add(entry.getLong("id"));
                }
            }
        }
        HRBaseServiceHelper signCardService = new HRBaseServiceHelper("wtpd_signcard");
        // Full sign-card objects are loaded so that update writes them back with only status
        // changed.
        DynamicObject[] signCardDyArr = signCardService.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", "in", signCardIds)});
        if (signCardDyArr == null || signCardDyArr.length == 0) {
            Log.info("handleSignCardByChangeData_change empty");
            return;
        }
        for (DynamicObject signCardByChangeDatum : signCardDyArr) {
            signCardByChangeDatum.set("status", "0");
        }
        Log.info("handleSignCardByChangeData_change.size = {}", signCardDyArr.length );
        signCardService.update(signCardDyArr);
    }

    /**
     * @方法描述: 进行变更时验证是否可以进行变更
     * @param args
     * @param formView
     * @return: void
     */
    public void beforeDoOperationOfChange(BeforeDoOperationEventArgs args, IFormView formView){
        // The sets dedupe the selection by primary key, so selecting the same bill twice still
        // counts as one.
        HashSet<ListSelectedRow> selectedRows = new HashSet<>();
        HashSet<Long> selectedIds = new HashSet<>();
        ListSelectedRowCollection listSelectedDatas = args.getListSelectedData();
        listSelectedDatas.forEach(row -> {
            // The cast to long requires the list's primary keys to be Long values.
            long id = (long) row.getPrimaryKeyValue();
            selectedIds.add(id);
            selectedRows.add(row);
        });
        // Zero rows or two different bills show the single-selection tip and cancel the operation.
        if (selectedIds.size() != 1){
            formView.showTipNotification(ResManager.loadKDString("请选择一条单据变更。", "SupSignChangeService_10", "wtc-wtpm-business"));
            args.setCancel(true);
            return;
        }
        ListSelectedRow row = selectedRows.iterator().next();
        long id = (long) row.getPrimaryKeyValue();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(getInstance().getEntity(formView));
        DynamicObject dynamicObject = helper.queryOne(id);
        if (dynamicObject == null) {
            formView.showTipNotification(ResManager.loadKDString("数据发生变化，请刷新列表。", "SupSignChangeService_11", "wtc-wtpm-business"));
            args.setCancel(true);
            return;
        }
        String billStatus = dynamicObject.getString("billstatus");
        // Same rules as openNewChange: status "C" is required, and a bill that is itself a change
        // cannot be changed again.
        if(!HRStringUtils.equals("C", billStatus)){
            formView.showTipNotification(ResManager.loadKDString("只允许变更审批通过的单据。", "SupSignChangeService_12", "wtc-wtpm-business"));
            args.setCancel(true);
            return;
        }
        // 判断原单已经变更，提示再次变更
        if (dynamicObject.getBoolean("ischange")) {
            formView.showTipNotification(ResManager.loadKDString("当前变更单不允许多次变更，请勿多次操作。", "SupSignChangeService_13", "wtc-wtpm-business"));
            args.setCancel(true);
            return;
        }
        // Casts formView to ListView, so the operation must be triggered from a list.
        ListView listView = (ListView)formView;
        // 验证是否为他人申请页面
        if (HRStringUtils.equals("wtpm_supsignpc", getInstance().getEntity(listView))){
            // 验证是否包含了申请人
            DynamicObject[] dynamicObjects = new DynamicObject[1];
            dynamicObjects[0] = dynamicObject;
            if(BillUnifyService.verifyAttFileContainsCurrentUser(dynamicObjects)){
                formView.showTipNotification(ResManager.loadKDString("不可在为他人申请页面变更本人申请的单据。", "SupSignChangeService_14", "wtc-wtpm-business"));
                args.setCancel(true);
            }
        }
        // 验证是否为本人申请页面
        if (HRStringUtils.equals("wtpm_supsignself", getInstance().getEntity(listView))){
            //0 = 本人申请，1=为他人申请
            if(HRStringUtils.equals(BillApplyTypeEnum.OTHER.getCode(), dynamicObject.getString("applytyperadio"))){
                formView.showTipNotification(ResManager.loadKDString("不可在本人申请页面变更他人为我申请的单据。", "SupSignChangeService_15", "wtc-wtpm-business"));
                args.setCancel(true);
            }
        }
    }

    /**
     * Mobile entry point: loads the bill with the current model's id from wtpm_supsignpc. A
     * missing record or status "F" shows an error, status "C" opens the change page, and any other
     * status does nothing.
     */
    public void openMobileChangeView(IFormView view,boolean self){
        long id = view.getModel().getDataEntity().getLong("id");
        HRBaseServiceHelper supSignDao = new HRBaseServiceHelper("wtpm_supsignpc");
        QFilter idFilter = new QFilter("id", "=", id);
        DynamicObject supSignBill = supSignDao.loadDynamicObject(idFilter);
        if (supSignBill == null){
            view.showErrorNotification(ResManager.loadKDString("您要读取的加班申请单数据在系统中不存在，可能已经被删除。", "SupSignChangeService_16", "wtc-wtpm-business"));
            return;
        }
        if("F".equals(supSignBill.getString("billstatus"))){
            view.showErrorNotification(ResManager.loadKDString("您要读取的补签申请单数据在系统中已被废弃。", "SupSignChangeService_17", "wtc-wtpm-business"));
            return;
        }
        if("C".equals(supSignBill.getString("billstatus"))){
            Map<String, Object> param = new HashMap(16);
            param.put("id", String.valueOf(id));
            // self selects the mobile self change form, otherwise the mobile for-others form; the
            // id is passed as a string parameter.
            String openFormId = self ? "wtpm_supsignselfch_m" : "wtpm_supsignpcchan_m";
            BillContainerService.getInstance().openChangePage(view,openFormId,param);
        }
    }

    /**
     * Mobile and temp page ids are normalized to the desktop change entity before the check, so
     * the lock is looked up and released under the same entity id; e.g. wtpm_supsignselfch_m
     * becomes wtpm_supsignselfchange.
     */
    public void releaseMutexIfIsCurrentUser(Long objectId,String entityType){
        if(HRStringUtils.equals("wtpm_supsignpcchan_tempm",entityType)
                || HRStringUtils.equals("wtpm_supsignpcchan_m",entityType)){
            entityType = "wtpm_supsignpcchange";
        }else if(HRStringUtils.equals("wtpm_supsignselfch_tempm",entityType)
                || HRStringUtils.equals("wtpm_supsignselfch_m",entityType)){
            entityType = "wtpm_supsignselfchange";
        }
        // The mutex is released only when a lock row for this user exists, so locks held by other
        // users are left alone.
        if(currentUserHasMutex(objectId,entityType)){
            MutexHelper.release(entityType, OPERATE_KEY, String.valueOf(objectId));
        }
    }

    /**
     * A null objectId returns false. Otherwise it returns true when at least one bos_datalock row
     * matches all four filters: object id as a string, operation key "modify", entity id and
     * current user.
     */
    private boolean currentUserHasMutex(Long objectId, String EntityType) {
        if(objectId == null){
            return false;
        }
        QFilter operateKeyFilter = new QFilter(MUTEX_OPERATE_KEY, "=", OPERATE_KEY);
        QFilter entityKeyFilter = new QFilter(MUTEX_ENTITY_ID, "=", EntityType);
        QFilter objectIdFilter = new QFilter(MUTEX_PK_ID, "=", String.valueOf(objectId));
        QFilter userFilter = new QFilter(MUTEX_DATA_LOCK_USER, "=", RequestContext.get().getCurrUserId());
        HRBaseServiceHelper dataLockHelper = new HRBaseServiceHelper("bos_datalock");
        DynamicObject[] dynamicObjects = dataLockHelper.query("id", new QFilter[]{objectIdFilter,
                operateKeyFilter, entityKeyFilter,userFilter});
        return dynamicObjects != null && dynamicObjects.length > 0;
    }


    /**
     * Both labels are optional; a form without a control simply skips it. The title puts the
     * attendance person's name into %s.
     */
    public void setChangeTitleInfo(IFormView view){
        Label billTitle = (Label)view.getControl("billtitle");
        if(billTitle != null){
            DynamicObject supSignBill = view.getModel().getDataEntity();
            billTitle.setText(ResManager.loadKDString("%s的补签变更单", "SupSignChangeService_19","wtc-wtpm-business",
                    supSignBill.getString("personid.name")));
        }

        Label opTypeChangeTips = (Label)view.getControl("optypechangetips");
        if(opTypeChangeTips != null){
            String text = ResManager.loadKDString("实际没有补签，无需维护补签信息，原补签单做失效处理",
                    "SupSignChangeService_21", "wtc-wtpm-business");
            opTypeChangeTips.setText(text);
        }
    }

    /**
     * Fills the three placeholders in order, e.g. a person name, an apply type name and an
     * apply/change name, to build the bill title.
     */
    public String supName(String name,String applyTypeName,String applyOrChangeName){
        return ResManager.loadKDString("{0}的{1}补签{2}单", "SupSignChangeService_22", "wtc-wtpm-business", name, applyTypeName, applyOrChangeName);
    }
    /**
     * Only the mobile for-others change form maps to its temp detail form; every other form id,
     * including unknown ones, maps to the self temp form.
     */
    public String changeToDetail(IFormView view){
        String curFormId = view.getFormShowParameter().getFormId();
        if(HRStringUtils.equals("wtpm_supsignpcchan_m",curFormId)){
            return "wtpm_supsignpcchan_tempm";
        }
        return "wtpm_supsignselfch_tempm";
    }
    /**
     * Reverse mapping: only the for-others temp form returns the for-others mobile change form,
     * and everything else returns the self one.
     */
    public String detailToChange(IFormView view){
        String curFormId = view.getFormShowParameter().getFormId();
        if(HRStringUtils.equals("wtpm_supsignpcchan_tempm",curFormId)){
            return "wtpm_supsignpcchan_m";
        }
        return "wtpm_supsignselfch_m";
    }


    /**
     * Same person-name title as setChangeTitleInfo, but written to the billheader label, and only
     * when that control exists.
     */
    public void setChangeDetailTitleInfo(IFormView view){
        Label billHeader = (Label)view.getControl("billheader");
        if(billHeader != null){
            DynamicObject supSignBill = view.getModel().getDataEntity();
            billHeader.setText(ResManager.loadKDString("%s的补签变更单", "SupSignChangeService_20", "wtc-wtpm-business",
                    supSignBill.getString("personid.name")));
        }
    }
    /**
     *   拷贝变更所需字段值 复制原单所有字段值，排除取消字段，重置可修改字段。
     * @param parentId  原单ID
     * @param model  新变更单
     * @param openChangeEntity 变更单实体
     */
    public DynamicObject copyFieldByParent(long parentId, IDataModel model, String openChangeEntity) {
        // The original is loaded from the change entity passed in, not from the base bill entity,
        // and a missing original throws.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(openChangeEntity);
        DynamicObject oldDy = helper.loadSingle(parentId);
        if(oldDy == null){
            throw new KDBizException(ResManager.loadKDString("原单数据不存在，请重新刷新页面。", "SupSignChangeService_25", "wtc-wtpm-business"));
        }
        DynamicObject dataEntity = model.getDataEntity(true);
        // Copies every field except identity, numbering, status, audit and creator/modifier data,
        // the submit fields and the change-link fields, so the new bill gets fresh values for
        // these.
        HRDynamicObjectUtils.copy(oldDy, dataEntity, Sets.newHashSet("id","billno","billstatus",
                "auditstatus","creator","creator_id","modifier","modifier_id","auditor","auditor_id",
                "auditdate","createtime","modifytime","isexistsworkflow","submitter","submitdate",
                "applytyperadio","iscancel","parent","isnewbill","ischange","originalid"));
        // Marks the new bill as a change, a cancelling change and a bill of the current
        // application; these values override anything the copy could have set.
        dataEntity.set("ischange", true);
        // 设置iscancel 提供新增时重置取消字段的值设置，
        dataEntity.set("iscancel", true);
        // 是本次申请的为true，新单为true，单独提供
        dataEntity.set("isnewbill", true);
        // The parent link is set through the model rather than directly on the data entity.
        model.setValue("parent", parentId);
        BillApplyTypeEnum billApplyTypeEnum = null;
        // The apply type comes from the change entity id, not from the original. An unsupported id
        // throws after the copy and flags have already been applied to the model's data entity.
        if("wtpm_supsignpcchange".equals(openChangeEntity)){
            billApplyTypeEnum = BillApplyTypeEnum.OTHER;
        }else if("wtpm_supsignselfchange".equals(openChangeEntity)){
            billApplyTypeEnum = BillApplyTypeEnum.SELF;
        }else{
            throw new KDBizException(ResManager.loadKDString("不支持的申请类型。", "SupSignChangeService_26", "wtc-wtpm-business"));
        }
        model.setValue("applytyperadio",billApplyTypeEnum.getCode());
        // Returns the model's data entity after the parent and apply-type updates.
        return model.getDataEntity(true);
    }
}
