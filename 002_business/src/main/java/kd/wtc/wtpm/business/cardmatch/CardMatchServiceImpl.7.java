package kd.wtc.wtpm.business.cardmatch;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.signcard.OnceCardModeEnum;
import kd.wtc.wtbs.common.enums.signcard.TaskCardModeEnum;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.sign.MultiCard;
import kd.wtc.wtbs.common.model.sign.MultiCardEntry;
import kd.wtc.wtbs.common.model.sign.MultiCardEntryDTO;
import kd.wtc.wtbs.common.model.sign.SignCard;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtbd.common.enums.TakeCardRuleRefDayEnum;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.common.vo.cardmatch.MatchTaskVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchVo;
import kd.wtc.wtpm.common.vo.cardmatch.MustSignInfoVo;
import kd.wtc.wtpm.common.vo.cardmatch.OffRangeVo;
import kd.wtc.wtpm.common.vo.cardmatch.ShiftVo;
import kd.wtc.wtpm.common.vo.cardmatch.TakeCardRangeVo;
import kd.wtc.wtpm.common.vo.cardmatch.TimeZoneVo;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;

public class CardMatchServiceImpl extends MatchService implements CardMatchConstants {

    // 计算当天在班剩余可打卡范围+由于值班导致的外排班可打卡范围 （值班班次,下一天为外排班）
    private static TakeCardRangeVo getOffNextOnRange(MatchVo matchVo, MatchTaskVo taskVo) {
        if (null == matchVo.getNextShift()) {
            return null;
        }

        OffRangeVo offRangeVo = genOffRangeVo(TakeCardRuleRefDayEnum.CURRENT_DAY.refDay, matchVo, taskVo);
        LocalDateTime curStart = offRangeVo.getRangeStart();
        LocalDateTime curEnd = offRangeVo.getRangeEnd();

        if (matchVo.getNextShift().isOff() && matchVo.getNextShift().getOffNonPlan()) {
            OffRangeVo nextOffRangeVo = genOffRangeVo(TakeCardRuleRefDayEnum.NEXT_DAY.refDay, matchVo, taskVo);

            // 下一天为外排非计划班时，用再后一天排班生效规则的第一个必打点收紧下一天范围的结束
            Date nextNextDate = WTCDateUtils.getCustomDate(matchVo.getMatchDate(), 2);
            Optional<Shift> nextShiftOptional = taskVo.getDutyShift().getCurrShiftHis(matchVo.getAttFileBoId(), nextNextDate);

            if (nextShiftOptional.isPresent() && !nextShiftOptional.get().getOffNonPlan()) {
                Shift nextShift = nextShiftOptional.get();
                long ruleBoId = nextShift.getTakeCardRule().getId();
                List<DynamicObject> ruleList = taskVo.getRuleMap().get(ruleBoId);
                DynamicObject nextTakeCardRuleDy = SignCardCommonService.getDyDate(ruleList, nextNextDate, true);
                if (null != nextTakeCardRuleDy) {
                    TakeCardRule nextRule = setTakeCardRuleProperties(nextTakeCardRuleDy, matchVo);
                    List<MustSignInfoVo> shiftMustSignList = CardMatchHelper.getShiftMustSignList(nextShift.getShiftDetailList(), nextRule.getTimeSeqList(), WTCDateUtils.toLocalDate(nextNextDate));
                    if (HRCollUtil.isNotEmpty(shiftMustSignList)) {
                        MustSignInfoVo infoVo = shiftMustSignList.get(0);
                        TimeZoneVo timeZoneVo = getTimeDiff(taskVo, WTCDateUtils.toLocalDate(nextNextDate), matchVo);
                        if (null != infoVo && null != timeZoneVo) {
                            infoVo.setAbsoluteSignUtc(infoVo.getAbsoluteSign().minusHours(timeZoneVo.getTimeDiff()));
                            if (infoVo.getAbsoluteSignUtc().isBefore(nextOffRangeVo.getRangeEnd())) {
                                nextOffRangeVo.setRangeEnd(infoVo.getAbsoluteSignUtc());
                            }
                        }
                    }
                }
            }
            LocalDateTime start = nextOffRangeVo.getRangeStart().isAfter(curStart) ? nextOffRangeVo.getRangeStart() : curStart;
            LocalDateTime end = curEnd.isBefore(nextOffRangeVo.getRangeEnd()) ? curEnd : nextOffRangeVo.getRangeEnd();
            if (end.isAfter(start)) {
                TakeCardRangeVo rangeVo = new TakeCardRangeVo();
                if (nextOffRangeVo.getRangeEnd().isAfter(end)) {  // 本次处理的打卡记录不能占用绝对时间大于该范围的打卡记录
                    rangeVo.setNextRangeStart(end.plusSeconds(1));
                    rangeVo.setNextRangeEnd(nextOffRangeVo.getRangeEnd());
                }
                if (start.isAfter(curStart)) {  // 处理该天范围之前的打卡
                    rangeVo.setRangeOutStart(curStart);
                    rangeVo.setRangeOutEnd(start.minusSeconds(1));
                }
                rangeVo.setRangeStart(start);
                rangeVo.setRangeEnd(end);
                return rangeVo;
            }
        } else {  //当天下一排班班为排班班次
            return genNotOffNextOnRangeOffShift(matchVo, taskVo, offRangeVo);
        }
        return null;
    }

    // 下一个班次为排班班次，当天为外排班次
    private static TakeCardRangeVo genNotOffNextOnRangeOffShift(MatchVo matchVo, MatchTaskVo taskVo, OffRangeVo offRangeVo) {
        LocalDateTime curStart = offRangeVo.getRangeStart();
        LocalDateTime curEnd = offRangeVo.getRangeEnd();
        List<MustSignInfoVo> nextMustList = CardMatchHelper.getShiftMustSignList(matchVo.getNextShift().getShiftDetailList(),
                matchVo.getNextTakeCardRule().getTimeSeqList(), matchVo.getLocalDate().plusDays(1));

        if (HRCollUtil.isEmpty(nextMustList)) {
            return null;
        }
        MustSignInfoVo nextInfo = nextMustList.get(0);
        if (!TaskCardModeEnum.EARLIEST.getCode().equals(nextInfo.getsTakeCardRule())) {
            return null;
        }
        boolean isVaPreLast = checkVaCoverMustPoint(nextInfo, taskVo, matchVo);
        if (isVaPreLast) {
            return null;
        }
        nextInfo.setAbsoluteSignUtc(nextInfo.getAbsoluteSign().minusHours(matchVo.getNextTimeDiff()));
        nextInfo.setTimeDiff(matchVo.getNextTimeDiff());
        LocalDateTime nextStart = nextInfo.getStartBeforeScope();
        LocalDateTime nextEnd = nextInfo.getStartAfterScope();

        if (curEnd.isAfter(nextInfo.getAbsoluteSignUtc())) {
            curEnd = nextInfo.getAbsoluteSignUtc();
        }
        LocalDateTime start = nextStart.isAfter(curStart) ? nextStart : curStart;
        LocalDateTime end = curEnd.isBefore(nextEnd) ? curEnd : nextEnd;
        if (end.isAfter(start)) {
            TakeCardRangeVo rangeVo = new TakeCardRangeVo();
            if (nextEnd.isAfter(end)) {  // 本次处理的打卡记录不能占用绝对时间大于该范围的打卡记录
                rangeVo.setNextRangeStart(end.plusSeconds(1));
                rangeVo.setNextRangeEnd(nextEnd);
            }
            if (start.isAfter(curStart)) {  // 处理该天范围之前的打卡
                rangeVo.setRangeOutStart(curStart);
                rangeVo.setRangeOutEnd(start.minusSeconds(1));
            }
            rangeVo.setRangeStart(start);
            rangeVo.setRangeEnd(end);
            return rangeVo;
        }
        return null;
    }

    /**
     * 试算时初始化多卡集合实体MultiCardEntryDTO
     */
    private static List<MultiCardEntryDTO> initMultiCardEntryForTrial(MatchVo matchVo) {
        List<MultiCardEntryDTO> entryList = new ArrayList<>(matchVo.getShiftMustSignList().size());
        List<MustSignInfoVo> shiftMustSignList = matchVo.getShiftMustSignList();
        for (MustSignInfoVo mustSign : shiftMustSignList) {
            MultiCardEntryDTO entry = new MultiCardEntryDTO();
            entry.setAttPersonId(matchVo.getAttPersonId());
            entry.setMatchDate(Date.from(matchVo.getLocalDate().atStartOfDay()
                    .atZone(ZoneId.systemDefault()).toInstant()));
            entry.setMustPoint(Date.from(mustSign.getAbsoluteSign().atZone(ZoneId.systemDefault()).toInstant()));
            entry.setMustPointUtc(Date.from(mustSign.getAbsoluteSign().minusHours(mustSign.getTimeDiff()).
                    atZone(ZoneId.systemDefault()).toInstant()));
            entry.setPointDescId(mustSign.getShiftParPointId());
            entryList.add(entry);
        }
        return entryList;
    }

    /**
     * 初始化多卡记录实体MultiCard
     */
    private static MultiCard initMultiCard(MatchVo matchVo) {
        MultiCard multiCard = new MultiCard();
        List<MultiCardEntry> entryList = new ArrayList<>(matchVo.getShiftMustSignList().size());
        multiCard.setAttPersonId(matchVo.getAttPersonId());
        multiCard.setAttFileId(matchVo.getAttFileId());
        multiCard.setAttFileBoId(matchVo.getAttFileBoId());
        multiCard.setAttFileTimeZoneId(matchVo.getTimeZoneId());
        multiCard.setOrgId(matchVo.getOrgId());
        multiCard.setAdminOrgId(matchVo.getAdminOrgId());
        multiCard.setAttCard(matchVo.getAttCardNo());
        multiCard.setShiftDate(matchVo.getLocalDate());
        multiCard.setShiftId(matchVo.getShift().getId());
        multiCard.setPositionId(matchVo.getPositionId());
        multiCard.setJobId(matchVo.getJobId());
        multiCard.setManagingScopeId(matchVo.getManagingScopeId());
        multiCard.setCompanyId(matchVo.getCompanyId());
        multiCard.setAffiliateAdminOrgId(matchVo.getAffiliateAdminOrgId());
        multiCard.setEmpGroupId(matchVo.getEmpGroupId());
        multiCard.setDependencyId(matchVo.getDependencyId());
        multiCard.setDependencyTypeId(matchVo.getDependencyTypeId());
        multiCard.setWorkplaceId(matchVo.getWorkplaceId());
        multiCard.setAgreedLocationId(matchVo.getAgreedLocationId());
        multiCard.setWeek(matchVo.getWeek());
        multiCard.setDateTypeId(matchVo.getDateTypeId());
        multiCard.setOffShift(matchVo.getShift().isOff());
        multiCard.setNotPlan(matchVo.getShift().getOffNonPlan());


        // 基本信息装配完毕，加入当日排班的各个必打点
        List<MustSignInfoVo> shiftMustSignList = matchVo.getShiftMustSignList();
        for (MustSignInfoVo mustSign : shiftMustSignList) {
            MultiCardEntry entry = new MultiCardEntry();
            entry.setAttPersonId(matchVo.getAttPersonId());
            entry.setMatchDate(matchVo.getLocalDate());
            entry.setMustPoint(mustSign.getAbsoluteSign());
            entry.setMustPointUtc(mustSign.getAbsoluteSign().minusHours(mustSign.getTimeDiff()));
            entry.setPointDescId(mustSign.getShiftParPointId());
            entryList.add(entry);
        }
        multiCard.setEntryList(entryList);
        return multiCard;
    }

    /**
     * 一卡多天、手机打卡处理
     */
    private static void processOnceCard(MatchTaskVo taskVo, MatchVo matchVo,
                                        List<SignCard> signCardList, ShiftVo shiftVo) {
        SignCard signCard = calculateOnceCard(taskVo, matchVo, signCardList, shiftVo);
        CardMatchHelper.saveOnceCard(taskVo, false, signCard, matchVo);
    }

    /**
     * 一卡多天、手机打卡处理
     */
    private static SignCard calculateOnceCard(MatchTaskVo taskVo, MatchVo matchVo,
                                              List<SignCard> signCardList, ShiftVo shiftVo) {
        if (CollectionUtils.isEmpty(signCardList)) {
            return null;
        }
        LocalDateTime nextEffectiveSignPoint = getNextEffectiveSignPoint(taskVo, matchVo, shiftVo);
        LocalDateTime previousEffectiveSignPoint = getPreviousEffectiveSignPoint(matchVo, shiftVo);
        List<SignCard> legalSignCards = signCardList;
        if (null != nextEffectiveSignPoint) {
            legalSignCards = signCardList.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null && signCard.getSignPointUtc().isBefore(nextEffectiveSignPoint))
                    .collect(Collectors.toList());
        }
        if (null != previousEffectiveSignPoint) {
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null && signCard.getSignPointUtc().isAfter(previousEffectiveSignPoint) )
                    .collect(Collectors.toList());
        }
        if (null != shiftVo && null != shiftVo.getPreMustSignLast() ) {
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null &&
                            !signCard.getSignPointUtc().isBefore(shiftVo.getPreMustSignLast()))
                    .collect(Collectors.toList());
        }
        if (null != shiftVo && null != shiftVo.getNextMustSignFirst()) {
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null &&
                            !signCard.getSignPointUtc().isAfter(shiftVo.getNextMustSignFirst()))
                    .collect(Collectors.toList());
        }
        if (CollectionUtils.isEmpty(legalSignCards)) {
            return null;
        }

        String onceTaskCardMode = matchVo.getShift().getOneCardType();
        List<MustSignInfoVo> mustSignInfoList = matchVo.getShiftMustSignList();
        return getSignCardByOnceTaskCardMode(onceTaskCardMode, mustSignInfoList, shiftVo, legalSignCards, matchVo);
    }

    /**
     * 获取一卡多天下的打卡记录
     */
    private static SignCard getSignCardByOnceTaskCardMode(String onceTaskCardMode,
                                                          List<MustSignInfoVo> mustSignInfoList,
                                                          ShiftVo shiftVo,
                                                          List<SignCard> legalSignCards,
                                                          MatchVo matchVo) {
        MustSignInfoVo mustSignFirst;
        MustSignInfoVo mustSignLast;
        LocalDateTime firstStart;
        LocalDateTime firstEnd;
        LocalDateTime lastStart;
        LocalDateTime lastEnd;
        List<SignCard> firstSignCards;
        List<ShiftDetail> shiftDetails;
        List<ShiftDetail> details;
        List<SignCard> lastSignCards;
        SignCard signCard = null;
        if (HRStringUtils.isEmpty(onceTaskCardMode) || OnceCardModeEnum.RANGE.getCode().equals(onceTaskCardMode)) {
            // 在各个必打点范围内取第一条
            for (MustSignInfoVo mustSign : mustSignInfoList) {
                int index = mustSignInfoList.indexOf(mustSign);
                LocalDateTime startDateTime = getSignRangeStart(index, mustSignInfoList, shiftVo);
                LocalDateTime endDateTime = getSignRangeEnd(index, mustSignInfoList, shiftVo);
                List<SignCard> signCards = CardMatchHelper.getSignCardsInRange(startDateTime, endDateTime, legalSignCards);
                if (CollectionUtils.isEmpty(signCards)) {
                    continue;
                }
                signCard = signCards.get(0);
                break;
            }
        } else if (OnceCardModeEnum.START.getCode().equals(onceTaskCardMode)) {
            mustSignFirst = mustSignInfoList.get(0);
            firstStart = getSignRangeStart(0, mustSignInfoList, shiftVo);
            firstEnd = getSignRangeEnd(0, mustSignInfoList, shiftVo);
            firstSignCards = CardMatchHelper.getSignCardsInRange(firstStart, firstEnd, legalSignCards);
            if (!CollectionUtils.isEmpty(firstSignCards)) {
                signCard = getSignCardByTaskCardRule(firstSignCards, mustSignFirst);
            }
        } else if (OnceCardModeEnum.END.getCode().equals(onceTaskCardMode)) {
            mustSignLast = mustSignInfoList.get(mustSignInfoList.size() - 1);
            lastStart = getSignRangeStart(mustSignInfoList.size() - 1, mustSignInfoList, shiftVo);
            lastEnd = getSignRangeEnd(mustSignInfoList.size() - 1, mustSignInfoList, shiftVo);
            lastSignCards = CardMatchHelper.getSignCardsInRange(lastStart, lastEnd, legalSignCards);
            if (!CollectionUtils.isEmpty(lastSignCards)) {
                signCard = getSignCardByTaskCardRule(lastSignCards, mustSignLast);
            }
        } else if (OnceCardModeEnum.NOT_REST.getCode().equals(onceTaskCardMode)) {
            //排除休息
            shiftDetails = matchVo.getShift().getShiftDetailList().stream()
                    .filter(detail -> !StringUtils.equals(detail.getOutWorkType(), "B"))
                    .collect(Collectors.toList());
            signCard = CardMatchHelper.getFirstSignCard(matchVo, legalSignCards, shiftDetails, matchVo.getLocalDate());
        } else if (OnceCardModeEnum.REST.getCode().equals(onceTaskCardMode)) {
            // 包含休息时段在内的全部班次明细
            details = matchVo.getShift().getShiftDetailList();
            signCard = CardMatchHelper.getFirstSignCard(matchVo, legalSignCards, details, matchVo.getLocalDate());
        }
        return signCard;
    }

    /**
     * 获取打卡记录
     */
    private static SignCard getSignCardByTaskCardRule(List<SignCard> signCards, MustSignInfoVo mustSign) {
        List<SignCard> preRecentList;
        List<SignCard> nextRecentList;
        String takeCardRule = mustSign.getTakeCardRule();
        if (TaskCardModeEnum.EARLIEST.getCode().equals(takeCardRule)) {
            return signCards.get(0);
        } else if (TaskCardModeEnum.LATEST.getCode().equals(takeCardRule)) {
            return signCards.get(signCards.size() - 1);
        } else if (TaskCardModeEnum.FORWARD.getCode().equals(takeCardRule)) {
            preRecentList = signCards.stream()
                    .filter(sign -> sign.getSignPointUtc().compareTo(mustSign.getAbsoluteSignUtc()) <= 0)
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(preRecentList)) {
                return null;
            }
            return preRecentList.get(preRecentList.size() - 1);
        } else if (TaskCardModeEnum.BACKWARD.getCode().equals(takeCardRule)) {
            nextRecentList = signCards.stream()
                    .filter(sign -> sign.getSignPointUtc().compareTo(mustSign.getAbsoluteSignUtc()) >= 0)
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(nextRecentList)) {
                return null;
            }
            return nextRecentList.get(0);
        } else if (TaskCardModeEnum.NEAREST.getCode().equals(takeCardRule)) {
            String takeCardSameLen = mustSign.getTakeCardSameLen();
            // 可待打卡记录按照距离必打卡点最近的记录
            return getRecentPoint(signCards, takeCardSameLen, mustSign.getAbsoluteSignUtc());
        }
        return null;
    }

    /**
     * 获取必打卡点的打卡范围开始时间
     */
    private static LocalDateTime getSignRangeStart(int index, List<MustSignInfoVo> mustSignList,
                                                   ShiftVo shiftVo) {
        MustSignInfoVo mustSignInfoVo = mustSignList.get(index);
        LocalDateTime startDateTime = Boolean.TRUE.equals(mustSignInfoVo.getSignOn())
                ? mustSignInfoVo.getStartBeforeScope()
                : mustSignInfoVo.getEndBeforeScope();
        if (shiftVo != null) {
            if (index == mustSignList.size() - 1) {
                //减去核心结束时间
                BigDecimal coreEndRange = shiftVo.getCoreEndRange();
                if (coreEndRange != null) {
                    startDateTime = startDateTime.minusMinutes(coreEndRange.intValue());
                }
            }
            if (index == 0) {
                //如果是第一个，且有加班
                LocalDateTime otStartFirst = shiftVo.getOtStartFirst();
                if (otStartFirst != null) {
                    startDateTime = otStartFirst.minusMinutes(mustSignInfoVo.getsBeforeScope().intValue());
                }
            }

        }
        return startDateTime;
    }


    /**
     * 获取必打卡点的打卡范围结束时间
     */
    private static LocalDateTime getSignRangeEnd(int index, List<MustSignInfoVo> mustSignList,
                                                 ShiftVo shiftVo) {
        MustSignInfoVo mustSignInfoVo = mustSignList.get(index);
        LocalDateTime endDateTime = Boolean.TRUE.equals(mustSignInfoVo.getSignOn())
                ? mustSignInfoVo.getStartAfterScope()
                : mustSignInfoVo.getEndAfterScope();
        if (shiftVo == null) {
            return endDateTime;
        }
        if (index == 0) {
            //加上核心开始
            BigDecimal coreStartRange = shiftVo.getCoreStartRange();
            if (coreStartRange != null) {
                endDateTime = endDateTime.plusMinutes(coreStartRange.intValue());
            }
        }
        if (index == mustSignList.size() - 1) {
            LocalDateTime otEndLast = shiftVo.getOtEndLast();
            if (otEndLast != null) {
                endDateTime = otEndLast.plusMinutes(mustSignInfoVo.geteAfterScope().intValue());
            }
        }
        return endDateTime;
    }

    /**
     * 匹配日期是否落在冻结开始与结束日期之间
     */
    private static boolean isFrozenDate(MatchVo matchVo) {
        if (Objects.isNull(matchVo.getFrozenStartDate()) || Objects.isNull(matchVo.getFrozenEndDate())) {
            return false;
        }

        boolean startFlag = matchVo.getMatchDate().compareTo(matchVo.getFrozenStartDate()) >= 0;
        boolean endFlag = matchVo.getMatchDate().compareTo(matchVo.getFrozenEndDate()) <= 0;

        return startFlag && endFlag;
    }
}
