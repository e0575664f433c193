/*
 * Per-item working record for supplementary-card validation: one person and attendance file on one
 * sign date, with the shift, schedule, plan, rule and setting objects looked up for it, the quota
 * pool, the count and time validity windows, and the outcome. The outcome is kept as a pass flag
 * plus an error message, while two flags record whether the count checks and count-reason checks
 * have already run on this item. Every field has a plain getter and setter, and setters store the
 * given object or Date reference without copying.
 */
package kd.wtc.wtpm.vo.suppleapply;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/**
 * 补卡校验字段
 */
public class AdCheckVo {
    /**
     * Boxed Long ids such as this one stay null until set; unboxing one into a long before that
     * throws a NullPointerException.
     */
    private Long id;
    /**
     * 人员id
     */
    private Long personId;
    /**
     * 人员名称
     */
    private String personName;
    /**
     * 考勤档案id
     */
    private Long attFileId;
    /**
     * 考勤档案
     */
    private DynamicObject attFile;
    /**
     * 考勤档案历史版本id
     */
    private Long attFileVid;
    /**
     * 考勤档案版本
     */
    private DynamicObject attFileVersion;
    /**
     * 补卡日期
     */
    private Date signDate;
    /**
     * 考勤日期
     */
    private Date shiftBelongDate;
    /**
     * 提交新增校验失败标记，true失败，默认为false
     */
    @Deprecated
    private boolean isCheckPermFail = false;
    /**
     * 补卡次数
     */
    private int suppleWorkTime;

    private Long supSignInfoId;
    /**
     * 补卡事由
     */
    private DynamicObject reason;

    /**
     * An item starts as passing and only becomes a failure when setCheckPass(false) is called;
     * errorMsg is a separate field that is not set or cleared along with it.
     */
    private boolean checkPass = true;
    /**
     * 计次流程js是否已校验，默认为“未校验”
     */
    private boolean countChecked = false;
    /**
     * 计次流程js事由是否已校验，默认为“未校验”
     */
    private boolean countReasonChecked = false;
    /**
     * 补卡失败原因
     */
    private String errorMsg;
    /**
     * 考勤班次
     */
    private Shift shift;
    /**
     * 排班
     */
    private DynamicObject attPlanDy;
    /**
     * 补卡方案
     */
    private DynamicObject adPlanDy;
    /**
     * 规则
     */
    private DynamicObject adRuleDy;
    /**
     * 时间方案
     */
    private DynamicObject timeSetDy;
    /**
     * 次数方案
     */
    private DynamicObject countSetDy;
    /**
     * 有效时间次数限定开始时间
     */
    private Date countBeginDate;
    /**
     * 有效时间次数限定结束时间
     */
    private Date countEndDate;
    /**
     * 有效时间时长限定开始时间
     */
    private Date timeBeginDate;
    /**
     * 有效时间时长限定结束时间
     */
    private Date timeEndDate;

    /**
     * 补卡额度对象
     */
    private DynamicObject supQuotaPool;

    /**
     * 补卡额度标签
     */
    private String supQuotaPoolSign;

    /**
     * 0：允许执行；1：班次不计时；2：在假不计时；3：在职不计时<br/>
     * 不进行统计的排班
     */
    private int notRunType = 0;

    /**
     * The no-argument constructor leaves every reference field null, the int fields at their
     * declared defaults of 0, checkPass true and the other flags false.
     */
    public AdCheckVo(){

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
    }

    public Date getSignDate() {
        return signDate;
    }

    /**
     * The Date is kept by reference, so changing the caller's Date object later also changes this
     * item's sign date.
     */
    public void setSignDate(Date signDate) {
        this.signDate = signDate;
    }

    public boolean isCheckPass() {
        return checkPass;
    }

    public void setCheckPass(boolean checkPass) {
        this.checkPass = checkPass;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }


    /**
     * The schedule, plan, rule, time-setting and count-setting objects are each held separately;
     * setting one does not fill or clear another.
     */
    public DynamicObject getAttPlanDy() {
        return attPlanDy;
    }

    public void setAttPlanDy(DynamicObject attPlanDy) {
        this.attPlanDy = attPlanDy;
    }

    public DynamicObject getAdPlanDy() {
        return adPlanDy;
    }

    public void setAdPlanDy(DynamicObject adPlanDy) {
        this.adPlanDy = adPlanDy;
    }

    public DynamicObject getAdRuleDy() {
        return adRuleDy;
    }

    public void setAdRuleDy(DynamicObject adRuleDy) {
        this.adRuleDy = adRuleDy;
    }

    public DynamicObject getTimeSetDy() {
        return timeSetDy;
    }

    public void setTimeSetDy(DynamicObject timeSetDy) {
        this.timeSetDy = timeSetDy;
    }

    public DynamicObject getCountSetDy() {
        return countSetDy;
    }

    public void setCountSetDy(DynamicObject countSetDy) {
        this.countSetDy = countSetDy;
    }

    public DynamicObject getReason() {
        return reason;
    }

    public void setReason(DynamicObject reason) {
        this.reason = reason;
    }

    public Shift getShift() {
        return shift;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public Long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(Long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Date getShiftBelongDate() {
        return shiftBelongDate;
    }

    public void setShiftBelongDate(Date shiftBelongDate) {
        this.shiftBelongDate = shiftBelongDate;
    }

    public DynamicObject getAttFile() {
        return attFile;
    }

    public void setAttFile(DynamicObject attFile) {
        this.attFile = attFile;
    }

    public DynamicObject getAttFileVersion() {
        return attFileVersion;
    }

    public void setAttFileVersion(DynamicObject attFileVersion) {
        this.attFileVersion = attFileVersion;
    }

    /**
     * Defaults to 0 when never set; the setter accepts any int, with no range check here.
     */
    public int getSuppleWorkTime() {
        return suppleWorkTime;
    }

    public void setSuppleWorkTime(int suppleWorkTime) {
        this.suppleWorkTime = suppleWorkTime;
    }

    /**
     * The count window and the time window below are four independent fields; nothing here
     * requires begin before end or both ends to be set together.
     */
    public Date getCountBeginDate() {
        return countBeginDate;
    }

    public void setCountBeginDate(Date countBeginDate) {
        this.countBeginDate = countBeginDate;
    }

    public Date getCountEndDate() {
        return countEndDate;
    }

    public void setCountEndDate(Date countEndDate) {
        this.countEndDate = countEndDate;
    }

    public Date getTimeBeginDate() {
        return timeBeginDate;
    }

    public void setTimeBeginDate(Date timeBeginDate) {
        this.timeBeginDate = timeBeginDate;
    }

    public Date getTimeEndDate() {
        return timeEndDate;
    }

    public void setTimeEndDate(Date timeEndDate) {
        this.timeEndDate = timeEndDate;
    }

    public Long getSupSignInfoId() {
        return supSignInfoId;
    }

    public void setSupSignInfoId(Long supSignInfoId) {
        this.supSignInfoId = supSignInfoId;
    }

    /**
     * Deprecated accessor pair for the permission-failure flag, which defaults to false and is
     * independent of checkPass.
     */
    @Deprecated
    public boolean isCheckPermFail() {
        return isCheckPermFail;
    }

    @Deprecated
    public void setCheckPermFail(boolean checkPermFail) {
        isCheckPermFail = checkPermFail;
    }

    /**
     * Both this and countReasonChecked start false and change only through their setters; nothing
     * here ties them to checkPass.
     */
    public boolean isCountChecked() {
        return countChecked;
    }

    public void setCountChecked(boolean countChecked) {
        this.countChecked = countChecked;
    }

    public boolean isCountReasonChecked() {
        return countReasonChecked;
    }

    public void setCountReasonChecked(boolean countReasonChecked) {
        this.countReasonChecked = countReasonChecked;
    }

    public String getSupQuotaPoolSign() {
        return supQuotaPoolSign;
    }

    public void setSupQuotaPoolSign(String supQuotaPoolSign) {
        this.supQuotaPoolSign = supQuotaPoolSign;
    }

    /**
     * The quota pool object and its sign string are set separately, so one can be present without
     * the other.
     */
    public DynamicObject getSupQuotaPool() {
        return supQuotaPool;
    }

    public void setSupQuotaPool(DynamicObject supQuotaPool) {
        this.supQuotaPool = supQuotaPool;
    }

    /**
     * The setter accepts any int; nothing here rejects values outside the four documented codes,
     * and the default 0 is the only value that lets the item run.
     */
    public int getNotRunType() {
        return notRunType;
    }

    public void setNotRunType(int notRunType) {
        this.notRunType = notRunType;
    }
}
