/*
 * Queries and saves supplementary sign-card data: single bills (wtpm_supsignpc), batch bills
 * (wtpm_supsignbatch) and their detail rows (wtpm_supsignlist, linked by billid), generated punch
 * records (wtpd_signcard), once-card and multi-card bills, and attendance files, policies, time
 * sets and time zones. The counting methods query each source with aliased field lists so that
 * punchCardToSupSignCount can turn every row into a SupSignCount of one, grouped by attendance
 * file. The remaining methods are stateless wrappers over HRBaseServiceHelper, ORM or raw SQL,
 * keyed by bill, detail, entry or file ids. Nothing is cached between calls, so callers may invoke
 * them in any order.
 */
package kd.wtc.wtpm.business.signcard.supplyapply.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtp.enums.supple.SignCardSourceEnum;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.signcard.SignCardHelperFactory;
import kd.wtc.wtpm.constants.suppleapply.SuppleApplyConstants;
import kd.wtc.wtpm.vo.suppleapply.SupSignCount;

/**
 * Static-only helper; the private constructor prevents instantiation.
 */
public class SupSignHelper {

    private SupSignHelper() {

    }

    /**
     * Loads full count-setting objects for the given ids; unlike the policy and time-set lookups
     * there is no empty-input shortcut, so an empty collection still issues a query.
     */
    public static DynamicObject[] queryCountSet(Collection<Long> ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtp_countset");
        return serviceHelper.loadDynamicObjectArray(qFilter.toArray());
    }


    /**
     * Collects supplementary sign entries from single bills and from valid batch-bill details
     * whose file is in attFileBoIds and whose bill status is one of status. The result maps each
     * file id to one SupSignCount per row; for example three rows for file A and one for file B
     * give A with three entries and B with one, each with count 1, so a caller sums or sizes the
     * lists.
     */
    public static Map<Long, List<SupSignCount>> querySupSignList(Tuple<Date, Date> maxDateRangeTuple,
                                                                 Collection<Long> attFileBoIds, List<String> status) {
        // The bounds run from getBeforeDate of the first day's start to getNextDate of the last
        // day's end, a window wider than the requested days because sign dates are later replaced
        // by their shift-belong date; rows are not trimmed back to the requested days afterwards.
        Date zeroDate = WTCDateUtils.getBeforeDate(WTCDateUtils.getZeroDate(maxDateRangeTuple.item1));
        Date dayLastDate = WTCDateUtils.getNextDate(WTCDateUtils.getDayLastDate(maxDateRangeTuple.item2));

        // Aliases rename the bill's fields to signdate, applyreason, attperson, attfilebo and
        // pointtag, the names punchCardToSupSignCount reads; the batch query below uses the same
        // aliases so both result sets convert alike.
        String querySupSignFields = "entryentity.signdate signdate,entryentity.applyreason applyreason,personid attperson,attfile attfilebo,entryentity.pointtag pointtag";
        QFilter supSignFilter = new QFilter("entryentity.signdate", ">=", zeroDate);
        supSignFilter.and("entryentity.signdate", "<=", dayLastDate);
        supSignFilter.and("attfile", "in", attFileBoIds);
        supSignFilter.and("billstatus", "in", status);
        HRBaseServiceHelper adServiceHelper = new HRBaseServiceHelper("wtpm_supsignpc");
        DynamicObject[] adBills = adServiceHelper.queryOriginalArray(querySupSignFields, supSignFilter.toArray());
        List<SupSignCount> adCountList = punchCardToSupSignCount(adBills, true);


        String queryBatchFields = "supsigninfo.signdate signdate,supsigninfo.applyreason applyreason,attperson attperson,attfile attfilebo,supsigninfo.pointtag pointtag";
        QFilter supSignBatchFilter = new QFilter("supsigninfo.signdate", ">=", zeroDate);
        supSignBatchFilter.and("supsigninfo.signdate", "<=", dayLastDate);
        supSignBatchFilter.and("attfile", "in", attFileBoIds);
        // Status lives on the parent batch bill, reached through billid, while the isvalid flag
        // below is on the detail row itself, so details switched off by
        // updateSupSignListDataIsValid are not counted.
        supSignBatchFilter.and("billid.billstatus", "in", status);
        supSignBatchFilter.and("isvalid", "=", Boolean.TRUE);
        HRBaseServiceHelper adBatchServiceHelper = new HRBaseServiceHelper("wtpm_supsignlist");
        DynamicObject[] adBatchBills = adBatchServiceHelper.queryOriginalArray(queryBatchFields, supSignBatchFilter.toArray());
        // The batch rows are appended to the single-bill list, so a file with both kinds of bill
        // gets one combined list.
        adCountList.addAll(punchCardToSupSignCount(adBatchBills, true));

        return adCountList.stream().collect(Collectors.groupingBy(SupSignCount::getAttFileId));
    }


    /**
     * Counts supplementary signs already used by each attendance file. supCountCalType picks the
     * source: "1" reads once-card and multi-card bills and dates each row by its shift date; any
     * other value, including null, reads generated punch records and dates them by shift-belong
     * date.
     */
    public static Map<Long, List<SupSignCount>> queryUsedBillCount(Tuple<Date, Date> maxDateRangeTuple,
                                                                   Set<Long> attFileIdSet, String supCountCalType) {
        Date zeroDate = WTCDateUtils.getBeforeDate(WTCDateUtils.getZeroDate(maxDateRangeTuple.item1));
        Date dayLastDate = WTCDateUtils.getNextDate(WTCDateUtils.getDayLastDate(maxDateRangeTuple.item2));

        // "1": count once-card and multi-card bills instead of sign cards
        if ("1".equals(supCountCalType)) {
            List<SupSignCount> onceCardCountList = getOnceCardCountList(zeroDate, dayLastDate, attFileIdSet);

            List<SupSignCount> multiCardCountList = getMultiCardCountList(zeroDate, dayLastDate, attFileIdSet);
            // The multi-card counts are merged into the once-card list before grouping, so each
            // file's list holds both kinds.
            onceCardCountList.addAll(multiCardCountList);

            return onceCardCountList.stream().collect(Collectors.groupingBy(SupSignCount::getAttFileId));
        } else {
            // Only punch records with status "1" and the supplementary-sign source enum are
            // counted, over the same widened window as querySupSignList.
            QFilter signCardFilter = new QFilter("signpoint", ">=", zeroDate);
            signCardFilter.and("signpoint", "<=", dayLastDate);
            signCardFilter.and("attfilebo", "in", attFileIdSet);
            signCardFilter.and("status", "=", "1");
            signCardFilter.and("source", "=", SignCardSourceEnum.SOURCE_1010_S.getId());

            String querySignCardFields = "signpoint signdate,applyreason,attperson,attfilebo,pointtag";
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpd_signcard");
            DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(querySignCardFields, signCardFilter.toArray());
            List<SupSignCount> supSignCountList = punchCardToSupSignCount(dynamicObjects, true);
            return supSignCountList.stream().collect(Collectors.groupingBy(SupSignCount::getAttFileId));
        }
    }

    /**
     * Returns one count per once-card row whose shift date lies in the window, matched by file and
     * by the supplementary-sign source.
     */
    private static List<SupSignCount> getOnceCardCountList(Date beginDate, Date endDate, Set<Long> attFileIdSet) {
        QFilter onceCardFilter = new QFilter("shiftdate", ">=", beginDate);
        onceCardFilter.and("shiftdate", "<=", endDate);
        onceCardFilter.and("attfilebo", "in", attFileIdSet);
        onceCardFilter.and("source", "=", SignCardSourceEnum.SOURCE_1010_S.getId());

        // shiftdate is aliased as signpoint because punchCardToSupSignCount, in its non-sign-card
        // branch, reads signpoint and truncates it to the start of its day.
        String queryOnceCardFields = "shiftdate signpoint,applyreason,attperson,attfilebo";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpm_oncecard");
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(queryOnceCardFields, onceCardFilter.toArray());
        return punchCardToSupSignCount(dynamicObjects, false);
    }

    /**
     * Same as getOnceCardCountList for multi-card bills, except that source and applyreason are
     * read from the entry entity.
     */
    private static List<SupSignCount> getMultiCardCountList(Date beginDate, Date endDate, Set<Long> attFileIdSet) {
        QFilter multiCardFilter = new QFilter("shiftdate", ">=", beginDate);
        multiCardFilter.and("shiftdate", "<=", endDate);
        multiCardFilter.and("attfilebo", "in", attFileIdSet);
        multiCardFilter.and("entryentity.source", "=", SignCardSourceEnum.SOURCE_1010_S.getId());

        String queryMultiCardFields = "shiftdate signpoint,entryentity.applyreason applyreason,attperson,attfilebo";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpm_multicard");
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(queryMultiCardFields, multiCardFilter.toArray());
        return punchCardToSupSignCount(dynamicObjects, false);
    }


    /**
     * Converts query rows into SupSignCount objects with count 1. Every row must expose attfilebo
     * and applyreason; with isSignCard true the date comes from
     * SignCardCommonService.getShiftBelongDate on the whole row, which is why the sign-card
     * queries also select pointtag, and with false it is signpoint cut to midnight. The list is
     * presized to the row count.
     */
    private static List<SupSignCount> punchCardToSupSignCount(DynamicObject[] dynamicObjects, boolean isSignCard) {
        List<SupSignCount> multiCardCountList = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject multiCardDy : dynamicObjects) {
            SupSignCount multiCardCount = new SupSignCount();
            multiCardCount.setAttFileId(multiCardDy.getLong("attfilebo"));
            multiCardCount.setApplyReason(multiCardDy.getLong("applyreason"));
            if (isSignCard) {
                multiCardCount.setSignDate(SignCardCommonService.getShiftBelongDate(multiCardDy));
            } else {
                multiCardCount.setSignDate(WTCDateUtils.getZeroDate(multiCardDy.getDate("signpoint")));
            }
            multiCardCount.setCount(1);
            multiCardCountList.add(multiCardCount);
        }
        return multiCardCountList;
    }

    /**
     * Empty or null input returns an empty array without touching the database; otherwise only the
     * content field of each attendance policy is selected.
     */
    public static DynamicObject[] queryAttPolicyById(Collection<Long> policyIdList) {
        if (CollectionUtils.isEmpty(policyIdList)) {
            return new DynamicObject[0];
        }
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtbd_attpolicy");
        return serviceHelper.query("content", new QFilter("id", "in", policyIdList).toArray());
    }

    /**
     * Loads full supplementary time-set objects; empty input or an empty or null load result both
     * give a new empty mutable list.
     */
    public static List<DynamicObject> queryTimeSet(Collection<Long> timeSetIdList) {
        if (CollectionUtils.isEmpty(timeSetIdList)) {
            return new ArrayList<>(0);
        }
        QFilter qFilter = new QFilter("id", "in", timeSetIdList);
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtp_suppletimeset");
        DynamicObject[] timeSets = serviceHelper.loadDynamicObjectArray(qFilter.toArray());
        if (timeSets == null || timeSets.length == 0) {
            return new ArrayList<>(0);
        }
        return Lists.newArrayList(timeSets);
    }


    /**
     * Reads attendance files by id with the field list SuppleApplyConstants.QUERY_ATTFILE_FIELD,
     * copying the set into a list as the helper expects.
     */
    public static List<DynamicObject> queryAttFile(Set<Long> attFileBoIdSet) {
        return AttFileQueryHelper.queryAttFileByIds(SuppleApplyConstants.QUERY_ATTFILE_FIELD, Lists.newArrayList(attFileBoIdSet));
    }


    /**
     * Delegates the whole query, fields and filters included, to the attendance-file service
     * singleton.
     */
    public static List<DynamicObject> queryAttFile(AttFileQueryParam attFileQueryParam) {
        IAttFileQueryService queryService = AttFileQueryServiceImpl.getInstance();
        return queryService.queryAttFiles(attFileQueryParam);
    }

    /**
     * Unlike queryAttFile(Set), this selects the properties named by
     * HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY.
     */
    public static List<DynamicObject> queryAttFileByIds(Collection<Long> attFileBoIds) {
        IAttFileQueryService queryService = AttFileQueryServiceImpl.getInstance();
        return queryService.queryAttFileByIds(HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY, Lists.newArrayList(attFileBoIds));
    }

    /**
     * Saves batch detail rows in one call; null or empty input does nothing.
     */
    public static void saveSupSignDetail(List<DynamicObject> supSignDetailList) {
        if (!CollectionUtils.isEmpty(supSignDetailList)) {
            HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_supsignlist");
            serviceHelper.save(supSignDetailList.toArray(new DynamicObject[supSignDetailList.size()]));
        }
    }

    /**
     * Saves punch records and returns whatever the helper's save returns; null or empty input
     * returns an empty array without saving.
     */
    public static Object[] savePunchCard(List<DynamicObject> punchCardList) {
        if (CollectionUtils.isEmpty(punchCardList)) {
            return new Object[0];
        }
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpd_signcard");
        return serviceHelper.save(punchCardList.toArray(new DynamicObject[punchCardList.size()]));
    }

    /**
     * Deletes every detail row of the given batch bills regardless of isvalid, so a caller
     * regenerating details should rebuild all of them.
     */
    public static void deleteSupSignDetail(Collection<Long> billIdList) {
        QFilter qFilter = new QFilter("billid", "in", billIdList);
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_supsignlist");
        serviceHelper.deleteByFilter(qFilter.toArray());
    }

    /**
     * Reads the card schedule history of the given files through the schedule service with setLoad
     * FALSE; the grouping of the returned map is decided by that service.
     */
    public static Map<Long, List<DynamicObject>> queryCardHis(Set<Long> attFileBoIdSet) {
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setFileBoIdSet(attFileBoIdSet);
        attFileScheduleQueryParam.setLoad(Boolean.FALSE);
        return AttFileScheduleServiceImpl.getInstance().
                queryAttFileSchedule(AttFileScheduleEnum.CARD, attFileScheduleQueryParam);
    }

    /**
     * Loads time zones by id; empty or null input returns an empty list without querying.
     */
    public static List<DynamicObject> getTimeZone(Collection<Long> timeZoneIds) {
        if (CollectionUtils.isEmpty(timeZoneIds)) {
            return new ArrayList<>(0);
        }
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("inte_timezone");
        QFilter qFilter = new QFilter("id", "in", timeZoneIds);
        return Lists.newArrayList(serviceHelper.loadDynamicObjectArray(qFilter.toArray()));
    }

    /**
     * Writes one batch bill back through updateDataOne; the entity must already carry its primary
     * key.
     */
    public static void updateSupSignBatchBill(DynamicObject billEntity) {
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_supsignbatch");
        serviceHelper.updateDataOne(billEntity);
    }

    /**
     * Sets the isvalid flag of every row whose fbillid is in pkBillIdList with a direct SQL
     * update, bypassing ORM save. The empty object is built only to read the entity's table alias
     * and database route, so entityNumber must name an entity whose table has fisvalid and fbillid
     * columns.
     */
    public static void updateSupSignListDataIsValid(String entityNumber, List<Long> pkBillIdList, boolean isValid) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();

        IDataEntityType dataEntityType = dynamicObject.getDataEntityType();
        String alias = dataEntityType.getAlias();
        DBRoute dbRoute = DBRoute.of(dataEntityType.getDBRouteKey());

        // The flag is passed as the string "1" or "0" and bound as a parameter, not concatenated
        // into the SQL.
        String isValidStr = isValid ? "1" : "0";
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("update ");
        sqlBuilder.append(alias);
        sqlBuilder.append(" set fisvalid = ? where ", isValidStr);
        sqlBuilder.appendIn("fbillid", pkBillIdList.toArray());
        DB.execute(dbRoute, sqlBuilder);
    }

    /**
     * Returns the first loaded bill for the id, or null when none is found.
     */
    public static DynamicObject querySupSignBillById(long billId) {
        DynamicObject[] dynamicObjects = querySupSignBillById(Lists.newArrayList(billId));
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            return dynamicObjects[0];
        }
        return null;
    }

    /**
     * Loads full single supplementary bills, entries included, by primary key.
     */
    public static DynamicObject[] querySupSignBillById(Collection<Long> billIds) {
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_supsignpc");
        QFilter qFilter = new QFilter("id", "in", billIds);
        return serviceHelper.loadDynamicObjectArray(qFilter.toArray());

    }

    /**
     * Same single-result wrapper as querySupSignBillById, for batch bills.
     */
    public static DynamicObject queryBatchBillById(Long billId) {
        DynamicObject[] dynamicObjects = queryBatchBillById(Lists.newArrayList(billId));
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            return dynamicObjects[0];
        }
        return null;
    }

    public static DynamicObject[] queryBatchBillById(Collection<Long> billIds) {
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_supsignbatch");
        QFilter qFilter;
        // One id uses an equality filter and any other size uses "in"; for example a single id
        // builds id = x, while two ids build id in (x, y), and an empty collection also takes the
        // "in" branch.
        if (billIds.size() == 1) {
            qFilter = new QFilter("id", "=", billIds.toArray()[0]);
        } else {
            qFilter = new QFilter("id", "in", billIds);
        }

        return serviceHelper.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * Convenience overloads: with no isValid every detail row of the bill matches, and with no
     * queryProp full objects are loaded.
     */
    public static List<DynamicObject> queryBatchBillDetailByBillId(long billId) {
        return queryBatchBillDetailByBillId(Lists.newArrayList(billId));
    }

    public static List<DynamicObject> queryBatchBillDetailByBillId(Collection<Long> billIds) {
        return queryBatchBillDetailByBillId(billIds, null, null);
    }

    public static List<DynamicObject> queryBatchBillDetailByBillId(Collection<Long> billIds, Boolean isValid) {
        return queryBatchBillDetailByBillId(billIds, isValid, null);
    }

    /**
     * With queryProp set, only those fields are read as flat rows; otherwise full detail objects
     * are loaded. This overload does not accept ordering or a row limit.
     */
    public static List<DynamicObject> queryBatchBillDetailByBillId(Collection<Long> billIds, Boolean isValid, String queryProp) {
        QFilter qFilter = new QFilter("billid", "in", billIds);
        if (isValid != null) {
            qFilter.and("isvalid", "=", isValid);
        }

        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_supsignlist");
        if (HRStringUtils.isNotEmpty(queryProp)) {
            return Lists.newArrayList(serviceHelper.queryOriginalArray(queryProp, qFilter.toArray()));
        } else {
            return Lists.newArrayList(serviceHelper.loadDynamicObjectArray(qFilter.toArray()));
        }

    }

    public static List<DynamicObject> queryBatchBillDetailByBillId(Collection<Long> billIds, Boolean isValid, String queryProp, String orderBy) {
        return queryBatchBillDetailByBillId(billIds, isValid, queryProp, orderBy, null);
    }

    public static List<DynamicObject> queryBatchBillDetailByBillId(Collection<Long> billIds, Boolean isValid,
                                                                   String queryProp, String orderBy, QFilter cusFilter) {
        return queryBatchBillDetailByBillId(billIds, isValid, queryProp, orderBy, cusFilter, -1);
    }
    /**
     * Builds the billid filter, adds the optional isvalid and extra filter, then picks a path.
     * With queryProp set the ORM query applies orderBy and, only when limit is positive, the
     * limit: 20 returns at most 20 rows, while 0 or the default -1 returns all. Without queryProp,
     * orderBy and limit are ignored and full objects are loaded.
     */
    public static List<DynamicObject> queryBatchBillDetailByBillId(Collection<Long> billIds, Boolean isValid,
                                                                   String queryProp, String orderBy,
                                                                   QFilter cusFilter,int limit) {
        QFilter qFilter = new QFilter("billid", "in", billIds);
        if (isValid != null) {
            qFilter.and("isvalid", "=", isValid);
        }
        if (cusFilter != null) {
            qFilter.and(cusFilter);
        }
        String entityNumber = "wtpm_supsignlist";
        if (HRStringUtils.isNotEmpty(queryProp)) {
            DynamicObjectCollection coll;
            if (limit > 0) {
                coll = ORM.create().query(entityNumber, queryProp, qFilter.toArray(), orderBy, limit);
            } else {
                coll = ORM.create().query(entityNumber, queryProp, qFilter.toArray(), orderBy);
            }
            return Lists.newArrayList(coll);
        } else {
            HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_supsignlist");
            return Lists.newArrayList(serviceHelper.loadDynamicObjectArray(qFilter.toArray()));
        }
    }

    /**
     * Returns only the detail rows whose ischeckpass flag is true, across all the given batch
     * bills, regardless of isvalid.
     */
    public static List<DynamicObject> queryBatchBillDetailCheckPass(Collection<Long> billIds) {
        QFilter qFilter = new QFilter("billid", "in", billIds);
        qFilter.and("ischeckpass", "=", Boolean.TRUE);

        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_supsignlist");
        return Lists.newArrayList(serviceHelper.loadDynamicObjectArray(qFilter.toArray()));
    }

    /**
     * Reads one detail row with the field list SUP_SIGN_DETAIL_QUERYFIELD rather than the full
     * object.
     */
    public static DynamicObject queryBatchBillDetailByDetailId(Long billDetailId) {
        QFilter qFilter = new QFilter("id", "=", billDetailId);

        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_supsignlist");
        return serviceHelper.queryOne(SuppleApplyConstants.SUP_SIGN_DETAIL_QUERYFIELD, qFilter);
    }

    /**
     * Loads full detail rows by id and drops null elements from the loaded array before returning.
     */
    public static List<DynamicObject> queryBatchBillDetailByDetailId(Collection<Long> billDetailIds) {
        QFilter qFilter = new QFilter("id", "in", billDetailIds);

        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_supsignlist");
        return Lists.newArrayList(serviceHelper.loadDynamicObjectArray(qFilter.toArray())).stream()
                .filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Finds the single supplementary bills that own any of the given entry ids, loaded as full
     * objects with all their entries.
     */
    public static List<DynamicObject> querySupSignBillByEntryIds(Set<Long> billEntryIds) {
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_supsignpc");
        QFilter qFilter = new QFilter("entryentity.id", "in", billEntryIds);
        return Lists.newArrayList(serviceHelper.loadDynamicObjectArray(qFilter.toArray()));
    }

    /**
     * Loads full punch records of the given people, not attendance files, from the start of
     * startDate to the end of endDate with no extra day on either side, limited to the
     * supplementary-sign source and with no status filter.
     */
    public static DynamicObject[] querySignCardByIds(Date startDate, Date endDate, Set<Long> attPersonIds) {

        QFilter qFilter = new QFilter("attperson", "in", attPersonIds);
        qFilter.and("signpoint", ">=", WTCDateUtils.getZeroDate(startDate));
        qFilter.and("signpoint", "<=", WTCDateUtils.getDayLastDate(endDate));
        qFilter.and("source", "=", SignCardSourceEnum.SOURCE_1010_S.getId());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtpd_signcard");
        return helper.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * Counts detail rows with the same billid, optional isvalid and optional extra filter as the
     * list overloads, without loading them.
     */
    public static int queryBatchBillDetailCountByBillId(Collection<Long> billIds,Boolean isValid,
                                                        QFilter cusFilter) {
        QFilter qFilter = new QFilter("billid", "in", billIds);
        if (isValid != null) {
            qFilter.and("isvalid", "=", isValid);
        }
        if (cusFilter != null) {
            qFilter.and(cusFilter);
        }
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtpm_supsignlist");
        return serviceHelper.count("wtpm_supsignlist", qFilter.toArray());
    }
}
