/*
 * Serializable matcher holding a date window, attendance file ids and related person ids, plus a
 * flag marking whether it has been merged.
 */
package kd.wtc.wtpm.vo.suppleapply;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 触发匹配器
 */
public class AdTriggerMatch implements Serializable {

    private static final long serialVersionUID = -3123869196244479704L;

    /**
     * 开始匹配时间
     */
    private Date startDate;
    /**
     * 结束匹配时间
     */
    private Date endDate;
    /**
     * 匹配考勤档案
     */
    private Set<Long> attFileIds;
    /**
     * 匹配关联人员
     */
    private Set<Long> attPersonIds;
    /**
     * 是否已合并
     */
    private boolean merged = false;

    /**
     * Both window dates start null and are not checked against each other here.
     */
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Creates and stores an empty set on first read, so callers can add ids to the returned set
     * directly and never get null; setting null restores this lazy behaviour.
     */
    public Set<Long> getAttFileIds() {
        if (attFileIds == null) {
            this.attFileIds = new HashSet<>(16);
        }
        return attFileIds;
    }

    public void setAttFileIds(Set<Long> attFileIds) {
        this.attFileIds = attFileIds;
    }

    public Set<Long> getAttPersonIds() {
        if (attPersonIds == null) {
            this.attPersonIds = new HashSet<>(16);
        }
        return attPersonIds;
    }

    public void setAttPersonIds(Set<Long> attPersonIds) {
        this.attPersonIds = attPersonIds;
    }

    public boolean isMerged() {
        return merged;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }
}
