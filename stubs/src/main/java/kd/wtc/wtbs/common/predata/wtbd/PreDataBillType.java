/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.predata.wtbd.PreDataBillType, written from this project's
 * callers; not Kingdee's code. Ids of the preset attendance bill types (base data "wtbd_billtype"); the store's
 * preset rows carry the same ids.
 */
package kd.wtc.wtbs.common.predata.wtbd;

public class PreDataBillType {

    /** The supplementary-sign bill (补签单). */
    public static final long PD_SUPPLY_SIGN_ID = 1030L;

    private PreDataBillType() {
    }
}
