package kd.wtc.wtpm.constants.relateshift;

/**
 * Description: 排班计算相关常量
 *
 */
public interface RelateShift {

    /**
     * 绑定关系父id
     */
    String PARENT_ID = "-1";

    /**
     * 引用时作为排班查询条件的单据标识
     */
    String WTPM_SHIFTQUERY = "wtpm_shiftquery";

    /**
     * 引用时作为考勤卡规则查询条件的单据标识
     */
    String WTPM_CARDRULEQUERY = "wtpm_cardrulequery";
}
