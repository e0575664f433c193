package kd.wtc.wtpm.business.cardmatch;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtpm.business.cardmatch.CardMatchOffShiftExtPlugin;
import kd.sdk.wtc.wtpm.business.cardmatch.OffShiftTakeCardRangeEvent;
import kd.wtc.wtbs.common.constants.takecard.CardRuleConstants;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.sign.MultiCard;
import kd.wtc.wtbs.common.model.sign.MultiCardEntry;
import kd.wtc.wtbs.common.model.sign.PointTagLog;
import kd.wtc.wtbs.common.model.sign.SignCard;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtbd.common.enums.TakeCardRuleRefDayEnum;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.common.vo.cardmatch.ExLogVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchDetailVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchTaskVo;
import kd.wtc.wtpm.common.vo.cardmatch.MatchVo;
import kd.wtc.wtpm.common.vo.cardmatch.MustSignInfoVo;
import kd.wtc.wtpm.common.vo.cardmatch.OffRangeVo;
import kd.wtc.wtpm.common.vo.cardmatch.ShiftVo;
import kd.wtc.wtpm.common.vo.cardmatch.TaskSummaryVo;
import kd.wtc.wtpm.common.vo.cardmatch.TimeZoneVo;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;
import kd.wtc.wtpm.constants.sign.CardMatchKDString;
import kd.wtc.wtpm.enums.MatchStatusEnum;

public class CardMatchServiceImpl extends MatchService implements CardMatchConstants {
	private static final Log LOG = LogFactory.getLog(CardMatchServiceImpl.class);

	/**
	 * 校验人员考勤方式、考勤状态及档案使用状态，不合法时记录异常并返回false
	 */
	private static boolean isLegalMatch(DynamicObject attFileDy, MatchVo matchVo, ExLogVo exLog, TaskSummaryVo summary, MatchDetailVo detailVo, MatchTaskVo taskVo,
	                                    List<LocalDate> actualDateList) {

		String start = actualDateList.get(0).toString();
		String end = actualDateList.get(actualDateList.size() - 1).toString();
		if (null == taskVo.getAttModeMap().get(matchVo.getAttFileBoId())) {//人员考勤方式
			String msg = ResManager.loadKDString("人员考勤方式未设置", "CardMatchServiceImpl_4", "wtc-wtpm-business", new Object[0]);
			exLog.setDesc(start + "~" + end + msg);
			taskVo.getExLogList().add(exLog);
			summary.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
			summary.getFailAttPersonIds().add(matchVo.getAttPersonId());
			detailVo.setMatchStatusEnum(MatchStatusEnum.FAIL);
			return false;
		}

		if (!AttStatusEnum.ATT_NORMAL.getCode().equals(matchVo.getAttStatus())) {//人员是否停止考勤
			String msg = ResManager.loadKDString("人员停止考勤", "CardMatchServiceImpl_5", "wtc-wtpm-business", new Object[0]);
			exLog.setDesc(start + "~" + end + msg);
			taskVo.getExLogList().add(exLog);
			summary.getNoRunAttFileBoIds().add(matchVo.getAttFileBoId());
			summary.getNoRunAttPersonIds().add(matchVo.getAttPersonId());
			detailVo.setMatchStatusEnum(MatchStatusEnum.NOT_ACCOUNT);
			return false;
		}

		String usableStatus = attFileDy.getString("usablestatus");//人员档案使用状态
		if (HRStringUtils.equalsIgnoreCase("-1", usableStatus)) {
			exLog.setDesc(CardMatchKDString.attFileUseDiscardTips());
			taskVo.getExLogList().add(exLog);
			summary.getNoRunAttFileBoIds().add(matchVo.getAttFileBoId());
			summary.getNoRunAttPersonIds().add(matchVo.getAttPersonId());
			detailVo.setMatchStatusEnum(MatchStatusEnum.NOT_ACCOUNT);
			return false;
		}
		return true;
	}

	/**
	 * 单个人员考勤匹配逻辑
	 */
	private static void processSingleMatch(MatchTaskVo taskVo, MatchVo matchVo, ExLogVo exLog, MatchDetailVo detailVo, TaskSummaryVo summary) {
		try {
			boolean okOrFail;
			//本次排班
			boolean isOff = matchVo.getShift().isOff();
			if (isOff && matchVo.getShift().getOffNonPlan()) {//休息班次非必须刷卡
				okOrFail = processOffShift(taskVo, matchVo);
			} else {//非休息班次或休息已排必须刷卡
				okOrFail = processNotOffShift(taskVo, matchVo, exLog, detailVo, summary);
			}
			if (!okOrFail) {
				summary.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
				summary.getFailAttPersonIds().add(matchVo.getAttPersonId());
			}
		} catch (Exception e) {
			exLog.setDesc(ResManager.loadKDString("系统原因中断，网络异常", "CardMatchServiceImpl_6", "wtc-wtpm-business", new Object[0]));
			taskVo.getExLogList().add(exLog);
			summary.getFailAttFileBoIds().add(matchVo.getAttFileBoId());
			summary.getFailAttPersonIds().add(matchVo.getAttPersonId());
			detailVo.setMatchStatusEnum(MatchStatusEnum.FAIL);
			taskVo.getDetailList().add(detailVo);
			throw new KDBizException(e, new ErrorCode("", e.getMessage()), new Object[0]);
		}
	}

	/**
	 * 匹配休息班次逐条记录
	 */
	private static boolean processOffShift(MatchTaskVo taskVo, MatchVo matchVo) {
		//今日休息取卡范围
		OffRangeVo offRangeVo = genOffRangeVo(TakeCardRuleRefDayEnum.CURRENT_DAY.refDay, matchVo, taskVo);

		//休息班次与明日最早上班必须刷卡点的休息取卡范围结束时间取小值
		Date nextDate = WTCDateUtils.getCustomDate(matchVo.getMatchDate(), 1);
		Optional<Shift> nextShiftOptional = taskVo.getDutyShift().getCurrShiftHis(matchVo.getAttFileBoId(), nextDate);
		if (nextShiftOptional.isPresent() && !nextShiftOptional.get().getOffNonPlan()) {//明日有班次且必须刷卡
			Shift nextShift = nextShiftOptional.get();
			long ruleBoId = nextShift.getTakeCardRule().getId();
			List<DynamicObject> ruleList = taskVo.getRuleMap().get(ruleBoId);
			DynamicObject nextTakeCardRuleDy = SignCardCommonService.getDyDate(ruleList, nextDate, true);
			if (null != nextTakeCardRuleDy) {
				TakeCardRule nextRule = setTakeCardRuleProperties(nextTakeCardRuleDy, matchVo);
				List<MustSignInfoVo> shiftMustSignList = CardMatchHelper.getShiftMustSignList(nextShift.getShiftDetailList(), nextRule.getTimeSeqList(),
						WTCDateUtils.toLocalDate(nextDate));//明日必须刷卡点

				if (HRCollUtil.isNotEmpty(shiftMustSignList)) {
					MustSignInfoVo infoVo = shiftMustSignList.get(0);//最早必须刷卡
					TimeZoneVo timeZoneVo = getTimeDiff(taskVo, WTCDateUtils.toLocalDate(nextDate), matchVo);//时区差
					if (null != infoVo && null != timeZoneVo) {
						infoVo.setAbsoluteSignUtc(infoVo.getAbsoluteSign().minusHours(timeZoneVo.getTimeDiff()));
						if (infoVo.getAbsoluteSignUtc().isBefore(offRangeVo.getRangeEnd())) {
							offRangeVo.setRangeEnd(infoVo.getAbsoluteSignUtc());
						}
					}
				}
			}
		}

		//最晚下班必须刷卡点、最早上班必须刷卡点封装
		ShiftVo shiftVo = generateOffShiftVo(taskVo, matchVo, offRangeVo);

		//最晚下班必须刷卡点晚于取卡范围开始时间，则取卡范围开始时间取必须刷卡点时间
		if (null != shiftVo.getPreMustSignLast() && shiftVo.getPreMustSignLast().isAfter(offRangeVo.getRangeStart())) {
			offRangeVo.setRangeStart(shiftVo.getPreMustSignLast());
			shiftVo.setMustSignFirst(shiftVo.getPreMustSignLast());
		}
		//最早上班必须刷卡点早于取卡范围结束时间，则取卡范围结束时间取必须刷卡点时间
		if (null != shiftVo.getNextMustSignFirst() && shiftVo.getNextMustSignFirst().isBefore(offRangeVo.getRangeEnd())) {
			offRangeVo.setRangeEnd(shiftVo.getNextMustSignFirst());
			shiftVo.setMustSignLast(shiftVo.getNextMustSignFirst());
		}

		//打卡记录保证打卡时间处于取卡范围内
		List<SignCard> signCardList = Objects.nonNull(matchVo.getAllSignCards()) ? matchVo.getAllSignCards().stream()
				.filter(signCard -> Objects.nonNull(signCard.getSignPointUtc()) && signCard.getSignPointUtc().compareTo(offRangeVo.getRangeStart()) >= 0
						&& signCard.getSignPointUtc().compareTo(offRangeVo.getRangeEnd()) <= 0).collect(Collectors.toList()) : null;

		if (AttModeEnum.ONES_CARD.getCode().equals(matchVo.getAttMode())) {
			SignCard signCard = CardMatchHelper.getOffShiftOnceSignCard(matchVo, offRangeVo.getRangeStart(), offRangeVo.getRangeEnd(), shiftVo, signCardList);
			CardMatchHelper.saveOnceCard(taskVo, true, signCard, matchVo);
			return true;
		}
		if (AttModeEnum.MANY_CARD.getCode().equals(matchVo.getAttMode())) {
			MultiCard multiCard = CardMatchHelper.initOffMultiCard(matchVo);//生成MultiCard
			List<MultiCardEntry> entryList = setMultiCardEntryForOffShift(taskVo, matchVo, signCardList, shiftVo, offRangeVo);
			multiCard.setEntryList(entryList);
			taskVo.getMultiCardSet().add(multiCard);
			return true;
		}
		return true;
	}

	/**
	 * 设置休息班次多次打卡记录
	 */
	private static List<MultiCardEntry> setMultiCardEntryForOffShift(MatchTaskVo taskVo, MatchVo matchVo, List<SignCard> signCardList, ShiftVo shiftVo,
	                                                                 OffRangeVo offRangeVo) {
		List<MultiCardEntry> entryList = new ArrayList<>(2);
		LocalDateTime firstDateTime = null;
		for (int index = 0; index <= 1; index++) {
			MultiCardEntry multiEntry = new MultiCardEntry();
			multiEntry.setAttPersonId(matchVo.getAttPersonId());
			multiEntry.setMatchDate(matchVo.getLocalDate());

			boolean first = index == 0;

			// (系统原因|手动首次/末次刷卡)代码块
			{
				fillMultiEntryForPointTag(taskVo, matchVo, multiEntry, first, shiftVo);

				fillMultiEntryForIntersectionOffShift(taskVo, matchVo, multiEntry, first, shiftVo);
			}

			if (null != multiEntry.getMultiPointUtc()) {//手动/系统
				firstDateTime = multiEntry.getMultiPointUtc();
			} else {
				SignCard signCard = getOffShiftSignCard(matchVo, first, signCardList, firstDateTime, shiftVo, offRangeVo, taskVo);
				if (first && null != signCard) {
					firstDateTime = signCard.getSignPointUtc();
				}
				if (first && null == signCard) {
					firstDateTime = CardMatchHelper.getPreShiftLastSignPoint(shiftVo);
				}
				if (null != signCard) {
					fillMultiEntryForSignCard(signCard, multiEntry, matchVo, taskVo, first);
				}
			}
			entryList.add(multiEntry);
		}

		// 设置上下班打卡时间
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

		return entryList;
	}

	/**
	 * 首次打卡：取当日已记录的上班打卡，且不早于昨日最晚下班必须刷卡点
	 */
	private static void fillMultiEntryForIntersectionOffShift(MatchTaskVo taskVo, MatchVo matchVo, MultiCardEntry multiEntry, boolean first, ShiftVo shiftVo) {
		if (null != multiEntry.getEffectivePoint()) {
			return;
		}

		if (first) {
			Map<LocalDate, SignCard> onSignCard = taskVo.getOnSignMap().get(matchVo.getAttPersonId());
			if (null == onSignCard || null == onSignCard.get(matchVo.getLocalDate())) {
				return;
			}
			SignCard signCard = onSignCard.get(matchVo.getLocalDate());
			if (null == shiftVo.getPreMustSignLast() || !signCard.getSignPointUtc().isBefore(shiftVo.getPreMustSignLast())) {
				fillMultiCard(signCard, multiEntry, matchVo);
			}
		}
	}

	private static void fillMultiEntryForSignCard(SignCard signCard, MultiCardEntry entry, MatchVo matchVo, MatchTaskVo taskVo, boolean first) {
		entry.setEffectivePoint(signCard.getSignPoint());
		entry.setMultiPointUtc(signCard.getSignPointUtc());
		entry.setTimeZoneId(signCard.getTimeZoneId());
		entry.setSourceId(signCard.getSource());
		entry.setDeviceId(signCard.getDeviceId());
		entry.setAccessTag(signCard.getAccessTag());
		entry.setPresetBiz1(signCard.getPresetBiz1());
		entry.setPresetBiz2(signCard.getPresetBiz2());

		String pointTag = CardMatchHelper.getPointTag(signCard.getSignPointUtc(), matchVo.getLocalDate(), matchVo.getTimeDiff());
		entry.setPointTag(pointTag);

		if (signCard.getId() != null) {
			entry.setSignCardId(signCard.getId());
		}

		entry.setApplyReasonId(signCard.getApplyReasonId());

		if (first) {
			Map<LocalDate, LocalDateTime> workStartMap = taskVo.getWorkStartMap().get(matchVo.getAttPersonId());
			if (null == workStartMap) {
				workStartMap = new HashMap<>(16);
			}
			workStartMap.put(matchVo.getLocalDate(), signCard.getSignPointUtc());
			taskVo.getWorkStartMap().put(matchVo.getAttPersonId(), workStartMap);

		} else {
			Map<LocalDate, LocalDateTime> workEndMap = taskVo.getWorkEndMap().get(matchVo.getAttPersonId());
			if (null == workEndMap) {
				workEndMap = new HashMap<>(16);
			}
			workEndMap.put(matchVo.getLocalDate(), signCard.getSignPointUtc());
			taskVo.getWorkEndMap().put(matchVo.getAttPersonId(), workEndMap);
		}
	}

	private static void fillMultiEntryForPointTag(MatchTaskVo taskVo, MatchVo matchVo, MultiCardEntry multiEntry, boolean first, ShiftVo shiftVo) {
		Map<LocalDate, Map<String, PointTagLog>> tagMap = taskVo.getPointTagMap().get(matchVo.getAttPersonId());
		if (null != tagMap) {//打卡点记录
			Map<String, PointTagLog> map = tagMap.get(matchVo.getLocalDate());
			if (null != map) {
				boolean shiftShare = null != matchVo.getTakeCardRule() ? matchVo.getTakeCardRule().isCardShare() : false;
				//首次打卡
				PointTagLog start = map.get("start");
				if (null != start && first) {
					fillMultiCardManualStart(multiEntry, shiftVo, start, shiftShare);
				}
				//末次打卡
				PointTagLog end = map.get("end");
				if (null != end && !first) {
					fillMultiCardManualEnd(multiEntry, shiftVo, end, shiftShare);
				}
			}
		}
	}

	private static SignCard getOffShiftSignCard(MatchVo matchVo, boolean first, List<SignCard> signCardList, LocalDateTime firstDateTime, ShiftVo shiftVo, OffRangeVo offRangeVo, MatchTaskVo taskVo) {
		SignCard signCard;
		if (CollectionUtils.isEmpty(signCardList)) {
			return null;
		} else {
			if (first) {
				//优先取交叉班次的打卡记录
				signCard = getOffSignCardByIntersection(signCardList, matchVo, taskVo, 0, firstDateTime, shiftVo);
				if (null == signCard) {
					// 按休息取卡范围取首次打卡
					signCard = CardMatchHelper.getOffShiftFirstSignCard(offRangeVo, shiftVo, matchVo, signCardList);
				}
			} else {//最后一次刷卡时间
				//优先取交叉班次的打卡记录
				signCard = getOffSignCardByIntersection(signCardList, matchVo, taskVo, 1, firstDateTime, shiftVo);
				if (null == signCard) {
					// 按休息取卡范围取末次打卡
					signCard = CardMatchHelper.getOffShiftLastSignCard(offRangeVo, shiftVo, matchVo, signCardList, firstDateTime);
				}
			}
			return signCard;
		}
	}

	private static OffRangeVo genOffRangeVo(String refDay, MatchVo matchVo, MatchTaskVo taskVo) {
		TakeCardRule takeCardRule = matchVo.getTakeCardRule();
		LocalDate localDate = matchVo.getLocalDate();
		Shift shift = matchVo.getShift();
		int timeDiff = matchVo.getTimeDiff();
		// 昨日取卡规则
		if (HRStringUtils.equals(TakeCardRuleRefDayEnum.PREVIOUS_DAY.refDay, refDay)) {
			takeCardRule = matchVo.getPreTakeCardRule();
			localDate = matchVo.getLocalDate().minusDays(1L);
			shift = matchVo.getPreShift();
			timeDiff = matchVo.getPreTimeDiff();
		}
		// 明日取卡规则
		else if (HRStringUtils.equals(TakeCardRuleRefDayEnum.NEXT_DAY.refDay, refDay)) {
			takeCardRule = matchVo.getNextTakeCardRule();
			localDate = matchVo.getLocalDate().plusDays(1L);
			shift = matchVo.getNextShift();
			timeDiff = matchVo.getNextTimeDiff();
		}
		// 今日取卡规则:默认规则就是当天的规则
		int start = takeCardRule.getOffShiftStart();
		int end = takeCardRule.getOffShiftEnd();
		// 休息开始记录参考昨日
		if (HRStringUtils.equals(TakeCardRuleRefDayEnum.PREVIOUS_DAY.refDay, takeCardRule.getOffRefDayStart())) {
			start = -(CardRuleConstants.TAKE_CARD_END_TIME_DEFAULT.intValue() - start);
		}
		// 休息结束记录参考明日
		if (HRStringUtils.equals(TakeCardRuleRefDayEnum.NEXT_DAY.refDay, takeCardRule.getOffRefDayEnd())) {
			end = CardRuleConstants.TAKE_CARD_END_TIME_DEFAULT.intValue() + end;
		}
		OffShiftTakeCardRangeEvent param = new OffShiftTakeCardRangeEvent(matchVo.getAttPersonId(), localDate, matchVo.getAttFileBoId(), shift.getId(), start, end);
		// 通过扩展点重载
		if (taskVo.getOffShiftExtWTCPluginProxy() != null) {
			taskVo.getOffShiftExtWTCPluginProxy().invokeReplace(hrPlugin -> _lambda$genOffRangeVo$5(param, (CardMatchOffShiftExtPlugin) hrPlugin));
		}
		start = param.getRangeStartSecords();
		end = param.getRangeEndSecords();

		if (LOG.isInfoEnabled()) {
			LOG.info("cardmatch,off shift rangeStart：{},rangeEnd：{}", start, end);
		}
		LocalDateTime startDateTime = localDate.atStartOfDay().plusSeconds(start);
		LocalDateTime startUtc = startDateTime.minusHours(timeDiff);

		LocalDateTime endDateTime = localDate.atStartOfDay().plusSeconds(end);
		LocalDateTime endUtc = endDateTime.minusHours(timeDiff);

		//取卡范围为UTC时间
		OffRangeVo offRangeVo = new OffRangeVo();
		offRangeVo.setRangeStart(startUtc);
		offRangeVo.setRangeEnd(endUtc);

		return offRangeVo;
	}

}
