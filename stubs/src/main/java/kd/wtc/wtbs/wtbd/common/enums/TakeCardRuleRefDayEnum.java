/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.wtbd.common.enums.TakeCardRuleRefDayEnum, written from this
 * project's callers; not Kingdee's code. The day a take-card rule time refers to ("offrefdaystart", "offrefdayend"
 * of "wtbd_takecardrule"): the day before, the day itself or the next day.
 */
package kd.wtc.wtbs.wtbd.common.enums;

public enum TakeCardRuleRefDayEnum {

    PREVIOUS_DAY("-1"),
    CURRENT_DAY("0"),
    NEXT_DAY("1");

    public final String refDay;

    TakeCardRuleRefDayEnum(String refDay) {
        this.refDay = refDay;
    }
}
