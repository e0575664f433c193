/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.predata.wtbd.PreDataReason, written from this project's
 * callers; not Kingdee's code. Ids of the preset supplementary-sign reasons (base data "wtbd_reason"); the store's
 * preset rows carry the same ids.
 */
package kd.wtc.wtbs.common.predata.wtbd;

public class PreDataReason {

    /** The default reason of a self-service supplementary sign (forgot to punch). */
    public static final long PD_1010_S = 1010L;

    private PreDataReason() {
    }
}
