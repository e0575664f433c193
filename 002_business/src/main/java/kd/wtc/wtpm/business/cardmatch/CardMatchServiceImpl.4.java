package kd.wtc.wtpm.business.cardmatch;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityValidVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillWithTimeVo;
import kd.wtc.wtbs.common.model.bill.va.VaEntryValidTimeVo;
import kd.wtc.wtbs.common.model.sign.MultiCard;
import kd.wtc.wtbs.common.model.sign.MultiCardEntry;
import kd.wtc.wtbs.common.model.sign.PointTagLog;
import kd.wtc.wtbs.common.model.sign.SignCard;
import kd.wtc.wtbs.common.model.sign.TimeSeq;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.common.vo.cardmatch.ExLogVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchDetailVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchTaskVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchVo;
import kd.wtc.wtpm.common.vo.cardmatch.MustSignInfoVo;
import kd.wtc.wtpm.common.vo.cardmatch.ShiftVo;
import kd.wtc.wtpm.common.vo.cardmatch.TaskSummaryVo;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;
import kd.wtc.wtpm.enums.MatchStatusEnum;

public class CardMatchServiceImpl extends MatchService implements CardMatchConstants {

    private static final Log LOG = LogFactory.getLog(CardMatchServiceImpl.class);

    private static boolean processNotOffShift(MatchTaskVo taskVo, MatchVo matchVo, ExLogVo exLog, MatchDetailVo detailVo, TaskSummaryVo summary) {
        String msg = ResManager.loadKDString("人员班次与取卡规则不一致", "CardMatchServiceImpl_7", "wtc-wtpm-business", new Object[0]);
        // 取卡规则
        if (null == matchVo.getShift().getTakeCardRule()) {
            LOG.debug("cardmatch,单人[{}]单天[{}]不存在取卡规则", matchVo.getAttPersonId(), matchVo.getLocalDate());
            exLog.setDesc(matchVo.getLocalDate().toString()+ msg);
            taskVo.getExLogList().add(exLog);
            summary.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
            summary.getFailAttPersonIds().add(matchVo.getAttPersonId());
            detailVo.setMatchStatusEnum(MatchStatusEnum.FAIL);
            return false;
        }
        List<TimeSeq> timeSeqList = matchVo.getTakeCardRule().getTimeSeqList();
        // 班次中某个时间段必须刷卡的时间
        List<MustSignInfoVo> shiftMustSignList = CardMatchHelper.getShiftMustSignList(matchVo.getShift().getShiftDetailList(), timeSeqList, matchVo.getLocalDate());
        if (CollectionUtils.isEmpty(shiftMustSignList)) {
            exLog.setDesc(matchVo.getLocalDate().toString()+ msg);
            taskVo.getExLogList().add(exLog);
            summary.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
            summary.getFailAttPersonIds().add(matchVo.getAttPersonId());
            detailVo.setMatchStatusEnum(MatchStatusEnum.FAIL);
            return false;
        }
        for (MustSignInfoVo info:shiftMustSignList){
            info.setAbsoluteSignUtc(info.getAbsoluteSign().minusHours(matchVo.getTimeDiff()));
            info.setTimeDiff(matchVo.getTimeDiff());
            info.setTimeZoneId(matchVo.getTimeZoneId());
        }

        // 根据假勤单据扩展取卡范围
        processTakeRangeForVaBill(shiftMustSignList, matchVo, taskVo);
        matchVo.setShiftMustSignList(shiftMustSignList);

        ShiftVo shiftVo = generateShiftVo(taskVo, shiftMustSignList, matchVo);
        LocalDateTime beginTime = getSearchCardBeginPoint(matchVo, timeSeqList, shiftVo, matchVo.getShift());
        LocalDateTime endTime = getSearchCardEndPoint(matchVo, timeSeqList, shiftVo, matchVo.getShift());
        List<SignCard> signCardList = null != matchVo.getAllSignCards() ?
                matchVo.getAllSignCards().stream().filter(signCard -> null != signCard.getSignPointUtc() &&
                        signCard.getSignPointUtc().compareTo(beginTime) >= 0 && signCard.getSignPointUtc().compareTo(endTime) <= 0)
                        .collect(Collectors.toList()) : null;
        LOG.debug("cardmatch,beginTime[{}],endTime[{}],signcardsize={}", beginTime, endTime, null != signCardList?signCardList.size():0);

        if (AttModeEnum.MANY_CARD.getCode().equals(matchVo.getAttMode())) {
            processMultiCard(taskVo, matchVo, signCardList, shiftVo);
        } else if (AttModeEnum.ONES_CARD.getCode().equals(matchVo.getAttMode()) ) {
            processOnceCard(taskVo, matchVo, signCardList, shiftVo);
        }

        return true;
    }

    /**
     * 根据假勤单据向外扩展应刷卡点的取卡范围
     * @param shiftMustSignList
     * @param matchVo
     * @param taskVo
     */
    private static void processTakeRangeForVaBill(List<MustSignInfoVo> shiftMustSignList, MatchVo matchVo, MatchTaskVo taskVo) {
        if (!matchVo.getTakeCardRule().isVaApplyTakeCard()){
            return;
        }

        for (MustSignInfoVo mustSign : shiftMustSignList) {
            int index = shiftMustSignList.indexOf(mustSign);
            if (mustSign.getSignOn()) {
                MustSignInfoVo nextSignOff = shiftMustSignList.get(index + 1);
                LocalDateTime signOffPoint = nextSignOff.getAbsoluteSign();
                genVaBillSignOnAfterRange(matchVo, mustSign, signOffPoint, taskVo);
            } else {
                MustSignInfoVo preSignOn = shiftMustSignList.get(index - 1);
                LocalDateTime signOnPoint = preSignOn.getAbsoluteSign();
                genVaBillSignOffBeforeRange(matchVo, mustSign, signOnPoint, taskVo);
            }
        }
    }

    private static void genVaBillSignOnAfterRange(MatchVo matchVo, MustSignInfoVo mustSign, LocalDateTime signOffPoint, MatchTaskVo taskVo) {
        List<VaBillWithTimeVo> vaBills = taskVo.getVaBillMap().get(matchVo.getAttFileBoId());
        if (HRCollUtil.isEmpty(vaBills)) {
            return;
        }
        List<Date> endTimeList = new ArrayList<>(vaBills.size());

        Date mustSignOnTime = WTCDateUtils.toDate(mustSign.getAbsoluteSign());
        Date mustSignOffTime = WTCDateUtils.toDate(signOffPoint);
        for (VaBillWithTimeVo vo : vaBills) {
            List<VaBillEntryEntityValidVo> entryList = vo.getEntryEntities();
            if (HRCollUtil.isEmpty(entryList)) {
                continue;
            }
            // 收集上下班应刷卡点之间的单据结束时间
            getSignOnVaTime(entryList, mustSignOffTime, endTimeList, mustSignOnTime);
        }

        if (HRCollUtil.isEmpty(endTimeList)){
            return;
        }
        // 取单据结束时间的最大值
        Comparator<Date> comparator = Date::compareTo;
        endTimeList.sort(comparator);
        Date lastVaBillTime = endTimeList.get(endTimeList.size() - 1);
        // 扩展上班卡的后取卡范围（分钟）
        long diffLong = lastVaBillTime.getTime() - mustSignOnTime.getTime();
        int diffInt = (int) (diffLong / 60000L);
        mustSign.setsAfterScope( mustSign.getsAfterScope() + diffInt);
    }

    private static void genVaBillSignOffBeforeRange(MatchVo matchVo, MustSignInfoVo mustSign, LocalDateTime signOnPoint, MatchTaskVo taskVo) {
        List<VaBillWithTimeVo> vaBills = taskVo.getVaBillMap().get(matchVo.getAttFileBoId());
        if (HRCollUtil.isEmpty(vaBills)) {
            return;
        }
        List<Date> startTimeList = new ArrayList<>(vaBills.size());

        Date mustSignOffTime = WTCDateUtils.toDate(mustSign.getAbsoluteSign());
        Date mustSignOnTime = WTCDateUtils.toDate(signOnPoint);

        for (VaBillWithTimeVo vo : vaBills) {
            List<VaBillEntryEntityValidVo> entryList = vo.getEntryEntities();
            if (HRCollUtil.isEmpty(entryList)) {
                continue;
            }
            // 收集上下班应刷卡点之间的单据开始时间
            getSignOffVaTime(entryList, mustSignOffTime, startTimeList, mustSignOnTime);
        }

        if (HRCollUtil.isEmpty(startTimeList)){
            return;
        }
        // 取单据开始时间的最小值
        Comparator<Date> comparator = Date::compareTo;
        startTimeList.sort(comparator);
        Date firstVaBillTime = startTimeList.get(0);
        // 扩展下班卡的前取卡范围（分钟）
        long diffLong = mustSignOffTime.getTime() - firstVaBillTime.getTime();
        int diffInt = (int) (diffLong / 60000L);
        mustSign.seteBeforeScope( mustSign.geteBeforeScope() + diffInt);
    }

    private static void getSignOnVaTime(List<VaBillEntryEntityValidVo> entryList,
                                 Date mustSignOffTime, List<Date> endTimeList, Date mustSignOnTime) {
        for (VaBillEntryEntityValidVo subVo : entryList) {
            List<VaEntryValidTimeVo> subList = subVo.getVaEntryValidTimeVoList();
            if (HRCollUtil.isEmpty(subList)) {
                continue;
            }
            for (VaEntryValidTimeVo validTimeVo : subList) {
                if ( validTimeVo.getOffNonPlan() || null == validTimeVo.getStartDateTime() || null == validTimeVo.getEndDateTime()) {
                    continue;
                }
                // 去掉秒和毫秒
                Date vaStart = WTCDateUtils.cutDateSecondAndMillisecond(validTimeVo.getStartDateTime());
                Date vaEnd = WTCDateUtils.cutDateSecondAndMillisecond(validTimeVo.getEndDateTime());

                if (vaStart.after(mustSignOnTime) || vaEnd.before(mustSignOnTime)) {
                    continue;
                }
                if (vaEnd.before(mustSignOffTime)) {
                    endTimeList.add(vaEnd);
                }
            }
        }
    }

    private static void getSignOffVaTime(List<VaBillEntryEntityValidVo> entryList,
                                 Date mustSignOffTime, List<Date> startTimeList, Date mustSignOnTime) {
        for (VaBillEntryEntityValidVo subVo : entryList) {
            List<VaEntryValidTimeVo> subList = subVo.getVaEntryValidTimeVoList();
            if (HRCollUtil.isEmpty(subList)) {
                continue;
            }
            for (VaEntryValidTimeVo validTimeVo : subList) {
                if ( validTimeVo.getOffNonPlan() || null == validTimeVo.getStartDateTime() || null == validTimeVo.getEndDateTime()) {
                    continue;
                }
                // 去掉秒和毫秒
                Date vaStart = WTCDateUtils.cutDateSecondAndMillisecond(validTimeVo.getStartDateTime());
                Date vaEnd = WTCDateUtils.cutDateSecondAndMillisecond(validTimeVo.getEndDateTime());

                if (vaStart.after(mustSignOffTime) || !vaStart.after(mustSignOnTime)) {
                    continue;
                }
                if (vaEnd.before(mustSignOffTime)) {
                    continue;
                }

                startTimeList.add(vaStart);
            }
        }
    }


    private static void processMultiCard(MatchTaskVo taskVo, MatchVo matchVo, List<SignCard> signCardList,
                                  ShiftVo shiftVo) {
        // 1..初始化多点考勤
        MultiCard multiCard = initMultiCard(matchVo);
        // 2. 多点考勤计算
        calculateMultiCard(taskVo, multiCard, matchVo, signCardList, shiftVo);
        taskVo.getMultiCardSet().add(multiCard);
        // 3.抽查考勤点
        processCheckCard(multiCard, taskVo, matchVo, signCardList);
    }


    private static void calculateMultiCard(MatchTaskVo taskVo, MultiCard multiCard, MatchVo matchVo,
                                    List<SignCard> signCardList, ShiftVo shiftVo) {
        List<MultiCardEntry> entryList = multiCard.getEntryList();

        LocalDateTime nextEffectiveSignPoint = getNextEffectiveSignPoint(taskVo, matchVo, shiftVo);

        processManualPointTag(entryList, taskVo, matchVo, shiftVo);
        processMultiIntersection(entryList, taskVo, matchVo, shiftVo);

        for (MultiCardEntry entry : entryList) {
            // 已经填入了
            if (null != entry.getEffectivePoint()) {
                continue;
            }
            int index = entryList.indexOf(entry);
            List<MustSignInfoVo> mustSignInfoList = matchVo.getShiftMustSignList();
            MustSignInfoVo info = mustSignInfoList.get(index);

            // intersection
            SignCard signCard = getSignCardByIntersection(info, signCardList, matchVo, taskVo, entryList, entry, shiftVo);
            if (null != signCard) {
                fillMultiCard(signCard, entry, matchVo);
                continue;
            }

            // 1.签到起始时间
            LocalDateTime startDateTime = getSignRangeStart(index, mustSignInfoList, shiftVo);
            // 1.签到结束时间范围
            LocalDateTime endDateTime = getSignRangeEnd(index, mustSignInfoList, shiftVo);

            // 2. 剔除无效了的刷卡
            List<SignCard> legalSignCards = getLegalSignCards(taskVo, shiftVo, entry,
                    entryList, signCardList, matchVo, nextEffectiveSignPoint);
            if (CollectionUtils.isEmpty(legalSignCards)) {
                continue;
            }
            // 划分范围
            List<SignCard> signCards = legalSignCards.stream()
                    .filter(sign -> (startDateTime.isBefore(sign.getSignPointUtc()) && endDateTime.isAfter(sign.getSignPointUtc()))
                            ||startDateTime.equals(sign.getSignPointUtc())||endDateTime.equals(sign.getSignPointUtc()))
                    .collect(Collectors.toList());
            LOG.info("cardmatch,startDateTime[{}],endDateTime[{}],signCards[{}]", startDateTime, endDateTime, signCards.size());
            if (CollectionUtils.isEmpty(signCards)) {
                continue;
            }
            // 2.on和off互斥，剔除非法的签卡
            boolean isSignOn = info.getSignOn();
            signCards = signCards.stream().filter(sign ->
                    (isSignOn ? !StringUtils.equals("off", sign.getAccessTag()) : !StringUtils.equals("on", sign.getAccessTag())))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(signCards)) {
                continue;
            }

            fillMultiCardByTakeCardRule(info, signCards, entry, matchVo);
        }

        //保存每天的最早和最晚工作时间点
        Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
        if (null == workStartMap) {
            workStartMap = new HashMap<>(16);

        }
        workStartMap.put(matchVo.getLocalDate(), entryList.get(0).getMultiPointUtc());
        taskVo.getWorkStartMap().put(matchVo.getAttPersonId(), workStartMap);

        Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
        if (null == workEndMap) {
            workEndMap = new HashMap<>(16);

        }
        workEndMap.put(matchVo.getLocalDate(), entryList.get(entryList.size() - 1).getMultiPointUtc());
        taskVo.getWorkEndMap().put(matchVo.getAttPersonId(), workEndMap);
    }

    /**
     * 用当天已记录的签到卡填充多点考勤的首个考勤点
     * @param entryList
     * @param taskVo
     * @param matchVo
     * @param shiftVo
     */
    private static void processMultiIntersection(List<MultiCardEntry> entryList, MatchTaskVo taskVo, MatchVo matchVo, ShiftVo shiftVo) {
        MultiCardEntry firstEntry = entryList.get(0);
        Map<LocalDate, SignCard> onSignCard = taskVo.getOnSignMap().get(matchVo.getAttPersonId());
        if (null != onSignCard && null != onSignCard.get(matchVo.getLocalDate())) {

            SignCard signCard = onSignCard.get(matchVo.getLocalDate());
            if (null == shiftVo.getPreMustSignLast() || !signCard.getSignPointUtc().isBefore(shiftVo.getPreMustSignLast())) {
                // 不早于前一班次最后应刷卡点的刷卡才匹配
                fillMultiCard(signCard, firstEntry, matchVo);
            }
        }
    }

    private static void processManualPointTag(List<MultiCardEntry> entryList, MatchTaskVo taskVo, MatchVo matchVo, ShiftVo shiftVo) {
        Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
        if (null != tagMap) {
            Map<String, PointTagLog> map = tagMap.get(matchVo.getLocalDate());
            if (null != map) {
                boolean shiftShare = null != matchVo.getTakeCardRule() && matchVo.getTakeCardRule().isCardShare();

                // 处理 start 考勤点
                PointTagLog start = map.get("start");
                if (null != start) {
                    MultiCardEntry firstEntry = entryList.get(0);
                    fillMultiCardManualStart(firstEntry, shiftVo, start, shiftShare);
                }

                // 处理 end 考勤点
                PointTagLog end = map.get("end");
                if (null != end) {
                    MultiCardEntry lastEntry = entryList.get(entryList.size() - 1);
                    fillMultiCardManualEnd(lastEntry, shiftVo, end, shiftShare);
                }
            }
        }
    }

    private static void fillMultiCardManualStart(MultiCardEntry firstEntry, ShiftVo shiftVo, PointTagLog start,
                                          boolean shiftShare) {
        if (null == shiftVo.getPreMustSignLast()) {
            fillManualPointTagData(firstEntry, start);
        } else {
            LocalDateTime last = null != shiftVo.getPreActualSignLast() &&
                    shiftVo.getPreActualSignLast().isAfter(shiftVo.getPreMustSignLast()) ?
                    shiftVo.getPreActualSignLast() : shiftVo.getPreMustSignLast();
            if (null != start.getMultiPointUtc() && !start.getMultiPointUtc().isBefore(shiftVo.getPreMustSignLast())
                    && ((!shiftShare && (start.getMultiPointUtc().compareTo(last) > 0 ||
                    start.getMultiPointUtc().compareTo(shiftVo.getPreMustSignLast()) == 0)) ||
                    (shiftShare && start.getMultiPointUtc().compareTo(last) >= 0))) {
                // 签卡在前一个班次之后或与前一个班次最后应刷卡点相同，则匹配到首次考勤点
                fillManualPointTagData(firstEntry, start);
            }
        }
    }

    private static void fillMultiCardManualEnd(MultiCardEntry lastEntry, ShiftVo shiftVo, PointTagLog end,
                                        boolean shiftShare) {
        if (null == shiftVo.getNextMustSignFirst()) {
            fillManualPointTagData(lastEntry, end);
        } else {
            LocalDateTime first = null != shiftVo.getNextActualSignFirst() &&
                    shiftVo.getNextActualSignFirst().isBefore(shiftVo.getNextMustSignFirst()) ?
                    shiftVo.getNextActualSignFirst() : shiftVo.getNextMustSignFirst();
            if (null != end.getMultiPointUtc() && !end.getMultiPointUtc().isAfter(shiftVo.getNextMustSignFirst())
                    && ((!shiftShare && end.getMultiPointUtc().compareTo(first) < 0 ||
                    end.getMultiPointUtc().compareTo(shiftVo.getNextMustSignFirst()) == 0) ||
                    (shiftShare && end.getMultiPointUtc().compareTo(first) <= 0))) {
                // 本班次的签卡或签卡时间与后一个班次首个应刷卡点相同，则匹配到末次考勤点
                fillManualPointTagData(lastEntry, end);
            }
        }
    }

    private static void fillManualPointTagData(MultiCardEntry entry, PointTagLog pointTagLog) {
        entry.setPointTag(pointTagLog.getPointTag());
        entry.setEffectivePoint(pointTagLog.getMultiPoint());
        entry.setMultiPointUtc(pointTagLog.getMultiPointUtc());
        entry.setTimeZoneId(pointTagLog.getTimeZoneId());
        entry.setSourceId(pointTagLog.getSource());
        entry.setDeviceId(pointTagLog.getDeviceId());
        entry.setAccessTag(pointTagLog.getAccessTag());
    }
}
