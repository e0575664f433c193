package kd.wtc.wtpm.business.cardmatch;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.wtc.wtbs.common.enums.signcard.TaskCardModeEnum;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityValidVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillWithTimeVo;
import kd.wtc.wtbs.common.model.bill.va.VaEntryValidTimeVo;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtbd.common.enums.TakeCardRuleRefDayEnum;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.common.vo.cardmatch.MatchTaskVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchVo;
import kd.wtc.wtpm.common.vo.cardmatch.MustSignInfoVo;
import kd.wtc.wtpm.common.vo.cardmatch.OffRangeVo;
import kd.wtc.wtpm.common.vo.cardmatch.TakeCardRangeVo;
import kd.wtc.wtpm.common.vo.cardmatch.TimeZoneVo;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;

public class CardMatchServiceImpl extends MatchService implements CardMatchConstants {

    private static TakeCardRangeVo getPreOutRange(MatchVo matchVo, MatchTaskVo taskVo) {
        if (null == matchVo.getPreShift()) { // 无前一天班次，无法生成范围
            return null;
        }

        List<MustSignInfoVo> mustList = CardMatchHelper.getShiftMustSignList(matchVo.getShift().getShiftDetailList(), matchVo.getTakeCardRule().getTimeSeqList(), matchVo.getLocalDate());

        if (HRCollUtil.isEmpty(mustList)) { // 无必签点
            return null;
        }

        MustSignInfoVo curInfo = mustList.get(0);
        curInfo.setAbsoluteSignUtc(curInfo.getAbsoluteSign().minusHours(matchVo.getTimeDiff())); // 获取必签点UTC绝对时间
        curInfo.setTimeDiff(matchVo.getTimeDiff());
        // 判断是否被签证覆盖
        boolean isVaPreLast = checkVaCoverMustPoint(curInfo, taskVo, matchVo);
        if (isVaPreLast) { // 被签证覆盖则不生成取卡范围
            return null;
        }

        LocalDateTime curStart = curInfo.getStartBeforeScope();
        LocalDateTime curEnd = curInfo.getStartAfterScope();

        if (matchVo.getPreShift().isOff() && matchVo.getPreShift().getOffNonPlan()) { // 前一天休息

            OffRangeVo offRangeVo = genOffRangeVo(TakeCardRuleRefDayEnum.PREVIOUS_DAY.refDay, matchVo, taskVo);
            if (offRangeVo.getRangeEnd().isAfter(curInfo.getAbsoluteSignUtc())) { // 前一天休息，休息结束大于当前班必签点，取卡结束时间更新为当前班必签
                offRangeVo.setRangeEnd(curInfo.getAbsoluteSignUtc());
            }

            Map<LocalDate, LocalDateTime> map =  taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
            if (null != map && null != map.get(matchVo.getLocalDate().minusDays(1))
                    && offRangeVo.getRangeStart().isBefore(map.get(matchVo.getLocalDate().minusDays(1)))) {
                offRangeVo.setRangeStart(map.get(matchVo.getLocalDate().minusDays(1)).plusSeconds(1)); // 休息开始时间早于上班时间，以上班时间后一秒更新
            }

            LocalDateTime start = curStart.isAfter(offRangeVo.getRangeStart()) ? curStart : offRangeVo.getRangeStart();
            LocalDateTime end = curEnd.isBefore(offRangeVo.getRangeEnd()) ? curEnd : offRangeVo.getRangeEnd();

            if (end.isAfter(start)) { // 有重叠时间段
                TakeCardRangeVo rangeVo = new TakeCardRangeVo();
                if (offRangeVo.getRangeStart().isBefore(start)) {
                    rangeVo.setPreRangeStart(offRangeVo.getRangeStart());
                    rangeVo.setPreRangeEnd(start.minusSeconds(1));
                }
                if (end.isBefore(curEnd)) {
                    rangeVo.setRangeOutStart(end.plusSeconds(1));
                    rangeVo.setRangeOutEnd(curEnd);
                }
                rangeVo.setRangeStart(start);
                rangeVo.setRangeEnd(end);
                return rangeVo;
            } else { // 无重叠时间段
                return null;
            }
        } else {
            return genNotOffPreOutRange(matchVo, taskVo, curInfo);
        }
    }

    /**
     * 获取前一班非休息取卡范围
     */
    private static TakeCardRangeVo genNotOffPreOutRange(MatchVo matchVo, MatchTaskVo taskVo, MustSignInfoVo curInfo) {
        LocalDateTime curStart = curInfo.getStartBeforeScope();
        LocalDateTime curEnd = curInfo.getStartAfterScope();
        // 前一天有必签点才生成隔日数据
        List<MustSignInfoVo> preMustList = CardMatchHelper.getShiftMustSignList(matchVo.getPreShift().getShiftDetailList(), matchVo.getPreTakeCardRule().getTimeSeqList(), matchVo.getLocalDate().minusDays(1));
        if (HRCollUtil.isEmpty(preMustList)) { // 无必签点无法生成隔日取卡范围
            return null;
        }
        MustSignInfoVo preInfo = preMustList.get(preMustList.size() - 1);
        if (!TaskCardModeEnum.LATEST.getCode().equals(preInfo.geteTakeCardRule())) { // 前一天取卡模式不是最晚，无法生成隔日取卡范围
            return null;
        }
        preInfo.setAbsoluteSignUtc(preInfo.getAbsoluteSign().minusHours(matchVo.getPreTimeDiff())); // 获取必签点UTC绝对时间
        preInfo.setTimeDiff(matchVo.getPreTimeDiff());

        LocalDateTime preStart = preInfo.getEndBeforeScope();
        LocalDateTime preEnd = preInfo.getEndAfterScope();

        if (preEnd.isAfter(curInfo.getAbsoluteSignUtc())) { // 前一天取卡结束在当前班必签之后，以当前班必签点为准
            preEnd = curInfo.getAbsoluteSignUtc();
        }

        if (curStart.isBefore(preInfo.getAbsoluteSignUtc())) { // 当前班开始时间在前一天必签之前，以前一天必签点为准
            curStart = preInfo.getAbsoluteSignUtc();
        }

        LocalDateTime start = curStart.isAfter(preStart) ? curStart : preStart;
        LocalDateTime end = curEnd.isBefore(preEnd) ? curEnd : preEnd;

        if (end.isAfter(start)) { // 有重叠时间段
            TakeCardRangeVo rangeVo = new TakeCardRangeVo();
            if (preStart.isBefore(start)) {
                rangeVo.setPreRangeStart(preStart);
                rangeVo.setPreRangeEnd(start.minusSeconds(1));
            }
            if (end.isBefore(curEnd)) {
                rangeVo.setRangeOutStart(end.plusSeconds(1));
                rangeVo.setRangeOutEnd(curEnd);
            }
            rangeVo.setRangeStart(start);
            rangeVo.setRangeEnd(end);
            return rangeVo;
        } else { // 无重叠时间段
            return null;
        }
    }

    /**
     * 判断必签点是否被签证单覆盖
     */
    private static boolean checkVaCoverMustPoint (MustSignInfoVo mustInfo, MatchTaskVo taskVo, MatchVo matchVo) {
        List<VaBillWithTimeVo> vaBills = taskVo.getVaBillMap().get(matchVo.getAttFileBoId());
        if(HRCollUtil.isEmpty(vaBills)) {
            return false;
        }

        for(VaBillWithTimeVo vo : vaBills) {
            List<VaBillEntryEntityValidVo> entryList = vo.getEntryEntities();
            if(HRCollUtil.isEmpty(entryList)) {
                continue;
            }

            boolean isVaCoverMustPoint = checkVaEntryCoverMustPoint(entryList, mustInfo);
            if(isVaCoverMustPoint) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkVaEntryCoverMustPoint(List<VaBillEntryEntityValidVo> entryList, MustSignInfoVo mustInfo) {
        Date mustPoint = WTCDateUtils.toDate(mustInfo.getAbsoluteSign());
        for(VaBillEntryEntityValidVo subVo : entryList) {
            List<VaEntryValidTimeVo> subList = subVo.getVaEntryValidTimeVoList();
            if(HRCollUtil.isEmpty(subList)) {
                continue;
            }

            for(VaEntryValidTimeVo validTimeVo : subList) {
                if(null == validTimeVo.getStartDateTime() || null == validTimeVo.getEndDateTime()) {
                    continue;
                }
                Date vaStart = WTCDateUtils.cutDateSecondAndMillisecond(validTimeVo.getStartDateTime());
                Date vaEnd = WTCDateUtils.cutDateSecondAndMillisecond(validTimeVo.getEndDateTime());
                if(vaStart.after(mustPoint) || vaEnd.before(mustPoint)) { // 签证开始时间在必签点之后或结束时间在必签点之前
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当日休息时与前一天之间的取卡范围
     */
    private static TakeCardRangeVo getOffPreOutRange(MatchVo matchVo, MatchTaskVo taskVo) {
        if (null == matchVo.getPreShift()) { // 无前一天班次，无法生成范围
            return null;
        }

        // 当日休息没有必签点，按休息取卡范围计算
        OffRangeVo offRangeVo = genOffRangeVo(TakeCardRuleRefDayEnum.CURRENT_DAY.refDay, matchVo, taskVo);

        LocalDateTime curStart = offRangeVo.getRangeStart();
        LocalDateTime curEnd = offRangeVo.getRangeEnd();

        if (matchVo.getPreShift().isOff() && matchVo.getPreShift().getOffNonPlan()) { // 前一天休息

            OffRangeVo preOffRangeVo = genOffRangeVo(TakeCardRuleRefDayEnum.PREVIOUS_DAY.refDay, matchVo, taskVo);

            Map<LocalDate, LocalDateTime> map =  taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
            if (null != map && null != map.get(matchVo.getLocalDate().minusDays(1))
                    && preOffRangeVo.getRangeStart().isBefore(map.get(matchVo.getLocalDate().minusDays(1)))) {
                preOffRangeVo.setRangeStart(map.get(matchVo.getLocalDate().minusDays(1)).plusSeconds(1)); // 休息开始时间早于上班时间，以上班时间后一秒更新
            }

            LocalDateTime start = curStart.isAfter(preOffRangeVo.getRangeStart()) ? curStart : preOffRangeVo.getRangeStart();
            LocalDateTime end = curEnd.isBefore(preOffRangeVo.getRangeEnd()) ? curEnd : preOffRangeVo.getRangeEnd();

            if (end.isAfter(start)) { // 有重叠时间段
                TakeCardRangeVo rangeVo = new TakeCardRangeVo();
                if (preOffRangeVo.getRangeStart().isBefore(start)) {
                    rangeVo.setPreRangeStart(preOffRangeVo.getRangeStart());
                    rangeVo.setPreRangeEnd(start.minusSeconds(1));
                }
                if (end.isBefore(curEnd)) {
                    rangeVo.setRangeOutStart(end.plusSeconds(1));
                    rangeVo.setRangeOutEnd(curEnd);
                }
                rangeVo.setRangeStart(start);
                rangeVo.setRangeEnd(end);
                return rangeVo;
            } else { // 无重叠时间段
                return null;
            }
        } else {
            return genNotOffPreOutRangeOffShift(matchVo, taskVo, offRangeVo);
        }
    }

    /**
     * 获取前一班非休息取卡范围(当日休息才使用)
     */
    private static TakeCardRangeVo genNotOffPreOutRangeOffShift(MatchVo matchVo, MatchTaskVo taskVo, OffRangeVo offRangeVo) {
        LocalDateTime curStart = offRangeVo.getRangeStart();
        LocalDateTime curEnd = offRangeVo.getRangeEnd();
        // 前一天有必签点才生成隔日数据
        List<MustSignInfoVo> preMustList = CardMatchHelper.getShiftMustSignList(matchVo.getPreShift().getShiftDetailList(), matchVo.getPreTakeCardRule().getTimeSeqList(), matchVo.getLocalDate().minusDays(1));
        if (HRCollUtil.isEmpty(preMustList)) { // 无必签点无法生成隔日取卡范围
            return null;
        }
        MustSignInfoVo preInfo = preMustList.get(preMustList.size() - 1);
        if (!TaskCardModeEnum.LATEST.getCode().equals(preInfo.geteTakeCardRule())) { // 前一天取卡模式不是最晚，无法生成隔日取卡范围
            return null;
        }
        preInfo.setAbsoluteSignUtc(preInfo.getAbsoluteSign().minusHours(matchVo.getPreTimeDiff())); // 获取必签点UTC绝对时间
        preInfo.setTimeDiff(matchVo.getPreTimeDiff());

        LocalDateTime preStart = preInfo.getEndBeforeScope();
        LocalDateTime preEnd = preInfo.getEndAfterScope();

        if (curStart.isBefore(preInfo.getAbsoluteSignUtc())) { // 当前休息时间在前一天必签之前，以前一天必签点为准
            curStart = preInfo.getAbsoluteSignUtc();
        }

        LocalDateTime start = curStart.isAfter(preStart) ? curStart : preStart;
        LocalDateTime end = curEnd.isBefore(preEnd) ? curEnd : preEnd;

        if (end.isAfter(start)) { // 有重叠时间段
            TakeCardRangeVo rangeVo = new TakeCardRangeVo();
            if (preStart.isBefore(start)) {
                rangeVo.setPreRangeStart(preStart);
                rangeVo.setPreRangeEnd(start.minusSeconds(1));
            }
            if (end.isBefore(curEnd)) {
                rangeVo.setRangeOutStart(end.plusSeconds(1));
                rangeVo.setRangeOutEnd(curEnd);
            }
            rangeVo.setRangeStart(start);
            rangeVo.setRangeEnd(end);
            return rangeVo;
        } else { // 无重叠时间段
            return null;
        }
    }

    /**
     * 获取与后一天之间的取卡范围
     */
    private static TakeCardRangeVo getNextOnRange(MatchVo matchVo, MatchTaskVo taskVo) {
        if (null == matchVo.getNextShift()) { // 无后一天班次，无法生成范围
            return null;
        }

        List<MustSignInfoVo> mustList = CardMatchHelper.getShiftMustSignList(matchVo.getShift().getShiftDetailList(), matchVo.getTakeCardRule().getTimeSeqList(), matchVo.getLocalDate());

        if (HRCollUtil.isEmpty(mustList)) { // 无必签点
            return null;
        }

        MustSignInfoVo curInfo = mustList.get(mustList.size() - 1); // 使用当前班最后一个必签点
        curInfo.setAbsoluteSignUtc(curInfo.getAbsoluteSign().minusHours(matchVo.getTimeDiff())); // 获取必签点UTC绝对时间
        curInfo.setTimeDiff(matchVo.getTimeDiff());

        LocalDateTime curStart = curInfo.getEndBeforeScope();
        LocalDateTime curEnd = curInfo.getEndAfterScope();

        if (matchVo.getNextShift().isOff() && matchVo.getNextShift().getOffNonPlan()) { // 后一天休息
            OffRangeVo nextOffRangeVo = genOffRangeVo(TakeCardRuleRefDayEnum.NEXT_DAY.refDay, matchVo, taskVo);

            Date nextNextDate = WTCDateUtils.getCustomDate(matchVo.getMatchDate(), 2);
            Optional<Shift> nextShiftOptional = taskVo.getDutyShift().getCurrShiftHis(matchVo.getAttFileBoId(), nextNextDate);

            if (nextShiftOptional.isPresent() && !nextShiftOptional.get().getOffNonPlan()) { // 后天上班
                Shift nextShift = nextShiftOptional.get();
                long ruleBoId = nextShift.getTakeCardRule().getId();
                List<DynamicObject> ruleList = taskVo.getRuleMap().get(ruleBoId); // 后天班次取卡规则历史记录
                DynamicObject nextTakeCardRuleDy = SignCardCommonService.getDyDate(ruleList, nextNextDate, true); // 根据日期获取取卡规则历史版本
                if (null != nextTakeCardRuleDy) {
                    TakeCardRule nextRule = setTakeCardRuleProperties(nextTakeCardRuleDy, matchVo);

                    List<MustSignInfoVo> shiftMustSignList = CardMatchHelper.getShiftMustSignList(nextShift.getShiftDetailList(),
                            nextRule.getTimeSeqList(), WTCDateUtils.toLocalDate(nextNextDate));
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

            if(nextOffRangeVo.getRangeStart().isBefore(curInfo.getAbsoluteSignUtc())) { // 后一天休息开始早于当前班必签点，取卡开始时间更新为当前班必签
                nextOffRangeVo.setRangeStart(curInfo.getAbsoluteSignUtc());
            }
            LocalDateTime start = nextOffRangeVo.getRangeStart().isAfter(curStart) ? nextOffRangeVo.getRangeStart() : curStart;
            LocalDateTime end = curEnd.isBefore(nextOffRangeVo.getRangeEnd()) ? curEnd : nextOffRangeVo.getRangeEnd();

            if (end.isAfter(start)) { // 有重叠时间段
                TakeCardRangeVo rangeVo = new TakeCardRangeVo();
                if (nextOffRangeVo.getRangeEnd().isAfter(end)) {
                    rangeVo.setNextRangeStart(end.plusSeconds(1));
                    rangeVo.setNextRangeEnd(nextOffRangeVo.getRangeEnd());
                }
                if (start.isAfter(curStart)) {
                    rangeVo.setRangeOutStart(curStart);
                    rangeVo.setRangeOutEnd(start.minusSeconds(1));
                }
                rangeVo.setRangeStart(start);
                rangeVo.setRangeEnd(end);
                return rangeVo;
            } else { // 无重叠时间段
                return null;
            }
        } else {
            return genNotOffNextOnRange(matchVo, taskVo, curInfo);
        }
    }

    /**
     * 获取后一班非休息取卡范围
     */
    private static TakeCardRangeVo genNotOffNextOnRange(MatchVo matchVo, MatchTaskVo taskVo, MustSignInfoVo curInfo) {
        LocalDateTime curStart = curInfo.getEndBeforeScope();
        LocalDateTime curEnd = curInfo.getEndAfterScope();


        // 后一天有必签点才生成隔日数据
        List<MustSignInfoVo> nextMustList = CardMatchHelper.getShiftMustSignList(matchVo.getNextShift().getShiftDetailList(), matchVo.getNextTakeCardRule().getTimeSeqList(), matchVo.getLocalDate().plusDays(1));
        if (HRCollUtil.isEmpty(nextMustList)) { // 无必签点无法生成隔日取卡范围
            return null;
        }

        MustSignInfoVo nextInfo = nextMustList.get(0);
        if (!TaskCardModeEnum.EARLIEST.getCode().equals(nextInfo.getsTakeCardRule())) { // 后一天取卡模式不是最早，无法生成隔日取卡范围
            return null;
        }

        boolean isVaPreLast = checkVaCoverMustPoint(nextInfo, taskVo, matchVo);
        if (isVaPreLast) { // 被签证覆盖则不生成取卡范围
            return null;
        }

        nextInfo.setAbsoluteSignUtc(nextInfo.getAbsoluteSign().minusHours(matchVo.getNextTimeDiff())); // 获取必签点UTC绝对时间
        nextInfo.setTimeDiff(matchVo.getNextTimeDiff());

        LocalDateTime nextStart = nextInfo.getStartBeforeScope();
        LocalDateTime nextEnd = nextInfo.getStartAfterScope();

        if (curEnd.isAfter(nextInfo.getAbsoluteSignUtc())) { // 当前班取卡结束在后一天必签之后，以后一天必签点为准
            curEnd = nextInfo.getAbsoluteSignUtc();
        }

        if (nextStart.isBefore(curInfo.getAbsoluteSignUtc())) { // 后一天取卡开始在当前班必签之前，以当前班必签点为准
            nextStart = curInfo.getAbsoluteSignUtc();
        }

        LocalDateTime start = nextStart.isAfter(curStart) ? nextStart : curStart;
        LocalDateTime end = curEnd.isBefore(nextEnd) ? curEnd : nextEnd;

        if (end.isAfter(start)) { // 有重叠时间段
            TakeCardRangeVo rangeVo = new TakeCardRangeVo();
            if (nextEnd.isAfter(end)) {
                rangeVo.setNextRangeStart(end.plusSeconds(1));
                rangeVo.setNextRangeEnd(nextEnd);
            }
            if (start.isAfter(curStart)) {
                rangeVo.setRangeOutStart(curStart);
                rangeVo.setRangeOutEnd(start.minusSeconds(1));
            }
            rangeVo.setRangeStart(start);
            rangeVo.setRangeEnd(end);
            return rangeVo;
        } else { // 无重叠时间段
            return null;
        }
    }

}
