/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.enums.signcard.PointTagEnum, written from this project's
 * callers; not Kingdee's code. The day tag of a punch: vested in the day before, the day itself or the day after,
 * set by the matching (auto) or by hand (manual). The hand-set codes are those the callers read: "E" the day
 * before, "F" the day after (SignCardCommonService.getShiftBelongDate, SuppleApplyConstants.POINT_TAG_E / _F).
 */
package kd.wtc.wtbs.common.enums.signcard;

public enum PointTagEnum {

    AUTO_PREVIOUS("A"),
    AUTO_CURRENT("B"),
    AUTO_NEXT("C"),
    MANUAL_CURRENT("D"),
    MANUAL_PREVIOUS("E"),
    MANUAL_NEXT("F");

    private final String code;

    PointTagEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
