/*
 * Carries four start/end pairs of timestamps that bound where punches may be taken: the main
 * range, an outside range that can still match, an area for the previous cross-day match and a
 * smaller next range. All fields start null, and nothing here checks that a start comes before its
 * end.
 */
package kd.wtc.wtpm.common.vo.cardmatch;

import java.time.LocalDateTime;

/**
 * Description: 取卡范围
 *
 */
public class TakeCardRangeVo {
	// 始取卡时间范围
    private LocalDateTime rangeStart;
    /**
     * End of the main take-card range opened by rangeStart.
     */
    private LocalDateTime rangeEnd;
	// 始范围外可匹配
    private LocalDateTime rangeOutStart;
    /**
     * Closes the out-of-range matching window that begins at rangeOutStart.
     */
    private LocalDateTime rangeOutEnd;
	// 始上一跨天匹配区域
    private LocalDateTime preRangeStart;
    /**
     * With preRangeStart, bounds the cross-day matching area of the previous range.
     */
    private LocalDateTime preRangeEnd;
	// 始下一小范围
    private LocalDateTime nextRangeStart;
    /**
     * With nextRangeStart, bounds the smaller following range.
     */
    private LocalDateTime nextRangeEnd;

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

	public LocalDateTime getPreRangeStart() {
		return preRangeStart;
	}

	public void setPreRangeStart(LocalDateTime preRangeStart) {
		this.preRangeStart = preRangeStart;
	}

	public LocalDateTime getPreRangeEnd() {
		return preRangeEnd;
	}

	public void setPreRangeEnd(LocalDateTime preRangeEnd) {
		this.preRangeEnd = preRangeEnd;
	}

	public LocalDateTime getNextRangeStart() {
		return nextRangeStart;
	}

	public void setNextRangeStart(LocalDateTime nextRangeStart) {
		this.nextRangeStart = nextRangeStart;
	}

	public LocalDateTime getNextRangeEnd() {
		return nextRangeEnd;
	}

	public void setNextRangeEnd(LocalDateTime nextRangeEnd) {
		this.nextRangeEnd = nextRangeEnd;
	}

	public LocalDateTime getRangeOutStart() {
		return rangeOutStart;
	}

	public void setRangeOutStart(LocalDateTime rangeOutStart) {
		this.rangeOutStart = rangeOutStart;
	}

	public LocalDateTime getRangeOutEnd() {
		return rangeOutEnd;
	}

	public void setRangeOutEnd(LocalDateTime rangeOutEnd) {
		this.rangeOutEnd = rangeOutEnd;
	}

}
