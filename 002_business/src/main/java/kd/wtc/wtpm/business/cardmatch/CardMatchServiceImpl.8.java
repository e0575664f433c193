package kd.wtc.wtpm.business.cardmatch;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.sign.CheckCard;
import kd.wtc.wtbs.common.model.sign.CheckCardEntry;
import kd.wtc.wtbs.common.model.sign.MultiCard;
import kd.wtc.wtbs.common.model.sign.MultiCardEntry;
import kd.wtc.wtbs.common.model.sign.PointTagLog;
import kd.wtc.wtbs.common.model.sign.SignCard;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.common.vo.cardmatch.MatchTaskVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchVo;
import kd.wtc.wtpm.common.vo.cardmatch.MustSignInfoVo;
import kd.wtc.wtpm.common.vo.cardmatch.OffRangeVo;
import kd.wtc.wtpm.common.vo.cardmatch.ShiftVo;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;

public class CardMatchServiceImpl extends MatchService implements CardMatchConstants {
    private static final Log LOG = LogFactory.getLog(CardMatchServiceImpl.class);

    private static ShiftVo generateShiftVo(MatchTaskVo taskVo, List<MustSignInfoVo> shiftMustSignList, MatchVo matchVo) {
        LocalDateTime shiftFirstDateTime = null;
        LocalDateTime shiftLastDateTime = null;
        if (!CollectionUtils.isEmpty(shiftMustSignList)) {
            shiftFirstDateTime = shiftMustSignList.get(0).getAbsoluteSignUtc();
            shiftLastDateTime = shiftMustSignList.get(shiftMustSignList.size() - 1).getAbsoluteSignUtc();
        }
        ShiftVo shiftVo = new ShiftVo();
        shiftVo.setMustSignFirst(shiftFirstDateTime);
        shiftVo.setMustSignLast(shiftLastDateTime);
        LocalDate preDate = matchVo.getLocalDate().minusDays(1L);
        processPreShift(preDate, taskVo, shiftFirstDateTime, shiftVo, matchVo);
        LocalDate nextDate = matchVo.getLocalDate().plusDays(1L);
        processNextShift(nextDate, taskVo, shiftLastDateTime, shiftVo, matchVo);
        // 加班模式时计算加班时间区间范围
        if (matchVo.getTakeCardRule().isOvertimeTakeCardMode()) {
            CardMatchHelper.getOverTime(matchVo, shiftVo, taskVo);
        }
        // 获取核心工作时间
        setCoreWorkTime(matchVo.getShift(), shiftVo, matchVo);
        return shiftVo;
    }

    private static ShiftVo generateOffShiftVo(MatchTaskVo taskVo, MatchVo matchVo, OffRangeVo offRangeVo) {
        LocalDateTime start = offRangeVo.getRangeStart();
        LocalDateTime end = offRangeVo.getRangeEnd();
        ShiftVo shiftVo = new ShiftVo();
        shiftVo.setMustSignFirst(start);
        shiftVo.setMustSignLast(end);
        LocalDate preDate = matchVo.getLocalDate().minusDays(1L);
        processPreShift(preDate, taskVo, start, shiftVo, matchVo);
        LocalDate nextDate = matchVo.getLocalDate().plusDays(1L);
        processNextShift(nextDate, taskVo, end, shiftVo, matchVo);
        return shiftVo;
    }

    private static void setCoreWorkTime(Shift shift, ShiftVo shiftVo, MatchVo matchVo) {
        List<ShiftDetail> details = shift.getShiftDetailList();
        if (CollectionUtils.isEmpty(details)) {
            return;
        }

        List<ShiftDetail> coreWorkList =
                details.stream().filter(detail -> StringUtils.equals(detail.getOutWorkType(), "S")).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(coreWorkList)) {
            ShiftDetail coreWorkStart = coreWorkList.get(0);
            LocalDateTime coreStart =
                    CardMatchHelper.getAbsoluteDateTime(matchVo.getLocalDate(), coreWorkStart.getRefStartDay(), coreWorkStart.getShiftStartDate());
            LocalDateTime coreStartUtc = coreStart.minusHours(matchVo.getTimeDiff());
            Duration coreStartRange = Duration.between(shiftVo.getMustSignFirst(), coreStartUtc);
            shiftVo.setCoreStartRange(BigDecimal.valueOf(coreStartRange.toMinutes()));

            ShiftDetail coreWorkEnd = coreWorkList.get(coreWorkList.size() - 1);
            LocalDateTime coreEnd =
                    CardMatchHelper.getAbsoluteDateTime(matchVo.getLocalDate(), coreWorkEnd.getRefEndDay(), coreWorkEnd.getShiftEndDate());
            LocalDateTime coreEndUtc = coreEnd.minusHours(matchVo.getTimeDiff());
            Duration coreEndRange = Duration.between(coreEndUtc, shiftVo.getMustSignLast());
            shiftVo.setCoreEndRange(BigDecimal.valueOf(coreEndRange.toMinutes()));
        }
    }

    private static void processPreShift(LocalDate preDate, MatchTaskVo taskVo, LocalDateTime shiftFirstDateTime, ShiftVo shiftVo,
                                        MatchVo matchVo) {
        // 昨天的最后一个必打卡点,utc+0时间
        LocalDateTime preMustSignLast = getAbsoluteMustSignPoint(preDate, matchVo, shiftVo, true);
        shiftVo.setPreMustSignLast(preMustSignLast);
        LocalDateTime preActualSignLast = null;
        preActualSignLast = getPreActualSignLastFromPointTag(preActualSignLast, taskVo, matchVo, shiftVo, preDate);
        if (null == preActualSignLast) {
            // 根据昨天下班日期的打卡记录取下班打卡时间
            Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
            if (null != workEndMap && null != workEndMap.get(preDate)) {
                preActualSignLast = workEndMap.get(preDate);
            } else {
                // 根据昨天上班日期的打卡记录取上班打卡时间
                Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
                if (null != workStartMap && null != workStartMap.get(preDate)) {
                    preActualSignLast = workStartMap.get(preDate);
                    shiftVo.setPreActualSignLastOff(false);
                }
            }
            if (null == preActualSignLast) {
                // 从点位标记中获取上一个班次的结束点位
                Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
                if (null != tagMap) {
                    Map<String, PointTagLog> map = tagMap.get(preDate);
                    if (null != map) {
                        PointTagLog end = map.get("end");
                        if (null != end) {
                            preActualSignLast = end.getMultiPointUtc();
                        }
                    }
                }
            }
        }
        // 将离今天较近的那个设为最末时间
        if (null == preMustSignLast || (null != preActualSignLast && preActualSignLast.isAfter(preMustSignLast))) {
            shiftVo.setPreActualSignLast(preActualSignLast);
        }
        processPreOffShift(shiftVo, taskVo, matchVo);
        if (preMustSignLast != null && shiftFirstDateTime != null && matchVo.getTakeCardRule().isContinueCard()) {
            // 连打模式下判断上一个班次的最后必打卡点与本班次的第一个必打卡点是否相同
            shiftVo.setContinuePre(preMustSignLast.compareTo(shiftFirstDateTime) == 0);
        }
    }

    private static LocalDateTime getPreActualSignLastFromPointTag(LocalDateTime preActualSignLast, MatchTaskVo taskVo, MatchVo matchVo, ShiftVo shiftVo,
                                                                  LocalDate preDate) {
        if (taskVo.isManualPointTag()) {
            // 从点位标记中获取上一个班次的结束点位
            Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
            if (null != tagMap) {
                Map<String, PointTagLog> map = tagMap.get(preDate);
                if (null != map) {
                    PointTagLog end = map.get("end");
                    if (null != end) {
                        preActualSignLast = end.getMultiPointUtc();
                    }
                }
            }
        }
        return preActualSignLast;
    }

    private static void processPreOffShift(ShiftVo shiftVo, MatchTaskVo taskVo, MatchVo matchVo) {
        if (null == shiftVo.getPreMustSignLast() && null == shiftVo.getPreActualSignLast()) {
            // 根据前天下班日期的打卡记录取下班打卡时间
            Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
            LocalDate beforePreDate = matchVo.getLocalDate().minusDays(2L);
            LocalDateTime beforePreActualSignLast = null;
            if (null != workEndMap && null != workEndMap.get(beforePreDate)) {
                beforePreActualSignLast = workEndMap.get(beforePreDate);
            } else {
                // 根据上上一天上班日期的打卡记录取上班打卡时间
                Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
                if (null != workStartMap && null != workStartMap.get(beforePreDate)) {
                    beforePreActualSignLast = workStartMap.get(beforePreDate);
                }
            }
            if (null != beforePreActualSignLast) {
                shiftVo.setPreActualSignLast(beforePreActualSignLast.plusSeconds(1L));
            }
        }
    }

    private static void processNextOffShift(ShiftVo shiftVo, MatchTaskVo taskVo, MatchVo matchVo) {
        if (null == shiftVo.getNextMustSignFirst() && null == shiftVo.getNextActualSignFirst()) {
            LocalDate afterNextDate = matchVo.getLocalDate().plusDays(2L);
            LocalDateTime afterNextActualSignFirst = null;
            // 根据后天上班日期的打卡记录取上班打卡时间
            Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
            if (null != workStartMap && null != workStartMap.get(afterNextDate)) {
                afterNextActualSignFirst = workStartMap.get(afterNextDate);
            } else {
                // 根据下下一天下班日期的打卡记录取下班打卡时间
                Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
                if (null != workEndMap && null != workEndMap.get(afterNextDate)) {
                    afterNextActualSignFirst = workEndMap.get(afterNextDate);
                }
            }
            if (null != afterNextActualSignFirst) {
                shiftVo.setNextActualSignFirst(afterNextActualSignFirst.minusSeconds(1L));
            }
        }
    }

    private static void processNextShift(LocalDate nextDate, MatchTaskVo taskVo, LocalDateTime shiftFirstDateTime, ShiftVo shiftVo,
                                         MatchVo matchVo) {
        // 明天的第一个必打卡点,utc+0时间
        LocalDateTime nextMustSignFirst = getAbsoluteMustSignPoint(nextDate, matchVo, shiftVo, false);
        shiftVo.setNextMustSignFirst(nextMustSignFirst);
        LocalDateTime nextActualSignFirst = null;
        nextActualSignFirst = getNextActualSignFirstFromPointTag(nextActualSignFirst, taskVo, matchVo, shiftVo, nextDate);
        if (null == nextActualSignFirst) {
            // 根据明天上班日期的打卡记录取上班打卡时间
            Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
            if (null != workStartMap && null != workStartMap.get(nextDate)) {
                nextActualSignFirst = workStartMap.get(nextDate);
            } else {
                // 根据明天下班日期的打卡记录取下班打卡时间
                Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
                if (null != workEndMap && null != workEndMap.get(nextDate)) {
                    nextActualSignFirst = workEndMap.get(nextDate);
                    shiftVo.setNextActualSignFirstOn(false);
                }
            }
            if (null == nextActualSignFirst) {
                // 从点位标记中获取下一个班次的开始点位
                Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
                if (null != tagMap) {
                    Map<String, PointTagLog> map = tagMap.get(nextDate);
                    if (null != map) {
                        PointTagLog start = map.get("start");
                        if (null != start) {
                            nextActualSignFirst = start.getMultiPointUtc();
                        }
                    }
                }
            }
        }
        // 将离当天较近的那个设为最早时间
        if (null == nextMustSignFirst || (null != nextActualSignFirst && nextActualSignFirst.isBefore(nextMustSignFirst))) {
            shiftVo.setNextActualSignFirst(nextActualSignFirst);
        }
        processNextOffShift(shiftVo, taskVo, matchVo);
        if (nextMustSignFirst != null && shiftFirstDateTime != null && matchVo.getTakeCardRule().isContinueCard()) {
            // 连打模式下判断下一个班次的第一个必打卡点与传入的本班次打卡点是否相同
            shiftVo.setContinueNext(nextMustSignFirst.compareTo(shiftFirstDateTime) == 0);
        }
    }

    private static LocalDateTime getNextActualSignFirstFromPointTag(LocalDateTime nextActualSignFirst, MatchTaskVo taskVo, MatchVo matchVo, ShiftVo shiftVo,
                                                                    LocalDate nextDate) {
        if (taskVo.isManualPointTag()) {
            // 从点位标记中获取下一个班次的开始点位
            Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
            if (null != tagMap) {
                Map<String, PointTagLog> map = tagMap.get(nextDate);
                if (null != map) {
                    PointTagLog start = map.get("start");
                    if (null != start) {
                        nextActualSignFirst = start.getMultiPointUtc();
                    }
                }
            }
        }
        return nextActualSignFirst;
    }

    private static LocalDateTime getAbsoluteMustSignPoint(LocalDate calculateDate, MatchVo matchVo, ShiftVo shiftVo, boolean isUpShift) {
        LocalDateTime absoluteMustSignPoint;
        // 先取得上一个或下一个班次的必打卡点绝对时间
        List<MustSignInfoVo> mustSignInfoList;
        if (isUpShift) {
            Shift preShift = matchVo.getPreShift();
            if (HRObjectUtils.isEmpty(preShift) || HRObjectUtils.isEmpty(preShift.getTakeCardRule())) {
                return null;
            }
            List<ShiftDetail> details = preShift.getShiftDetailList();
            mustSignInfoList = CardMatchHelper.getShiftMustSignList(details, preShift.getTakeCardRule().getTimeSeqList(), calculateDate);
            for (MustSignInfoVo info : mustSignInfoList) {
                info.setAbsoluteSignUtc(info.getAbsoluteSign().minusHours(matchVo.getPreTimeDiff()));
                info.setTimeDiff(matchVo.getPreTimeDiff());
            }
        } else {
            Shift nextShift = matchVo.getNextShift();
            if (HRObjectUtils.isEmpty(nextShift) || HRObjectUtils.isEmpty(nextShift.getTakeCardRule())) {
                return null;
            }
            List<ShiftDetail> details = nextShift.getShiftDetailList();
            mustSignInfoList = CardMatchHelper.getShiftMustSignList(details, nextShift.getTakeCardRule().getTimeSeqList(), calculateDate);
            for (MustSignInfoVo info : mustSignInfoList) {
                info.setAbsoluteSignUtc(info.getAbsoluteSign().minusHours(matchVo.getNextTimeDiff()));
                info.setTimeDiff(matchVo.getNextTimeDiff());
            }
        }
        // 上一个班次取最后一个必打卡点,下一个班次取第一个必打卡点
        if (!CollectionUtils.isEmpty(mustSignInfoList)) {
            MustSignInfoVo mustSignInfoVo = mustSignInfoList.get(isUpShift ? mustSignInfoList.size() - 1 : 0);
            absoluteMustSignPoint = mustSignInfoVo.getAbsoluteSignUtc();
            if (isUpShift) {
                shiftVo.setPreMustSignLast(absoluteMustSignPoint);
            } else {
                shiftVo.setNextMustSignFirst(absoluteMustSignPoint);
            }
            return absoluteMustSignPoint;
        }
        return null;
    }

    private static void processCheckCard(MultiCard multiCard, MatchTaskVo taskVo, MatchVo matchVo, List<SignCard> signCardList) {
        List<ShiftDetail> details = matchVo.getShift().getShiftDetailList();
        List<ShiftDetail> restShiftDetail =
                details.stream().filter(element -> StringUtils.equals(element.getOutWorkType(), "B")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(restShiftDetail)) {
            return;
        }
        // 处理取卡规则中的校验卡配置
        Long takeCardRuleBoId = matchVo.getShift().getTakeCardRule().getId();
        List<DynamicObject> takeCardRules = taskVo.getRuleMap().get(takeCardRuleBoId);
        DynamicObject takeCardRule = SignCardCommonService.getDyDate(takeCardRules, matchVo.getMatchDate(), true);
        long configBoId = takeCardRule.getLong("takecardconfig.id");
        if (configBoId == 0) {
            LOG.warn("取卡匹配任务,处理校验卡未找到取卡配置");
            return;
        }
        List<DynamicObject> cardConfigs = taskVo.getRuleConfigMap().get(configBoId);
        DynamicObject takeCardConfig = SignCardCommonService.getDyDate(cardConfigs, matchVo.getMatchDate(), true);
        if (null == takeCardConfig) {
            LOG.warn("取卡匹配任务,处理校验卡未找到取卡配置");
            return;
        }
        List<DynamicObject> takeCardConfigRest = takeCardConfig.getDynamicObjectCollection("entryentity").stream()
                .filter(e -> HRStringUtils.equalsIgnoreCase(e.getString("classtimetype"), "2"))
                .collect(Collectors.toList());
        // 排班的休息段跟取卡配置中休息的个数不一致,则跳过
        if (CollectionUtils.isEmpty(takeCardConfigRest) || restShiftDetail.size() != takeCardConfigRest.size()) {
            return;
        }
        List<DynamicObject> needCheckList =
                takeCardConfigRest.stream().filter(element -> element.getBoolean("isopenvalid")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(needCheckList)) {
            return;
        }
        CheckCard checkCard = new CheckCard();
        checkCard.setAttPersonId(matchVo.getAttPersonId());
        checkCard.setAttFileId(matchVo.getAttFileId());
        checkCard.setAttFileBoId(matchVo.getAttFileBoId());
        checkCard.setWeek(matchVo.getWeek());
        checkCard.setDateTypeId(matchVo.getDateTypeId());
        checkCard.setOrgId(matchVo.getOrgId());
        checkCard.setAttCard(matchVo.getAttCardNo());
        checkCard.setShiftDate(matchVo.getLocalDate());
        checkCard.setShiftId(matchVo.getShift().getId());
        List<CheckCardEntry> entryList = new ArrayList<>(needCheckList.size());
        for (int i = 0; i < restShiftDetail.size(); i++) {
            ShiftDetail detail = restShiftDetail.get(i);
            DynamicObject rest = takeCardConfigRest.get(i);
            if (rest.getBoolean("isopenvalid")) {
                CheckCardEntry entry = new CheckCardEntry();
                entry.setPointDesc(detail.getShiftPeriodId());
                LocalDateTime restStartDateTime =
                        CardMatchHelper.getAbsoluteDateTime(matchVo.getLocalDate(), detail.getRefStartDay(), detail.getShiftStartDate());
                LocalDateTime restStartUtc = restStartDateTime.minusHours(matchVo.getTimeDiff());
                LocalDateTime restEndDateTime =
                        CardMatchHelper.getAbsoluteDateTime(matchVo.getLocalDate(), detail.getRefEndDay(), detail.getShiftEndDate());
                LocalDateTime restEndUtc = restEndDateTime.minusHours(matchVo.getTimeDiff());
                // 从打卡记录中取休息段内的校验卡
                if (!CollectionUtils.isEmpty(signCardList)) {
                    entry = fillCheckCard(entry, signCardList, multiCard, restStartUtc, restEndUtc, matchVo);
                }
                entryList.add(entry);
            }
        }
        checkCard.setEntryList(entryList);
        taskVo.getCheckCardSet().add(checkCard);
    }

    private static CheckCardEntry fillCheckCard(CheckCardEntry entry, List<SignCard> signCardList, MultiCard multiCard, LocalDateTime restStartUtc,
                                                LocalDateTime restEndUtc, MatchVo matchVo) {

        LocalDate localDate = matchVo.getLocalDate();
        for (SignCard signCard : signCardList) {
            LocalDateTime signPointUtc = signCard.getSignPointUtc();
            long sourceId = signCard.getSource();
            if (restStartUtc.compareTo(signPointUtc) <= 0 && signPointUtc.compareTo(restEndUtc) <= 0) {
                List<MultiCardEntry> entries = multiCard.getEntryList();
                // 判断该卡是否已作为多点卡使用
                boolean legal = true;
                for (MultiCardEntry multiCardEntry : entries) {
                    if (null != multiCardEntry.getMultiPointUtc() && multiCardEntry.getMultiPointUtc().isEqual(signPointUtc)
                            && null != multiCardEntry.getSourceId() && sourceId == multiCardEntry.getSourceId()) {
                        legal = false;
                        break;
                    }
                }
                if (!legal) {
                    continue;
                }
                entry.setTimeZoneId(signCard.getTimeZoneId());
                entry.setCheckPoint(signCard.getSignPoint());
                entry.setCheckPointUtc(signPointUtc);
                entry.setSource(signCard.getSource());
                entry.setAccessTag(signCard.getAccessTag());
                entry.setDeviceId(signCard.getDeviceId());
                entry.setSignCardId(signCard.getId());
                String pointTag = CardMatchHelper.getPointTag(signCard.getSignPointUtc(), localDate, matchVo.getTimeDiff());
                entry.setPointTag(pointTag);
                entry.setPresetBiz1(signCard.getPresetBiz1());
                entry.setPresetBiz2(signCard.getPresetBiz2());
                break;
            }
        }
        return entry;
    }
}
