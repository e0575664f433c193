/*
 * Holds the take-card window of a rest shift as two LocalDateTime values, which carry no zone, so
 * callers must keep both in UTC as the class comment states.
 */
package kd.wtc.wtpm.common.vo.cardmatch;

import java.time.LocalDateTime;

/**
 * Description: 休息班次取卡范围（UTC时间）
 */
public class OffRangeVo {
    /**
     * 取卡范围开始
     */
    private LocalDateTime rangeStart;

    /**
     * 取卡范围结束
     */
    private LocalDateTime rangeEnd;

    public LocalDateTime getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(LocalDateTime rangeStart) {
        this.rangeStart = rangeStart;
    }

    public LocalDateTime getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(LocalDateTime rangeEnd) {
        this.rangeEnd = rangeEnd;
    }
}
