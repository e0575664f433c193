/*
 * Stand-in for the wtbs product SDK interface kd.sdk.wtc.wtpm.business.cardmatch.CardMatchOffShiftExtPlugin,
 * written from this project's callers; not Kingdee's code. The extension point of the card matching that may
 * change the take-card range of a rest day (by setting the event's range).
 */
package kd.sdk.wtc.wtpm.business.cardmatch;

public interface CardMatchOffShiftExtPlugin {

    void onGetOffShiftTakeCardRange(OffShiftTakeCardRangeEvent event);
}
