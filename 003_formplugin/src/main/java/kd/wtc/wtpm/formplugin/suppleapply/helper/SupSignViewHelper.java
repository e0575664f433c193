/*
 * Static helpers for a supplementary sign-card form. They limit the reason lookup, respond to
 * reason and sign-date changes on the "entryentity" rows, fill time zones, run a per-row check,
 * and show policy and count-limit text. checkCurrentIndex stores a reason-to-policy map in the
 * page cache under "reason_policy_cachekey" plus the sign date's epoch milliseconds.
 * getPolicyByReason reads that entry back when a reason is picked, so the sign-date check must
 * have run for that row's date before a policy can be found. Both change handlers end by
 * refreshing the count-limit panel, and the reason handler also refreshes the policy text through
 * setAttPolicy.
 */
package kd.wtc.wtpm.formplugin.suppleapply.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtpm.business.signcard.AdCheckService;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHisHelper;
import kd.wtc.wtpm.business.signcard.supplyapply.service.SupSignService;
import kd.wtc.wtpm.business.signcard.validator.SupSignCheckServiceHandler;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

public class SupSignViewHelper {
    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private SupSignViewHelper() {
    }

    private static final Log LOG = LogFactory.getLog(SupSignViewHelper.class);

    /**
     * Narrows the reason picker to the reasons SupSignService returns for the attendance file and
     * the sign date of the first selected row. When no row is selected it uses row 0.
     */
    public static void reasonBeforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        IDataModel model = view.getModel();
        EntryGrid supSignEntry = view.getControl("entryentity");
        int[] selectRows = supSignEntry.getSelectRows();
        int selectIndex = 0;
        if (selectRows != null && selectRows.length > 0) {
            selectIndex = selectRows[0];
        }
        Date signDate = (Date) model.getValue("signdate", selectIndex);
        if (signDate == null) {
            // Without a sign date the lookup is narrowed to id 0 instead of offering every reason.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "=", 0L));
            return;
        }
        long attFileBoId = model.getDataEntity().getLong("attfile.id");
        Optional<List<DynamicObject>> optional = SupSignService.getSupSignReason(attFileBoId, signDate);
        if (!optional.isPresent()) {
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "=", 0L));
        } else {
            List<Long> reasonIdList = optional.get()
                    .stream()
                    .mapToLong(reasonDy -> reasonDy.getLong("id")).boxed()
                    .collect(Collectors.toList());
            // The "in" filter keeps only reasons whose ids came back for this file and date.
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", reasonIdList));
        }
    }

    /**
     * Resets the form for a new person: clears the policy text, replaces all rows with one blank
     * row, and collapses the policy and attachment panels.
     */
    public static void switchPerson(IFormView view) {
        RichTextEditor richTextEditor = view.getControl("richtexteditorap");
        richTextEditor.setText("");
        view.getModel().deleteEntryData("entryentity");
        view.getModel().createNewEntryRow("entryentity");
        view.updateView("entryentity");

        Container policyContainer = view.getControl("supplypolicypanel");
        policyContainer.setCollapse(true);
        Container attachmentContainer = view.getControl("attchmentcontentpanel");
        attachmentContainer.setCollapse(true);

    }


    public static void reasonPropertyChanged(PropertyChangedArgs propertyChangedArgs, IFormView view) {
        IDataModel model = view.getModel();
        // Only the first entry of the change set is handled, so each call affects one row.
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int index = changeData.getRowIndex();
        // A cleared reason also clears that row's policy, and the policy text is rebuilt from the
        // remaining rows.
        if (changeData.getNewValue() == null) {
            model.setValue("attpolicy", null, index);
            setAttPolicy(view);
            return;
        }
        DynamicObject attFileDy = model.getDataEntity().getDynamicObject("attfile");
        if (attFileDy != null) {
            DynamicObject reasonDy = (DynamicObject) changeData.getNewValue();
            long reasonId = reasonDy.getLong("id");
            // The count-limit text is refreshed only when an attendance file is set, because the
            // check data is built from it.
            showMultipleCountLimit(view);
            // 根据申请原因从页面缓存中取对应的补签政策
            Date signDate = (Date) model.getValue("signdate", index);
            Optional<Long> policyOptional = getPolicyByReason(view, reasonId, signDate);
            // orElse(null) clears any earlier policy when the cache has no entry for this reason
            // and date.
            model.setValue("attpolicy", policyOptional.orElse(null), index);
            setAttPolicy(view);
        }
    }

    /**
     * Rebuilds the policy rich text from the rows' reason-name to policy pairs and shows it, or
     * shows the "lack" panel when no content comes back.
     */
    public static void setAttPolicy(IFormView view) {
        LOG.info("SupSignViewHelper.setAttPolicy.start");
        EntryGrid entryGrid = view.getControl("entryentity");
        DynamicObject[] supSignInfoArr = entryGrid.getEntryData().getDataEntitys();
        // With no rows the editor and panels are left as they are.
        if (supSignInfoArr == null || supSignInfoArr.length == 0) {
            return;
        }
        BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();
        String systemDes = billSystemParam.getSystemdes();
        Map<String, Long> reasonPolicyMap;
        if ("2".equals(systemDes)) {
            // When systemdes is "2", only the last row's reason and policy are used.
            DynamicObject entryEntityData = supSignInfoArr[supSignInfoArr.length - 1];
            reasonPolicyMap = Maps.newHashMapWithExpectedSize(1);
            reasonPolicyMap.put(entryEntityData.getString("applyreason.name"), entryEntityData.getLong("attpolicy"));
        } else {
            // Otherwise every row is used, and the first row wins on a duplicate reason name. For
            // example, rows A→1, B→2, A→3 give {A:1, B:2}.
            reasonPolicyMap = Stream.of(supSignInfoArr)
                    .collect(Collectors.toMap(item -> item.getString("applyreason.name"),
                            item -> item.getLong("attpolicy"), (item1, item2) -> item1));
        }
        LOG.info("SupSignViewHelper.setAttPolicy.getPolicyContent.start");
        Optional<String> optional = SupSignService.getPolicyContent(reasonPolicyMap);
        LOG.info("SupSignViewHelper.setAttPolicy.getPolicyContent.end");
        // Content present: show the editor, hide "lackpageflex", and expand the policy panel.
        // Absent: the reverse, with the panel collapsed.
        if (optional.isPresent()) {
            RichTextEditor richTextEditor = view.getControl("richtexteditorap");
            richTextEditor.setText(optional.get());
            view.setVisible(Boolean.TRUE, "richtexteditorap");
            view.setVisible(Boolean.FALSE, "lackpageflex");

            Container policyContainer = view.getControl("supplypolicypanel");
            policyContainer.setCollapse(false);
        } else {
            view.setVisible(Boolean.FALSE, "richtexteditorap");
            view.setVisible(Boolean.TRUE, "lackpageflex");

            Container policyContainer = view.getControl("supplypolicypanel");
            policyContainer.setCollapse(true);
        }
        LOG.info("SupSignViewHelper.setAttPolicy.end");
    }


    /**
     * 说明：签卡日期变更处理
     *
     * @param propertyChangedArgs 属性变更事件参数
     * @param view                补签单承载页面
     */

    public static void signDatePropertyChanged(PropertyChangedArgs propertyChangedArgs, IFormView view) {
        LOG.info("SupSignViewHelper.signDatePropertyChanged.begin");
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int index = changeData.getRowIndex();
        IDataModel model = view.getModel();
        Date signDate = (Date) changeData.getNewValue();
        LOG.info("SupSignViewHelper.signDatePropertyChanged.signDate={}", signDate);
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObject attFile = dataEntity.getDynamicObject("attfile");
        // The row's reason is cleared on every date change, since the allowed reasons depend on
        // the sign date.
        model.setValue("applyreason", null, index);
        if (signDate != null && attFile != null) {
            // Only a Boolean true for "isAbnormal" skips the check; any other value, including a
            // missing one, runs it.
            Object customParam = view.getFormShowParameter().getCustomParam("isAbnormal");
            if (!Objects.equals(customParam, true)) {
                // This check is also what fills the reason-policy cache that reasonPropertyChanged
                // reads for this date.
                checkCurrentIndex(view, index, Lists.newArrayList(attFile));
            }
        }

        if (attFile != null) {
            long attFileBoId = attFile.getLong("id");
            LOG.info("SupSignViewHelper.signDatePropertyChanged.attFileBoId={}", attFileBoId);

            showMultipleCountLimit(view);
            // Runs even when the new date is null, as long as an attendance file is set.
            setTimeZoneDefaultValue(view, index, signDate, attFileBoId);
        }
    }

    /**
     * Leaves an existing time zone alone. Otherwise it takes the "tz" from the file's time-zone
     * history for the date, or falls back to the number "Asia/Shanghai". The index must be a valid
     * row of the grid's entry data.
     */
    public static void setTimeZoneDefaultValue(IFormView view, int index, Date signDate, long attFileBoId) {
        EntryGrid entryGrid = view.getControl("entryentity");
        DynamicObject[] dataEntities = entryGrid.getEntryData().getDataEntitys();
        DynamicObject dataEntity = dataEntities[index];
        if (dataEntity.get("timezone") != null) {
            return;
        }
        DynamicObject timeZoneDy = SupSignHisHelper.getTimeZoneHis(attFileBoId, signDate);
        if (timeZoneDy == null) {
            view.getModel().setItemValueByNumber("timezone", "Asia/Shanghai", index);
        } else {
            DynamicObject tz = timeZoneDy.getDynamicObject("tz");
            view.getModel().setValue("timezone", tz, index);
        }
    }

    /**
     * Checks a single row against the first attendance file and returns the check result. It shows
     * the first error on failure and refreshes the reason-policy cache entry for the row's sign
     * date.
     */
    public static boolean checkCurrentIndex(IFormView view, int index, List<DynamicObject> attFileList) {
        LOG.info("SupSignViewHelper.checkCurrentIndex.begin");
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        LOG.info("SupSignViewHelper.checkCurrentIndex.attFileList.size:{}", attFileList.size());
        // Only the first file is used; an empty attFileList makes get(0) throw.
        List<DynamicObject> currentAttFileList = Lists.newArrayList(attFileList.get(0));
        DynamicObjectCollection supSignInfoColl = dataEntity.getDynamicObjectCollection("entryentity");
        DynamicObject supSignInfo = supSignInfoColl.get(index);
        List<DynamicObject> supSignInfoList = Lists.newArrayList(supSignInfo);
        List<AdCheckVo> adCheckVoList = AdCheckService.genAdCheckVoList(currentAttFileList, supSignInfoList);
        LOG.info("SupSignViewHelper.checkCurrentIndex.adCheckVoList.size:{}", adCheckVoList.size());
        String applyType = dataEntity.getString("applytyperadio");
        // applytyperadio "1" selects OTHER_BILL; any other value, including null, selects
        // SELF_BILL.
        SignCardBillTypeEnum billTypeEnum = "1".equals(applyType) ? SignCardBillTypeEnum.OTHER_BILL : SignCardBillTypeEnum.SELF_BILL;
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(view);
        SupSignCheckServiceHandler serviceHandler = new SupSignCheckServiceHandler(adCheckVoList, billTypeEnum, appId);
        boolean checkResult = serviceHandler.singleBillEditCheck();
        // The tip comes from the first check object, which is the only one expected since a single
        // row is checked.
        if (!checkResult && !CollectionUtils.isEmpty(adCheckVoList)) {
            view.showTipNotification(adCheckVoList.get(0).getErrorMsg());
        }
        if (WTCCollections.isNotEmpty(adCheckVoList)) {
            AdCheckVo adCheckVo = adCheckVoList.get(0);
            DynamicObject adRuleDy = adCheckVo.getAdRuleDy();
            Date signDate = adCheckVo.getSignDate();
            Map<Long, Long> reasonPolicyMap = null;
            if (adRuleDy != null) {
                DynamicObjectCollection reasonPolicyColl = adRuleDy.getDynamicObjectCollection("entryentity");
                // Rule entries without a policy are skipped, and the first entry wins on a
                // duplicate reason id.
                reasonPolicyMap = reasonPolicyColl.stream()
                        .filter(item -> item.get("attpolicy") != null)
                        .collect(Collectors.toMap(item -> item.getLong("reason.id"), item -> item.getLong("attpolicy.id"), (o1, o2) -> o1));
            }
            IPageCache pageCache = view.getPageCache();
            if (WTCCollections.isNotEmpty(reasonPolicyMap) && signDate != null) {
                long time = signDate.getTime();
                // JSON object keys become strings, so reason 5 with policy 9 is cached as {"5":9}
                // and later found with String.valueOf(5L).
                pageCache.put("reason_policy_cachekey" + time, SerializationUtils.toJsonString(reasonPolicyMap));
            } else {
                // With no map or no date the entry is removed. A null date removes the key with no
                // suffix.
                pageCache.remove("reason_policy_cachekey" + (signDate == null ? "" : String.valueOf(signDate.getTime())));
            }
        }
        return checkResult;
    }


    /**
     * 说明：控制多次补签补签次数说明
     *
     * @param view 补签单页面
     */
    public static void showMultipleCountLimit(IFormView view) {
        // Runs the count check over all rows with the header's attendance file. Any limit lines
        // are joined into the "countexplain" label and the count panel is shown; otherwise the
        // panel is hidden.
        LOG.info("SupSignViewHelper.showMultipleCountLimit.start");
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObject attFile = dataEntity.getDynamicObject("attfile");
        List<DynamicObject> attFileList = Lists.newArrayList(attFile);
        DynamicObjectCollection supSignInfoColl = dataEntity.getDynamicObjectCollection("entryentity");
        List<DynamicObject> supSignInfoList = Lists.newArrayList(supSignInfoColl);
        List<AdCheckVo> adCheckVoList = AdCheckService.genAdCheckVoList(attFileList, supSignInfoList);
        List<String> countLimitList = SupSignService.getMultipleCountLimitList(adCheckVoList);
        if (!CollectionUtils.isEmpty(countLimitList)) {
            String countDesc = joinStrList(countLimitList, "\r\n");
            Label label = view.getControl("countexplain");
            label.setText(countDesc);
            view.setVisible(Boolean.TRUE, "supsigncountpanel");
        } else {
            view.setVisible(Boolean.FALSE, "supsigncountpanel");
        }
        LOG.info("SupSignViewHelper.showMultipleCountLimit.end");
    }

    /**
     * Puts the separator only between items, so ["a","b","c"] becomes "a\r\nb\r\nc". A null or
     * empty list gives "".
     */
    private static String joinStrList(List<String> strList, String separator) {
        if (CollectionUtils.isEmpty(strList)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int index = 1;
        for (String str : strList) {
            sb.append(str);
            // index counts from 1, so no separator follows the last item.
            if (index < strList.size()) {
                sb.append(separator);
            }
            index++;
        }
        return sb.toString();
    }

    /**
     * 说明：从页面缓存中获取
     *
     * @param view     补签单页面
     * @param reasonId 申请原因id
     * @param signDate 签卡日期
     * @return 补签政策Id
     */
    private static Optional<Long> getPolicyByReason(IFormView view, long reasonId, Date signDate) {
        IPageCache pageCache = view.getPageCache();
        String reasonPolicyCache = null;
        if (signDate != null) {
            // Without a sign date there is no key to read, and the result stays empty.
            reasonPolicyCache = pageCache.get("reason_policy_cachekey" + signDate.getTime());
        }
        Optional<Long> result = Optional.empty();
        if (HRStringUtils.isNotEmpty(reasonPolicyCache)) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, Long> reasonPolicyMap = (Map<String, Long>) SerializationUtils.fromJsonString(reasonPolicyCache, Map.class);
                if (reasonPolicyMap != null) {
                    // Looked up by the string form of the id to match the JSON keys written by
                    // checkCurrentIndex.
                    Long policyId = reasonPolicyMap.get(String.valueOf(reasonId));
                    if (policyId != null) {
                        result = Optional.of(policyId);
                    }
                }
            } catch (RuntimeException exception) {
                LOG.warn("SupSignViewHelper.getPolicyByReason json parse error", exception);
            }
        }
        return result;
    }

}
