/*
 * Carries a count tied to attFileId, a sign date and an applyReason id, with a deprecated personId
 * field kept beside attFileId.
 */
package kd.wtc.wtpm.vo.suppleapply;

import java.util.Date;

public class SupSignCount {
    /**
     * 人员id
     */
    @Deprecated
    private Long personId;

    /**
     * Stored independently of personId; setting one never updates the other.
     */
    private Long attFileId;
    /**
     * 补签日期
     */
    private Date signDate;

    /**
     * 补签原因
     */
    private Long applyReason;
    /**
     * 次数
     */
    private Integer count = 0;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Date getSignDate() {
        return signDate;
    }

    public void setSignDate(Date signDate) {
        this.signDate = signDate;
    }

    public Integer getCount() {
        return count;
    }

    /**
     * count starts at 0, but this setter accepts null, after which getCount returns null.
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(Long applyReason) {
        this.applyReason = applyReason;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
    }
}
