/*
 * Static helpers for a batch supplementary-sign bill form. They clear exception persons when an
 * org row changes and narrow the attendance-file F7 pickers. They also merge picked people into
 * entries, dropping ids that point to the same person, and expand dialog results into one entry
 * row per date. The pickers and the modal dialogs are opened with close-callback keys ("withorg",
 * "withperson", "newentry_sign", "newentry_multipri") that tag the later results. The shared state
 * is the view's data model and its page cache, which supplies "attfile_clicktype" and the current
 * user id.
 */
package kd.wtc.wtpm.formplugin.suppleapply.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtpm.business.signcard.SignCardBatchService;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.constants.suppleapply.SuppleApplyConstants;
import kd.wtc.wtpm.vo.suppleapply.SignCardInfo;

/**
 * @className: SupSignBatchViewHelper
 * @description: 补签批量申请单界面事件帮助类
 */
public class SupSignBatchViewHelper implements SuppleApplyConstants {

    /**
     * Private, so the class is only used through its static methods.
     */
    private SupSignBatchViewHelper() {
    }

    /**
     * Clears the exception persons on the org row that changed, so people picked under the
     * previous org value don't stay on it; the row index is taken from the first change in the
     * change set only.
     */
    public static void orgClassChanged(final PropertyChangedArgs args, final IFormView view) {
        final IDataModel model = view.getModel();
        final ChangeData changeData = args.getChangeSet()[0];
        final int rowIndex = changeData.getRowIndex();
        // 清空例外人员
        model.setValue("excperson", null, rowIndex);
    }

    /**
     * Handles an org type change exactly like an org class change, clearing that row's exception
     * persons.
     */
    public static void orgTypeChanged(final PropertyChangedArgs args, final IFormView view) {
        orgClassChanged(args, view);
    }

    /**
     * Configures the attendance-file picker according to the "attfile_clicktype" page-cache value.
     * "withorg" needs a selected org row with an org class, and "withperson" only adds the
     * caller's filter. Both make the list multi-select and tag the close callback with the mode. A
     * missing org class shows a tip, cancels the picker and returns before any filter is added.
     */
    public static void attFileBeforeB7(final IFormView view, final IFormPlugin plugin, final BeforeF7SelectEvent be, final QFilter qFilter) {
        final String attFileClickType = view.getPageCache().get("attfile_clicktype");
        if ("withorg".equals(attFileClickType)) {
            final EntryGrid orgEntry = view.getControl("entryentityorg");
            // Assumes at least one row of the org entry is selected; an empty selection would fail
            // on index 0.
            final int currentIndex = orgEntry.getSelectRows()[0];
            // Rows without data are cleared before the grid's entities are read and indexed with
            // the selected row.
            view.getModel().clearNoDataRow();
            EntryData entryData = orgEntry.getEntryData();
            final DynamicObject[] dataEntities = entryData.getDataEntitys();
            final DynamicObject dataEntity = dataEntities[currentIndex];
            final DynamicObject orgClassDy = dataEntity.getDynamicObject("orgclass");
            if (orgClassDy == null) {
                view.showTipNotification(SupSignKDString.pleaseSelectOrg());
                be.setCancel(true);
                return;
            }
            final Object orgType = dataEntity.getString("orgtype");
            // Only for the admin-org type does the picker get limited to files whose affiliated
            // admin org is under the chosen org; other org types get no org filter here.
            if ("haos_adminorghr".equals(orgType)) {
                final long orgClassId = orgClassDy.getLong("id");
                final List<Long> orgClassIdList = Lists.newArrayList(orgClassId);
                final List<Long> subAdminOrgIdList = SignCardBatchService.getSubAdminOrg(orgClassIdList);
                final QFilter orgFilter = new QFilter("affiliateadminorg", "in", subAdminOrgIdList);
                be.addCustomQFilter(orgFilter);
            }
            if (qFilter != null) {
                be.addCustomQFilter(qFilter);
            }
            final ListShowParameter formShowParameter = (ListShowParameter) be.getFormShowParameter();
            formShowParameter.setMultiSelect(true);
            formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "withorg"));
        }else if ("withperson".equals(attFileClickType)){
            final ListShowParameter formShowParameter = (ListShowParameter) be.getFormShowParameter();
            formShowParameter.setMultiSelect(true);
            if (qFilter != null) {
                be.addCustomQFilter(qFilter);
            }
            formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "withperson"));
        }
        // Reached for every picker that wasn't cancelled, even when the click type is neither
        // mode; the current user's id drives the filter that excludes attendance files by level on
        // "boid".
        Long currAttPersonId = BillUnifyService.getUserId(view.getPageCache());
        final QFilter excludeAttFileLevelFilter
                = BillCommonService.getInstance().getExcludeAttFileLevelFilter(view, currAttPersonId, "boid");
        be.addCustomQFilter(excludeAttFileLevelFilter);
    }

    /**
     * Turns the people chosen in the picker into the full set of "entryentityperson" rows: the new
     * picks are merged with the files already in the entry, and then the entry is rebuilt from
     * that merged set.
     */
    public static void extraPersonF7CloseCallback(ClosedCallBackEvent closedCallBackEvent, IFormView view) {
        // 点击【x】号关闭
        if (closedCallBackEvent.getReturnData() == null){
            return;
        }
        List<ListSelectedRow> selectedRows = (List<ListSelectedRow>) closedCallBackEvent.getReturnData();
        //选中员工ids
        Set<Object> selectIdList = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue)
                .collect(Collectors.toSet());
        // 判断是否有重复员工
        Set<Long> attFileIds = getEntrySelectedBaseDataIds(view, "entryentityperson", "exteaattfile");
        // The merged set keeps one id per person, preferring the newly picked id; row order then
        // follows set iteration, not the order of picking.
        final Set<Object> distinctAttFileVids = removeDuplicateAttFile(selectIdList, attFileIds);
        TableValueSetter tableValueSetter = new TableValueSetter("exteaattfile");
        final IDataModel model = view.getModel();
        AbstractFormDataModel dataModel = (AbstractFormDataModel) model;
        // The old rows are deleted and the new ones created in one batch between beginInit and
        // endInit, and the grid is refreshed afterwards with updateView.
        dataModel.beginInit();
        tableValueSetter.addField("exteaattfile", distinctAttFileVids.toArray());
        dataModel.deleteEntryData("entryentityperson");
        dataModel.batchCreateNewEntryRow("entryentityperson",tableValueSetter);
        dataModel.endInit();
        view.updateView("entryentityperson");
    }

    /**
     * Merges the people picked for the exception-person field into the selected org row. The ids
     * already on that row are read from the multi-value field through "fbasedataid.id". The
     * deduplicated union is then written back as the field's new value.
     */
    public static void personF7CloseCallback(final ClosedCallBackEvent closedCallBackEvent, final IFormView view) {
        // 点击【x】号关闭
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        }
        final List<ListSelectedRow> selectedRows = (List) closedCallBackEvent.getReturnData();
        //选中员工ids
        final Set<Object> primaryIds = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue)
                .collect(Collectors.toSet());
        final EntryGrid orgEntry = view.getControl("entryentityorg");
        // Like the picker setup, this relies on a selected row in the org entry.
        final int currentIndex = orgEntry.getSelectRows()[0];
        final EntryData entryData = orgEntry.getEntryData();
        final DynamicObject dataEntity = entryData.getDataEntitys()[currentIndex];
        final DynamicObjectCollection excPersonColl = dataEntity.getDynamicObjectCollection("excperson");
        // Starts as an empty set, so when the row has no exception persons the merge step returns
        // the new picks unchanged.
        Set<Long> selectAttFileVids = Sets.newHashSetWithExpectedSize(excPersonColl.size());
        if (!CollectionUtils.isEmpty(excPersonColl)) {
            selectAttFileVids = excPersonColl.stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toSet());
        }
        final Set<Object> distinctAttFileVids = removeDuplicateAttFile(primaryIds, selectAttFileVids);
        view.getModel().setValue("excperson", distinctAttFileVids.toArray(), currentIndex);
    }


    /**
     * 判断是否有重复人员, 重复人员去重.
     * @param attFileVIds 要添加到单据上的人员基础资料
     * @param selectAttFileVids 原单据上的人员基础资料
     * @return 去重后的人员基础资料
     */
    private static Set<Object> removeDuplicateAttFile(final Set<Object> attFileVIds, final Set<Long> selectAttFileVids) {
        // 返回所有选择的人员
        final Set<Object> allAttFileVid = Sets.newHashSet(attFileVIds);
        // 新旧人员都不为空时才需要去重
        if (!CollectionUtils.isEmpty(selectAttFileVids) && !CollectionUtils.isEmpty(attFileVIds)) {
            // Deduplication only runs when both sides have ids; otherwise the new-id set is
            // returned as it is and no query is made.
            allAttFileVid.addAll(selectAttFileVids);
        }else {
            return attFileVIds;
        }
        final IAttFileQueryService attFileQueryService = AttFileQueryServiceImpl.getInstance();
        // Loads id and boid for every id in the union; boid is what tells two ids apart as the
        // same person, and if an id comes back twice the later boid is kept instead of throwing.
        final List<DynamicObject> dynamicObjects = attFileQueryService
                .queryAttFileByIds(WTCStringUtils.joinOnComma("id", "boid"),
                        Lists.newArrayList(allAttFileVid));
        // 通过人员档案id获取人员唯一id
        final Map<Object, Object> vidBoIdMap = dynamicObjects.stream()
                .collect(Collectors.toMap(item -> item.get("id"), item -> item.get("boid"), (key1, key2) -> key2));
        final Set<Object> attFileBoIds = Sets.newHashSetWithExpectedSize(vidBoIdMap.size());
        final Set<Object> distinctAttFileVids = Sets.newHashSetWithExpectedSize(vidBoIdMap.size());
        // New ids are walked first, so they win over existing ones. Example: new {A1, B1} and
        // existing {A2}, where A1 and A2 share boid P and B1 has Q. A1 claims P, B1 claims Q, and
        // A2 is dropped, giving {A1, B1}.
        attFileVIds.forEach(vid -> {
            if (attFileBoIds.add(vidBoIdMap.get(vid))) {
                distinctAttFileVids.add(vid);
            }
        });
        selectAttFileVids.forEach(vid -> {
            if (attFileBoIds.add(vidBoIdMap.get(vid))) {
                distinctAttFileVids.add(vid);
            }
        });
        return distinctAttFileVids;
    }

    /**
     * Collects the base-data id of the given field from every row of the grid's entry data,
     * whether or not the row is selected; since it is a set, the same id on several rows appears
     * once.
     */
    public static Set<Long> getEntrySelectedBaseDataIds(IFormView view, String entryKey, String fieldKey) {
        final EntryGrid entryGrid = view.getControl(entryKey);
        DynamicObject[] extraPersonArr = entryGrid.getEntryData().getDataEntitys();
        final Set<Long> selectAttFileVids = Sets.newHashSetWithExpectedSize(extraPersonArr.length);
        for ( DynamicObject extraPerson : extraPersonArr ) {
            selectAttFileVids.add(SignCardCommonService.getObjectId(extraPerson,fieldKey));
        }
        return selectAttFileVids;
    }

    /**
     * Cancels an F7 with a tip while the bill's "org" field is empty.
     */
    public static void validateOrgExist(IFormView view, BeforeF7SelectEvent evt) {
        final IDataModel model = view.getModel();
        final Object org = model.getValue("org");
        if (org == null) {
            view.showTipNotification(SupSignKDString.emptyOrg());
            evt.setCancel(true);
        }
    }

    /**
     * Returns false and shows a tip when two or more "entryentitysupinfo" rows share the same sign
     * date, supplement time, time zone id and access tag. Equality and grouping follow
     * SignCardInfo's equals and hashCode. A bill with no duplicates returns true without a
     * message.
     */
    public static boolean checkDate(IFormView view) {
        final DynamicObjectCollection entryColl = view.getModel().getEntryEntity("entryentitysupinfo");
        // 重复申请补签卡详细时间提示
        String msg = SupSignKDString.cardInfoRepeat();
        List<SignCardInfo> signCardInfoList =  new ArrayList<>(entryColl.size());
        for (DynamicObject entryRow : entryColl) {
            SignCardInfo signCardInfo = new SignCardInfo();
            signCardInfo.setSignDate(entryRow.getDate("signdate"));
            signCardInfo.setSuppleWorkTime(entryRow.getInt("suppleworktime"));
            signCardInfo.setTimeZone(entryRow.getLong("timezone.id"));
            signCardInfo.setAccessTag(entryRow.getString("accesstag"));
            signCardInfoList.add(signCardInfo);
        }
        // 统计所有相同值的个数
        Map<SignCardInfo, Long> signCardInfoCountMap = signCardInfoList
                .stream()
                .collect(Collectors.groupingBy(item -> item, Collectors.counting()));
        // 过滤出相同的申请详细
        List<SignCardInfo> repeatSignCardInfos = signCardInfoCountMap.entrySet()
                .stream()
                .filter(entry -> entry.getValue() > 1)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(repeatSignCardInfos)){
            return true;
        }
        // 重复的补签卡详细时间进行排序
        repeatSignCardInfos.sort(Comparator.comparing(SignCardInfo::getDetailTime));
        StringBuilder sb = new StringBuilder();
        String datePattern = "yyyy-MM-dd HH:mm:ss";
        int count = 0;
        for (SignCardInfo info : repeatSignCardInfos) {
            // At most ten times are listed; with twelve repeated groups only the ten earliest are
            // shown.
            if (count >= 10) {
                break;
            }
            sb.append(WTCDateUtils.date2Str(info.getDetailTime(), datePattern)).append('，');
            count ++;
        }
        // The joined times, each followed by a full-width comma, are put into the localized
        // template with String.format.
        msg = String.format(Locale.ROOT, msg, sb);
        view.showTipNotification(msg);
        return false;
    }

    /**
     * Opens the given form as a modal dialog that receives the bill org's id as "orgId"; its
     * result comes back under the "newentry_sign" callback key. Without an org only a tip is
     * shown.
     */
    public static void openAddSignInfoForm(IFormView view, AbstractBillPlugIn plugin, String formId) {
        final IDataModel model = view.getModel();
        final Object org = model.getValue("org");
        if (org == null) {
            view.showTipNotification(SupSignKDString.emptyOrg());
            return;
        }
        final DynamicObject orgDy = (DynamicObject)org;
        final long orgId = orgDy.getLong("id");
        final FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCustomParam("orgId", orgId);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "newentry_sign"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    /**
     * Opens the multi-person dialog for the bill's org. It passes the attendance-file ids already
     * in "entryentitymultipri" as "multipriattfile" and captions it with the bill number. The
     * result comes back under "newentry_multipri".
     */
    public static void openAddMultiPriSupInfoForm(IFormView view, AbstractBillPlugIn plugin, String formId) {
        final IDataModel model = view.getModel();
        final Object org = model.getValue("org");
        if (org != null) {
            final DynamicObject orgDy = (DynamicObject)org;
            final long orgId = orgDy.getLong("id");
            final FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(formId);
            showParameter.setCustomParam("orgId", orgId);
            Set<Long> selectedAttFileIds =
                    getEntrySelectedBaseDataIds(view, "entryentitymultipri", "multipriattfile");
            showParameter.setCustomParam("multipriattfile", selectedAttFileIds);
            showParameter.setCloseCallBack(new CloseCallBack(plugin, "newentry_multipri"));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCaption(SupSignKDString.supSignInfoTag() + '-' + model.getValue("billno"));
            view.showForm(showParameter);
        }else{
            view.showTipNotification(SupSignKDString.emptyOrg());
        }
    }

    /**
     * Appends one "entryentitysupinfo" row per day from the dialog's start date through its end
     * date inclusive, with every other column taken from the dialog object. Columns whose name
     * isn't a property of that object stay null.
     */
    public static void addSupSignInfo(IFormView view, ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        final DynamicObject signInfoDy = (DynamicObject) returnData;
        final DataEntityPropertyCollection properties = signInfoDy.getDynamicObjectType().getProperties();

        final DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentitysupinfo");
        final Map<String, IDataEntityProperty> allFields = ((EntryType) entryEntity.getDynamicObjectType()).getFields();

        final TableValueSetter tableValueSetter = new TableValueSetter(allFields.keySet().toArray(new String[0]));
        final List<String> fields = tableValueSetter.getFields();

        // 获取两个时间之间的日期
        Date startDate = signInfoDy.getDate("startdate");
        Date endDate = signInfoDy.getDate("enddate");
        // With no end date the range is just the start date, giving a single row.
        if (endDate == null ) {
            endDate = startDate;
        }
        // Only sizes the list; for 1 to 3 of a month it is 2 + 1 = 3, and the loop below adds
        // those three dates.
        int dayCount = WTCDateUtils.daysBetween(startDate, endDate) + 1;
        List<Date> allDates = new ArrayList<>(dayCount);
        while (startDate.compareTo(endDate) <= 0) {
            allDates.add(startDate);
            startDate = WTCDateUtils.getCustomDate(startDate, 1);
        }

        final IDataModel model = view.getModel();
        Object[] values = new Object[fields.size()];
        int dateFieldIndex = 0;
        for (int index = 0; index < fields.size(); index++) {
            final String field = fields.get(index);
            // The sign date column is remembered and filled per row in the loop below instead of
            // being copied.
            if ("signdate".equals(field)) {
                dateFieldIndex = index;
                continue;
            }
            if (properties.containsKey(field)) {
                Object value = signInfoDy.get(field);
                if (value instanceof DynamicObject) {
                    // Reference values are written as their primary key, which is what the entry's
                    // base-data columns are given here.
                    values[index] = ((DynamicObject) value).getPkValue();
                }else{
                    values[index] = value;
                }
            }
        }
        AbstractFormDataModel dataModel = (AbstractFormDataModel) model;
        dataModel.beginInit();
        for (Date date : allDates) {
            values[dateFieldIndex] = date;
            tableValueSetter.addRow(values);
        }
        // Existing rows are kept; the new rows are added in one batch inside beginInit and
        // endInit, then the grid is refreshed.
        dataModel.batchCreateNewEntryRow("entryentitysupinfo",tableValueSetter);
        dataModel.endInit();
        view.updateView("entryentitysupinfo");
    }

    /**
     * Expands the dialog result into "entryentitymultipri" rows, one for each person and each day
     * from start through end inclusive. For example, 2 people over 3 days give 6 rows grouped by
     * person. The rows are added to the existing ones, unlike the person entry, which is rebuilt.
     */
    public static void addMultiPriAddPerson(IFormView view, ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        DynamicObject multiPriSignInfo = (DynamicObject) returnData;
        // 申请人员
        DynamicObjectCollection attFileColl = multiPriSignInfo.getDynamicObjectCollection("attfile");
        // 开始日期
        Date startDate = multiPriSignInfo.getDate("startdate");
        // 结束日期
        Date endDate = multiPriSignInfo.getDate("enddate");
        if (endDate == null) {
            endDate = startDate;
        }
        // 补签时长
        int suppleWorkTime = multiPriSignInfo.getInt("suppleworktime");
        // 补签原因
        DynamicObject applyReason = multiPriSignInfo.getDynamicObject("applyreason");
        // Reference fields are passed as ids, and as null when the dialog left them empty.
        Object applyReasonId = applyReason == null ? null: applyReason.get("id");
        // 补签时区
        DynamicObject timeZone = multiPriSignInfo.getDynamicObject("timezone");
        Object timeZoneId = timeZone == null ? null: timeZone.get("id");
        String accessTag = multiPriSignInfo.getString("accesstag");
        // 补签来源
        DynamicObject source = multiPriSignInfo.getDynamicObject("source");
        Object sourceId = source == null ? null : source.get("id");
        // 打卡点
        String pointTag = multiPriSignInfo.getString("pointtag");
        // 打卡机
        DynamicObject equipment = multiPriSignInfo.getDynamicObject("equipment");
        Object equipmentId = equipment == null ? null : equipment.get("id");
        // 备注
        String remark = multiPriSignInfo.getString("remark");

        // Column names and the order of each row array below must match.
        TableValueSetter tableValueSetter = new TableValueSetter("multipriattfile", "prisigndate", "prisuppleworktime",
                "priapplyreason", "pritimezone", "priaccesstag", "pripointtag", "prisource", "priequipment", "priremark");
        // Each person is a multi-value entry whose "fbasedataid" holds the attendance file; its
        // primary key fills the person column.
        for (DynamicObject attFile : attFileColl) {
            Date day = startDate;
            while (day.compareTo(endDate) <= 0) {
                tableValueSetter.addRow(new Object[]{attFile.getDynamicObject("fbasedataid").getPkValue(), day, suppleWorkTime,
                        applyReasonId, timeZoneId, accessTag, pointTag, sourceId, equipmentId, remark});
                day = WTCDateUtils.getNextDate(day);
            }
        }
        AbstractFormDataModel abstractFormDataModel = (AbstractFormDataModel) view.getModel();
        abstractFormDataModel.beginInit();
        abstractFormDataModel.batchCreateNewEntryRow("entryentitymultipri", tableValueSetter);
        abstractFormDataModel.endInit();
        view.updateView("entryentitymultipri");
    }
}
