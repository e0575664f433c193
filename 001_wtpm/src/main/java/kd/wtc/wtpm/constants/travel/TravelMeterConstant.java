/*
 * Holds shared string keys, as interface constants, for date type, rest and holiday options,
 * status, a plan entry and the travel rule.
 */
package kd.wtc.wtpm.constants.travel;

public interface TravelMeterConstant {

     String KEY_DATA_TYPE = "datetype";
     String KEY_OFF_REST = "offrest";
     String KEY_OFF_HOLIDAY= "offholiday";
     String KEY_NO_OFF_REST = "nooffrest";
     String KEY_NO_OFF_HOLIDAY = "nooffholiday";
     String KEY_STATUS = "status";
     String KEY_WTAM_TA_PLAN_ENTRY = "wtam_taplanentry";
     String KEY_TRAVEL_RULE = "tarvelrule";
     String KEY_WTAM_TRAVEL_RULE = "wtam_tarvelrule";
}
