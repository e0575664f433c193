/*
 * Supplies card-matching UI texts through static interface methods. Each method calls
 * ResManager.loadKDString with a Chinese default text, a resource key from CardMatchKDString_1 to
 * CardMatchKDString_23, and the resource project wtc-wtpm-common. The method runs each time a text
 * is needed, so the result follows the current language; a constant field would fix it when the
 * class loads. Texts with a {0} placeholder receive their argument through the final Object array.
 */
package kd.wtc.wtpm.constants.sign;

import kd.bos.dataentity.resource.ResManager;

/**
 * Description: 取卡匹配多语言
 *
 */
public interface CardMatchKDString {

    /**
     * The empty Object array is passed because the default text has no placeholder.
     */
    static String noRunAttFileCaption() {
        return ResManager.loadKDString("未执行档案数", "CardMatchKDString_1", "wtc-wtpm-common", new Object[0]);
    }


    static String selectOneMore() {
        return ResManager.loadKDString("请至少选择1条数据。", "CardMatchKDString_2", "wtc-wtpm-common", new Object[0]);
    }


    static String onlyRunOwnTask() {
        return ResManager.loadKDString("只能重新执行自己创建的任务。", "CardMatchKDString_3", "wtc-wtpm-common", new Object[0]);
    }


    static String reRun() {
        return ResManager.loadKDString("重新执行", "CardMatchKDString_4", "wtc-wtpm-common", new Object[0]);
    }


    static String taskCaption() {
        return ResManager.loadKDString("取卡匹配", "CardMatchKDString_5", "wtc-wtpm-common", new Object[0]);
    }


    static String allFileDoNotHavePermissionTips() {
        return ResManager.loadKDString("您的数据权限发生了变化，本任务中人员均无权限。", "CardMatchKDString_6", "wtc-wtpm-common", new Object[0]);
    }


    static String stopNotRun() {
        return ResManager.loadKDString("任务终止，档案未执行。", "CardMatchKDString_7", "wtc-wtpm-common", new Object[0]);
    }


    static String onlyReRunFinishedAndTerminatedTaskTips() {
        return ResManager.loadKDString("只能重新执行任务状态为“已完成/已终止”的任务。", "CardMatchKDString_8", "wtc-wtpm-common", new Object[0]);
    }


    static String notInAttFileEffectiveDate() {
        return ResManager.loadKDString("不在档案生效日期范围内", "CardMatchKDString_9", "wtc-wtpm-common", new Object[0]);
    }


    static String notAuthAttFiles() {
        return ResManager.loadKDString("日期范围内未找到权限下的档案信息，请重新选择组织或者人员信息。", "CardMatchKDString_10", "wtc-wtpm-common", new Object[0]);
    }


    static String getTaskRunningTips() {
        return ResManager.loadKDString("任务运行中，请稍候。", "CardMatchKDString_11", "wtc-wtpm-common", new Object[0]);
    }


    /**
     * The version argument replaces {0}, so taskInfoCaption("V2") returns the task-detail caption
     * with V2 after the dash.
     */
    static String taskInfoCaption(String version) {
        return ResManager.loadKDString("任务详情-{0}", "CardMatchKDString_12", "wtc-wtpm-common", new Object[]{version});
    }


    /**
     * localDate is only inserted into the message; nothing parses it here, so any string is
     * accepted.
     */
    static String notTimeZoneTips(String localDate) {
        return ResManager.loadKDString("考勤档案未配置 {0} 的时区信息", "CardMatchKDString_13", "wtc-wtpm-common", new Object[]{localDate});
    }

    static String pointTagFirstTips() {
        return ResManager.loadKDString("不能对晚于上班应打卡点的有效卡进行修改。", "CardMatchKDString_14", "wtc-wtpm-common", new Object[0]);
    }

    static String pointTagLastTips() {
        return ResManager.loadKDString("不能对早于下班应打卡点的有效卡进行修改。", "CardMatchKDString_15", "wtc-wtpm-common", new Object[0]);
    }

    /**
     * Keys 16 to 19 form two pairs: the plain form refuses moving a card to the adjacent day, and
     * the form ending in 2 refuses moving it to the current day, first for the on-card and then
     * for the off-card.
     */
    static String tagOnToNextOnTips() {
        return ResManager.loadKDString("已有下班卡，不可把上班卡改为对后一天的匹配。", "CardMatchKDString_16", "wtc-wtpm-common", new Object[0]);
    }

    static String tagOnToNextOn2Tips() {
        return ResManager.loadKDString("已有下班卡，不可把上班卡改为对当天的匹配。", "CardMatchKDString_17", "wtc-wtpm-common", new Object[0]);
    }

    static String tagOffToPreOffTips() {
        return ResManager.loadKDString("已有上班卡，不可把下班卡改为对前一天的匹配。", "CardMatchKDString_18", "wtc-wtpm-common", new Object[0]);
    }

    static String tagOffToPreOff2Tips() {
        return ResManager.loadKDString("已有上班卡，不可把下班卡改为对当天的匹配。", "CardMatchKDString_19", "wtc-wtpm-common", new Object[0]);
    }

    static String attFileBoIdsInputTips() {
        return ResManager.loadKDString("请填写正确的考勤档案BOID集合。", "CardMatchKDString_20", "wtc-wtpm-common", new Object[0]);
    }

    /**
     * The signPoint argument replaces {0} at the start of the message.
     */
    static String signPointChangeTips(String signPoint) {
        return ResManager.loadKDString("{0}卡点标识无变更，请修改。", "CardMatchKDString_21", "wtc-wtpm-common", new Object[]{signPoint});
    }

    static String attFileUseDiscardTips() {
        return ResManager.loadKDString("考勤档案已废弃，不再执行任务，请重新检查。", "CardMatchKDString_22", "wtc-wtpm-common", new Object[0]);
    }

    static String cardMatchSystemTips() {
        return ResManager.loadKDString("系统维护中，请退出当前页面后再操作。", "CardMatchKDString_23", "wtc-wtpm-common", new Object[0]);
    }
}
