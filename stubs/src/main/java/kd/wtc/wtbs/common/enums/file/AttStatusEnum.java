/*
 * Stand-in for the wtbs product enum kd.wtc.wtbs.common.enums.file.AttStatusEnum, written from this project's
 * callers; not Kingdee's code. The attendance status of an attendance file ("atttag.attendstatus").
 */
package kd.wtc.wtbs.common.enums.file;

public enum AttStatusEnum {

    /** Attends. */
    ATT_NORMAL("1"),
    /** Attendance stopped. */
    ATT_STOP("0");

    private final String code;

    AttStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
