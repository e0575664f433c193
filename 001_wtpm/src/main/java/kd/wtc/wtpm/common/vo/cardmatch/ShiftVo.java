/*
 * Describes one shift for card matching: its first and last must-punch times, the neighbouring
 * shifts' actual and must-punch bounds with flags for whether they run on continuously, the
 * earliest overtime start and latest overtime end, and a core start and end range. It has only
 * getters and setters; no field is derived from another, so callers keep the values consistent
 * with each other.
 */
package kd.wtc.wtpm.common.vo.cardmatch;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * <pre>
 *  班次信息
 *  1.班次的始末，班次的起止核心时间段
 *  2.相邻班次的始末，用于跨班次
 *  3.有无加班信息
 *
 * </pre>
 *
 */
public class ShiftVo {
    //应打卡始
    private LocalDateTime mustSignFirst;
    //应打卡末
    private LocalDateTime mustSignLast;
    //下个班次实打始
    private LocalDateTime nextActualSignFirst;
    /**
     * Defaults to true and is read through isNextActualSignFirstOn; it sits beside
     * nextActualSignFirst but is set on its own.
     */
    private boolean nextActualSignFirstOn=true;
    //下个班次应打卡始
    private LocalDateTime nextMustSignFirst;
    //是否连续下个班次
    private Boolean isContinueNext=false;
    //上个班次实打末
    private LocalDateTime preActualSignLast;
    /**
     * 上一大的未登记打卡时间为设置的不满足打卡时间
     */
    private boolean preActualSignLastOff=true;
    //上个班次应打卡末
    private LocalDateTime preMustSignLast;
    //是否连续上个班次
    private Boolean isContinuePre=false;
    //有加班，最早加班开始，不支持多段加班
    private LocalDateTime otStartFirst;
    //有加班，最晚加班结束，不支持多段加班
    private LocalDateTime otEndLast;

    //核心时间范围
    private BigDecimal coreStartRange;
    /**
     * Paired with coreStartRange; both are BigDecimal with no default, so they stay null until
     * set.
     */
    private BigDecimal coreEndRange;

	public LocalDateTime getMustSignFirst() {
		return mustSignFirst;
	}

	public void setMustSignFirst(LocalDateTime mustSignFirst) {
		this.mustSignFirst = mustSignFirst;
	}

	public LocalDateTime getMustSignLast() {
		return mustSignLast;
	}

	public void setMustSignLast(LocalDateTime mustSignLast) {
		this.mustSignLast = mustSignLast;
	}

	public LocalDateTime getNextActualSignFirst() {
		return nextActualSignFirst;
	}

	public void setNextActualSignFirst(LocalDateTime nextActualSignFirst) {
		this.nextActualSignFirst = nextActualSignFirst;
	}

	public LocalDateTime getNextMustSignFirst() {
		return nextMustSignFirst;
	}

	public void setNextMustSignFirst(LocalDateTime nextMustSignFirst) {
		this.nextMustSignFirst = nextMustSignFirst;
	}

	/**
	 * Returns the boxed isContinueNext, which starts as false rather than null, so unboxing it
	 * cannot throw unless null is passed to setContinueNext.
	 */
	public Boolean getContinueNext() {
		return isContinueNext;
	}

	public void setContinueNext(Boolean continueNext) {
		isContinueNext = continueNext;
	}

	public LocalDateTime getPreActualSignLast() {
		return preActualSignLast;
	}

	public void setPreActualSignLast(LocalDateTime preActualSignLast) {
		this.preActualSignLast = preActualSignLast;
	}

	public LocalDateTime getPreMustSignLast() {
		return preMustSignLast;
	}

	public void setPreMustSignLast(LocalDateTime preMustSignLast) {
		this.preMustSignLast = preMustSignLast;
	}

	/**
	 * Starts as false like isContinueNext, and the same null rule applies through setContinuePre.
	 */
	public Boolean getContinuePre() {
		return isContinuePre;
	}

	public void setContinuePre(Boolean continuePre) {
		isContinuePre = continuePre;
	}

	public LocalDateTime getOtStartFirst() {
		return otStartFirst;
	}

	public void setOtStartFirst(LocalDateTime otStartFirst) {
		this.otStartFirst = otStartFirst;
	}

	public LocalDateTime getOtEndLast() {
		return otEndLast;
	}

	public void setOtEndLast(LocalDateTime otEndLast) {
		this.otEndLast = otEndLast;
	}

	public BigDecimal getCoreStartRange() {
		return coreStartRange;
	}

	public void setCoreStartRange(BigDecimal coreStartRange) {
		this.coreStartRange = coreStartRange;
	}

	public BigDecimal getCoreEndRange() {
		return coreEndRange;
	}

	public void setCoreEndRange(BigDecimal coreEndRange) {
		this.coreEndRange = coreEndRange;
	}

	public boolean isNextActualSignFirstOn() {
		return nextActualSignFirstOn;
	}

	public void setNextActualSignFirstOn(boolean nextActualSignFirstOn) {
		this.nextActualSignFirstOn = nextActualSignFirstOn;
	}

	/**
	 * Defaults to true, like nextActualSignFirstOn, so both flags hold true on a fresh instance.
	 */
	public boolean isPreActualSignLastOff() {
		return preActualSignLastOff;
	}

	public void setPreActualSignLastOff(boolean preActualSignLastOff) {
		this.preActualSignLastOff = preActualSignLastOff;
	}
}
