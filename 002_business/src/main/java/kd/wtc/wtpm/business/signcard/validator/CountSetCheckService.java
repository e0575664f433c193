/*
 * Checks supplementary sign-card items against each person's quota pool and writes the updated
 * pool back. init groups the remaining items by bill id and attendance file, or puts them all
 * under key 0 for batch bills. check then handles each attendance-file group under a distributed
 * lock: it loads or creates the pool, runs the per-item count checks, and saves. An item's count
 * check adds the items in the same group already checked to the item itself, compares the total
 * with the pool's normal and overflow remainders, and records an error message on the item when
 * quota is short. Any failing item makes check return false.
 */
package kd.wtc.wtpm.business.signcard.validator;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.supquotapool.SupQuotaPoolService;
import kd.wtc.wtpm.business.supquotapool.SupQuotaPoolServiceImpl;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.enums.MonthEnum;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.enums.TimeRangeEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckContext;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/**
 * 计数集检查，判断申请计数是否超过名额池剩余量
 *
 */
public class CountSetCheckService extends AbstractSupSignCheckService {

    /**
     * Leaves checkCountSet at its default of true, so counts are checked and the pool is saved
     * with the "save" key.
     */
    public CountSetCheckService(AdCheckContext ctx) {
        super(ctx);
    }

    /**
     * Passing false skips the count checks, and the pool is saved with the context's operation key
     * unchanged.
     */
    public CountSetCheckService(AdCheckContext ctx, boolean checkCountSet) {
        super(ctx);
        this.checkCountSet = checkCountSet;
    }

    /**
     * 是否检查并变更计数器
     */
    private boolean checkCountSet = true;

    /**
     * The outer key is the bill id for self and other bills, or 0 for batch bills, and the inner
     * key is the attendance file id. For any other bill type the map stays empty, and check then
     * does nothing and returns true.
     */
    private Map<Long, Map<Long, List<AdCheckVo>>> remainAdCheckVoAttFileMap = new HashMap<>(16);

    /**
     * Starts true and is only ever set to false, by any item that fails its count check; nothing
     * resets it between calls.
     */
    private boolean checkResult = true;

    /**
     * Operation key handed to the pool service; it defaults to "save" when the context supplies
     * none.
     */
    private String opKey;

    private SignCardBillTypeEnum billType;

    private SupQuotaPoolService supQuotaPoolService = new SupQuotaPoolServiceImpl();

    @Override
    public void init() {
        LOG.info("CountSetCheckService.init begin");

        // Once the remaining list has been built, later init calls return without regrouping.
        if (remainAdCheckVoList != null) {
            return;
        }
        initRemainAdCheckVoList();

        // When no items remain, opKey and billType stay null, and check returns true before it
        // reads them.
        if (CollectionUtils.isEmpty(remainAdCheckVoList)) {
            return;
        }

        this.opKey = ctx.getOpKey();
        if (HRStringUtils.isEmpty(opKey)) {
            opKey = "save";
        }

        this.billType = ctx.getBillType();

        // Example: two bills for the same person give two outer entries, each with one inner group
        // for that person's file. Each bill is then locked, checked and saved separately.
        if (SignCardBillTypeEnum.SELF_BILL == billType || SignCardBillTypeEnum.OTHER_BILL == billType) {
            remainAdCheckVoAttFileMap = remainAdCheckVoList.stream()
                    .collect(Collectors.groupingBy(AdCheckVo::getId,Collectors.groupingBy(AdCheckVo::getAttFileId)));
        }
        else if(SignCardBillTypeEnum.SUPSIGN_BATCHBILL == billType){
            // A batch bill collapses into one outer entry, so a person's items across the whole
            // batch are counted together in one group.
            remainAdCheckVoAttFileMap.put(0L, remainAdCheckVoList.stream().collect(Collectors.groupingBy(AdCheckVo::getAttFileId)));
        }
    }

    @Override
    public boolean check() {
        if (CollectionUtils.isEmpty(remainAdCheckVoList)) {
            LOG.info("AbstractSupSignCheckService CountSetCheckService remainAdCheckVoList isEmpty");
            return true;
        }

        LOG.info("CountSetCheckService.check begin");

        remainAdCheckVoAttFileMap.forEach((id, adCheckVoAttFileMap) -> {
            adCheckVoAttFileMap.forEach((attFileBoId, adCheckVoList) -> {
                // The lock is per attendance file, so loading, checking and saving one person's
                // pool cannot interleave with another caller doing the same. Try-with-resources
                // releases the lock even when a step throws.
                String lockKey = supQuotaPoolService.getLockKey(attFileBoId);
                try (DLock dLock = DLock.create(lockKey)) {
                    dLock.lock();

                    // 获取或初始化人员名额池
                    supQuotaPoolService.getOrInitSupQuotaPool(adCheckVoList, this.opKey);

                    // Must run after the pool is loaded, because the count check reads each item's
                    // pool and pool sign.
                    String targetOpKey = getTargetOpKey(adCheckVoList);

                    // 保存人员名额池
                    supQuotaPoolService.saveOrUpdateSupQuotaPool(attFileBoId, adCheckVoList, targetOpKey);
                }
            });
        });

        LOG.info("AbstractSupSignCheckService CountSetCheckService check result:{}", checkResult);

        return checkResult;
    }

    /**
     * Runs the count check on every item in the group without stopping at the first failure, so
     * each short item gets its own message. Returns "save" when the checks run, and the context's
     * operation key otherwise.
     */
    private String getTargetOpKey(List<AdCheckVo> adCheckVoList) {
        String realOpKey = this.opKey;

        if (checkCountSet) {
            for (AdCheckVo adCheckVo : adCheckVoList) {
                // 检查配额余额，并标记已校验
                boolean result = this.checkCount(adCheckVo, adCheckVoList);
                if (!result) {
                    this.checkResult = false;
                }
            }
            // 实际操作为保存
            realOpKey = "save";
        }

        return realOpKey;
    }

    /**
     * Returns true without checking or marking the item when it has no pool sign or no pool.
     */
    private boolean checkCount(AdCheckVo adCheckVo, List<AdCheckVo> adCheckVoList) {
        String supQuotaPoolSign = adCheckVo.getSupQuotaPoolSign();

        DynamicObject supQuotaPool = adCheckVo.getSupQuotaPool();
        boolean result = true;

        if (!HRStringUtils.isEmpty(supQuotaPoolSign) && supQuotaPool != null) {
            int normalRemain = supQuotaPool.getInt("normalremain");
            int aboveUsable = supQuotaPool.getInt("aboveusable");
            int aboveRemain = supQuotaPool.getInt("aboveremain");
            boolean isAllowAbove = "1".equals(supQuotaPool.getString("allowabove"));

            Date timeRangeBegin = supQuotaPool.getDate("timescopebegin");
            Date timeRangeEnd = supQuotaPool.getDate("timescopeend");

            long reasonId = SignCardCommonService.getObjectId(supQuotaPool, "reason");
            // Example: with normalremain 2 and two items in the list already checked for the same
            // range and reason, applyCount is 3. A pool that disallows overflow then fails, since
            // 2 < 3.
            int applyCount = SignCardCommonService.getBatchCheckedApplyCount(adCheckVoList, timeRangeBegin, timeRangeEnd, reasonId) + 1;

            // When overflow is allowed but aboveusable is 0 or less, the item passes whatever the
            // remainders are. Example: normalremain 1, aboveremain 1, aboveusable 5 and applyCount
            // 3 fails, because 1 + 1 < 3.
            if (isAllowAbove) {
                // 允许溢用且溢用可用量大于0时，普通剩余量+溢用剩余量需不小于申请计数
                if (aboveUsable > 0 && normalRemain + aboveRemain < applyCount) {
                    result = false;
                    setAllowAboveErrorMsg(adCheckVo);
                }
            }
            // 不允许溢用时，申请计数不能超过普通剩余量
            else if (normalRemain < applyCount) {
                result = false;
                setNotAllowAboveErrorMsg(adCheckVo);
            }

            // The item is marked checked whether or not it passed. A nonzero reason id sets the
            // reason-scoped flag; otherwise the general flag is set.
            if (reasonId != 0) {
                adCheckVo.setCountReasonChecked(true);
            } else {
                adCheckVo.setCountChecked(true);
            }
        }

        return result;
    }

    /**
     * Builds one of four messages, chosen by whether the pool has a reason and whether its time
     * scope is a month. Month scopes name the month of the shift's belong date; other scopes show
     * the scope's begin and end dates.
     */
    private void setAllowAboveErrorMsg(AdCheckVo adCheckVo) {
        DynamicObject supQuotaPool = adCheckVo.getSupQuotaPool();
        DynamicObject reasonDy = supQuotaPool.getDynamicObject("reason");
        int normalUsable = supQuotaPool.getInt("normalusable");
        int normalRemain = supQuotaPool.getInt("normalremain");
        int aboveUsable = supQuotaPool.getInt("aboveusable");
        int aboveRemain = supQuotaPool.getInt("aboveremain");
        String timeRange = supQuotaPool.getString("timescope");
        Date timeRangeBegin = supQuotaPool.getDate("timescopebegin");
        Date timeRangeEnd = supQuotaPool.getDate("timescopeend");

        if (SignCardBillTypeEnum.SUPSIGN_BATCHBILL == this.billType) {
            // 批量补签时正常剩余量、溢用剩余量按0提示
            normalRemain = 0;
            aboveRemain = 0;
        }
        if (reasonDy != null) {
            String reasonName = reasonDy.getString("name");
            if (TimeRangeEnum.MONTH.getCode().equals(timeRange)) {
                int nowMonth = WTCDateUtils.getNowMonth(adCheckVo.getShiftBelongDate());
                MonthEnum monthEnum = MonthEnum.of(nowMonth);
                setErrorMsg(adCheckVo, SupSignKDString.countCheckAboveReason(),
                        monthEnum.getName(), reasonName,
                        normalUsable, normalRemain, aboveUsable, aboveRemain);
            } else {
                setErrorMsg(adCheckVo, SupSignKDString.countCheckAboveReasonRange(),
                        date2Str(timeRangeBegin), date2Str(timeRangeEnd), reasonName,
                        normalUsable, normalRemain, aboveUsable, aboveRemain);
            }
        }
        // 没有原因的处理
        else if (TimeRangeEnum.MONTH.getCode().equals(timeRange)) {
            int nowMonth = WTCDateUtils.getNowMonth(adCheckVo.getShiftBelongDate());
            MonthEnum monthEnum = MonthEnum.of(nowMonth);
            setErrorMsg(adCheckVo, SupSignKDString.countCheckAbove(),
                    monthEnum.getName(), normalUsable, normalRemain,
                    aboveUsable, aboveRemain);
        } else {
            setErrorMsg(adCheckVo, SupSignKDString.countCheckAboveRange(),
                    date2Str(timeRangeBegin), date2Str(timeRangeEnd),
                    normalUsable, normalRemain, aboveUsable, aboveRemain);
        }
    }

    /**
     * Makes the same four-way choice as the overflow message, but shows only the normal usable and
     * normal remaining amounts.
     */
    private void setNotAllowAboveErrorMsg(AdCheckVo adCheckVo) {
        DynamicObject supQuotaPool = adCheckVo.getSupQuotaPool();
        DynamicObject reasonDy = supQuotaPool.getDynamicObject("reason");
        int normalUsable = supQuotaPool.getInt("normalusable");
        int normalRemain = supQuotaPool.getInt("normalremain");
        String timeRange = supQuotaPool.getString("timescope");
        Date timeRangeBegin = supQuotaPool.getDate("timescopebegin");
        Date timeRangeEnd = supQuotaPool.getDate("timescopeend");

        if (SignCardBillTypeEnum.SUPSIGN_BATCHBILL == this.billType) {
            // 批量补签时正常剩余量按0提示
            normalRemain = 0;
        }

        if (reasonDy != null) {
            String reasonName = reasonDy.getString("name");
            if (TimeRangeEnum.MONTH.getCode().equals(timeRange)) {
                int nowMonth = WTCDateUtils.getNowMonth(adCheckVo.getShiftBelongDate());
                MonthEnum monthEnum = MonthEnum.of(nowMonth);
                setErrorMsg(adCheckVo, SupSignKDString.countCheckNotAboveReason(),
                        monthEnum.getName(), reasonName, normalUsable, normalRemain);
            } else {
                setErrorMsg(adCheckVo, SupSignKDString.countCheckNotAboveReasonRange(),
                        date2Str(timeRangeBegin), date2Str(timeRangeEnd), reasonName,
                        normalUsable, normalRemain);
            }
        }
        // 没有原因的处理
        else if (TimeRangeEnum.MONTH.getCode().equals(timeRange)) {
            int nowMonth = WTCDateUtils.getNowMonth(adCheckVo.getShiftBelongDate());
            MonthEnum monthEnum = MonthEnum.of(nowMonth);
            setErrorMsg(adCheckVo, SupSignKDString.countCheckNotAbove(),
                    monthEnum.getName(), normalUsable, normalRemain);
        } else {
            setErrorMsg(adCheckVo, SupSignKDString.countCheckNotAboveRange(),
                    date2Str(timeRangeBegin), date2Str(timeRangeEnd), normalUsable, normalRemain);
        }
    }

    /**
     * Returns true only when the item has both a count begin date and a count end date.
     */
    @Override
    protected boolean busDiffCheck(AdCheckVo adCheckVo) {
        return (Objects.nonNull(adCheckVo.getCountBeginDate()) && Objects.nonNull(adCheckVo.getCountEndDate()));
    }
}
