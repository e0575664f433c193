package kd.wtc.wtpm.business.cardmatch;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.signcard.TaskCardModeEnum;
import kd.wtc.wtbs.common.model.sign.MultiCardEntry;
import kd.wtc.wtbs.common.model.sign.PointTagLog;
import kd.wtc.wtbs.common.model.sign.SignCard;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.common.vo.cardmatch.MatchTaskVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchVo;
import kd.wtc.wtpm.common.vo.cardmatch.MustSignInfoVo;
import kd.wtc.wtpm.common.vo.cardmatch.ShiftVo;
import kd.wtc.wtpm.common.vo.cardmatch.TakeCardRangeVo;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;

/**
 * class description:考勤卡匹配服务
 *
 */
public class CardMatchServiceImpl extends MatchService implements CardMatchConstants {

    private static final Log LOG = LogFactory.getLog(CardMatchServiceImpl.class);

    
    /**
     * 获取应签明细下符合条件的打卡记录
     *
     * @param entry             应签明细
     * @param entryList         某人考勤档案下所有的应签明细
     * @param signCardList      匹配的打卡记录
     * @param matchVo           匹配上下文
     * @param nextEffectiveSignPoint     下个应签的实际有效点
     * @return 符合条件的打卡记录
     */
    private static List<SignCard> getLegalSignCards(MatchTaskVo taskVo,ShiftVo shiftVo, MultiCardEntry entry,
                                                    List<MultiCardEntry> entryList, List<SignCard> signCardList, MatchVo matchVo,
                                                    LocalDateTime nextEffectiveSignPoint) {

        int index = entryList.indexOf(entry);

        // 连续上,第一行应签直接返回
        if (Boolean.TRUE.equals(shiftVo.getContinuePre()) && index == 0) {
            entry.setEffectivePoint(entry.getMustPoint());
            entry.setPointTag(CardMatchHelper.getPointTag(entry.getMustPointUtc(), matchVo.getLocalDate(), matchVo.getTimeDiff()));
            entry.setTimeZoneId(matchVo.getTimeZoneId());
            return new ArrayList<>(1);
        }

        boolean isContinueNext = Boolean.TRUE.equals(shiftVo.getContinueNext()) && index == entryList.size() - 1 && (nextEffectiveSignPoint == null || entry.getMustPointUtc().compareTo(nextEffectiveSignPoint) <= 0);

        // 连续下,最后一行应签直接返回
        if (isContinueNext) {
            entry.setEffectivePoint(entry.getMustPoint());
            entry.setTimeZoneId(matchVo.getTimeZoneId());
            entry.setPointTag(CardMatchHelper.getPointTag(entry.getMustPointUtc(), matchVo.getLocalDate(), matchVo.getTimeDiff()));
            return new ArrayList<>(1);
        }


        if (CollectionUtils.isEmpty(signCardList)) {
            return new ArrayList<>(1);
        }
        //获取上一个应签的实际有效打卡点
        LocalDateTime previousEffectiveSignPoint = getPreviousEffectiveSignPoint(taskVo,entryList, matchVo, shiftVo, index);
        List<SignCard> legalSignCards = signCardList;
        //过滤下一个应签之前的打卡
        if (!HRObjectUtils.isEmpty(nextEffectiveSignPoint)) {
            legalSignCards = signCardList.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null
                            && signCard.getSignPointUtc().isBefore(nextEffectiveSignPoint))
                    .collect(Collectors.toList());
        }
        // 过滤上一班次有效打卡点(应签有效打卡点)后的打卡
        if (!HRObjectUtils.isEmpty(previousEffectiveSignPoint)) {
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null
                            && signCard.getSignPointUtc().isAfter(previousEffectiveSignPoint))
                    .collect(Collectors.toList());
        }
        //过滤前后班次应签点范围外的打卡
        if (null != shiftVo.getPreMustSignLast()) {
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null
                            && !signCard.getSignPointUtc().isBefore(shiftVo.getPreMustSignLast()))
                    .collect(Collectors.toList());
        }
        if (null != shiftVo.getNextMustSignFirst()) {
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null
                            && !signCard.getSignPointUtc().isAfter(shiftVo.getNextMustSignFirst()))
                    .collect(Collectors.toList());
        }
        LOG.info("cardmatch,previousEffectiveSignPoint[{}],nextEffectiveSignPoint[{}]", previousEffectiveSignPoint, nextEffectiveSignPoint);
        //限定在相邻应签点之间
        if (index > 0) {
            MultiCardEntry preEntry = entryList.get(index - 1);
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null
                            && (signCard.getSignPointUtc().compareTo(preEntry.getMustPointUtc()) >= 0))
                    .collect(Collectors.toList());
        }
        if (index < entryList.size() - 1) {
            MultiCardEntry nextEntry = entryList.get(index + 1);
            legalSignCards = legalSignCards.stream()
                    .filter(signCard -> signCard.getSignPointUtc() != null
                            && signCard.getSignPointUtc().isBefore(nextEntry.getMustPointUtc()))
                    .collect(Collectors.toList());
        }
        LOG.info("cardmatch,legalCardsize[{}]",legalSignCards.size());
        return legalSignCards;
    }


    /**
     * @description:通过应签取卡规则获取打卡记录
     * @param info
     * @param signCards
     * @param entry
     * @param matchVo
     *
     */
    private static void fillMultiCardByTakeCardRule(MustSignInfoVo info, List<SignCard> signCards, MultiCardEntry entry, MatchVo matchVo) {
        SignCard signCard = getSignCardByTaskCardRule(signCards, info);
        if (null != signCard) {
            fillMultiCard(signCard, entry, matchVo);
        }
    }



	
	/**
	 * 交互式取卡规则校验获取指定班次
	 *
	 * @param mustSignInfo
	 * @param signCards
	 * @param matchVo
	 * @param taskVo
	 * @param entryList
	 * @param entry
	 * @param shiftVo
	 */
	private static SignCard getSignCardByIntersection(MustSignInfoVo mustSignInfo, List<SignCard> signCards, MatchVo matchVo
			, MatchTaskVo taskVo, List<MultiCardEntry> entryList, MultiCardEntry entry, ShiftVo shiftVo) {
		if (!matchVo.getTakeCardRule().isIntersectionRule() || HRCollUtil.isEmpty(signCards)) {
			return null;
		}
		String takeCardRule = mustSignInfo.getTakeCardRule();
		
		int index = entryList.indexOf(entry);
		boolean firstEntry = index == 0;
		boolean lastEntry = index == entryList.size() - 1;
		
		if ((firstEntry && !TaskCardModeEnum.EARLIEST.getCode().equals(takeCardRule))
				|| (lastEntry && !TaskCardModeEnum.LATEST.getCode().equals(takeCardRule))) {
			return null;
		}
		
		if (firstEntry && (null == matchVo.getPreTakeCardRule() || !matchVo.getPreTakeCardRule().isIntersectionRule())) {
			return null;
		}
		if (lastEntry && (null == matchVo.getNextTakeCardRule() || !matchVo.getNextTakeCardRule().isIntersectionRule())) {
			return null;
		}
		
		// 本场次不共享打卡记录且上一班次采用交卡取卡
		if (!matchVo.getTakeCardRule().isCardShare() && firstEntry) {
			return getOnIntersectionSignCard(matchVo, taskVo, signCards, shiftVo);
		}
		// 后场次不共享打卡记录,且后场次是交卡取卡
		if (!matchVo.getNextTakeCardRule().isCardShare() && matchVo.getNextTakeCardRule().isIntersectionRule() && lastEntry) {
			return getOffIntersectionSignCard(matchVo, taskVo, signCards);
		}
		return null;
	}
	
	/**
	 * 下班卡
	 *
	 * @param matchVo
	 * @param taskVo
	 * @param signCards
	 */
	private static SignCard getOffIntersectionSignCard(MatchVo matchVo, MatchTaskVo taskVo, List<SignCard> signCards) {
		// 获取取卡范围
		TakeCardRangeVo range = getNextOnRange(matchVo, taskVo);
		if (null == range) {
			return null;
		}
		// 检查后一天上班点是否已上班了
		Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
		if (null != tagMap) {
			Map<String, PointTagLog> map = tagMap.get(matchVo.getLocalDate().plusDays(1L));
			if (null != map) {
				PointTagLog start = map.get("start");
				if (null != start && ((null != range.getNextRangeEnd() && start.getMultiPointUtc().isBefore(range.getNextRangeEnd())) || (start.getMultiPointUtc().isBefore(range.getRangeEnd())))) {
					return null;
				}
			}
		}
		
		List<SignCard> curSignCards = signCards.stream()
			.filter(signCard -> null != signCard.getSignPointUtc() && signCard.getSignPointUtc().compareTo(range.getRangeStart()) >= 0
				&& signCard.getSignPointUtc().compareTo(range.getRangeEnd()) <= 0).collect(Collectors.toList());
		if (HRCollUtil.isEmpty(curSignCards) || curSignCards.size() < 2) {
			return null;
		}
		// 有交班区间交卡
		if (null != range.getNextRangeStart() && null != range.getNextRangeEnd()) {
			List<SignCard> nextSignCards = matchVo.getAllSignCards().stream()
				.filter(signCard -> null != signCard.getSignPointUtc() && signCard.getSignPointUtc().compareTo(range.getNextRangeStart()) >= 0
					&& signCard.getSignPointUtc().compareTo(range.getNextRangeEnd()) <= 0).collect(Collectors.toList());
			// 交班区间内已有打卡,记为次日上班卡
			if (HRCollUtil.isNotEmpty(nextSignCards)) {
				Map<LocalDate, SignCard> onMap = new HashMap<>(2);
				onMap.put(matchVo.getLocalDate().plusDays(1L), nextSignCards.get(0));
				taskVo.getOnSignMap().put(matchVo.getAttPersonId(), onMap);
				return null;
			}
		}
		// 否则,校验交班区间打卡
		return getNextIntersectionSignCardOffShift(curSignCards, matchVo, taskVo);
	}
	
	/**
	 * 上班卡获取
	 *
	 * @param matchVo
	 * @param taskVo
	 * @param signCards
	 * @param shiftVo
	 */
	private static SignCard getOnIntersectionSignCard(MatchVo matchVo, MatchTaskVo taskVo, List<SignCard> signCards, ShiftVo shiftVo) {
		// 获取取卡范围
		TakeCardRangeVo range = getPreOutRange(matchVo, taskVo);
		if (null == range) {
			return null;
		}
		// 检查前一天下班点是否已打卡下班
		Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
		if (null != tagMap) {
			Map<String, PointTagLog> map = tagMap.get(matchVo.getLocalDate().minusDays(1L));
			if (null != map) {
				PointTagLog end = map.get("end");
				if (null != end && ((null != range.getPreRangeStart() && end.getMultiPointUtc().isAfter(range.getPreRangeStart())) || (end.getMultiPointUtc().isAfter(range.getRangeStart())))) {
					return null;
				}
			}
		}
		
		List<SignCard> curSignCards = signCards.stream()
			.filter(signCard -> null != signCard.getSignPointUtc() && signCard.getSignPointUtc().compareTo(range.getRangeStart()) >= 0
				&& signCard.getSignPointUtc().compareTo(range.getRangeEnd()) <= 0).collect(Collectors.toList());
		if (HRCollUtil.isEmpty(curSignCards) || curSignCards.size() < 2) {
			return null;
		}
		return getOnIntersectionSignCard(curSignCards, matchVo, taskVo, range, shiftVo);
	}
	
	/**
	 * 按交卡规则获取首个应签的上班卡或末个应签的下班卡
	 *
	 * @param signCards
	 * @param matchVo
	 * @param taskVo
	 * @param index
	 * @param firstDateTime
	 * @param shiftVo
	 */
	private static SignCard getOffSignCardByIntersection(List<SignCard> signCards, MatchVo matchVo, MatchTaskVo taskVo, int index,
														 LocalDateTime firstDateTime, ShiftVo shiftVo) {
		if (!matchVo.getTakeCardRule().isIntersectionRule()) {
			return null;
		}
		
		boolean firstEntry = index == 0;
		boolean lastEntry = index == 1;
		
		// 获取可用的打卡记录
		List<SignCard> signList = signCards;
		if (null != firstDateTime) {
			signList = signList.stream().filter(signCard -> signCard.getSignPointUtc().isAfter(firstDateTime)).collect(Collectors.toList());
		}
		
		
		// 首个应签取上班卡,末个应签取下班卡
		if (!matchVo.getTakeCardRule().isCardShare() && null != matchVo.getPreTakeCardRule() && matchVo.getPreTakeCardRule().isIntersectionRule()
				&& firstEntry) {
			return getOnSignCardByIntersectionOffShift(matchVo, taskVo, signList, shiftVo);
		}
		if (null != matchVo.getNextTakeCardRule() && !matchVo.getNextTakeCardRule().isCardShare() && matchVo.getNextTakeCardRule().isIntersectionRule()
				&& lastEntry) {
			return getOffSignCardByIntersectionOffShift(matchVo, taskVo, signList);
		}
		return null;
	}
	
	private static SignCard getOffSignCardByIntersectionOffShift(MatchVo matchVo, MatchTaskVo taskVo, List<SignCard> signCards) {
		// 获取取卡范围
		TakeCardRangeVo range = getOffNextOnRange(matchVo, taskVo);
		if (null == range) {
			return null;
		}
		// 检查后一天上班点是否已上班了
		Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
		if (null != tagMap) {
			Map<String, PointTagLog> map = tagMap.get(matchVo.getLocalDate().plusDays(1L));
			if (null != map) {
				PointTagLog start = map.get("start");
				if (null != start && ((null != range.getNextRangeEnd() && start.getMultiPointUtc().isBefore(range.getNextRangeEnd())) || (start.getMultiPointUtc().isBefore(range.getRangeEnd())))) {
					return null;
				}
			}
		}
		
		List<SignCard> curSignCards = signCards.stream()
			.filter(signCard -> null != signCard.getSignPointUtc() && signCard.getSignPointUtc().compareTo(range.getRangeStart()) >= 0
				&& signCard.getSignPointUtc().compareTo(range.getRangeEnd()) <= 0).collect(Collectors.toList());
		if (HRCollUtil.isEmpty(curSignCards) || curSignCards.size() < 2) {
			return null;
		}
		// 有交班区间交卡
		if (null != range.getNextRangeStart() && null != range.getNextRangeEnd()) {
			List<SignCard> nextSignCards = matchVo.getAllSignCards().stream()
				.filter(signCard -> null != signCard.getSignPointUtc() && signCard.getSignPointUtc().compareTo(range.getNextRangeStart()) >= 0
					&& signCard.getSignPointUtc().compareTo(range.getNextRangeEnd()) <= 0).collect(Collectors.toList());
			// 交班区间内已有打卡,记为次日上班卡
			if (HRCollUtil.isNotEmpty(nextSignCards)) {
				Map<LocalDate, SignCard> onMap = new HashMap<>(2);
				onMap.put(matchVo.getLocalDate().plusDays(1L), nextSignCards.get(0));
				taskVo.getOnSignMap().put(matchVo.getAttPersonId(), onMap);
				return null;
			}
		}
		// 否则,校验交班区间打卡
		return getNextIntersectionSignCardOffShift(curSignCards, matchVo, taskVo);
	}
	
	private static SignCard getOnSignCardByIntersectionOffShift(MatchVo matchVo, MatchTaskVo taskVo, List<SignCard> signCards, ShiftVo shiftVo) {
		// 获取取卡范围
		TakeCardRangeVo range = getOffPreOutRange(matchVo, taskVo);
		if (null == range) {
			return null;
		}
		// 检查前一天下班点是否已打卡下班
		Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
		if (null != tagMap) {
			Map<String, PointTagLog> map = tagMap.get(matchVo.getLocalDate().minusDays(1L));
			if (null != map) {
				PointTagLog end = map.get("end");
				if (null != end && ((null != range.getPreRangeStart() && end.getMultiPointUtc().isAfter(range.getPreRangeStart())) || (end.getMultiPointUtc().isAfter(range.getRangeStart())))) {
					return null;
				}
			}
		}
		
		List<SignCard> curSignCards = signCards.stream()
			.filter(signCard -> null != signCard.getSignPointUtc() && signCard.getSignPointUtc().compareTo(range.getRangeStart()) >= 0
				&& signCard.getSignPointUtc().compareTo(range.getRangeEnd()) <= 0).collect(Collectors.toList());
		if (HRCollUtil.isEmpty(curSignCards) || curSignCards.size() < 2) {
			return null;
		}
		return getOnIntersectionSignCard(curSignCards, matchVo, taskVo, range, shiftVo);
	}
	
	/**
	 * 上班卡获取
	 *
	 * @param curSignCards
	 * @param matchVo
	 * @param taskVo
	 * @param range
	 * @param shiftVo
	 */
	private static SignCard getOnIntersectionSignCard(List<SignCard> curSignCards, MatchVo matchVo, MatchTaskVo taskVo, TakeCardRangeVo range, ShiftVo shiftVo) {
		// 有交班区间
		if (null != range.getRangeOutStart() && null != range.getRangeOutEnd()) {
			if (null != shiftVo && null != shiftVo.getNextMustSignFirst() && shiftVo.getNextMustSignFirst().isBefore(range.getRangeOutEnd())) {
				range.setRangeOutEnd(shiftVo.getNextMustSignFirst());
			}
			List<SignCard> signCards = matchVo.getAllSignCards().stream()
				.filter(signCard -> null != signCard.getSignPointUtc() && signCard.getSignPointUtc().compareTo(range.getRangeOutStart()) >= 0
					&& signCard.getSignPointUtc().compareTo(range.getRangeOutEnd()) <= 0).collect(Collectors.toList());
			// 交班区间内有打卡,当前范围最后一张卡记为前一天下班卡
			if (HRCollUtil.isNotEmpty(signCards)) {
				Map<LocalDate, SignCard> offMap = new HashMap<>(2);
				offMap.put(matchVo.getLocalDate().minusDays(1L), curSignCards.get(curSignCards.size() - 1));
				taskVo.getOffSignMap().put(matchVo.getAttPersonId(), offMap);
				return signCards.get(0);
			}
		}
		
		if (curSignCards.size() == 2) {
			SignCard first = curSignCards.get(0);
			SignCard last = curSignCards.get(1);
			if (!HRStringUtils.equalsIgnoreCase("off", last.getAccessTag())
					&& !HRStringUtils.equalsIgnoreCase("on", first.getAccessTag())) {
				Map<LocalDate, SignCard> offMap = new HashMap<>(2);
				offMap.put(matchVo.getLocalDate().minusDays(1L), first);
				taskVo.getOffSignMap().put(matchVo.getAttPersonId(), offMap);
				return last;
			}
			return null;
		}
		if (curSignCards.size() < 3) {
			return null;
		}
		// 取间隔最大的相邻两张卡,前者为前一天下班卡,后者为上班卡
		SignCard startSign = null;
		SignCard endSign = null;
		long interval = 0;
		for (int index = 0; index < curSignCards.size() - 1; index++) {
			SignCard signCard = curSignCards.get(index);
			if (index < curSignCards.size() - 1 && !HRStringUtils.equalsIgnoreCase("on", signCard.getAccessTag())) {
				SignCard nextSignCard = curSignCards.get(index + 1);
				int diff = WTCDateUtils.calcDuringSecond(signCard.getSignPointUtc(), nextSignCard.getSignPointUtc());
				if (diff >= interval && !HRStringUtils.equalsIgnoreCase("off", nextSignCard.getAccessTag())) {
					startSign = signCard;
					endSign = nextSignCard;
					interval = diff;
				}
			}
		}
		if (null == startSign) {
			return null;
		}
		Map<LocalDate, SignCard> offMap = new HashMap<>(2);
		offMap.put(matchVo.getLocalDate().minusDays(1L), startSign);
		taskVo.getOffSignMap().put(matchVo.getAttPersonId(), offMap);
		return endSign;
	}
	
	private static SignCard getNextIntersectionSignCardOffShift(List<SignCard> curSignCards, MatchVo matchVo, MatchTaskVo taskVo) {
		if (curSignCards.size() == 2) {
			SignCard first = curSignCards.get(0);
			SignCard last = curSignCards.get(1);
			if (HRStringUtils.equalsIgnoreCase("off", last.getAccessTag())
					|| HRStringUtils.equalsIgnoreCase("on", first.getAccessTag())) {
				return null;
			}
			Map<LocalDate, SignCard> onMap = new HashMap<>(2);
			onMap.put(matchVo.getLocalDate().plusDays(1L), last);
			taskVo.getOnSignMap().put(matchVo.getAttPersonId(), onMap);
			return curSignCards.get(0);
		}
		if (curSignCards.size() < 3) {
			return null;
		}
		// 取间隔最大的相邻两张卡,前者为下班卡,后者为次日上班卡
		SignCard startSign = null;
		SignCard endSign = null;
		long interval = 0;
		for (int index = 0; index < curSignCards.size() - 1; index++) {
			SignCard signCard = curSignCards.get(index);
			if (index < curSignCards.size() - 1 && !HRStringUtils.equalsIgnoreCase("on", signCard.getAccessTag())) {
				SignCard nextSignCard = curSignCards.get(index + 1);
				int diff = WTCDateUtils.calcDuringSecond(signCard.getSignPointUtc(), nextSignCard.getSignPointUtc());
				if (diff >= interval && !HRStringUtils.equalsIgnoreCase("off", nextSignCard.getAccessTag())) {
					startSign = signCard;
					endSign = nextSignCard;
					interval = diff;
				}
			}
		}
		if (null == startSign) {
			return null;
		}
		Map<LocalDate, SignCard> onMap = new HashMap<>(2);
		onMap.put(matchVo.getLocalDate().plusDays(1L), endSign);
		taskVo.getOnSignMap().put(matchVo.getAttPersonId(), onMap);
		return startSign;
	}

}
