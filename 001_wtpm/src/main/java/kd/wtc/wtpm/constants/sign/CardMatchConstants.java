/*
 * Collects the keys used by card matching. They include entry-entity fields that map card-binding
 * page labels to stored fields, dotted paths such as attfile.boid that reach into a referenced
 * record, UTC variants of the point fields, map names and action names. SOURCE_AUTO_ID is the only
 * long constant and takes its value from PreDataSignSource.PD_1040_S; LOWER_TWO and FORWARD_TWO
 * are the only int constants.
 */
package kd.wtc.wtpm.constants.sign;

import kd.wtc.wtbs.common.predata.wtbd.PreDataSignSource;

/**
 * Description: 取卡匹配
 *
 */
public interface CardMatchConstants {

    String BOID = "boid";

    String SHIFT_DATE = "shiftdate";

    String POINT_DESC = "pointdesc";

    String ATT_FILE = "attfile";

    String ACCESS_TAG = "accesstag";

    String ENTRY_ENTITY = "entryentity";

    //下面字段是绑核界面entryentity区域标签与后台字段的映射关系
    String POINT_TAG = "pointtag";

    String DEVICE = "device";

    String ATT_PERSON = "attperson";

    String ATT_CARD = "attcard";

    String SOURCE = "source";

    /**
     * If PD_1040_S is a compile-time constant, its value is inlined into every class that reads
     * this field, so those classes must be rebuilt when it changes.
     */
    long SOURCE_AUTO_ID = PreDataSignSource.PD_1040_S;

    String SHIFT = "shift";

    String ATT_PERSON_ID = "attperson_id";

    /**
     * 是否缺卡
     */
    String LACK_POINT = "lackpoint";

    /**
     * 移除档案
     */
    String EXCLUDE_ATT_PERSON = "excludeattperson";

    String START_DATE = "startdate";

    String END_DATE = "enddate";

    String VERSION = "version";

    String PERSON_ENTITY = "personentity";

    String ORG_ENTITY = "orgentity";

    String SIGN_POINT = "signpoint";

    String EFFECTIVE_POINT = "effectivepoint";

    String OLD_POINT_TAG = "oldpointtag";

    String ATT_FILE_BOID = "attfile.boid";

    String ATT_FILE_ID = "attfile.id";

    String ORG_ID = "org.id";

    // 每班次指定一个点
    String ONCE_POINT = "oncepoint";

    /*************************************考勤登录*************************************/
    String ORG_TYPE = "orgtype";

    // 每班次不指定一个点
    String MULTI_POINT_UTC = "multipointutc";

    //（点名专用，班次打卡类型）
    String MULTI_POINT = "multipoint";

    String VESTING_DATE = "vestingdate";

    String ORG = "org";

    // 每班次指定一个点
    String ONCE_POINT_UTC = "oncepointutc";

    String TIME_ZONE = "timezone";

    String TZ_TIME_DIF = "tz.timedif";

    String SIGN_POINT_UTC = "signpointutc";

    String MUST_POINT = "mustpoint";

    String MESSAGE ="message";

    String START = "start";

    String END = "end";

    String DEVICE_ADDRESS = "device.address";

    String ATTPERSON_ID ="attperson.id";

    String OFF = "off";

    String ON = "on";

    String AD_ID = "ad.id";


    String FILE_PERSON_MAP = "filePersonMap";

    String QUIT_MAP = "quitMap";

    String ENTRY_MAP = "entryMap";

    String RERUN_ALL = "rerunall";

    String RERUN_SELECT = "rerunselect";

    String PAGE_ID = "pageId";

    String REFRESH = "refresh";

    //请一天单据
    String PRESETBIZ1 = "presetbiz1";
    //请两天单据
    String PRESETBIZ2 = "presetbiz2";

    /**
     * Same magnitude as FORWARD_TWO with the opposite sign.
     */
    int LOWER_TWO = -2;

    int FORWARD_TWO = 2;

    String ATTFILEBO_ID = "attfilebo.id";

    /**
     * Camel-case "isWorkTimeEnd" differs from ShiftConstants.IS_END ("isworktimeend"); string keys
     * compare case-sensitively, so the two cannot be swapped, and the same holds for the start
     * pair.
     */
    String IS_WORK_TIME_END = "isWorkTimeEnd";

    String IS_WORK_TIME_START = "isWorkTimeStart";

    /**
     * Same value as ShiftConstants.SHIFT_NAME, so either constant gives the same key.
     */
    String SHIFT_NAME = "shiftname";

    String WORK_TAG = "worktag";
}
