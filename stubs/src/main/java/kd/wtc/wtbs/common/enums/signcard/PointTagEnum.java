/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.enums.signcard.PointTagEnum, written from this project's
 * callers; not Kingdee's code. The day tag of a punch: vested in the day before, the day itself or the day after,
 * set by the matching (auto) or by hand (manual).
 */
package kd.wtc.wtbs.common.enums.signcard;

public enum PointTagEnum {

    AUTO_PREVIOUS("A"),
    AUTO_CURRENT("B"),
    AUTO_NEXT("C"),
    MANUAL_PREVIOUS("D"),
    MANUAL_CURRENT("E"),
    MANUAL_NEXT("F");

    private final String code;

    PointTagEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
