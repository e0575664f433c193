/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.predata.inte.PreDataTimeZone, written from this project's
 * callers; not Kingdee's code. Ids of the preset time zones ("inte_timezone"); the Beijing id is the one the
 * project's own forms take as default (SupSignBillEdit.DEFAULT_TZ), and the store's row carries it.
 */
package kd.wtc.wtbs.common.predata.inte;

public class PreDataTimeZone {

    /** UTC+8, Beijing. */
    public static final long PD_TIME_ZONE_BEIJING_ID = 320881823238577152L;

    private PreDataTimeZone() {
    }
}
