/*
 * Stand-in for the wtbs product SDK class kd.sdk.wtc.wtpm.business.cardmatch.OffShiftTakeCardRangeEvent, written
 * from this project's callers; not Kingdee's code. The rest-day take-card range of a person, file, shift and day
 * (seconds from the day's 00:00, may pass the day's bounds) handed to CardMatchOffShiftExtPlugin; the plug-in may
 * set another range, which the card matching then uses.
 */
package kd.sdk.wtc.wtpm.business.cardmatch;

import java.io.Serializable;
import java.time.LocalDate;

public class OffShiftTakeCardRangeEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long attPersonId;
    private final LocalDate shiftDate;
    private final Long attFileBoId;
    private final Long shiftId;
    private int rangeStartSecords;
    private int rangeEndSecords;

    public OffShiftTakeCardRangeEvent(Long attPersonId, LocalDate shiftDate, Long attFileBoId, Long shiftId,
                                      int rangeStartSecords, int rangeEndSecords) {
        this.attPersonId = attPersonId;
        this.shiftDate = shiftDate;
        this.attFileBoId = attFileBoId;
        this.shiftId = shiftId;
        this.rangeStartSecords = rangeStartSecords;
        this.rangeEndSecords = rangeEndSecords;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public LocalDate getShiftDate() {
        return shiftDate;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public Long getShiftId() {
        return shiftId;
    }

    public int getRangeStartSecords() {
        return rangeStartSecords;
    }

    public void setRangeStartSecords(int rangeStartSecords) {
        this.rangeStartSecords = rangeStartSecords;
    }

    public int getRangeEndSecords() {
        return rangeEndSecords;
    }

    public void setRangeEndSecords(int rangeEndSecords) {
        this.rangeEndSecords = rangeEndSecords;
    }
}
