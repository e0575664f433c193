package kd.wtc.wtpm.constants;

/**
 * 接口名称：SdkConstants  <br>
 * 接口描述：对wtc-wtpm进行评估扩展的插件常量  <br>
 *
 */
public interface SdkConstants {

    /**
     * 休息的排班日期算出勤时长
     */
    String SCENE_OFFSHIFTRANGE_EXP = "kd.sdk.wtc.wtpm.business.cardmatch.CardMatchOffShiftExtPlugin";

}
