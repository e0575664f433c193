/*
 * Names the overtime application bill entity and its field keys in three forms: plain fields, the
 * entry names scentry and sdentry, and dotted paths such as scentry.dutydate that prefix a field
 * with its entry. The dotted and plain forms of a field are separate constants and are not
 * interchangeable.
 */
package kd.wtc.wtpm.constants.sign;

/**
 * Description: 加班申请单考勤常量类
 *
 */
public interface OverTimeApplyConstants {

    String WTOM_OVERTIMEAPPLY = "wtom_overtimeapplybill";

    String KEY_PERSON_ID = "personid.id";

    String KEY_DUTYDATE = "dutydate";

    String KEY_OTDUTYDATE = "otdutydate";
    String KEY_SCENTRY_DUTYDATE= "scentry.dutydate";

    String KEY_SDENTRY_OTDUTYDATE= "sdentry.otdutydate";

    String KEY_SCENTRY = "scentry";

    String KEY_SDENTRY = "sdentry";

    String KEY_OTDSTARTTIME = "otdstarttime";

    String KEY_OTDENDTIME = "otdendtime";

    String KEY_OTSTARTDATE = "otstartdate";

    String KEY_OTENDTDATE = "otenddate";

    String KEY_COMPENTYPE = "compentype";

    String KEY_COMPENTYPED = "compentyped";

    String KEY_DATETYPE = "datetype";

    String KEY_DATETYPED = "datetyped";
}
