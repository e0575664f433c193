/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.evaluation.Shift, written from this project's
 * callers; not Kingdee's code. One shift version as the roster evaluation gives it: id (the version id), boid,
 * number, name, rest shift (off) and whether a rest shift needs no punch (offNonPlan), the once-card type,
 * the time segments, the take-card rule in force and the shift's start (its first segment's) and end (its
 * last segment's).
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.model.sign.TakeCardRule;

public class Shift implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long boId;
    private String number;
    private String name;
    private boolean off;
    private boolean offNonPlan;
    private String oneCardType;
    private List<ShiftDetail> shiftDetailList = new ArrayList<>();
    private TakeCardRule takeCardRule;
    private int lastShiftStartDate;
    private String lastRefStartDay;
    private int lastShiftEndDate;
    private String lastRefEndDay;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    public String getOneCardType() {
        return oneCardType;
    }

    public void setOneCardType(String oneCardType) {
        this.oneCardType = oneCardType;
    }

    public List<ShiftDetail> getShiftDetailList() {
        return shiftDetailList;
    }

    public void setShiftDetailList(List<ShiftDetail> shiftDetailList) {
        this.shiftDetailList = shiftDetailList;
    }

    public TakeCardRule getTakeCardRule() {
        return takeCardRule;
    }

    public void setTakeCardRule(TakeCardRule takeCardRule) {
        this.takeCardRule = takeCardRule;
    }

    public int getLastShiftStartDate() {
        return lastShiftStartDate;
    }

    public void setLastShiftStartDate(int lastShiftStartDate) {
        this.lastShiftStartDate = lastShiftStartDate;
    }

    public String getLastRefStartDay() {
        return lastRefStartDay;
    }

    public void setLastRefStartDay(String lastRefStartDay) {
        this.lastRefStartDay = lastRefStartDay;
    }

    public int getLastShiftEndDate() {
        return lastShiftEndDate;
    }

    public void setLastShiftEndDate(int lastShiftEndDate) {
        this.lastShiftEndDate = lastShiftEndDate;
    }

    public String getLastRefEndDay() {
        return lastRefEndDay;
    }

    public void setLastRefEndDay(String lastRefEndDay) {
        this.lastRefEndDay = lastRefEndDay;
    }
}
