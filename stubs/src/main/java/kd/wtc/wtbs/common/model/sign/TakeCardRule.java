/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.sign.TakeCardRule, written from this project's
 * callers; not Kingdee's code. A take-card rule as the card match reads it: its id (the rule's boid), config,
 * rest-shift punch range, switches and time sequences.
 */
package kd.wtc.wtbs.common.model.sign;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain serializable holder of a take-card rule's fields, read and written only through its
 * getters and setters. The id and configId are boxed and stay null until set; the flags start
 * false, the ints 0 and the strings null. timeSeqList starts as an empty ArrayList, so its getter
 * gives a list rather than null unless setTimeSeqList(null) is called. The setter stores the
 * caller's list as given and the getter hands back that same list, so changes made through either
 * one show in the rule.
 */
public class TakeCardRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long configId;
    private boolean offShift;
    private String offShiftTaskCardMode;
    private boolean continueCard;
    private boolean overtimeTakeCardMode;
    private boolean cardShare;
    private String offRefDayStart;
    private int offShiftStart;
    private String offRefDayEnd;
    private int offShiftEnd;
    private boolean vaApplyTakeCard;
    private boolean intersectionRule;
    private List<TimeSeq> timeSeqList = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getConfigId() {
        return configId;
    }

    public void setConfigId(Long configId) {
        this.configId = configId;
    }

    public boolean isOffShift() {
        return offShift;
    }

    public void setOffShift(boolean offShift) {
        this.offShift = offShift;
    }

    public String getOffShiftTaskCardMode() {
        return offShiftTaskCardMode;
    }

    public void setOffShiftTaskCardMode(String offShiftTaskCardMode) {
        this.offShiftTaskCardMode = offShiftTaskCardMode;
    }

    public boolean isContinueCard() {
        return continueCard;
    }

    public void setContinueCard(boolean continueCard) {
        this.continueCard = continueCard;
    }

    public boolean isOvertimeTakeCardMode() {
        return overtimeTakeCardMode;
    }

    public void setOvertimeTakeCardMode(boolean overtimeTakeCardMode) {
        this.overtimeTakeCardMode = overtimeTakeCardMode;
    }

    public boolean isCardShare() {
        return cardShare;
    }

    public void setCardShare(boolean cardShare) {
        this.cardShare = cardShare;
    }

    public String getOffRefDayStart() {
        return offRefDayStart;
    }

    public void setOffRefDayStart(String offRefDayStart) {
        this.offRefDayStart = offRefDayStart;
    }

    public int getOffShiftStart() {
        return offShiftStart;
    }

    public void setOffShiftStart(int offShiftStart) {
        this.offShiftStart = offShiftStart;
    }

    public String getOffRefDayEnd() {
        return offRefDayEnd;
    }

    public void setOffRefDayEnd(String offRefDayEnd) {
        this.offRefDayEnd = offRefDayEnd;
    }

    public int getOffShiftEnd() {
        return offShiftEnd;
    }

    public void setOffShiftEnd(int offShiftEnd) {
        this.offShiftEnd = offShiftEnd;
    }

    public boolean isVaApplyTakeCard() {
        return vaApplyTakeCard;
    }

    public void setVaApplyTakeCard(boolean vaApplyTakeCard) {
        this.vaApplyTakeCard = vaApplyTakeCard;
    }

    public boolean isIntersectionRule() {
        return intersectionRule;
    }

    public void setIntersectionRule(boolean intersectionRule) {
        this.intersectionRule = intersectionRule;
    }

    public List<TimeSeq> getTimeSeqList() {
        return timeSeqList;
    }

    public void setTimeSeqList(List<TimeSeq> timeSeqList) {
        this.timeSeqList = timeSeqList;
    }
}
