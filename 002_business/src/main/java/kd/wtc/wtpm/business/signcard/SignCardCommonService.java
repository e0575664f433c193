/*
 * Static helpers for supplementary-sign bills. They read reference ids and names, compute
 * shift-belong dates from a sign date and a point tag, find date ranges and validity periods,
 * assign missing primary keys, count passed check records in a date range, adjust form fields and
 * entity state, and resolve admin-org permission scope. Both getShiftBelongDate overloads that
 * take an object, and getSignInfoDateRange through them, reach the two-argument
 * getShiftBelongDate, so the one-day shift rule lives in one place. The class keeps no state and
 * cannot be instantiated.
 */
package kd.wtc.wtpm.business.signcard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.wtc.wtbs.business.web.WTCInvokeServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;
import kd.wtc.wtpm.vo.suppleapply.AdDispatchTaskParam;

public class SignCardCommonService {

    private SignCardCommonService() {
    }

    /**
     * Accepts a reference held either as a loaded object, whose id is read, or as a raw Long. A
     * null object or a missing value gives 0, and any other value type fails the Long cast.
     */
    public static long getObjectId(DynamicObject dy, String objKey) {
        if (dy == null) {
            return 0L;
        }
        Object targetObj = dy.get(objKey);
        if (targetObj == null) {
            return 0L;
        }
        if (targetObj instanceof DynamicObject) {
            return ((DynamicObject) targetObj).getLong("id");
        }
        return (Long) targetObj;
    }

    /**
     * Unlike getObjectId, dy must not be null. A missing value or a non-object value gives an
     * empty string.
     */
    public static String getObjectName(DynamicObject dy, String objKey) {
        Object targetObj = dy.get(objKey);
        if (targetObj == null) {
            return "";
        }
        if (targetObj instanceof DynamicObject) {
            return ((DynamicObject) targetObj).getString("name");
        }
        return "";
    }

    /**
     * Appends the workflow, status, modify and audit fields to the keys being loaded, so later
     * handlers can read them even when the form did not request them.
     */
    public static void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("isexistsworkflow");
        fieldKeys.add("isinworkflow");

        fieldKeys.add("billstatus");
        fieldKeys.add("auditstatus");
        fieldKeys.add("modifytime");
        fieldKeys.add("modifier");
        fieldKeys.add("auditdate");
        fieldKeys.add("auditor");
        args.setFieldKeys(fieldKeys);
    }

    public static Tuple<Date, Date> getSignInfoDateRange(List<DynamicObject> signInfos) {
        // Keeps only entries with a sign date, maps them to shift-belong dates and sorts them
        // ascending. The first and last give the range.
        List<Date> sortedSignInfoDates = signInfos.stream().filter(signInfo -> signInfo.getDate("signdate") != null).
                map(SignCardCommonService::getShiftBelongDate).sorted().collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(sortedSignInfoDates)) {
            Date beginDate = sortedSignInfoDates.get(0);
            Date endDate = sortedSignInfoDates.get(sortedSignInfoDates.size() - 1);
            return new Tuple<>(beginDate, endDate);
        }
        // Returns null, not a tuple, when no entry has a sign date, so callers must check for it.
        return null;
    }

    /***
     * 为没有主键的数据生成主键
     * @param dys
     */
    public static void setPkId(List<DynamicObject> dys) {
        if (CollectionUtils.isEmpty(dys)) {
            return;
        }
        // One id is generated per element, but ids are used in order only for elements whose id is
        // 0. For example, with 3 objects where the second already has an id, the first gets
        // ids[0], the third gets ids[1], and ids[2] stays unused.
        long[] ids = ID.genLongIds(dys.size());
        int index = 0;
        for (DynamicObject dy : dys) {
            long pkId = dy.getLong("id");
            if (pkId == 0) {
                dy.set("id", ids[index]);
                index++;
            }
        }
    }


    public static Date getShiftBelongDate(DynamicObject supSignInfoDy) {
        String pointTag = supSignInfoDy.getString("pointtag");
        Date signDate = supSignInfoDy.getDate("signdate");
        return getShiftBelongDate(signDate, pointTag);
    }

    public static Date getMulPriShiftBelongDate(DynamicObject supSignInfoDy) {
        String pointTag = supSignInfoDy.getString("pripointtag");
        Date signDate = supSignInfoDy.getDate("prisigndate");
        return getShiftBelongDate(signDate, pointTag);
    }

    /**
     * 根据打卡的标识(昨天、今天、明天)重新刷新班次归属日期
     *
     * @param signDate
     * @param pointTag
     * @return
     */
    public static Date getShiftBelongDate(Date signDate, String pointTag) {
        // A null sign date stays null instead of failing.
        if (signDate == null) {
            return null;
        }
        // E moves the date one day back and F moves it one day forward; any other tag, including
        // null, leaves it as is. For example, a sign on day D tagged E belongs to the shift of day
        // D-1.
        if ("E".equals(pointTag)) {
            signDate = WTCDateUtils.getBeforeDate(signDate);
        } else if ("F".equals(pointTag)) {
            signDate = WTCDateUtils.getNextDate(signDate);
        }
        return signDate;
    }

    /**
     * 系统参数-应用-考勤打卡方式是否启用
     *
     * @param view
     */
    public static void setAccessTagMustInput(IFormView view) {
        // Both the single-card and the main-card access-tag controls take their required state
        // from the same system parameter. A control missing from the view is skipped.
        BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();
        ComboEdit comboEdit = view.getControl("accesstag");
        if (comboEdit != null) {
            comboEdit.setMustInput(billSystemParam.isAccessTag());
        }
        // 多次上下班的主卡同样按系统参数控制必填
        ComboEdit priAccessTag = view.getControl("priaccesstag");
        if (priAccessTag != null) {
            priAccessTag.setMustInput(billSystemParam.isAccessTag());
        }
    }

    /**
     * 查找日期落在有效期内的数据
     *
     * @param dys
     * @param date
     * @return
     */
    public static DynamicObject getDyDate(List<DynamicObject> dys, Date date, boolean isTimeHis) {
        if (CollectionUtils.isEmpty(dys)) {
            return null;
        }

        // isTimeHis picks the bsed/bsled validity fields instead of startdate/enddate.
        String beginDateField = isTimeHis ? "bsed" : "startdate";
        String endDateField = isTimeHis ? "bsled" : "enddate";
        // Both bounds are inclusive. The date and each row's two bound dates must be non-null.
        // When several rows match, findAny gives no guarantee about which one is returned.
        Optional<DynamicObject> any = dys.stream().filter(dy -> date.compareTo(dy.getDate(beginDateField)) >= 0 && date.compareTo(dy.getDate(endDateField)) <= 0).findAny();
        return any.isPresent() ? any.get() : null;
    }

    public static List<DynamicObject> filterAttFileByDateRange(List<DynamicObject> attFileList,
                                                               Date startDate,
                                                               Date endDate){
        // Delegates to the shared AttFileQueryServiceImpl instance.
        IAttFileQueryService queryService = AttFileQueryServiceImpl.getInstance();
        return queryService.filterAttFileByDateRange(attFileList,startDate,endDate);
    }

    /**
     * 获取查询参数对象
     *
     * @param map
     * @return
     */
    public static AdDispatchTaskParam getTaskParamObj(Map<String, Object> map) {
        // bill_params may arrive as a JSONObject, which is reserialized and parsed into
        // AdDispatchTaskParam, or already as that type. A missing key gives null, and any other
        // type fails the cast.
        Object billParams = map.get("bill_params");
        if (billParams instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) billParams;
            return JSON.parseObject(jsonObject.toJSONString(), AdDispatchTaskParam.class);
        }
        return (AdDispatchTaskParam) billParams;
    }

    public static void setDataChangedFalse(DynamicObject dataEntity, List<String> propList) {
        IDataEntityType dataEntityType = dataEntity.getDataEntityType();
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        DataEntityState dataEntityState = dataEntity.getDataEntityState();

        // For a base-data property, the companion property named prop plus _id is cleared as well.
        // For example, attperson also clears attperson_id.
        String idSuffix = "_id";
        for (String prop : propList) {
            IDataEntityProperty dataEntityProperty = properties.get(prop);
            // Names not found among the entity's properties are ignored.
            if (dataEntityProperty != null) {
                if (dataEntityProperty instanceof DynamicComplexProperty) {
                    // 基础资料类型，同时处理对应的_id属性
                    IDataEntityProperty idProperty = properties.get(prop + idSuffix);
                    if (idProperty != null) {
                        dataEntityState.setBizChanged(idProperty.getOrdinal(), false);
                    }
                }
                dataEntityState.setBizChanged(dataEntityProperty.getOrdinal(), false);
            }
        }
    }

    /**
     * Counts records that passed checking and whose shift-belong date lies in the inclusive range.
     * A reasonId of 0 counts all reasons; otherwise only records whose reason has that id are
     * counted. For example, passed records dated day 1, day 5 and day 9 with range day 1 to day 5
     * give 2.
     */
    public static int getApplyCount(List<AdCheckVo> adCheckVoList, Date rangeBeginDate, Date rangeEndDate, long reasonId) {
        if (CollectionUtils.isEmpty(adCheckVoList)) {
            return 0;
        }
        List<AdCheckVo> dateRangeApplyList;
        if (reasonId != 0) {
            dateRangeApplyList = adCheckVoList.stream().filter(adCheckVo -> adCheckVo.isCheckPass() && adCheckVo.getReason() != null && adCheckVo.getReason().getLong("id") == reasonId
                    && adCheckVo.getShiftBelongDate().compareTo(rangeBeginDate) >= 0
                    && adCheckVo.getShiftBelongDate().compareTo(rangeEndDate) <= 0).collect(Collectors.toList());
        } else {
            dateRangeApplyList = adCheckVoList.stream().filter(adCheckVo -> adCheckVo.isCheckPass()
                    && adCheckVo.getShiftBelongDate().compareTo(rangeBeginDate) >= 0
                    && adCheckVo.getShiftBelongDate().compareTo(rangeEndDate) <= 0).collect(Collectors.toList());
        }
        return dateRangeApplyList.size();
    }

    /**
     * Same as getApplyCount, but a record also needs isCountReasonChecked set when a reason is
     * given, or isCountChecked set when it is not.
     */
    public static int getBatchCheckedApplyCount(List<AdCheckVo> adCheckVoList, Date rangeBeginDate, Date rangeEndDate, long reasonId) {
        if (CollectionUtils.isEmpty(adCheckVoList)) {
            return 0;
        }
        List<AdCheckVo> dateRangeApplyList;
        if (reasonId != 0) {
            dateRangeApplyList = adCheckVoList.stream().filter(adCheckVo -> adCheckVo.isCountReasonChecked() && adCheckVo.isCheckPass()
                    && adCheckVo.getReason() != null && adCheckVo.getReason().getLong("id") == reasonId
                    && adCheckVo.getShiftBelongDate().compareTo(rangeBeginDate) >= 0
                    && adCheckVo.getShiftBelongDate().compareTo(rangeEndDate) <= 0).collect(Collectors.toList());
        } else {
            dateRangeApplyList = adCheckVoList.stream().filter(adCheckVo -> adCheckVo.isCountChecked() && adCheckVo.isCheckPass()
                    && adCheckVo.getShiftBelongDate().compareTo(rangeBeginDate) >= 0
                    && adCheckVo.getShiftBelongDate().compareTo(rangeEndDate) <= 0).collect(Collectors.toList());
        }
        return dateRangeApplyList.size();
    }

    public static void setSubmitDate(DynamicObject[] dataEntities) {
        // Every entity gets the same current user and one shared timestamp taken once before the
        // loop.
        long submitter = RequestContext.get().getCurrUserId();
        Date submitDate = WTCDateUtils.toDate(LocalDateTime.now());
        for (DynamicObject dynamicObject : dataEntities) {
            dynamicObject.set("submitter", submitter);
            dynamicObject.set("submitdate", submitDate);
        }
    }

    /**
     * 返回有权限的行政组织范围
     *
     * @return
     */
    @Deprecated
    public static List<Long> getAuthorizedAdminOrgResult(String appId, String entityNumber, String propKey, String permItemId) {
        // A super user gets every admin org id. Otherwise the authorized list is returned, but an
        // all-org permission with an empty list is expanded to every admin org id.
        if (PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId())) {
            return WTCInvokeServiceHelper.getAllAdminOrgIds(false);
        }
        AuthorizedOrgResult authorizedAdminOrgSet = WTCInvokeServiceHelper.getAuthorizedAdminOrgSet(appId, entityNumber, permItemId, propKey);
        boolean hasAllOrgPerm = authorizedAdminOrgSet.isHasAllOrgPerm();
        List<Long> hasPermOrgs = authorizedAdminOrgSet.getHasPermOrgs();
        if (hasAllOrgPerm && CollectionUtils.isEmpty(hasPermOrgs)) {
            hasPermOrgs = WTCInvokeServiceHelper.getAllAdminOrgIds(false);
        }
        return hasPermOrgs;
    }

    /**
     * 设置人员授权范围
     *
     * @param listShowParameter
     * @param view
     */
    @Deprecated
    public static void setAuthorizedAdminOrgFilter(ListShowParameter listShowParameter, IFormView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        String appId = formShowParameter.getAppId();
        String entityNumber = (String) formShowParameter.getCustomParam("customHREntityNumber");
        String propKey = (String) formShowParameter.getCustomParam("custom_parent_f7_prop");
        // Entity number and field key come from the form's custom parameters, and the permission
        // item id is fixed.
        AuthorizedOrgResult authorizedAdminOrgSet = WTCInvokeServiceHelper.getAuthorizedAdminOrgSet(appId, entityNumber,
                "47150e89000000ac", propKey);
        boolean hasAllOrgPerm = authorizedAdminOrgSet.isHasAllOrgPerm();
        // With all-org permission no filter is added. Otherwise rows are limited to the permitted
        // org ids, and an empty list becomes an id = 0 condition instead of an empty in-list.
        if (!hasAllOrgPerm) {
            List<Long> hasPermOrgs = authorizedAdminOrgSet.getHasPermOrgs();
            QFilter filter;
            if (!WTCCollections.isEmpty(hasPermOrgs)) {
                filter = new QFilter("id", "in", hasPermOrgs);
            } else {
                filter = new QFilter("id", "=", 0L);
            }
            listShowParameter.getListFilterParameter().getQFilters().add(filter);
        }
    }
}
