/*
 * Mutable holder for one exception log entry of a card-matching run, carrying the match task id, a
 * description, the match date, the attendance file id and the org id through plain getters and
 * setters with no validation.
 */
package kd.wtc.wtpm.common.vo.cardmatch;

import java.util.Date;

public class ExLogVo {
    private Long matchTaskId;
    private String desc;
    private Date matchDate;
    private Long attFileId;
    private Long orgId;

    public Long getMatchTaskId() {
        return matchTaskId;
    }

    public void setMatchTaskId( Long matchTaskId ) {
        this.matchTaskId = matchTaskId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc( String desc ) {
        this.desc = desc;
    }

    public Date getMatchDate() {
        return matchDate;
    }

    /**
     * Stores the caller's Date reference, so later changes to that Date object show through this
     * entry.
     */
    public void setMatchDate( Date matchDate ) {
        this.matchDate = matchDate;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId( Long attFileId ) {
        this.attFileId = attFileId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId( Long orgId ) {
        this.orgId = orgId;
    }
}
