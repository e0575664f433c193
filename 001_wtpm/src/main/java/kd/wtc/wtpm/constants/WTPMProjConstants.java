package kd.wtc.wtpm.constants;

/**
 * Description: 考勤打卡项目常量类
 *
 */
public interface WTPMProjConstants {

    /**
     * 考勤business项目名
     */
    String WTC_WTPM_BUSINESS = "wtc-wtpm-business";

    /**
     * 员工首页页面标识 wtss_mobilehomepage为移动首页中站外打卡的形态
     */
    String PAGE_WTSS_MOBILEHOMEPAGE = "wtss_mobilehomepage";

    /**
     * 移动补卡申请号【辅助单据】
     */
    String PAGE_WTPM_SUPSIGNPC_ADDM = "wtpm_supsignpc_addm";

    /**
     * 移动补卡申请号【确认单据】
     */
    String PAGE_WTPM_SUPSIGNPC_TEMPM = "wtpm_supsignpc_tempm";

    /**
     * 移动信息补录申请号 【辅助单据】
     */
    String WTPM_SUPSIGNSELF_M = "wtpm_supsignself_m";

    /**
     * 业务信息补录申请号【辅助单据】
     */
    String WTPM_SUPSIGNSELF = "wtpm_supsignself";

    /**
     * 补卡申请【业务单据】
     */
    String WTPM_SUPSIGNPC = "wtpm_supsignpc";

    /**
     * 补卡申请【确认单据】
     */
    String WTPM_SUPSIGNSELF_TEMPM = "wtpm_supsignself_tempm";

}
