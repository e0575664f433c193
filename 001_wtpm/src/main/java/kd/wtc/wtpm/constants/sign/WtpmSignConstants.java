/*
 * Holds the keys that bind sign-page controls and fields to bean properties: the map and location
 * fields, the network fields, the status and match flags, person and org, the edit and save
 * buttons, and remark.
 */
package kd.wtc.wtpm.constants.sign;

/**
 * Description: 考勤业务单据页面控件与javobean属性绑定常量Constants
 *
 */
public interface WtpmSignConstants {
    String KEY_MAPCONTROLAP = "mapcontrolap";



    String KEY_LONGITUDE = "longitude";

    String KEY_LATITUDE = "latitude";

    String KEY_ADDRESS = "address";

    String KEY_MAC_ADDRESS = "macaddress";

    String KEY_IP = "ip";

    String KEY_IP_PART = "ippart";

    String KEY_IP_PART_END = "ippartend";

    String KEY_STATUS = "status";

    String KEY_MATCH = "match";

    String KEY_ATT_PERSON = "attperson";

    String KEY_ORG = "org";

    String KEY_EDIT_BUTTON= "editbutton";

    /**
     * This is the only key with a hyphen, so it must be written exactly as donothing-edit.
     */
    String KEY_DO_NOTHING_EDIT= "donothing-edit";

    String KEY_SAVE_BUTTON= "savebutton";

    String KEY_SAVE= "save";

    String KEY_REMARK = "remark";
}
