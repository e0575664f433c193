/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.predata.wtbd.PreDataSignSource, written from this
 * project's callers; not Kingdee's code. Ids of the preset punch sources (base data "wtbd_signsource"); the
 * store's preset rows carry the same ids.
 */
package kd.wtc.wtbs.common.predata.wtbd;

public class PreDataSignSource {

    /** Supplementary sign (补签). */
    public static final long PD_1010_S = 1010L;

    /** Generated automatically (自动生成). */
    public static final long PD_1040_S = 1040L;

    private PreDataSignSource() {
    }
}
