/*
 * Builds supplementary punch-card records and works out which attendance files a batch sign-card
 * bill covers, using static methods only. genPunchCardByListDataList and genPunchCardByBillEntity
 * gather the time-zone ids they need, load those time zones in one query and fill one new record
 * per row through setSupSignInfo, which computes the UTC sign point. They then save every record
 * in a single new transaction. getCurrentAttFilesBoIds uses billIsMulPri to choose a path: either
 * the multi-priority entries, or the scope path that combines explicitly chosen persons with a
 * query over selected administrative organisations and their sub-organisations, limited to the
 * bill's sign-date range. The remaining methods derive date ranges, read system-parameter flags
 * and query exception records, and they share no state beyond the logger.
 */
package kd.wtc.wtpm.business.signcard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.common.bill.ExRecordQuery;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtpm.business.signcard.signcardapply.helper.SignCardApplyHelper;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.vo.suppleapply.ApplyReqVo;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 补卡
 */
public class SignCardBatchService {

    /**
     * The private constructor stops instantiation, since every member is static.
     */
    private SignCardBatchService() {
    }

    private static final Log LOG = LogFactory.getLog(SignCardBatchService.class);

    /**
     * Same query as the four-argument overload, with no usable-status restriction.
     */
    public static List<DynamicObject> getAttFiles(Collection<Long> attFileIds, String queryProperty, QFilter qFilter) {
        return getAttFiles(attFileIds, queryProperty, qFilter, null);
    }

    /**
     * 查询人员信息
     *
     * @param attFileIds        人员id
     * @param queryProperty     查询字段
     * @param qFilter           附加过滤条件
     * @param usableStatus      可用状态
     * @return 人员信息
     */
    public static List<DynamicObject> getAttFiles(Collection<Long> attFileIds, String queryProperty, QFilter qFilter,
                                                  Set<String> usableStatus) {
        // A null or empty id collection returns an immutable empty list without querying, so
        // callers must not add to the result.
        if (CollectionUtils.isEmpty(attFileIds)) {
            return Collections.emptyList();
        }
        // Dates and attendance status are explicitly nulled and authorization checking is switched
        // off, so only the bo id set, the extra filter and the optional usable status restrict the
        // query.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setStartDate(null);
        attFileQueryParam.setEndDate(null);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // The ids are copied into a HashSet, so duplicate ids collapse into one.
        attFileQueryParam.setSetBoIds(Sets.newHashSet(attFileIds));
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setqFilter(qFilter);
        // The property list is only set when non-empty; otherwise whatever the parameter object
        // holds by default is left in place.
        if (HRStringUtils.isNotEmpty(queryProperty)) {
            attFileQueryParam.setProperties(queryProperty);
        }
        if (WTCCollections.isNotEmpty(usableStatus)) {
            attFileQueryParam.setUsableStatus(usableStatus);
        }
        List<DynamicObject> attFiles = SupSignHelper.queryAttFile(attFileQueryParam);
        LOG.info("SignCardbatchService.getAttFiles attFileIds.size={},attFiles.size={}", attFileIds.size(), attFiles.size());
        return attFiles;
    }

    /**
     * Turns list rows that each carry attfilev, attperson, attfile, card and supsigninfo into new
     * punch-card objects, saves them together and returns the same objects. The row id is reused
     * as the punch-card id, so the saved record shares its key with the source row.
     */
    public static List<DynamicObject> genPunchCardByListDataList(List<DynamicObject> listDatas) {
        if (CollectionUtils.isEmpty(listDatas)) {
            // A null or empty input returns a mutable empty list, and nothing is saved.
            return new ArrayList<>(0);
        }
        LOG.info("SignCardBatchService.genPunchCardByListDataList.init data");
        // 1.构造元数据
        List<DynamicObject> punchCardList = new ArrayList<>(listDatas.size());
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpd_signcard");

        // 2.查询所有时区信息
        Set<Long> timeZoneSetId = listDatas.stream()
                .map(listData -> listData.getLong("supsigninfo.timezone.id"))
                .collect(Collectors.toSet());

        // Time zones are loaded once for all distinct ids and indexed by id, so setSupSignInfo
        // only does map lookups; Collectors.toMap would throw IllegalStateException if two
        // returned rows shared an id.
        List<DynamicObject> timeZoneList = SupSignHelper.getTimeZone(timeZoneSetId);
        Map<Long, DynamicObject> timeZoneMap = timeZoneList.stream()
                .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));

        // The user id and timestamp are taken once before the loop, so every record in the batch
        // gets identical creator, modifier and time values.
        long userId = RequestContext.get().getCurrUserId();
        Date now = WTCDateUtils.toDate(LocalDateTime.now());

        for (DynamicObject listDataDy : listDatas) {
            DynamicObject punchCardDy = serviceHelper.generateEmptyDynamicObject();
            punchCardDy.set("id", listDataDy.get("id"));
            // 设置考勤档案相关信息
            DynamicObject attFileV = listDataDy.getDynamicObject("attfilev");
            // The org comes from the file version, while attfilebo below stores the row's base
            // attendance-file reference.
            punchCardDy.set("org", attFileV.get("org"));
            punchCardDy.set("attperson", listDataDy.get("attperson"));
            punchCardDy.set("attfile", attFileV);
            punchCardDy.set("attfilebo", listDataDy.get("attfile"));
            // The card number is copied straight from the row, unlike the bill path, which looks
            // it up in card history by sign date.
            punchCardDy.set("attcard", listDataDy.get("card"));
            DynamicObject signInfoDy = listDataDy.getDynamicObject("supsigninfo");
            setSupSignInfo(signInfoDy, punchCardDy, timeZoneMap);
            punchCardDy.set("creator", userId);
            punchCardDy.set("createtime", now);
            punchCardDy.set("modifier", userId);
            punchCardDy.set("modifytime", now);
            punchCardList.add(punchCardDy);
        }
        if (!CollectionUtils.isEmpty(punchCardList)) {
            LOG.info("SignCardBatchService.genPunchCardByListDataList punchCardList size:{}", punchCardList.size());
            // TX.requiresNew runs the save in its own transaction, so it commits or rolls back
            // independently of any transaction the caller holds; on failure it is marked for
            // rollback and the error is rethrown as KDBizException with the original message and
            // an empty error code.
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    SupSignHelper.savePunchCard(punchCardList);
                } catch (Exception ex) {
                    tx.markRollback();
                    String errorMsg = ex.getMessage();
                    LOG.warn("SignCardBatchService.afterProcess.Exception:{}", errorMsg);
                    throw new KDBizException(ex, new ErrorCode("", errorMsg));
                }
            }
        }
        return punchCardList;
    }

    /**
     * Each entryentity row of every bill becomes one punch card, whose card number is resolved
     * from card history by its sign date. The records are saved in one new transaction and nothing
     * is returned; null or empty input does nothing.
     */
    public static void genPunchCardByBillEntity(DynamicObject[] dataEntities) {
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        LOG.info("SignCardBatchService.genPunchCardByBillEntity.init data");
        // 1.构造元数据
        List<DynamicObject> punchCardList = new ArrayList<>(dataEntities.length);
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpd_signcard");

        // 1.准备数据
        List<DynamicObject> supSignInfoList = new ArrayList<>(dataEntities.length);
        // Attendance-file bo ids are collected in a first pass, so card history is queried once
        // for all bills instead of once per bill.
        Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            // Entries from all bills are gathered here only so that their time-zone ids can be
            // collected before the main loop.
            supSignInfoList.addAll(dataEntity.getDynamicObjectCollection("entryentity"));
            attFileBoIds.add(dataEntity.getLong("attfile.id"));
        }

        // 2.查询补卡考勤卡片
        Map<Long, List<DynamicObject>> cardMap = SupSignHelper.queryCardHis(attFileBoIds);

        // 3.查询所有时区信息
        Set<Long> timeZoneSetId = supSignInfoList.stream()
                .map(item -> item.getLong("timezone.id"))
                .collect(Collectors.toSet());

        // One user id and timestamp are shared by every generated record, as in
        // genPunchCardByListDataList.
        long userId = RequestContext.get().getCurrUserId();
        Date now = WTCDateUtils.toDate(LocalDateTime.now());

        // One time-zone query serves all entries of all bills; toMap fails on a duplicate id just
        // as in the list path.
        List<DynamicObject> timeZoneList = SupSignHelper.getTimeZone(timeZoneSetId);
        Map<Long, DynamicObject> timeZoneMap = timeZoneList.stream()
                .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));

        for (DynamicObject dataEntity : dataEntities) {
            DynamicObjectCollection signInfoColl = dataEntity.getDynamicObjectCollection("entryentity");
            // attfilebasef7 supplies the file version and its org; it must be non-null for any
            // bill that has entries.
            DynamicObject attFileV = dataEntity.getDynamicObject("attfilebasef7");
            for (DynamicObject signInfoDy : signInfoColl) {
                DynamicObject punchCardDy = serviceHelper.generateEmptyDynamicObject();
                // The entry row id becomes the punch-card id, one card per entry.
                punchCardDy.set("id", signInfoDy.get("id"));
                punchCardDy.set("org", attFileV.get("org"));
                punchCardDy.set("attperson", dataEntity.get("personid"));
                punchCardDy.set("attfile", attFileV);
                punchCardDy.set("attfilebo", dataEntity.get("attfile"));
                // The card history is read before the sign info is set; the lookup uses the
                // entry's signdate, not the card's fields.
                setSignCardAttCard(punchCardDy, cardMap, dataEntity, signInfoDy);
                setSupSignInfo(signInfoDy, punchCardDy, timeZoneMap);
                punchCardDy.set("modifier", userId);
                punchCardDy.set("modifytime", now);
                punchCardDy.set("creator", userId);
                punchCardDy.set("createtime", now);
                punchCardList.add(punchCardDy);
            }
        }
        LOG.info("SignCardBatchService.genPunchCardByBillEntity.init data end");
        // The save works like the list path: a separate new transaction, rollback on any
        // exception, and the failure wrapped in KDBizException.
        if (!CollectionUtils.isEmpty(punchCardList)) {
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    SupSignHelper.savePunchCard(punchCardList);
                    LOG.info("SignCardBatchService.genPunchCardByBillEntity.savePunchCard end size={}", punchCardList.size());
                } catch (Exception ex) {
                    tx.markRollback();
                    String errorMsg = ex.getMessage();
                    LOG.warn("SignCardBatchService.genPunchCardByBillEntity.Exception:{}", errorMsg);
                    throw new KDBizException(ex, new ErrorCode("", errorMsg));
                }
            }
        }
    }

    /**
     * 设置补卡信息
     *
     * @param signInfoDy 补卡信息
     * @param punchCardDy 补卡考勤卡片
     * @param timeZoneMap 时区信息
     */
    private static void setSupSignInfo(DynamicObject signInfoDy, DynamicObject punchCardDy,
                                       Map<Long, DynamicObject> timeZoneMap) {
        // The offset defaults to zero, so an entry without a time zone, or whose id is missing
        // from the map, gets a UTC point equal to its local sign point.
        int timeDif = 0;
        DynamicObject timeZoneDy = signInfoDy.getDynamicObject("timezone");
        if (timeZoneDy != null) {
            long timeZoneId = timeZoneDy.getLong("id");
            // The entry's time-zone reference is used only for its id; timedif is read from the
            // bulk-loaded record.
            timeZoneDy = timeZoneMap.get(timeZoneId);
            if (timeZoneDy != null) {
                timeDif = timeZoneDy.getInt("timedif");
            }
        }
        Date signDate = signInfoDy.getDate("signdate");
        // WTCDateUtils.getDate combines the sign date with the entry's suppleworktime to form the
        // local sign point.
        Date signPoint = WTCDateUtils.getDate(signDate, signInfoDy.getInt("suppleworktime"));
        LocalDateTime signPointLocal = WTCDateUtils.toLocalDateTime(signPoint);
        // UTC is the local point minus the offset in whole hours; for example, timedif 8 turns
        // 09:00 into 01:00, and timedif -5 turns 09:00 into 14:00. Multiplying by -1L also widens
        // the value to long.
        LocalDateTime localDateTime = signPointLocal.plusHours(timeDif * -1L);
        // signpointshort keeps the bare sign date, signpoint the combined local point, and
        // signpointutc the shifted one.
        punchCardDy.set("signpointshort", signDate);
        punchCardDy.set("signpoint", signPoint);
        punchCardDy.set("signpointutc", WTCDateUtils.toDate(localDateTime));
        punchCardDy.set("source", signInfoDy.get("source"));
        // The entry field equipment is stored as the card's device.
        punchCardDy.set("device", signInfoDy.get("equipment"));
        punchCardDy.set("remark", signInfoDy.get("remark"));
        // Every generated card gets the fixed status "1", whatever the entry holds.
        punchCardDy.set("status", "1");
        punchCardDy.set("accesstag", signInfoDy.get("accesstag"));
        punchCardDy.set("pointtag", signInfoDy.get("pointtag"));
        punchCardDy.set("timezone", signInfoDy.get("timezone"));
        punchCardDy.set("applyreason", signInfoDy.get("applyreason"));
    }

    /**
     * 设置补卡时考勤卡号
     *
     * @param punchCardDy 补卡考勤卡片
     */
    private static void setSignCardAttCard(DynamicObject punchCardDy, Map<Long, List<DynamicObject>> cardMap,
                                           DynamicObject dataEntity, DynamicObject signInfoDy) {
        Long attFileBoId = dataEntity.getLong("attfile.id");
        // The history list may be null when the file has no card history; getCardHisByDate then
        // returns an empty string.
        List<DynamicObject> cardHisList = cardMap.get(attFileBoId);
        Date signDate = signInfoDy.getDate("signdate");
        punchCardDy.set("attcard", getCardHisByDate(cardHisList, signDate));
    }


    /**
     * Returns the card of any history row whose bsed..bsled range contains the date, with both
     * ends inclusive; for example, bsed the 1st and bsled the 31st match a date on the 31st. An
     * empty string comes back for a null or empty list or when nothing matches. With overlapping
     * ranges, findAny does not fix which row wins, and a null date or null bound throws
     * NullPointerException.
     */
    public static String getCardHisByDate(List<DynamicObject> cardHisList, Date date) {
        if (CollectionUtils.isEmpty(cardHisList)) {
            return "";
        }
        Optional<DynamicObject> any = cardHisList.stream()
                .filter(item -> date.compareTo(item.getDate("bsed")) >= 0
                        && date.compareTo(item.getDate("bsled")) <= 0)
                .findAny();
        if (any.isPresent()) {
            return any.get().getString("card");
        }
        return "";
    }

    public static List<Map<String, Object>> getCurrentAttFilesBoIds(DynamicObject dataEntity) {
        // Multi-priority bills take their people from entry rows; all other bills use the
        // organisation and person scope.
        boolean isMulPri = billIsMulPri(dataEntity);
        if (isMulPri) {
            return getMulPriSupAttFiles(dataEntity);
        }
        return getMulPubSupAttFiles(dataEntity);
    }

    /**
     * Loads one bill's detail rows, using the batch supplement query when the task category is
     * wtpm_supsign and the sign-card list query otherwise. It returns one parameter map per
     * distinct attfile.id, in first-seen order, or an empty list when there are no rows.
     */
    public static List<Map<String, Object>> getBatchBillAttFileIds(ApplyReqVo applyReqVo) {
        String taskCategory = applyReqVo.getTaskCategory();
        long billId = applyReqVo.getBillId();
        List<DynamicObject> dataList;
        String queryProp = "attfile.id,attfile.boid,attfile.attperson.id,attfile.org.id,attfile.atttag.id";
        if ("wtpm_supsign".equals(taskCategory)) {
            dataList = SupSignHelper.queryBatchBillDetailByBillId(Lists.newArrayList(billId), null, queryProp);
        } else {
            dataList = SignCardApplyHelper.querySignCardListPropByBillIds(Lists.newArrayList(billId), null, queryProp);
        }
        if (WTCCollections.isNotEmpty(dataList)) {
            // The set's add call inside the filter keeps only the first row per file id; for
            // example, rows for files 10, 10 and 11 yield maps for 10 and 11. This stateful filter
            // relies on the stream being sequential.
            Set<Long> attFileIdSet = Sets.newHashSetWithExpectedSize(dataList.size());
            // 批量补卡单可能存在多条数据人员id相同的情况下
            List<DynamicObject> disAttFileDataList = dataList.stream()
                    .filter(item -> attFileIdSet.add(item.getLong("attfile.id")))
                    .collect(Collectors.toList());
            List<Map<String, Object>> attFileMapList = new ArrayList<>(disAttFileDataList.size());
            for (DynamicObject attFile : disAttFileDataList) {
                // The prefixed variant is needed because these detail rows expose file fields
                // under attfile.* paths.
                attFileMapList.add(setTaskParamsOfAttFileHavePrefix(attFile));
            }
            return attFileMapList;
        }
        return Collections.emptyList();
    }

    /**
     * 多优先级补卡获取补卡人员
     *
     * @param dataEntity 补卡单据
     * @return 人员id
     */
    private static List<Map<String, Object>> getMulPriSupAttFiles(DynamicObject dataEntity) {
        DynamicObjectCollection dynamicObjectCollection =
                dataEntity.getDynamicObjectCollection("entryentitymultipri");
        // With no multi-priority entries the result is an immutable empty list.
        if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> attFileList = new ArrayList<>(dynamicObjectCollection.size());
        Set<Long> attFileBoIdSet = Sets.newHashSetWithExpectedSize(dynamicObjectCollection.size());
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            DynamicObject attFile = dynamicObject.getDynamicObject("multipriattfile");
            if (attFile != null) {
                // Duplicates are dropped by boid rather than by version id, so two entries
                // pointing at different versions of the same file give only the first one's map.
                long attFileBoId = attFile.getLong("boid");
                // 人员相同的补卡信息去重
                if (attFileBoIdSet.add(attFileBoId)) {
                    attFileList.add(setTaskParamsOfAttFile(attFile));
                }
            }
        }
        return attFileList;
    }

    /**
     * 普通公共批量补卡获取补卡人员Id
     *
     * @param dataEntity 批量补卡单
     * @return 人员Id
     */
    public static List<Map<String, Object>> getMulPubSupAttFiles(DynamicObject dataEntity) {
        // The two flags choose which scope sources contribute; when both are false the result is
        // an empty list.
        boolean withOrg = dataEntity.getBoolean("withorg");
        boolean withPerson = dataEntity.getBoolean("withperson");
        // Records the bo ids of explicitly chosen persons, so that the organisation query can
        // exclude them and no file is listed twice.
        List<Long> includeAttFileBoIds = new ArrayList<>(16);
        List<Map<String, Object>> attFileMapList = new ArrayList<>(16);
        // 相关行政组织
        Set<Long> adminOrgIds = Sets.newHashSetWithExpectedSize(16);
        // 排除人员
        Set<Long> excludeAttFileBoIds = Sets.newHashSetWithExpectedSize(16);
        // 额外人员
        if (withPerson) {
            // 如果选中人员，先将单据里的人插入补卡明细
            log("SignCardBatchService.getMulPubSupAttFiles withPerson begin");
            // Explicit persons are added first, so their maps lead the result, ahead of
            // organisation members.
            getSelectPerson(dataEntity, includeAttFileBoIds, attFileMapList);
            log("SignCardBatchService.getMulPubSupAttFiles withPerson end");
        }
        if (withOrg) {
            // 获取行政组织和被排除的人员
            getSelectAdminOrgAndExcludeAttFile(dataEntity, adminOrgIds, excludeAttFileBoIds,
                    includeAttFileBoIds);
        }

        // The attendance-file query only runs when at least one administrative organisation was
        // selected.
        if (!CollectionUtils.isEmpty(adminOrgIds)) {
            DynamicObjectCollection supSignInfoColl = dataEntity.getDynamicObjectCollection("entryentitysupinfo");
            AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
            // The file query is limited to the earliest and latest sign dates of the
            // supplement-info entries; that entry must hold at least one dated row, since an empty
            // list makes get(0) throw IndexOutOfBoundsException.
            getApplyDateRangeFilter(supSignInfoColl, "signdate", attFileQueryParam);
            attFileQueryParam.setAffiliateAdminOrgSetIds(adminOrgIds);
            // Explicitly included persons join the exclusion set, so the organisation query does
            // not return them a second time; the set also collapses any repeated ids.
            excludeAttFileBoIds.addAll(includeAttFileBoIds);
            if (!CollectionUtils.isEmpty(excludeAttFileBoIds)) {
                attFileQueryParam.setBoDelSetIds(excludeAttFileBoIds);
            }
            // As in getAttFiles, authorization checking is off and attendance status is cleared;
            // the properties are limited to the five fields setTaskParamsOfAttFile reads.
            attFileQueryParam.setBeCurrent(true);
            attFileQueryParam.setAuthCheck(Boolean.FALSE);
            attFileQueryParam.setAttStatus(null);
            attFileQueryParam.setProperties(
                    WTCStringUtils.joinOnComma("attperson.id", "boid", "id", "org.id", "atttag.id"));
            log("SignCardBatchService.getMulPubSupAttFiles.queryAttFile.begin");
            StopWatch watch = StopWatch.createStarted();
            List<DynamicObject> attFileList = SupSignHelper.queryAttFile(attFileQueryParam);
            watch.stop();
            log("SignCardBatchService.getMulPubSupAttFiles.queryAttFile.size={},time={}ms", attFileList.size(), watch.getTime());
            for (DynamicObject attFile : attFileList) {
                attFileMapList.add(setTaskParamsOfAttFile(attFile));
            }
        }
        return attFileMapList;
    }

    /**
     * Maps a file to the five task keys: the version id, the bo id, the person, the org and the
     * tag, all read from unprefixed properties.
     */
    private static Map<String, Object> setTaskParamsOfAttFile(DynamicObject attFile) {
        Map<String, Object> attFileMap = Maps.newHashMapWithExpectedSize(5);
        attFileMap.put("attFileId", attFile.getLong("id"));
        attFileMap.put("attFileBoId", attFile.getLong("boid"));
        attFileMap.put("attPersonId", attFile.getLong("attperson.id"));
        attFileMap.put("org", attFile.getLong("org.id"));
        attFileMap.put("attTagId", attFile.getLong("atttag.id"));
        return attFileMap;
    }

    /**
     * Uses the same five keys as setTaskParamsOfAttFile, so the lists from getBatchBillAttFileIds
     * and getCurrentAttFilesBoIds have the same shape, but reads them from attfile.* paths on a
     * detail row.
     */
    private static Map<String, Object> setTaskParamsOfAttFileHavePrefix(DynamicObject attFile) {
        Map<String, Object> attFileMap = Maps.newHashMapWithExpectedSize(5);
        attFileMap.put("attFileId", attFile.getLong("attfile.id"));
        attFileMap.put("attFileBoId", attFile.getLong("attfile.boid"));
        attFileMap.put("attPersonId", attFile.getLong("attfile.attperson.id"));
        attFileMap.put("org", attFile.getLong("attfile.org.id"));
        attFileMap.put("attTagId", attFile.getLong("attfile.atttag.id"));
        return attFileMap;
    }

    /**
     * 获取补卡时间范围
     *
     * @param supSignInfoEntry 申请明细
     * @param propKey          申请日期
     */
    private static void getApplyDateRangeFilter(
            DynamicObjectCollection supSignInfoEntry, String propKey, AttFileQueryParam attFileQueryParam) {
        // Collects and sorts the dates, then sets the earliest as start and the latest as end; for
        // example, the 5th, 2nd and 9th give 2nd..9th. A null date makes the sort throw
        // NullPointerException.
        List<Date> signDates = new ArrayList<>(supSignInfoEntry.size());
        for (DynamicObject signCardInfo : supSignInfoEntry) {
            Date date = signCardInfo.getDate(propKey);
            signDates.add(date);
        }
        // 排序
        signDates.sort(Date::compareTo);
        Date beginDate = signDates.get(0);
        Date endDate = signDates.get(signDates.size() - 1);
        attFileQueryParam.setStartDate(beginDate);
        attFileQueryParam.setEndDate(endDate);
    }

    /**
     * 将补卡单明细人员信息加入补卡明细
     *
     * @param dataEntity       批量补卡单
     */
    private static void getSelectPerson(DynamicObject dataEntity, List<Long> includeAttFileBoIds, List<Map<String, Object>> attFileMapList) {
        // Rows without an exteaattfile are skipped; there is no de-duplication here, so a person
        // entered twice yields two maps.
        DynamicObjectCollection extraPersonColl = dataEntity.getDynamicObjectCollection("entryentityperson");
        if (CollectionUtils.isEmpty(extraPersonColl)) {
            return;
        }
        for (DynamicObject dynamicObject : extraPersonColl) {
            DynamicObject attFile = dynamicObject.getDynamicObject("exteaattfile");
            if (attFile != null) {
                long boid = attFile.getLong("boid");
                attFileMapList.add(setTaskParamsOfAttFile(attFile));
                includeAttFileBoIds.add(boid);
            }
        }
    }

    /**
     * 获取 批量补卡单 -> 额外信息-> 补卡范围： 行政组织/排除人员
     *
     * @param dataEntity         批量补卡单
     */
    public static void getSelectAdminOrgAndExcludeAttFile(
            DynamicObject dataEntity, Set<Long> adminOrgIds, Set<Long> excludeAttFileBoIds, List<Long> includeAttFileBoIds) {
        log("SignCardBatchService.getSelectAdminOrgAndExcludeAttFile begin");
        // Only rows whose orgtype is haos_adminorghr add organisations or exclusions; other row
        // types are ignored.
        DynamicObjectCollection orgColl = dataEntity.getDynamicObjectCollection("entryentityorg");
        if (CollectionUtils.isEmpty(orgColl)) {
            return;
        }
        for (DynamicObject entryOrgDy : orgColl) {
            // 补卡范围类型
            String orgType = entryOrgDy.getString("orgtype");
            // 行政组织或者HR业务单元
            long orgClassId = entryOrgDy.getLong("orgclass.id");
            if ("haos_adminorghr".equals(orgType)) {
                // 如果选择的是行政组织
                adminOrgIds.add(orgClassId);
                // 获取排除人员
                DynamicObjectCollection excludePersonColl = entryOrgDy.getDynamicObjectCollection("excperson");
                if (!CollectionUtils.isEmpty(excludePersonColl)) {
                    excludePersonColl.forEach(excludePersonDy -> {
                        DynamicObject dynamicObject = excludePersonDy.getDynamicObject("fbasedataid");
                        if (dynamicObject != null) {
                            long attFileBoId = dynamicObject.getLong("boid");
                            // A person who was also chosen explicitly is not recorded as excluded;
                            // the check is a linear scan, because the include list is a List.
                            if (!includeAttFileBoIds.contains(attFileBoId)) {
                                excludeAttFileBoIds.add(attFileBoId);
                            }
                        }
                    });
                }
            }
        }
        log("SignCardBatchService.getSelectAdminOrgAndExcludeAttFile end");
        // Selected organisations are widened to all their current sub-organisations before the
        // caller queries attendance files.
        if (!CollectionUtils.isEmpty(adminOrgIds)) {
            // 补充递归下的行政组织
            log("SignCardBatchService.getSubAdminOrg begin");
            List<Long> subOrgIdList = getSubAdminOrg(Lists.newArrayList(adminOrgIds));
            adminOrgIds.addAll(subOrgIdList);
            log("SignCardBatchService.getSubAdminOrg end");
        }
    }

    /**
     * Asks the organisation service for every sub-organisation of the given ones as of the current
     * time, takes each orgId and appends the input ids. The result can contain duplicates, which
     * callers collapse by adding it to a set.
     */
    public static List<Long> getSubAdminOrg(List<Long> adminOrgList) {
        StopWatch watch = StopWatch.createStarted();
        // 获取子行政组织
        List<Map<String, Object>> adminOrgAllSubList = HAOSMServiceImpl.getInstance()
                .batchGetAllSubOrg(adminOrgList, new Date());
        List<Long> subOrgIdList = (List) adminOrgAllSubList.stream().map(item -> item.get("orgId"))
                .collect(Collectors.toList());
        subOrgIdList.addAll(adminOrgList);
        watch.stop();
        LOG.info("SignCardBatchService.getSubAdminOrg.time:{}", watch.getTime());
        return subOrgIdList;
    }

    /**
     * Returns the earliest and latest apply date as a Tuple, taken from prisigndate on
     * multi-priority bills and from signdate otherwise; for example, dates 7th, 3rd and 5th give
     * (3rd, 7th). An empty entry gives (null, null).
     */
    public static Tuple<Date, Date> getBatchApplyDateRange(DynamicObject dataEntity) {
        List<Date> allApplyDate;
        boolean isMulPriSup = billIsMulPri(dataEntity);
        if (isMulPriSup) {
            DynamicObjectCollection mulPriSupInfo = dataEntity.getDynamicObjectCollection("entryentitymultipri");
            if (CollectionUtils.isEmpty(mulPriSupInfo)) {
                allApplyDate = null;
            } else {
                allApplyDate = mulPriSupInfo.stream()
                        .map(item -> item.getDate("prisigndate"))
                        .collect(Collectors.toList());
            }
        } else {
            DynamicObjectCollection supSignInfoEntry = dataEntity.getDynamicObjectCollection("entryentitysupinfo");
            if (CollectionUtils.isEmpty(supSignInfoEntry)) {
                allApplyDate = null;
            } else {
                allApplyDate = supSignInfoEntry.stream()
                        .map(item -> item.getDate("signdate"))
                        .collect(Collectors.toList());
            }
        }
        if (allApplyDate == null) {
            return new Tuple<>(null, null);
        }
        allApplyDate.sort(Date::compareTo);
        return new Tuple<>(allApplyDate.get(0), allApplyDate.get(allApplyDate.size() - 1));
    }

    /**
     * 是否多优先级批量补卡
     *
     * @param dataEntity 补卡单据
     * @return true：多优先级  false：普通
     */
    public static boolean billIsMulPri(DynamicObject dataEntity) {
        // A bill without a batchsuptype property counts as ordinary; only the value "1" marks
        // multi-priority.
        boolean isMulPriSup = false;
        if (dataEntity.containsProperty("batchsuptype")) {
            String batchSupType = dataEntity.getString("batchsuptype");
            isMulPriSup = "1".equals(batchSupType);
        }
        return isMulPriSup;
    }

    public static QFilter getDataRuleForBdProp(String propKey, String entityId, String appNumber) {
        // A null result means no extra restriction: it is returned for super users and whenever
        // the app number or entity id is empty.
        if (WtbsBusinessUtils.isSuperUser() || HRStringUtils.isEmpty(appNumber) || HRStringUtils.isEmpty(entityId)) {
            return null;
        }
        // Otherwise the data rule comes from HRAuthService for the current user, with the given
        // property, the fixed constant argument and an empty extra-parameter map.
        return HRAuthService.getInstance()
                .getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                        appNumber, entityId, propKey, "47150e89000000ac", new HashMap<>(1));
    }

    /**
     * 批量补卡是否启用部分成功模式
     */
    public static boolean isPartSuccessSubmit() {
        BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();
        // Only the check-submit type "2" enables partial-success mode.
        String checkSubmitType = billSystemParam.getCheckSubmitType();
        return "2".equals(checkSubmitType);
    }

    /**
     * 查询异常记录表
     *
     * @param exRecordQueryList 队列对象
     * @return 异常数据
     */
    public static Map<Long, List<DynamicObject>> getExRecordByAttPersonAndDate(List<ExRecordQuery> exRecordQueryList) {
        // Runs a single query for all requested persons and every date between the earliest and
        // latest requested date, so it can return records for pairs that were never requested; for
        // example, (p1, 3rd) and (p2, 7th) fetch both persons' records from the 3rd to the 7th. An
        // empty request list makes get(0) throw.
        Set<Long> attPersonIdSet = Sets.newHashSetWithExpectedSize(exRecordQueryList.size());
        Set<Date> recordDateSet = Sets.newHashSetWithExpectedSize(exRecordQueryList.size());
        for (ExRecordQuery exRecordQuery : exRecordQueryList) {
            attPersonIdSet.add(exRecordQuery.getAttPersonId());
            recordDateSet.add(exRecordQuery.getRecordDate());
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_exrecord");
        String queryField = "personid,recorddate,exattributeid,exprocessid,attfileid,attitemid";
        QFilter qFilter = new QFilter("personid", "in", attPersonIdSet);
        List<Date> recordDateList = recordDateSet.stream().sorted().collect(Collectors.toList());
        Date beginDate = recordDateList.get(0);
        Date endDate = recordDateList.get(recordDateList.size() - 1);
        QFilter dateFilter = new QFilter("recorddate", ">=", beginDate);
        dateFilter.and(new QFilter("recorddate", "<=", endDate));
        DynamicObject[] exRecordArr = serviceHelper.queryOriginalArray(queryField, new QFilter[]{qFilter, dateFilter});
        // Results are grouped by attfileid, even though the filter is on personid, so callers look
        // up by attendance file.
        return Arrays.stream(exRecordArr).collect(Collectors.groupingBy(item -> item.getLong("attfileid")));
    }

    /**
     * 补卡次数是否按补卡卡片计算
     */
    public static boolean isCalcCountBySignCard() {
        BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();
        // Only the type "2" means supplement counts are calculated per sign card.
        String supCountCalType = billSystemParam.getSupCountCalType();
        return "2".equals(supCountCalType);
    }

    /**
     * Messages are formatted only at debug level; arguments such as watch.getTime() are still
     * evaluated by the caller.
     */
    private static void log(String log, Object... params) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(log, params);
        }
    }
}
