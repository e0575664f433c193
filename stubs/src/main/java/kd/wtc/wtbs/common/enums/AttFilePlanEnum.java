/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.enums.AttFilePlanEnum, written from this project's
 * callers; not Kingdee's code. The plans an attendance file is assigned; the entity number is the plan's entity.
 */
package kd.wtc.wtbs.common.enums;

public enum AttFilePlanEnum {

    /** Supplementary-sign plan. */
    AD("wtp_suppleplan");

    private final String entityNumber;

    AttFilePlanEnum(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
