package kd.wtc.wtpm.business.cardmatch;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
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
import kd.wtc.wtbs.common.model.sign.MultiCardEntry;
import kd.wtc.wtbs.common.model.sign.MultiCardEntryDTO;
import kd.wtc.wtbs.common.model.sign.PointTagLog;
import kd.wtc.wtbs.common.model.sign.SignCard;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtbs.common.model.sign.TimeSeq;
import kd.wtc.wtpm.common.vo.cardmatch.MatchTaskVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchVo;
import kd.wtc.wtpm.common.vo.cardmatch.MustSignInfoVo;
import kd.wtc.wtpm.common.vo.cardmatch.ShiftVo;
import kd.wtc.wtpm.common.vo.cardmatch.TimeZoneVo;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;

public class CardMatchServiceImpl extends MatchService implements CardMatchConstants {
    private static final Log LOG = LogFactory.getLog(CardMatchServiceImpl.class);

    private static void fillMultiCard(SignCard signCard, MultiCardEntry entry, MatchVo matchVo) {
        LocalDateTime signPointUtc = signCard.getSignPointUtc();

        entry.setEffectivePoint(signCard.getSignPoint());
        entry.setSourceId(signCard.getSource());
        entry.setDeviceId(signCard.getDeviceId());
        entry.setAccessTag(signCard.getAccessTag());
        // 有效打卡点
        entry.setMultiPointUtc(signPointUtc);
        entry.setTimeZoneId(signCard.getTimeZoneId());
        entry.setPresetBiz1(signCard.getPresetBiz1());
        entry.setPresetBiz2(signCard.getPresetBiz2());
        if (signCard.getId() != null) {
            entry.setSignCardId(signCard.getId());
        }
        entry.setApplyReasonId(signCard.getApplyReasonId());
        //字段pointtag
        if (matchVo.getLocalDate() != null) {
            String pointTag = CardMatchHelper.getPointTag(signPointUtc, matchVo.getLocalDate(), matchVo.getTimeDiff());
            entry.setPointTag(pointTag);
        }
    }

    private static SignCard getRecentPoint(List<SignCard> signCardList, String takeCardSameLen,
                                           LocalDateTime mustSignPoint) {
        if (signCardList.size() == 1) {
            return signCardList.get(0);
        }

        long distance = 0;
        List<SignCard> result = new ArrayList<>(2);
        result.add(signCardList.get(0));
        distance = Math.abs(signCardList.get(0).getSignPointUtc().toInstant(ZoneOffset.UTC).getEpochSecond() - mustSignPoint.toInstant(ZoneOffset.UTC).getEpochSecond());

        for (int i = 1; i < signCardList.size(); ++i) {
            SignCard signCard = signCardList.get(i);
            long currentDistance = Math.abs(signCard.getSignPointUtc().toInstant(ZoneOffset.UTC).getEpochSecond() - mustSignPoint.toInstant(ZoneOffset.UTC).getEpochSecond());
            if (distance < currentDistance) {
                continue;
            } else if (distance > currentDistance) {
                distance = currentDistance;
                result.clear();
                result.add(signCard);
            } else {
                result.add(signCard);
            }
        }
        if (result.size() == 1) {
            return result.get(0);
        }
        //基础设置参数takeCardSameLen 取卡时间差相同时取卡规则 1：取第一个，否则取最后一个；
        return (HRStringUtils.equals("1", takeCardSameLen)) ? result.get(0) : result.get(result.size() - 1);
    }

    /**
     * 获取前一打卡点（有效）
     */
    private static LocalDateTime getPreviousEffectiveSignPoint(MatchTaskVo taskVo, List<MultiCardEntry> entryList, MatchVo matchVo,
                                                               ShiftVo shiftVo, int index) {
        List<MultiCardEntry> effectiveCardDataList = entryList.stream()
                .filter(entry -> !HRObjectUtils.isEmpty(entry.getEffectivePoint()) && index > 0 && entryList.indexOf(entry) < index)
                .collect(Collectors.toList());
        // 1.上一必打卡点
        if (!CollectionUtils.isEmpty(effectiveCardDataList)) {
            return effectiveCardDataList.get(effectiveCardDataList.size() - 1).getMultiPointUtc();
        }
        // 2.上一有效打卡数据
        if (null == shiftVo) {
            return null;
        }
        LocalDateTime previousEffectiveSignPoint = shiftVo.getPreActualSignLast();
        TakeCardRule rule = matchVo.getTakeCardRule();
        LocalDateTime prePointTag = null;
        Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
        if (null != tagMap) {
            LocalDate preDate = matchVo.getLocalDate().minusDays(1L);
            Map<String, PointTagLog> map = tagMap.get(preDate);
            if (null != map) {
                PointTagLog end = map.get("end");
                if (null != end && null != end.getMultiPointUtc() && (!end.getMultiPointUtc().isAfter(shiftVo.getMustSignFirst())
                        && (null == shiftVo.getPreMustSignLast() || !end.getMultiPointUtc().isBefore(shiftVo.getPreMustSignLast())))) {
                    prePointTag = end.getMultiPointUtc();
                }
            }
        }
        // 前一天有取卡点且不允许取卡共用
        boolean notShare = !(previousEffectiveSignPoint == null || rule != null && rule.isCardShare());
        if (notShare) {
            if (null != prePointTag) {
                return !prePointTag.isAfter(entryList.get(0).getMustPointUtc()) ? prePointTag : shiftVo.getPreMustSignLast();
            } else {
                return previousEffectiveSignPoint.isBefore(entryList.get(0).getMustPointUtc()) ? previousEffectiveSignPoint : shiftVo.getPreMustSignLast();
            }

        } else if (rule != null && rule.isCardShare() && previousEffectiveSignPoint != null) {
            // 允许取卡共用
            if (shiftVo.isPreActualSignLastOff()) {
                previousEffectiveSignPoint = previousEffectiveSignPoint.minusSeconds(1);
            } else if (null != shiftVo.getPreMustSignLast() && shiftVo.getPreMustSignLast().isAfter(previousEffectiveSignPoint)) {
                previousEffectiveSignPoint = shiftVo.getPreMustSignLast();
            }
            return previousEffectiveSignPoint;
        }
        return null;
    }

    /**
     * 获取前一打卡点（有效）
     */
    private static LocalDateTime getPreviousEffectiveSignPoint(MatchVo matchVo, ShiftVo shiftVo) {
        if (shiftVo != null) {
            LocalDateTime previousEffectiveSignPoint = shiftVo.getPreActualSignLast();
            TakeCardRule rule = matchVo.getTakeCardRule();
            // 前一天有取卡点且不允许取卡共用
            boolean notShare = !(previousEffectiveSignPoint == null || rule != null && rule.isCardShare());
            if (notShare) {
                return previousEffectiveSignPoint;
            } else if (rule != null && rule.isCardShare() && previousEffectiveSignPoint != null) {
                // 允许取卡共用
                previousEffectiveSignPoint = previousEffectiveSignPoint.minusSeconds(1);
                return previousEffectiveSignPoint;
            }
        }
        return null;
    }

    private static LocalDateTime getSpecificDateTime(LocalDate date, String refChar, int time,
                                                     List<TimeSeq> timeSeqList, boolean isCardStart) {
        LocalDateTime standardSignPoint = CardMatchHelper.getAbsoluteDateTime(date, refChar, time);
        if (!timeSeqList.isEmpty()) {
            //前一日:需把可打卡点设置为班制有效时间起点减前宽限时间
            if (isCardStart) {
                int minute = timeSeqList.get(0).getStartBeforeScope();
                standardSignPoint = standardSignPoint.minusMinutes(minute);
            } else {
                int minute = timeSeqList.get(timeSeqList.size() - 1).getEndAfterScope();
                standardSignPoint = standardSignPoint.plusMinutes(minute);
            }
        }
        return standardSignPoint;
    }

    private static LocalDateTime getSearchCardBeginPoint(MatchVo matchVo, List<TimeSeq> timeSeqList, ShiftVo shiftVo, Shift shift) {
        String lastRefStartDay = shift.getLastRefStartDay();
        int lastShiftStartDate = shift.getLastShiftStartDate();
        LocalDateTime beginTime = getSpecificDateTime(matchVo.getLocalDate(), lastRefStartDay, lastShiftStartDate, timeSeqList, true);
        beginTime = beginTime.minusHours(matchVo.getTimeDiff());
        LocalDateTime otStartFirst = shiftVo.getOtStartFirst();
        LocalDateTime mustSignFirst = shiftVo.getMustSignFirst();
        if (otStartFirst != null && mustSignFirst.compareTo(otStartFirst) > 0) {
            beginTime = otStartFirst.minusMinutes(timeSeqList.get(0).getStartBeforeScope());
        } else {
            shiftVo.setOtStartFirst(null);
        }
        return beginTime;
    }

    private static LocalDateTime getSearchCardEndPoint(MatchVo matchVo, List<TimeSeq> timeSeqList, ShiftVo shiftVo, Shift shift) {
        String lastRefEndDay = shift.getLastRefEndDay();
        int lastShiftEndDate = shift.getLastShiftEndDate();
        LocalDateTime endTime = getSpecificDateTime(matchVo.getLocalDate(), lastRefEndDay, lastShiftEndDate, timeSeqList, false);
        endTime = endTime.minusHours(matchVo.getTimeDiff());
        LocalDateTime otEndLast = shiftVo.getOtEndLast();
        LocalDateTime mustSignLast = shiftVo.getMustSignLast();
        if (otEndLast != null && mustSignLast.compareTo(otEndLast) < 0) {
            endTime = otEndLast.plusMinutes(timeSeqList.get(timeSeqList.size() - 1).getEndAfterScope());
        } else {
            shiftVo.setOtEndLast(null);
        }
        return endTime;
    }

    /**
     * 获取后一打卡点（有效）
     */
    private static LocalDateTime getNextEffectiveSignPoint(MatchTaskVo taskVo, MatchVo matchVo, ShiftVo shiftVo) {
        LocalDateTime date = null;
        if (!HRObjectUtils.isEmpty(shiftVo)) {
            TakeCardRule rule = matchVo.getTakeCardRule();
            // 下一班次有效打卡/下一班次可打卡时间是否有打卡点 如果有取班次里面取
            LocalDateTime nextEffectiveSignPoint = shiftVo.getNextActualSignFirst();
            LocalDateTime nextSignPointTag=getNextShiftPointTag(nextEffectiveSignPoint, taskVo, matchVo, shiftVo);
            // 下一班次有取卡点且不允许取卡共用
            boolean notShare = !((nextEffectiveSignPoint == null && nextSignPointTag == null) || rule != null && rule.isCardShare());
            if (notShare) {
                LocalDateTime last = matchVo.getShiftMustSignList().get(matchVo.getShiftMustSignList().size() - 1).getAbsoluteSignUtc();
                // 下班次有打卡点结转记录
                if (null != nextSignPointTag) {
                    return !nextSignPointTag.isBefore(last) ? nextSignPointTag : shiftVo.getNextMustSignFirst();
                } else {
                    return nextEffectiveSignPoint.isAfter(last) ? nextEffectiveSignPoint : shiftVo.getNextMustSignFirst();
                }

            } else if (rule != null && rule.isCardShare() && nextEffectiveSignPoint != null) {
                // 下一班次有取卡点且允许取卡共用
                return nextEffectiveSignPoint.plusSeconds(1);
            }
        }
        return date;
    }

    private static LocalDateTime getNextShiftPointTag(LocalDateTime nextEffectiveSignPoint, MatchTaskVo taskVo,
                                                      MatchVo matchVo, ShiftVo shiftVo) {
        Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
        if (null != tagMap) {
            LocalDate nextDate = matchVo.getLocalDate().plusDays(1L);
            Map<String, PointTagLog> map = tagMap.get(nextDate);
            if (null != map) {
                PointTagLog start = map.get("start");
                if (null != start && null != start.getMultiPointUtc() && (!start.getMultiPointUtc().isBefore(shiftVo.getMustSignLast())
                        && (null == shiftVo.getNextMustSignFirst() || !start.getMultiPointUtc().isAfter(shiftVo.getNextMustSignFirst())))) {
                    return start.getMultiPointUtc();
                }
            }
        }
        return null;
    }

    private static ShiftVo generateShiftVo(List<MustSignInfoVo> shiftMustSignList, MatchVo matchVo) {
        LocalDateTime shiftFirstDateTime = null;
        LocalDateTime shiftLastDateTime = null;
        if (!CollectionUtils.isEmpty(shiftMustSignList)) {
            // 取第一个必打和最后一个必打卡点
            shiftFirstDateTime = shiftMustSignList.get(0).getAbsoluteSignUtc();
            shiftLastDateTime = shiftMustSignList.get(shiftMustSignList.size() - 1).getAbsoluteSignUtc();
        }
        ShiftVo shiftVo = new ShiftVo();
        shiftVo.setMustSignFirst(shiftFirstDateTime);
        shiftVo.setMustSignLast(shiftLastDateTime);
        setCoreWorkTime(matchVo.getShift(), shiftVo, matchVo);
        return shiftVo;
    }

    public static List<MultiCardEntryDTO> getEffectiveCard(List<SignCardDTO> signCardList,
                                                           Shift shift,
                                                           TakeCardRule takeCardRule,
                                                           LocalDate matchDate) {
        if (shift == null) {
            return new ArrayList<>();
        }

        List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
        List<MustSignInfoVo> shiftMustSignList = CardMatchHelper
                .getShiftMustSignList(shiftDetailList, takeCardRule.getTimeSeqList(), matchDate);

        for (MustSignInfoVo mustSignInfoVo : shiftMustSignList) {
            mustSignInfoVo.setAbsoluteSignUtc(mustSignInfoVo.getAbsoluteSign());
        }
        MatchVo matchVo = new MatchVo();
        matchVo.setTimeDiff(0);
        matchVo.setPreTimeDiff(0);
        matchVo.setNextTimeDiff(0);
        matchVo.setShift(shift);
        matchVo.setShiftMustSignList(shiftMustSignList);
        matchVo.setLocalDate(matchDate);

        ShiftVo shiftVo = generateShiftVo(shiftMustSignList, matchVo);

        List<MultiCardEntryDTO> entryList = initMultiCardEntryForTrial(matchVo);

        return matchEffectiveCard(entryList, matchVo, signCardList, shiftVo);
    }

    private static List<MultiCardEntryDTO> matchEffectiveCard(List<MultiCardEntryDTO> entryList, MatchVo matchVo, List<SignCardDTO> signCardList,
                                                              ShiftVo shiftVo) {

        if (CollectionUtils.isEmpty(signCardList)) {
            return entryList;
        }

        List<SignCard> signCards = new ArrayList<>(signCardList.size());

        for (SignCardDTO signCardDTO : signCardList) {
            SignCard signCard = new SignCard();
            signCard.setSignPointUtc(signCardDTO.getSignDateTimeUtc().toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDateTime());
            signCard.setSignPoint(signCardDTO.getSignDateTimeUtc().toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDateTime());

            signCards.add(signCard);
        }

        List<MultiCardEntry> multiCardEntries = new ArrayList<>(entryList.size());
        for (MultiCardEntryDTO multiCardEntryDTO : entryList) {
            MultiCardEntry multiCardEntry = new MultiCardEntry();
            multiCardEntry.setAttPersonId(matchVo.getAttPersonId());
            multiCardEntry.setMatchDate(matchVo.getLocalDate());
            multiCardEntry.setMustPoint(multiCardEntryDTO.getMustPoint().toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDateTime());
            multiCardEntry.setMustPointUtc(multiCardEntryDTO.getMustPointUtc().toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDateTime());
            multiCardEntry.setPointDescId(multiCardEntryDTO.getPointDescId());
            multiCardEntries.add(multiCardEntry);
        }

        for (MultiCardEntry entry : multiCardEntries) {
            int index = multiCardEntries.indexOf(entry);
            List<SignCard> legalSignCards = getLegalSignCards(new MatchTaskVo(), shiftVo, entry, multiCardEntries, signCards, matchVo, null);
            List<MustSignInfoVo> mustSignInfoList = matchVo.getShiftMustSignList();
            MustSignInfoVo info = mustSignInfoList.get(index);

            // 寻卡范围
            LocalDateTime startDateTime = getSignRangeStart(index, mustSignInfoList, shiftVo);
            LocalDateTime endDateTime = getSignRangeEnd(index, mustSignInfoList, shiftVo);
            final List<SignCard> finalSignCards = legalSignCards.stream()
                    .filter(sign -> (startDateTime.isBefore(sign.getSignPointUtc()) && endDateTime.isAfter(sign.getSignPointUtc()))
                            || startDateTime.equals(sign.getSignPointUtc())
                            || endDateTime.equals(sign.getSignPointUtc()))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(finalSignCards)) {
                continue;
            }

            boolean isSignOn = info.getSignOn();
            final List<SignCard> collect = finalSignCards.stream()
                    .filter(sign -> isSignOn ? !StringUtils.equals("off", sign.getAccessTag()) : !StringUtils.equals("on", sign.getAccessTag()))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(collect)) {
                continue;
            }

            fillMultiCardByTakeCardRule(info, collect, entry, matchVo);
        }

        int size = multiCardEntries.size();
        List<MultiCardEntryDTO> result = new ArrayList<>(size);
        Iterator<MultiCardEntry> iterator = multiCardEntries.iterator();
        while (iterator.hasNext()) {
            MultiCardEntry entry = iterator.next();
            MultiCardEntryDTO multiCardEntry = new MultiCardEntryDTO();
            if (null != entry.getMultiPointUtc()) {
                multiCardEntry.setEffectivePoint(Date.from(entry.getMultiPointUtc().atZone(ZoneId.systemDefault()).toInstant()));
            }
            result.add(multiCardEntry);
        }
        return result;
    }

    /**
     * 获取打卡人员当前的时区信息
     */
    private static TimeZoneVo getTimeDiff(MatchTaskVo taskVo, LocalDate date, MatchVo matchVo) {
        List<DynamicObject> entry = taskVo.getTimeZoneMap().get(matchVo.getAttFileBoId());
        if (CollectionUtils.isEmpty(entry)) {
            LOG.info("取卡匹配任务,考勤人[{}]在考勤日期[{}]不存在考勤档案的时区信息", matchVo.getAttPersonId(), date);
            return null;
        }
        for (DynamicObject timeZone : entry) {
            LocalDate start = timeZone.getDate("bsed").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate end = timeZone.getDate("bsled").toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            int timeDiff = timeZone.getInt("tz.timedif");
            if (start == null || start.compareTo(date) > 0 || end == null || end.compareTo(date) < 0) {
                continue;
            }
            TimeZoneVo vo = new TimeZoneVo();
            vo.setTimeDiff(timeDiff);
            vo.setTimeZoneId(timeZone.getLong("tz.id"));
            return vo;
        }
        return null;
    }

    private void costLog(String str, long start) {
        long now = new Date().getTime();
        LOG.warn("cardmatch, step[{}], cost[{}]ms", str, now - start);
    }

}
