/*
 * Shared state for one supplementary-card check run: the bill type, the detail items to check, the
 * attendance files, every sign date and the widest date range of the bill. It also collects id
 * sets for plans, rules, time settings and count settings gathered during calculation, plus an
 * operation key and app id. Every field starts null and each setter stores the given reference as
 * is, so whoever fills the context must set a field before any getter's result is used.
 */
package kd.wtc.wtpm.vo.suppleapply;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;

public class AdCheckContext {
    /**
     * 单据类型
     */
    private SignCardBillTypeEnum billType;
    /**
     * 待计算明细
     */
    private List<AdCheckVo> adCheckVoList;
    /**
     * 考勤档案
     */
    private List<DynamicObject> attFileList;
    /**
     * 所有打卡日期
     */
    private Set<Date> allSignDate;
    /**
     * 单据最大日期范围
     */
    private Tuple<Date, Date> billMaxDateRange;
    //计算过程中相关数据
    private Set<Long> planIdSet;
    /**
     * Like planIdSet above, these id sets are not created lazily; reading one before its setter
     * runs gives null.
     */
    private Set<Long> ruleIdSet;
    private Set<Long> timeSetIdSet;
    private Set<Long> countSetIdSet;

    /**
     * opKey and appId are plain strings with no default and stay null until set.
     */
    private String opKey;

    private String appId;

    public List<AdCheckVo> getAdCheckVoList() {
        return adCheckVoList;
    }

    public void setAdCheckVoList(List<AdCheckVo> adCheckVoList) {
        this.adCheckVoList = adCheckVoList;
    }

    public List<DynamicObject> getAttFileList() {
        return attFileList;
    }

    public void setAttFileList(List<DynamicObject> attFileList) {
        this.attFileList = attFileList;
    }

    public Set<Date> getAllSignDate() {
        return allSignDate;
    }

    public void setAllSignDate(Set<Date> allSignDate) {
        this.allSignDate = allSignDate;
    }

    /**
     * The range is a pair of dates, and this class does not check how the two dates relate to each
     * other.
     */
    public Tuple<Date, Date> getBillMaxDateRange() {
        return billMaxDateRange;
    }

    public void setBillMaxDateRange(Tuple<Date, Date> billMaxDateRange) {
        this.billMaxDateRange = billMaxDateRange;
    }

    public Set<Long> getPlanIdSet() {
        return planIdSet;
    }

    public void setPlanIdSet(Set<Long> planIdSet) {
        this.planIdSet = planIdSet;
    }

    public Set<Long> getRuleIdSet() {
        return ruleIdSet;
    }

    public void setRuleIdSet(Set<Long> ruleIdSet) {
        this.ruleIdSet = ruleIdSet;
    }

    public Set<Long> getTimeSetIdSet() {
        return timeSetIdSet;
    }

    public void setTimeSetIdSet(Set<Long> timeSetIdSet) {
        this.timeSetIdSet = timeSetIdSet;
    }

    public Set<Long> getCountSetIdSet() {
        return countSetIdSet;
    }

    public void setCountSetIdSet(Set<Long> countSetIdSet) {
        this.countSetIdSet = countSetIdSet;
    }

    public SignCardBillTypeEnum getBillType() {
        return billType;
    }

    public void setBillType(SignCardBillTypeEnum billType) {
        this.billType = billType;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
