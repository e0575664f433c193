/*
 * Holds the temporary matching state for one person on one match day: ids, attendance status and
 * mode, card number, time zone, the day's shift and take-card rule, the previous and next day's
 * shift, rule and time difference, a frozen date window and the full list of sign cards. Fields
 * are set and read through accessors with no validation or cross-field checks. takeCardRule starts
 * as a new TakeCardRule and the three time differences start at 8, while every other reference
 * field is null until set.
 */
package kd.wtc.wtpm.common.vo.cardmatch;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.sign.SignCard;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;

/**
 * Description:匹配过程的临时数据
 */
public class MatchVo {
    /**
     * 人员
     */
    private Long attPersonId;
    /**
     * 人员档案
     */
    private Long attFileBoId;

    /**
     * Set independently of attFileBoId, and nothing here keeps the two ids consistent.
     */
    private Long attFileId;
    /**
     * 考勤状态
     */
    private String attStatus;
    /**
     * 时差
     */
    private int timeDiff = 8;
    /**
     * 前一天的时差
     */
    private int preTimeDiff = 8;
    /**
     * 后一天的时差
     */
    private int nextTimeDiff = 8;
    /**
     * 企业时区
     */
    private Long timeZoneId;
    /**
     * Stored alongside timeZoneId, and neither is derived from the other, so a zone change needs
     * both setters.
     */
    private String timeZoneNo;
    /**
     * 业务单位
     */
    private Long orgId;
    /**
     * 行政组织
     */
    @Deprecated
    private Long adminOrgId;

    /**
     * 当前班次考勤方式
     */
    private String attMode;

    /**
     * 考勤卡号
     */
    private String attCardNo;

    /**
     * 匹配日期
     */
    private Date matchDate;
    /**
     * Kept alongside matchDate with no conversion between them, so the two can name different days
     * unless both are set together.
     */
    private LocalDate localDate;

    /**
     * 星期
     */
    private String week;

    /**
     * 班次
     */
    private Shift shift;

    /**
     * 班次必打点记录
     */
    private List<MustSignInfoVo> shiftMustSignList;

    /**
     * 取卡规则
     */
    private TakeCardRule takeCardRule = new TakeCardRule();
    /**
     * 昨天取卡规则
     */
    private TakeCardRule preTakeCardRule;

    /**
     * 明天取卡规则
     */
    private TakeCardRule nextTakeCardRule;

    /**
     * 昨天的生效班次
     */
    private Shift preShift;

    /**
     * 明天的生效班次
     */
    private Shift nextShift;

    /**
     * The frozen window bounds are java.util.Date values, and nothing here checks that the start
     * precedes the end; either bound may be null.
     */
    private Date frozenStartDate;
    private Date frozenEndDate;

    /**
     * Stored by reference, so sorting or filtering the caller's list afterwards changes what this
     * record sees.
     */
    private List<SignCard> allSignCards;

    // 岗位信息
    @Deprecated
    private Long positionId;
    /**
     * jobId is deprecated like positionId above, yet its accessors remain and still read and write
     * the field.
     */
    @Deprecated
    private Long jobId;
    /**
     * Unlike the surrounding position and company fields, managingScopeId is not deprecated.
     */
    private Long managingScopeId;
    // 公司
    @Deprecated
    private Long companyId;
    @Deprecated
    private Long affiliateAdminOrgId;
    @Deprecated
    private Long empGroupId;
    @Deprecated
    private Long dependencyId;
    @Deprecated
    private Long dependencyTypeId;
    @Deprecated
    private Long workplaceId;
    @Deprecated
    private Long agreedLocationId;

    /**
     * Plain id with accessors, set independently of week and the match date.
     */
    private Long dateTypeId;

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId( Long attPersonId ) {
        this.attPersonId = attPersonId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId( Long attFileBoId ) {
        this.attFileBoId = attFileBoId;
    }

    public String getAttMode() {
        return attMode;
    }

    public void setAttMode( String attMode ) {
        this.attMode = attMode;
    }

    public String getAttCardNo() {
        return attCardNo;
    }

    /**
     * 时区编号
     */
    public String getTimeZoneNo() {
        return timeZoneNo;
    }

    public void setTimeZoneNo( String timeZoneNo ) {
        this.timeZoneNo = timeZoneNo;
    }

    public void setAttCardNo( String attCardNo ) {
        this.attCardNo = attCardNo;
    }

    public LocalDate getLocalDate() {
        return localDate;
    }

    public void setLocalDate(LocalDate localDate) {
        this.localDate = localDate;
    }

    public Long getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId( Long timeZoneId ) {
        this.timeZoneId = timeZoneId;
    }

    public Date getMatchDate() {
        return matchDate;
    }

    public void setMatchDate( Date matchDate ) {
        this.matchDate = matchDate;
    }

    public Shift getShift() {
        return shift;
    }

    public void setShift( Shift shift ) {
        this.shift = shift;
    }

    public List<MustSignInfoVo> getShiftMustSignList() {
        return shiftMustSignList;
    }

    public void setShiftMustSignList( List<MustSignInfoVo> shiftMustSignList ) {
        this.shiftMustSignList = shiftMustSignList;
    }

    public String getAttStatus() {
        return attStatus;
    }

    public void setAttStatus( String attStatus ) {
        this.attStatus = attStatus;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId( Long orgId ) {
        this.orgId = orgId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId( Long adminOrgId ) {
        this.adminOrgId = adminOrgId;
    }

    /**
     * Null until set, as is nextShift; only takeCardRule among the day-related references has a
     * default.
     */
    public Shift getPreShift() {
        return preShift;
    }

    public void setPreShift( Shift preShift ) {
        this.preShift = preShift;
    }

    public Shift getNextShift() {
        return nextShift;
    }

    public void setNextShift( Shift nextShift ) {
        this.nextShift = nextShift;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId( Long attFileId ) {
        this.attFileId = attFileId;
    }

    /**
     * @return 冻结开始时间
     */
    public Date getFrozenStartDate() {
        return frozenStartDate;
    }

    public void setFrozenStartDate( Date frozenStartDate ) {
        this.frozenStartDate = frozenStartDate;
    }

    public Date getFrozenEndDate() {
        return frozenEndDate;
    }

    public void setFrozenEndDate( Date frozenEndDate ) {
        this.frozenEndDate = frozenEndDate;
    }

    /**
     * Non-null by default since the field starts as a new TakeCardRule; it becomes null only if
     * setTakeCardRule is passed null.
     */
    public TakeCardRule getTakeCardRule() {
        return takeCardRule;
    }

    public void setTakeCardRule( TakeCardRule takeCardRule ) {
        this.takeCardRule = takeCardRule;
    }

    /**
     * Returns 8 until setTimeDiff is called. preTimeDiff and nextTimeDiff default the same way but
     * are set separately, with no range check on any of them.
     */
    public int getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff( int timeDiff ) {
        this.timeDiff = timeDiff;
    }

    public int getPreTimeDiff() {
        return preTimeDiff;
    }

    public void setPreTimeDiff( int preTimeDiff ) {
        this.preTimeDiff = preTimeDiff;
    }

    public int getNextTimeDiff() {
        return nextTimeDiff;
    }

    public void setNextTimeDiff( int nextTimeDiff ) {
        this.nextTimeDiff = nextTimeDiff;
    }

    /**
     * Null until setAllSignCards runs, and returns the stored list itself rather than a copy.
     */
    public List<SignCard> getAllSignCards() {
        return allSignCards;
    }

    public void setAllSignCards( List<SignCard> allSignCards ) {
        this.allSignCards = allSignCards;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId( Long positionId ) {
        this.positionId = positionId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId( Long jobId ) {
        this.jobId = jobId;
    }

    public Long getManagingScopeId() {
        return managingScopeId;
    }

    public void setManagingScopeId( Long managingScopeId ) {
        this.managingScopeId = managingScopeId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId( Long companyId ) {
        this.companyId = companyId;
    }

    public Long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId( Long affiliateAdminOrgId ) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public Long getEmpGroupId() {
        return empGroupId;
    }

    public void setEmpGroupId( Long empGroupId ) {
        this.empGroupId = empGroupId;
    }

    public Long getDependencyId() {
        return dependencyId;
    }

    public void setDependencyId( Long dependencyId ) {
        this.dependencyId = dependencyId;
    }

    public Long getDependencyTypeId() {
        return dependencyTypeId;
    }

    public void setDependencyTypeId( Long dependencyTypeId ) {
        this.dependencyTypeId = dependencyTypeId;
    }

    public Long getWorkplaceId() {
        return workplaceId;
    }

    public void setWorkplaceId( Long workplaceId ) {
        this.workplaceId = workplaceId;
    }

    public Long getAgreedLocationId() {
        return agreedLocationId;
    }

    public void setAgreedLocationId( Long agreedLocationId ) {
        this.agreedLocationId = agreedLocationId;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek( String week ) {
        this.week = week;
    }

    public Long getDateTypeId() {
        return dateTypeId;
    }

    public void setDateTypeId( Long dateTypeId ) {
        this.dateTypeId = dateTypeId;
    }

    /**
     * Null until set, unlike takeCardRule, so code reading the previous day's rule must handle a
     * missing value.
     */
    public TakeCardRule getPreTakeCardRule() {
        return preTakeCardRule;
    }

    public void setPreTakeCardRule( TakeCardRule preTakeCardRule ) {
        this.preTakeCardRule = preTakeCardRule;
    }

    /**
     * Same null default as preTakeCardRule.
     */
    public TakeCardRule getNextTakeCardRule() {
        return nextTakeCardRule;
    }

    public void setNextTakeCardRule( TakeCardRule nextTakeCardRule ) {
        this.nextTakeCardRule = nextTakeCardRule;
    }
}
