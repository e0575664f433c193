/*
 * Maps each supplementary-sign validation failure to up to three message suppliers, one each for a
 * single bill, a batch bill and a sign-card application. A check picks its constant, then the
 * getter that matches the bill kind, and calls get() to obtain the text. The suppliers are
 * references to zero-argument SupSignKDString methods, so the text is produced at call time rather
 * than when the enum loads.
 */
package kd.wtc.wtpm.enums;

import java.util.function.Supplier;

import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;

/**
 * 补卡校验未通过提示信息枚举类
 * </p>
 * 单据状态 补卡  AttFileStatusCheck
 * 是否存在本期起 AttFileEffCheck
 * 补卡单是否被冻结 FrozenDateCheck
 * 工作班次-无有效工作班次 ShiftCheckNoShift
 * 工作班次-排班的制度与签卡日期所在制度不匹配 ShiftCheckNotMatch
 * 数据范围 AttFilePermCheck
 * ---- 是否有该补卡日期的考勤计划 AttFilePlanCheck
 * ---- 当天无对应的考勤记录 HaveExRecordCheck
 * 补卡（迟到、早退、漏打卡）次数与补卡原因设置中的补卡次数不一致 CountReasonSetCheck
 * 没当前日期的班次方案 PlanCheck
 * 没有异常规则 RuleCheck
 * 无卡不允许补卡 ShiftCardLimitCheckNoCard
 * 迟到不允许补卡，但迟到开始时间有效用，补卡时间不在有效时间区间内 ShiftCardLimitCheckLate
 * 早退不允许补卡，但迟到开始时间有效用，补卡时间不在有效时间区间内 ShiftCardLimitCheckEarly
 * 不在有效操作时间区间内 TimeSetCheck
 * 补卡类型 MachReasonCheck
 */
public enum SupSignCheckErrorMsgEnum {

    /**
     * Each constant passes its suppliers in the order single, batch, sign-card application;
     * swapping two arguments would show another bill kind's message without any error.
     */
    AttFileEffCheck(SupSignKDString::notInEffDate, SupSignKDString::outEffBatch, SupSignKDString::outEffApply),
    /**
     * A null slot means no message is defined for that bill kind: AttFilePermCheck has only a
     * single-bill text, so getBatchSupSign() returns null and calling get() on it throws a
     * NullPointerException.
     */
    AttFilePermCheck(SupSignKDString::outPerm, null, null),
    FrozenDateCheck(SupSignKDString::frozenDate, SupSignKDString::frozenDateBatch, SupSignKDString::frozenDateApply),
    ShiftCheckNoShift(SupSignKDString::noShift, SupSignKDString::noShiftBatch, SupSignKDString::noShiftApply),
    ShiftCheckNotMatch(null, SupSignKDString::shiftNotMatch, SupSignKDString::shiftNotApply),
    AttFilePlanCheck(SupSignKDString::noThisDatePlan, SupSignKDString::noPlanBatch, null),
    /**
     * Some constants reuse one supplier in two slots, so the same text appears for single and
     * batch bills.
     */
    HaveExRecordCheck(SupSignKDString::notHaveEx, SupSignKDString::notHaveEx, null),
    CountReasonSetCheck(SupSignKDString::checkReasonCountFail, SupSignKDString::checkBatchReasonCountFail, null),
    PlanCheck(SupSignKDString::noThisDatePlan, SupSignKDString::noPlanBatch, null),
    RuleCheck(SupSignKDString::noAdRule, SupSignKDString::noAdRuleBatch, null),
    ShiftCardLimitCheckNoCard(SupSignKDString::noCardNotAllowSup, SupSignKDString::noCardNotAllowSup, null),
    ShiftCardLimitCheckLate(SupSignKDString::lateNotAllowSup, SupSignKDString::lateNotAllowSupBatch, null),
    ShiftCardLimitCheckEarly(SupSignKDString::earlyNotAllowSup, SupSignKDString::lateNotAllowSupBatch, null),
    TimeSetCheck(SupSignKDString::notInTimeRange, SupSignKDString::notInTimeRangeBatch, null),
    MachReasonCheck(SupSignKDString::noHaveReason, SupSignKDString::noHaveReason, null),
    AttFileStatusCheck(SupSignKDString::stopAttend, SupSignKDString::stopAttendBatch, SupSignKDString::stopAttendBatch),
    NotHaveTimezone(null, SupSignKDString::notHaveTimezone, SupSignKDString::notHaveTimezoneApply),
    AttPeriodCheck(SupSignKDString::noAttPeriod, SupSignKDString::noAttPeriodBatch, null);

    //单个补卡单据提示
    private Supplier<String> singleSupSign;
    //批量补卡单据提示
    private Supplier<String> batchSupSign;
    //签卡单据提示
    private Supplier<String> signCardApply;

    SupSignCheckErrorMsgEnum(Supplier<String> singleSupSign, Supplier<String> batchSupSign, Supplier<String> signCardApply) {
        this.singleSupSign = singleSupSign;
        this.batchSupSign = batchSupSign;
        this.signCardApply = signCardApply;
    }

    /**
     * Returns the supplier itself, not the text; check it for null, then invoke get().
     */
    public Supplier<String> getSingleSupSign() {
        return singleSupSign;
    }

    public Supplier<String> getBatchSupSign() {
        return batchSupSign;
    }

    public Supplier<String> getSignCardApply() {
        return signCardApply;
    }
}
