/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.enums.bill.PlanSceneEnum, written from this project's
 * callers; not Kingdee's code. The scenes the plan rule engine is called for.
 */
package kd.wtc.wtbs.common.enums.bill;

public enum PlanSceneEnum {

    /** Supplementary sign (补签). */
    AD("AD");

    private final String code;

    PlanSceneEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
