/*
 * Describes one sign card entry by date, supplement work time, time zone id and access tag, and
 * keeps detailTime derived from the first two. Equality and hashing use the four source fields but
 * not detailTime.
 */
package kd.wtc.wtpm.vo.suppleapply;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public class SignCardInfo implements Serializable {
    /**
     * 签卡日期
     */
    private Date signDate;
    /**
     * 补签时间
     */
    private Integer suppleWorkTime;
    /**
     * 时区
     */
    private Long timeZone;

    private String accessTag;

    private Date detailTime;

    public Date getSignDate() {
        return signDate;
    }

    /**
     * Recomputes detailTime through WTCDateUtils.getDate once suppleWorkTime is known; whichever
     * of the two setters runs last produces the stored value.
     */
    public void setSignDate(Date signDate) {
        this.signDate = signDate;
        if(suppleWorkTime != null){
            this.setDetailTime(WTCDateUtils.getDate(signDate,suppleWorkTime));
        }
    }

    public Integer getSuppleWorkTime() {
        return suppleWorkTime;
    }

    public void setSuppleWorkTime(Integer suppleWorkTime) {
        this.suppleWorkTime = suppleWorkTime;
        if(signDate != null){
            this.setDetailTime(WTCDateUtils.getDate(signDate,suppleWorkTime));
        }
    }

    public Long getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(Long timeZone) {
        this.timeZone = timeZone;
    }

    public String getAccessTag() {
        return accessTag;
    }

    public void setAccessTag(String accessTag) {
        this.accessTag = accessTag;
    }

    public Date getDetailTime() {
        return detailTime;
    }

    /**
     * A value set here directly is overwritten by the next setSignDate call when suppleWorkTime is
     * set, or the next setSuppleWorkTime call when signDate is set.
     */
    public void setDetailTime(Date detailTime) {
        this.detailTime = detailTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SignCardInfo that = (SignCardInfo) o;
        return Objects.equals(signDate, that.signDate) &&
                Objects.equals(suppleWorkTime, that.suppleWorkTime) &&
                Objects.equals(timeZone, that.timeZone) &&
                Objects.equals(accessTag, that.accessTag);
    }

    /**
     * All four hashed fields are mutable, so an instance must not be changed while it sits in a
     * hash-based collection.
     */
    @Override
    public int hashCode() {

        return Objects.hash(signDate, suppleWorkTime, timeZone, accessTag);
    }
}
