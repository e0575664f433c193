/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.wtp.enums.supple.SignCardSourceEnum, written from this project's
 * callers; not Kingdee's code. The punch sources the supplementary-sign code filters on; the id is the preset
 * source row's id (PreDataSignSource).
 */
package kd.wtc.wtbs.wtp.enums.supple;

import kd.wtc.wtbs.common.predata.wtbd.PreDataSignSource;

public enum SignCardSourceEnum {

    /** Supplementary sign (补签). */
    SOURCE_1010_S(PreDataSignSource.PD_1010_S);

    private final Long id;

    SignCardSourceEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
