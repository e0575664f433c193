/*
 * Holds one set of count-limit settings: a limit count, an above count with its allow flag, a
 * limit type, a reason as both DynamicObject and id, and a time scope with optional begin and end
 * dates. The no-argument constructor keeps the field defaults; the full constructor overwrites
 * every field and derives reasonId from reasonDy.
 */
package kd.wtc.wtpm.vo.suppleapply;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class CountSetCheckVo {

    /**
     * 限制次数
     */
    private Integer count = 0;

    /**
     * 总次数
     */
    private Integer aboveCount = 0;

    /**
     * 总次数是否需要限制
     */
    private String allowAbove = "0";

    /**
     * 限额类型
     */
    private String limitType = "A";

    /**
     * 补签原因
     */
    private Long reasonId;

    /**
     * 补签原因
     */
    private DynamicObject reasonDy;

    /**
     * 时间范围
     */
    private String timeScope = "B";

    /**
     * 自定义时间范围开始时间
     */
    private Date timeScopeBegin;

    /**
     * 自定义时间范围结束时间
     */
    private Date timeScopeEnd;

    /**
     * Leaves reasonId and reasonDy null, while the full constructor sets reasonId to 0 when
     * reasonDy is null, so an absent reason shows as null or 0 depending on the constructor used.
     */
    public CountSetCheckVo() {
    }

    public CountSetCheckVo(Integer count, Integer aboveCount, String allowAbove, String limitType, DynamicObject reasonDy, String timeScope, Date timeScopeBegin, Date timeScopeEnd) {
        this.count = count;
        this.aboveCount = aboveCount;
        this.allowAbove = allowAbove;
        this.limitType = limitType;
        this.reasonDy = reasonDy;
        // Reads the id field of the reason object; a null reason gives 0L instead of null.
        this.reasonId = reasonDy == null ? 0L : reasonDy.getLong("id");
        this.timeScope = timeScope;
        this.timeScopeBegin = timeScopeBegin;
        this.timeScopeEnd = timeScopeEnd;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getAboveCount() {
        return aboveCount;
    }

    public void setAboveCount(Integer aboveCount) {
        this.aboveCount = aboveCount;
    }

    public String getAllowAbove() {
        return allowAbove;
    }

    public void setAllowAbove(String allowAbove) {
        this.allowAbove = allowAbove;
    }

    public String getLimitType() {
        return limitType;
    }

    public void setLimitType(String limitType) {
        this.limitType = limitType;
    }

    public Long getReasonId() {
        return reasonId;
    }

    /**
     * setReasonId and setReasonDy each change only their own field, so after either call the two
     * can disagree until the other is set as well.
     */
    public void setReasonId(Long reasonId) {
        this.reasonId = reasonId;
    }

    public String getTimeScope() {
        return timeScope;
    }

    public void setTimeScope(String timeScope) {
        this.timeScope = timeScope;
    }

    public Date getTimeScopeBegin() {
        return timeScopeBegin;
    }

    public void setTimeScopeBegin(Date timeScopeBegin) {
        this.timeScopeBegin = timeScopeBegin;
    }

    public Date getTimeScopeEnd() {
        return timeScopeEnd;
    }

    public void setTimeScopeEnd(Date timeScopeEnd) {
        this.timeScopeEnd = timeScopeEnd;
    }

    public DynamicObject getReasonDy() {
        return reasonDy;
    }

    public void setReasonDy(DynamicObject reasonDy) {
        this.reasonDy = reasonDy;
    }
}
