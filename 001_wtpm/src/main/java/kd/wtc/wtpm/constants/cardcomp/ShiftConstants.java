/*
 * Declares the string keys for shift and schedule fields: current and previous flexible times and
 * days, schedule start and end dates, time-sequence points, and the fields that identify a shift.
 * As interface fields they are implicitly public static final compile-time constants. Any class
 * can use them without an instance, and changing a value changes every lookup that uses it.
 */
package kd.wtc.wtpm.constants.cardcomp;

public interface ShiftConstants {

    String FIELD_BSLED = "bsled";

    String FIELD_BSED = "bsed";
    /**
     * 上一次弹性开始时间
     */
    String REFFSTTIME = "reffsttime";
    /**
     * 上一次弹性结束时间
     */
    String REFLASTTIME = "reflasttime";

    /**
     * 弹性开始时间
     */
    String FLXSTIME = "flxstime";
    /**
     * 弹性结束时间
     */
    String FLEXETIME = "flexetime";

    /**
     * 本次生效日期
     */
    String EFFCTIME = "effctime";

    /**
     * 本次弹性开始日
     */
    String REFSTARTDAY = "refstartday";

    /**
     * 本次排班开始日期
     */
    String SHIFTSTARTDATE = "shiftstartdate";

    /**
     * End-date counterpart of SHIFTSTARTDATE; LASTSHIFTSTARTDATE and LASTSHIFTENDDATE hold the
     * previous pair.
     */
    String SHIFTENDDATE = "shiftenddate";


    String OUTWORKTYPE = "outworktype";


    String SHIFT_TYPE="shifttype";

    /**
     * 本次弹性结束日
     */
    String REFENDDAY = "refendday";

    String ALLDAYHOUR = "alldayhour";

    String ISOFF = "isoff";

    /**
     * Differs from SHIFT_DATA_STATUS ("shiftdatastatus") below; the two keys name different fields
     * and cannot be swapped.
     */
    String DATASTATUS = "datastatus";

    /**
     * 上一次弹性开始日
     */
    String LASTREFSTARTDAY = "lastrefstartday";
    /**
     * 上一次弹性结束日
     */
    String LASTREFENDDAY = "lastrefendday";

    /**
     * 上一次排班开始日期
     */
    String LASTSHIFTSTARTDATE = "lastshiftstartdate";
    /**
     * 上一次排班结束日期
     */
    String LASTSHIFTENDDATE = "lastshiftenddate";
    /**
     * 加班起点标记
     */
    String IS_START = "isworktimestart";
    /**
     * 加班终点标记
     */
    String IS_END = "isworktimeend";

    String ISNEWBO = "isnewbo";

    String SHIFTATTRID = "shiftattrid";

    String DATEPROPERTY = "dateproperty";

    String ENTRYENTITY1 = "entryentity1";

    /**
     * The four one-letter codes W, S, B and O are plain strings, so compare them with equals
     * rather than ==.
     */
    String OUTWORKTYPE_W = "W";

    String OUTWORKTYPE_S = "S";

    String OUTWORKTYPE_B = "B";

    String OUTWORKTYPE_O = "O";

    String TIME_TIME_SEQ = "timeseq";

    String TIME_SEQ_START_POINT = "timeseqstartpoint";

    String TIME_SEQ_END_POINT = "timeseqendpoint";

    String WORKING_SECTIONS = "workingsections";

    String CARD_NUM = "cardsnum";

    String SHIFT_NUMBER = "shiftnumber";

    String SHIFT_NAME = "shiftname";

    String CLOCK_RULE = "clockrule";

    String SHIFT_DATA_STATUS = "shiftdatastatus";

    String SHIFT_ENABLE = "shiftenable";

    String SHIFT_STATUS = "shiftstatus";

    String SHIFT_ID = "shiftid";

    String SHIFT_INFO = "shiftinfo";


}
