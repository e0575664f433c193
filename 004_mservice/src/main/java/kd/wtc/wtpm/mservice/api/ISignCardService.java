/*
 * Declares the card-matching calls other apps reach through the service factory: per-day sign
 * detail by person or by file, effective cards either stored or worked out from punches and a
 * take-card rule, daily must-sign and actual-sign counts, and the match task that writes the rows
 * those queries read.
 */
package kd.wtc.wtpm.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.sdk.wtc.wtpm.business.cardmatch.CardMatchTaskParam;
import kd.wtc.wtbs.common.model.sign.EffectiveCardVo;
import kd.wtc.wtbs.common.model.sign.MultiCardEntryDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDailyResp;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;

/**
 * 打卡/取卡匹配微服务
 */
public interface ISignCardService {

    Map<Date, Map<String, Object>> getSignCardDetail(Long attPersonId, Date startDate, Date endDate);

    /**
     * Each file id maps to its range under the keys startdate and enddate.
     */
    Map<Long, Map<Date, Map<String, Object>>> getSignCardDetailByAttFileBoIds(Map<Long, Map<String, Date>> req);

    List<EffectiveCardVo> getEffectiveCard(Long fileBoId, Date startDate, Date endDate);

    /**
     * Works from the punches passed in, with no match task run first.
     */
    List<MultiCardEntryDTO> getEffectiveCard(List<SignCardDTO> signCardList, Long shiftId, TakeCardRule takeCardRule, Date matchDate);

    SignCardDailyResp getSignCardDaily(Date date, Set<Long> attFileBoIds);

    Map<Long, Boolean> getStopAttendanceEffectiveCards(Map<Long, Map<String, Date>> request);

    void executeCardMatchTask(CardMatchTaskParam taskParam);

    /**
     * 作废考勤档案的有效卡记录
     */
    void invalidEffectiveCards(Set<Long> attFileBoIds);

    /**
     * 作废缺卡记录
     */
    void invalidLackCards(Set<Long> attFileBoIds);
}
