/*
 * Keeps per-attendance-file quota pools that cap how many supplementary sign applications can be
 * counted within a time scope, with an optional extra "above" allowance. getOrInitSupQuotaPool
 * gives each check item a sign derived from its count setting and loads stored pools by sign. It
 * builds in-memory pools for signs that have no stored pool, then rebuilds used, frozen and
 * remaining counts from bill queries for the pools that need it. saveOrUpdateSupQuotaPool later
 * reads the sign and pool that the first call stored on each AdCheckVo, so it must run after
 * getOrInitSupQuotaPool. It shifts those pools' used and frozen counts according to the operation
 * key, invalidates the file's other pools on the affected dates and persists the pools.
 */
package kd.wtc.wtpm.business.supquotapool;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.business.signcard.supplyapply.service.SupSignService;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;
import kd.wtc.wtpm.vo.suppleapply.CountSetCheckVo;
import kd.wtc.wtpm.vo.suppleapply.SupQuotaPoolVo;
import kd.wtc.wtpm.vo.suppleapply.SupSignCount;

public class SupQuotaPoolServiceImpl implements SupQuotaPoolService {

    /**
     * Read once when the instance is built; getSupQuotaPoolSign reloads it if it is empty. It is
     * part of every sign and is passed to the used-bill query, so a change to it changes both the
     * pool identity and the counts.
     */
    private String supCountCalType = SystemParamQueryUtil.getBillSystemParam().getSupCountCalType();

    @Override
    public String getLockKey(final long attFileBoId) {
        // Builds one lock key per attendance file; for example, attFileBoId 123 gives
        // "wtc_wtpm_AD_123".
        return Joiner.on('_').join(Lists.newArrayList("wtc", "wtpm", "AD", attFileBoId));
    }

    @Override
    public void getOrInitSupQuotaPool(List<AdCheckVo> adCheckVoList, String opKey) {
        LOG.info("SupQuotaPoolServiceImpl.getOrInitSupQuotaPool begin,opKey={}", opKey);
        //1.get signs
        Set<String> signSet = Sets.newHashSetWithExpectedSize(adCheckVoList.size());
        // Only items that have a count setting and yield a CountSetCheckVo receive a sign; the
        // later steps skip every other item.
        this.getQuotaPoolSign(adCheckVoList, signSet);
        //2.query pool from DB
        Map<String, DynamicObject> poolCacheMap = Maps.newHashMapWithExpectedSize(adCheckVoList.size());
        // Stored pools are attached to their items and placed in poolCacheMap. Items whose sign
        // has no stored pool are returned so a pool can be created for them.
        List<AdCheckVo> needNewPoolList = getNeedNewPoolList(adCheckVoList, signSet, poolCacheMap);
        //3.new pool and save to cache
        if (!CollectionUtils.isEmpty(needNewPoolList) && !"card_match".equals(opKey)) {
            // Ids are generated in one batch and taken by index, so newPoolIds[index] belongs to
            // needNewPoolList.get(index).
            long[] newPoolIds = ID.genLongIds(needNewPoolList.size());
            long userId = RequestContext.get().getCurrUserId();
            for (int index = 0; index < needNewPoolList.size(); index++) {
                AdCheckVo adCheckVo = needNewPoolList.get(index);
                // When two items share a sign, the first one creates the pool and caches it, and
                // the second one takes it from poolCacheMap, so no sign gets two pools.
                newQuotaPool(adCheckVo, poolCacheMap, newPoolIds[index], userId);
            }
        }
        //4.init pool
        Collection<DynamicObject> poolDys = poolCacheMap.values();
        Set<Date> timeRangeDateSet = Sets.newHashSetWithExpectedSize(poolDys.size());
        Set<Long> attFileIdSet = Sets.newHashSetWithExpectedSize(poolDys.size());
        Set<DynamicObject> needInitPools = Sets.newHashSetWithExpectedSize(poolDys.size());
        for (DynamicObject poolDy : poolDys) {
            // Pools loaded from the database keep their stored counts, except under "card_match",
            // where every pool is recounted.
            if (isNeedInitPool(opKey, poolDy)) {
                timeRangeDateSet.add(poolDy.getDate("timescopebegin"));
                timeRangeDateSet.add(poolDy.getDate("timescopeend"));
                attFileIdSet.add(HistoryEntityUtils.getDynamicObjectFieldId(poolDy, "attfile"));
                needInitPools.add(poolDy);
            }
        }
        //5.init pool count
        if (!CollectionUtils.isEmpty(needInitPools)) {
            // Sorting all scope boundaries gives the widest range, so one query per bill kind
            // covers every pool. For example, pools covering day 1 to day 10 and day 5 to day 20
            // are queried together from day 1 to day 20.
            List<Date> timeRangeDateList = timeRangeDateSet.stream().sorted().collect(Collectors.toList());
            Date minDate = timeRangeDateList.get(0);
            Date maxDate = timeRangeDateList.get(timeRangeDateList.size() - 1);
            Map<Long, List<SupSignCount>> submitBillCountMap = getSubmitBillCount(minDate, maxDate, attFileIdSet);
            Map<Long, List<SupSignCount>> usedBillCountMap = getUsedBillCount(minDate, maxDate, attFileIdSet);
            for (DynamicObject poolDy : needInitPools) {
                // Each pool then picks its own file's bills and filters them by its own range and
                // reason.
                initSupQuotaPoolCount(poolDy, submitBillCountMap, usedBillCountMap);
            }
        }
        LOG.info("SupQuotaPoolServiceImpl.getOrInitSupQuotaPool end");
    }

    private boolean isNeedInitPool(String opKey, DynamicObject poolDy) {
        // A pool needs counting when it is new (not fetched from the database), or for every
        // non-null pool when opKey is "card_match".
        return poolDy != null && ("card_match".equals(opKey) || !poolDy.getDataEntityState().getFromDatabase());
    }

    //****************getOrInitPool start****************

    private void getQuotaPoolSign(List<AdCheckVo> adCheckVoList, Set<String> signSet) {
        // Fills signSet for one batch query and stores each computed sign on its item.
        for (AdCheckVo adCheckVo : adCheckVoList) {
            DynamicObject countSetDy = adCheckVo.getCountSetDy();
            if (countSetDy != null) {
                DynamicObject reason = adCheckVo.getReason();
                // The item's count begin and end dates become the pool's scope boundaries, so they
                // take part in the sign.
                Optional<CountSetCheckVo> countSetCheckVoOptional = getCountSetCheckVo(reason, adCheckVo.getCountBeginDate(), adCheckVo.getCountEndDate(), countSetDy);
                if (countSetCheckVoOptional.isPresent()) {
                    Optional<String> signOptional = getSupQuotaPoolSign(countSetCheckVoOptional.get(), adCheckVo.getAttFileId());
                    if (signOptional.isPresent()) {
                        String sign = signOptional.get();
                        signSet.add(sign);
                        adCheckVo.setSupQuotaPoolSign(sign);
                    }
                }
            }
        }
    }

    private List<AdCheckVo> getNeedNewPoolList(List<AdCheckVo> adCheckVoList, Set<String> signSet, Map<String, DynamicObject> poolCacheMap) {
        List<AdCheckVo> needNewPoolList = new ArrayList<>(adCheckVoList.size());
        // One query fetches the stored pools for all signs, keyed by sign.
        Map<String, DynamicObject> supQuotaPoolMap = SupQuotaPoolHelper.queryBySigns(signSet);
        for (AdCheckVo adCheckVo : adCheckVoList) {
            String supQuotaPoolSign = adCheckVo.getSupQuotaPoolSign();
            // Items without a sign have no quota and are neither attached to a pool nor created.
            if (HRStringUtils.isNotEmpty(supQuotaPoolSign)) {
                DynamicObject poolDy = supQuotaPoolMap.get(supQuotaPoolSign);
                if (poolDy != null) {
                    adCheckVo.setSupQuotaPool(poolDy);
                    poolCacheMap.put(supQuotaPoolSign, poolDy);
                } else {
                    needNewPoolList.add(adCheckVo);
                }
            }
        }
        return needNewPoolList;
    }

    private void newQuotaPool(AdCheckVo adCheckVo, Map<String, DynamicObject> poolCacheMap, long id, long userId) {
        String sign = adCheckVo.getSupQuotaPoolSign();
        if (HRStringUtils.isEmpty(sign)) {
            return;
        }
        DynamicObject poolDy = poolCacheMap.get(sign);
        if (poolDy != null) {
            // A cached pool with no sign is the empty placeholder; items that resolve to it get a
            // null pool, which means they have no quota pool.
            if (HRStringUtils.isEmpty(poolDy.getString("sign"))) {
                //empty pool, flag none pool
                adCheckVo.setSupQuotaPool(null);
            } else {
                adCheckVo.setSupQuotaPool(poolDy);
            }
        } else {
            long personId = adCheckVo.getPersonId();
            long attFileBoId = adCheckVo.getAttFileId();
            DynamicObject countSetDy = adCheckVo.getCountSetDy();
            Optional<CountSetCheckVo> countSetCheckVoOptional = getCountSetCheckVo(adCheckVo.getReason(), adCheckVo.getCountBeginDate(), adCheckVo.getCountEndDate(), countSetDy);
            poolDy = SupQuotaPoolHelper.genEmptyPoolDy();
            // When no count setting applies, the empty placeholder is cached under the sign, so
            // later items with the same sign also resolve to no pool.
            if (!countSetCheckVoOptional.isPresent()) {
                poolCacheMap.put(sign, poolDy);
            } else {
                // The new pool copies the limits from the count setting. Its used, frozen and
                // remaining counts are left for initSupQuotaPoolCount, because a pool that is not
                // from the database always needs counting.
                poolDy.set("attperson", personId);
                poolDy.set("attfile", attFileBoId);
                CountSetCheckVo countSetCheckVo = countSetCheckVoOptional.get();
                poolDy.set("timescope", countSetCheckVo.getTimeScope());
                poolDy.set("timescopebegin", countSetCheckVo.getTimeScopeBegin());
                poolDy.set("timescopeend", countSetCheckVo.getTimeScopeEnd());
                poolDy.set("reason", countSetCheckVo.getReasonDy());
                poolDy.set("normalusable", countSetCheckVo.getCount());
                poolDy.set("aboveusable", countSetCheckVo.getAboveCount());
                poolDy.set("allowabove", countSetCheckVo.getAllowAbove());
                poolDy.set("sign", adCheckVo.getSupQuotaPoolSign());
                poolDy.set("isvalid", Boolean.TRUE);
                // The pre-generated id is set here, so the pool has its id before it is saved.
                poolDy.set("id", id);
                poolDy.set("creator", userId);
                poolCacheMap.put(sign, poolDy);
                adCheckVo.setSupQuotaPool(poolDy);
            }
        }
    }

    //****************getOrInitpool end****************

    //****************saveAndUpdate pool start****************

    @Override
    public void saveOrUpdateSupQuotaPool(final long attFileBoId, List<AdCheckVo> adCheckVoList, String opKey) {
        // Collects each distinct pool among the passed items, together with the number of
        // applications that fall into it.
        LOG.info("SupQuotaPoolServiceImpl saveOrUpdateSupQuotaPool opkey:{}", opKey);
        List<SupQuotaPoolVo> supQuotaPoolVoList = new ArrayList<>(adCheckVoList.size());
        Set<String> signSet = Sets.newHashSetWithExpectedSize(adCheckVoList.size());
        Set<Long> reasonIds = Sets.newHashSetWithExpectedSize(adCheckVoList.size());
        Set<Date> signDateSet = Sets.newHashSetWithExpectedSize(adCheckVoList.size());
        for (AdCheckVo adCheckVo : adCheckVoList) {
            //不过关 或者 无额度池 不处理
            if (!adCheckVo.isCheckPass()) {
                continue;
            }
            // The shift date of every passed item is kept even when the item has no pool, so the
            // invalidation also covers those dates.
            signDateSet.add(adCheckVo.getShiftBelongDate());
            String supQuotaPoolSign = adCheckVo.getSupQuotaPoolSign();
            DynamicObject supQuotaPool = adCheckVo.getSupQuotaPool();
            if (HRStringUtils.isNotEmpty(supQuotaPoolSign) && supQuotaPool != null) {
                // Set.add returns false for a sign already seen, so each pool is built and counted
                // once even when many items share it.
                if (signSet.add(supQuotaPoolSign)) {
                    SupQuotaPoolVo supQuotaPoolVo = new SupQuotaPoolVo(supQuotaPool);
                    // The count is taken over the whole list within the pool's range and reason,
                    // not from this item alone.
                    int applyCount = getApplyCount(adCheckVoList, supQuotaPoolVo);
                    supQuotaPoolVo.setCount(applyCount);
                    supQuotaPoolVoList.add(supQuotaPoolVo);
                }
                DynamicObject reason = adCheckVo.getReason();
                if (reason != null) {
                    // Reason ids go to the invalidation step together with the kept pool ids.
                    reasonIds.add(reason.getLong("id"));
                }
            }
        }
        Set<Long> poolIdSet = Sets.newHashSetWithExpectedSize(supQuotaPoolVoList.size());
        List<DynamicObject> needUpdatePoolList = new ArrayList<>(supQuotaPoolVoList.size());
        for (SupQuotaPoolVo quotaPoolVo : supQuotaPoolVoList) {
            DynamicObject supQuotaPool = quotaPoolVo.getSupQuotaPool();
            // For "save" the counts stay as they are and no other pool is invalidated, but the
            // pools are still written below.
            if (!"save".equals(opKey)) {
                calcSupQuotaPoolCount(supQuotaPool, opKey, quotaPoolVo.getCount());
            }
            needUpdatePoolList.add(supQuotaPool);
            poolIdSet.add(supQuotaPool.getLong("id"));
        }
        // invalidate the other pools of this attendance file on the affected dates
        if (!"save".equals(opKey)) {
            SupQuotaPoolHelper.invalidByAttFileIdAndDate(attFileBoId, signDateSet, poolIdSet, reasonIds);
        }
        SupQuotaPoolHelper.updateSupQuotaPool(needUpdatePoolList);
    }

    /**
     * get apply count
     */
    public int getApplyCount(List<AdCheckVo> adCheckVoList, SupQuotaPoolVo supQuotaPoolVo) {
        // The pool's own scope boundaries and reason decide which items in the list count toward
        // it.
        DynamicObject supQuotaPool = supQuotaPoolVo.getSupQuotaPool();
        // get pool date range
        Date beginDate = supQuotaPool.getDate("timescopebegin");
        Date endDate = supQuotaPool.getDate("timescopeend");
        // get reason
        Long reasonId = HistoryEntityUtils.getDynamicObjectFieldId(supQuotaPool, "reason");
        return SignCardCommonService.getApplyCount(adCheckVoList, beginDate, endDate, reasonId);
    }

    private void calcSupQuotaPoolCount(DynamicObject supQuotaPool, String opKey, int count) {
        LOG.info("SupQuotaPoolServiceImpl.calcSupQuotaPoolCount begin,opKey:{},", opKey);
        // Maps the operation to changes in used and frozen counts. Submit freezes the count, audit
        // moves it from frozen to used, unsubmit and rejections release the frozen count, and
        // in/out of effect add or return used counts directly. For example, an audit with count 2
        // gives used +2 and freeze −2. Any other key changes nothing.
        switch (opKey) {
            case "submit":
                calcSupQuotaPoolCount(supQuotaPool, 0, count);
                break;
            case "submiteffect":
            case "in_effective":
                calcSupQuotaPoolCount(supQuotaPool, count, 0);
                break;
            case "audit":
                calcSupQuotaPoolCount(supQuotaPool, count, -1 * count);
                break;
            case "unsubmit":
            case "wfauditnotpass":
            case "wfrejecttosubmit":
                calcSupQuotaPoolCount(supQuotaPool, 0, -1 * count);
                break;
            case "out_effective":
                calcSupQuotaPoolCount(supQuotaPool, -1 * count, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the deltas to the combined totals and then splits those totals again between the
     * normal and above portions.
     */
    private void calcSupQuotaPoolCount(DynamicObject supQuotaPool, int used, int freeze) {
        // get value
        int normalUsable = supQuotaPool.getInt("normalusable");
        int normalUsed = supQuotaPool.getInt("normalused");
        int normalFreeze = supQuotaPool.getInt("normalfreeze");
        int normalRemain = supQuotaPool.getInt("normalremain");
        int aboveUsable = supQuotaPool.getInt("aboveusable");
        int aboveUsed = supQuotaPool.getInt("aboveused");
        int aboveFreeze = supQuotaPool.getInt("abovefreeze");
        int aboveRemain = supQuotaPool.getInt("aboveremain");
        // Only the string "1" enables the above portion; any other value, including null, disables
        // it.
        boolean isAllowAbove = "1".equals(supQuotaPool.getString("allowabove"));
        int allUsed = normalUsed + aboveUsed + used;
        int allFreeze = normalFreeze + aboveFreeze + freeze;
        if (isAllowAbove) {
            // The normal portion fills first, used before frozen, and the rest spills into the
            // above portion. For example, with normalUsable 3, aboveUsable 2, used 2 and a submit
            // of 2: normalUsed 2, normalFreeze min(2,1)=1, normalRemain 0, aboveUsed 0,
            // aboveFreeze 1, aboveRemain 1.
            normalUsed = Math.max(0, Math.min(normalUsable, allUsed));
            normalFreeze = Math.max(0, Math.min(allFreeze, normalUsable - normalUsed));
            normalRemain = normalUsable - normalUsed - normalFreeze;
            aboveUsed = Math.max(0, allUsed - normalUsed);
            aboveFreeze = Math.max(0, allFreeze - normalFreeze);
            // The above remainder is floored at 0, so an overrun shows as 0 remaining, not as a
            // negative number.
            aboveRemain = Math.max(aboveUsable - aboveUsed - aboveFreeze, 0);
        } else {
            // Without the above allowance all usage stays in the normal fields, and the above
            // fields are written back with the values just read.
            normalUsed = Math.max(0, allUsed);
            normalFreeze = Math.max(0, allFreeze);
            normalRemain = Math.max(normalUsable - normalUsed - normalFreeze, 0);
        }
        // Only the in-memory object changes here; saveOrUpdateSupQuotaPool persists it afterwards.
        setPoolUsedFreeze(supQuotaPool, normalUsed, normalFreeze, normalRemain, aboveUsed, aboveFreeze, aboveRemain);
    }

    private void setPoolUsedFreeze(DynamicObject supQuotaPool, int normalUsed, int normalFreeze, int normalRemain, int aboveUsed, int aboveFreeze, int aboveRemain) {
        supQuotaPool.set("normalused", normalUsed);
        supQuotaPool.set("normalfreeze", normalFreeze);
        supQuotaPool.set("normalremain", normalRemain);
        supQuotaPool.set("aboveused", aboveUsed);
        supQuotaPool.set("abovefreeze", aboveFreeze);
        supQuotaPool.set("aboveremain", aboveRemain);
    }

    //****************saveAndUpdate pool end****************

    //****************initPool start****************

    private void initSupQuotaPoolCount(DynamicObject poolDy, Map<Long, List<SupSignCount>> submitBillCountMap, Map<Long, List<SupSignCount>> usedBillCountMap) {
        // Rebuilds the counts from scratch out of the bill totals, with no deltas involved.
        long reasonId = SignCardCommonService.getObjectId(poolDy, "reason");
        long attFileBoId = SignCardCommonService.getObjectId(poolDy, "attfile");
        // The lookup returns null when the file has no bills of that kind; the emptiness checks
        // below then leave that count at 0.
        List<SupSignCount> submitBillCountList = submitBillCountMap.get(attFileBoId);
        List<SupSignCount> usedBillCountList = usedBillCountMap.get(attFileBoId);

        Date timeRangeBegin = poolDy.getDate("timescopebegin");
        Date timeRangeEnd = poolDy.getDate("timescopeend");
        int normalUsable = poolDy.getInt("normalusable");
        int aboveUsable = poolDy.getInt("aboveusable");
        boolean isAllowAbove = "1".equals(poolDy.getString("allowabove"));

        int submitCount = 0;
        int usedCount = 0;

        // The above fields stay 0 when the above portion is not allowed.
        int aboveUsed = 0;
        int aboveFreeze = 0;
        int aboveRemain = 0;

        if (!CollectionUtils.isEmpty(submitBillCountList)) {
            // Bills are filtered to this pool's range and reason, and the total is narrowed to
            // int.
            submitCount = (int) SupSignService.getWaySupSingCount(submitBillCountList, timeRangeBegin, timeRangeEnd, reasonId);
        }
        if (!CollectionUtils.isEmpty(usedBillCountList)) {
            usedCount = (int) SupSignService.getWaySupSingCount(usedBillCountList, timeRangeBegin, timeRangeEnd, reasonId);
        }
        int normalUsed;
        int normalFreeze;
        int normalRemain;
        if (isAllowAbove) {
            // Uses the same normal-first split as calcSupQuotaPoolCount, with usedCount and
            // submitCount as the totals.
            normalUsed = Math.min(normalUsable, usedCount);
            normalFreeze = Math.min(submitCount, normalUsable - normalUsed);
            normalRemain = normalUsable - normalUsed - normalFreeze;
            aboveUsed = Math.max(0, usedCount - normalUsed);
            aboveFreeze = Math.max(0, submitCount - normalFreeze);
            aboveRemain = Math.max(aboveUsable - aboveUsed - aboveFreeze, 0);
        } else {
            normalUsed = Math.max(0, usedCount);
            normalFreeze = Math.max(0, submitCount);
            normalRemain = Math.max(normalUsable - normalUsed - normalFreeze, 0);
        }
        setPoolUsedFreeze(poolDy, normalUsed, normalFreeze, normalRemain, aboveUsed, aboveFreeze, aboveRemain);
    }

    private Map<Long, List<SupSignCount>> getSubmitBillCount(Date minDate, Date maxDate, Set<Long> attFileIdSet) {
        // Bills in status "B" or "D" are the ones counted as frozen.
        List<String> submitBillStatus = Lists.newArrayList("B", "D");
        Map<Long, List<SupSignCount>> submitBillCountMap = SupSignHelper.querySupSignList(new Tuple<>(minDate, maxDate), attFileIdSet, submitBillStatus);
        LOG.info("SupQuotaPoolServiceImpl.getSubmitBillCount,minDate:{},maxDate:{},submitBillCountMap:{}", minDate, maxDate, submitBillCountMap);
        // A null result becomes an empty map, so the lookups in initSupQuotaPoolCount simply
        // return null.
        if (submitBillCountMap == null) {
            submitBillCountMap = new HashMap<>(0);
        }
        return submitBillCountMap;
    }

    private Map<Long, List<SupSignCount>> getUsedBillCount(Date minDate, Date maxDate, Set<Long> attFileIdSet) {
        // The used-bill query depends on supCountCalType, the same value that goes into each sign.
        Map<Long, List<SupSignCount>> usedBillCountMap = SupSignHelper.queryUsedBillCount(new Tuple<>(minDate, maxDate), attFileIdSet, supCountCalType);
        LOG.info("SupQuotaPoolServiceImpl.getUsedBillCount,minDate:{},maxDate:{},usedBillCountMap:{}", minDate, maxDate, usedBillCountMap);
        if (usedBillCountMap == null) {
            usedBillCountMap = new HashMap<>(0);
        }
        return usedBillCountMap;
    }

    //****************initPool end****************

    private Optional<String> getSupQuotaPoolSign(CountSetCheckVo countSetCheckVo, long attFileBoId) {
        // A null vo yields no sign, so the item gets no pool.
        if (countSetCheckVo == null) {
            return Optional.empty();
        }
        // sign: name-based UUID of the non-null pool attributes joined by '_'
        String timeScopeBegin = WTCDateUtils.date2Str(countSetCheckVo.getTimeScopeBegin(), "yyyy-MM-dd");
        String timeScopeEnd = WTCDateUtils.date2Str(countSetCheckVo.getTimeScopeEnd(), "yyyy-MM-dd");
        // Retries loading the system parameter when the value read at construction was empty.
        if (HRStringUtils.isEmpty(supCountCalType)) {
            supCountCalType = SystemParamQueryUtil.getBillSystemParam().getSupCountCalType();
        }
        List<Object> joinList = Lists.newArrayList(
                attFileBoId,
                supCountCalType,
                countSetCheckVo.getTimeScope(),
                timeScopeBegin,
                timeScopeEnd,
                countSetCheckVo.getLimitType(),
                countSetCheckVo.getReasonId(),
                countSetCheckVo.getAllowAbove(),
                countSetCheckVo.getCount(),
                countSetCheckVo.getAboveCount()
        );
        LOG.info("SupQuotaPoolServiceImpl.getSupQuotaPoolSign p1:{},p2:{}", countSetCheckVo.getAllowAbove(), countSetCheckVo.getAboveCount());
        // Null attributes are dropped before joining; for example, an "A"-type limit with no
        // reason id leaves one element out of the joined text.
        joinList = joinList.stream().filter(Objects::nonNull).collect(Collectors.toList());
        String join = Joiner.on('_').join(joinList);
        // A name-based UUID of the joined text is deterministic, so equal attributes always give
        // the same sign. With the dashes removed, the sign is 32 hex characters.
        String sign = UUID.nameUUIDFromBytes(join.getBytes(StandardCharsets.UTF_8)).toString();
        return Optional.of(sign.replace("-", ""));
    }

    /**
     * Limit type "A" takes the limits from the setting header. Any other type takes them from the
     * entry whose reason matches the item's reason, and a null reason or no matching entry returns
     * empty.
     */
    private Optional<CountSetCheckVo> getCountSetCheckVo(DynamicObject reasonDy, Date timeRangeBegin, Date timeRangeEnd, DynamicObject countSetDy) {
        int count = 0;
        int aboveCount = 0;
        String allowAbove = "0";
        String limitType = countSetDy.getString("limittype");
        String timeScope = "";
        if ("A".equals(limitType)) {
            count = countSetDy.getInt("count");
            allowAbove = countSetDy.getString("allowabove");
            // The above count is read only when the above portion is allowed; otherwise it stays
            // 0.
            if ("1".equals(allowAbove)) {
                aboveCount = countSetDy.getInt("abovecount");
            }
            timeScope = countSetDy.getString("countsco");
            // The reason is dropped, so the vo for an "A"-type limit carries no reason and its
            // pool is not tied to one.
            reasonDy = null;
        } else {
            boolean hasMatchReason = false;
            if (reasonDy != null) {
                DynamicObjectCollection byReasonLimitColl = countSetDy.getDynamicObjectCollection("entryentity");
                if (!CollectionUtils.isEmpty(byReasonLimitColl)) {
                    long reasonId = reasonDy.getLong("id");
                    for (DynamicObject byReasonDy : byReasonLimitColl) {
                        long byReasonId = SignCardCommonService.getObjectId(byReasonDy, "reason");
                        if (byReasonId == reasonId) {
                            count = byReasonDy.getInt("enticount");
                            allowAbove = byReasonDy.getString("entiallowabove");
                            if ("1".equals(allowAbove)) {
                                aboveCount = byReasonDy.getInt("entiabovecount");
                            }
                            timeScope = byReasonDy.getString("enticountsco");
                            hasMatchReason = true;
                            // Only the first entry with a matching reason is used.
                            break;
                        }
                    }
                }
            }
            if(!hasMatchReason){
                return Optional.empty();
            }
        }
        return Optional.of(new CountSetCheckVo(count, aboveCount, allowAbove, limitType, reasonDy, timeScope, timeRangeBegin, timeRangeEnd));
    }

}
