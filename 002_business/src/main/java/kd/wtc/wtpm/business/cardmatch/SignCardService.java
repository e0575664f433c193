/*
 * Serves attendance punch-card queries and runs card matching and automatic supplement-card
 * generation over attendance files. The per-date detail queries follow one path: read duty shifts
 * from EvaluationServiceHelper, find the attendance mode valid on each shift date, then read
 * once-card or multi-card records into a map keyed by shift date. startMatch(CardMatchTaskParam)
 * saves a wtpm_matchresult header, shards the overlapping attendance files into sub-requests and
 * dispatches them through the schedule service. The date-based startMatch preloads files, modes,
 * shifts, rules and sign cards into one MatchTaskVo and hands it to CardMatchServiceImpl once per
 * person. startAutoSignApplyScheduledTask resolves supplement rules for people hired or leaving in
 * a range, builds SignCards and batch-saves them; the other public methods count signs, check
 * stop-attendance periods or delete card records.
 */
package kd.wtc.wtpm.business.cardmatch;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtpm.business.cardmatch.CardMatchOffShiftExtPlugin;
import kd.sdk.wtc.wtpm.business.cardmatch.CardMatchTaskParam;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineService;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.enums.signcard.SupplementModeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.sign.PointTagLog;
import kd.wtc.wtbs.common.model.sign.SignCard;
import kd.wtc.wtbs.common.model.sign.SignCardDailyResp;
import kd.wtc.wtbs.common.model.sign.TimeSeq;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHisHelper;
import kd.wtc.wtpm.business.supquotapool.SupQuotaPoolTaskService;
import kd.wtc.wtpm.common.vo.cardmatch.MatchTaskVo;
import kd.wtc.wtpm.common.vo.cardmatch.MustSignInfoVo;
import kd.wtc.wtpm.common.vo.cardmatch.TaskSummaryVo;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;

import org.apache.commons.collections.MapUtils;

/**
 * Holds no state apart from the static logger, so any instance can be reused. Implementing
 * CardMatchConstants is what lets SOURCE_AUTO_ID be used unqualified in generateSignCards.
 */
public class SignCardService implements CardMatchConstants {

	private static final Log LOG = LogFactory.getLog(SignCardService.class);


	/**
	 * 查询人员在日期区间内的班次与有效打卡信息
	 *
	 * @param attPersonId 考勤人员id
	 * @param startDate   起始日期
	 * @param endDate     结束日期
	 */
	public Map<Date, Map<String, Object>> getShiftAndSignCardDetail(Long attPersonId, Date startDate, Date endDate) {
		// Each value is the per-date map: getShiftInfo first writes shift data or a "message"
		// entry into it, then getEffectiveCardInfoByAttMode adds "type" and "sign" to the dates
		// that have a shift.
		Map<Date, Map<String, Object>> result = new HashMap<>(4);

		// getShiftInfo fills result as a side effect and returns only the dates that have a shift.
		// When it returns empty, result holds at most a single message entry keyed by startDate,
		// and that map is returned as is.
		Map<Date, List<ShiftDetail>> shiftDetailMap = getShiftInfo(attPersonId, startDate, endDate, result);
		if (MapUtils.isEmpty(shiftDetailMap)) {
			return result;
		}

		for (Map.Entry<Date, List<ShiftDetail>> entry : shiftDetailMap.entrySet()) {
			Date shiftDate = entry.getKey();
			List<ShiftDetail> shiftDetails = entry.getValue();

			// The mode is looked up again for each date because mode rows carry their own
			// bsed/bsled validity ranges, so the mode can change inside the requested range.
			String attMode = getAttModeInfo(shiftDate, attPersonId);

			// The filter is built fresh for each date, so the once-card and multi-card lookups
			// only see this person's rows for this shift date.
			QFilter[] qFilters = new QFilter[2];
			qFilters[0] = new QFilter("shiftdate", "=", shiftDate);
			qFilters[1] = new QFilter("attperson", "=", attPersonId);

			// This writes into result.get(shiftDate). The entry is always a data map here, because
			// getShiftInfo puts one for every date that it also returns in shiftDetailMap.
			getEffectiveCardInfoByAttMode(result, shiftDetails, shiftDate, qFilters, attMode);

		}

		return result;
	}


	/**
	 * 通过档案BoIds查询班次与打卡信息
	 *
	 * @param req key:attFileBoId，value:考勤开始时间，考勤结束时间
	 */
	public Map<Long, Map<Date, Map<String, Object>>> getSignCardDetailByAttFileBoIds(Map<Long, Map<String, Date>> req) {
		// Works like getShiftAndSignCardDetail, but for many files at once, and builds a separate
		// date map for each attFileBoId. Duty shifts are fetched once for the widest range that
		// covers every file.
		Map<Long, Map<Date, Map<String, Object>>> result = new HashMap<>(4);

		// These lists exist only to find the overall range. Example: file A with days 1–10 and
		// file B with days 5–20 give a single duty-shift query for days 1–20.
		List<Date> startDateList = new ArrayList<>(2);
		List<Date> endDateList = new ArrayList<>(2);
		List<Long> attFileBoIds = new ArrayList<>(req.size());
		for (Map.Entry<Long, Map<String, Date>> entry : req.entrySet()) {
			// A missing start or end on any entry aborts the whole batch with null rather than an
			// empty map, so callers must check for null.
			if ((null == entry.getValue().get("startdate")) || (null == entry.getValue().get("enddate"))) {
				LOG.warn("getSignCardDetailByAttFileBoIds, date is empty");
				return null;
			}
			startDateList.add(entry.getValue().get("startdate"));
			endDateList.add(entry.getValue().get("enddate"));
			attFileBoIds.add(entry.getKey());
		}
		// After sorting in ascending order, the first start and the last end bound every requested
		// range.
		Comparator<Date> comparator = Date::compareTo;
		startDateList.sort(comparator);
		endDateList.sort(comparator);

		// A single batch call. getShiftInfoByAttFileBoId later slices the result for each file and
		// its own dates, so no further shift queries are made.
		DutyShiftResponse dutyShifts = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(
				attFileBoIds, startDateList.get(0),
				endDateList.get(endDateList.size() - 1));

		for (Map.Entry<Long, Map<String, Date>> entry : req.entrySet()) {

			long attFileBoId = entry.getKey();
			Date startDate = entry.getValue().get("startdate");
			Date endDate = entry.getValue().get("enddate");

			if ((null != startDate) && (null != endDate)) {
				Map<Date, Map<String, Object>> singleResult = new HashMap<>(4);

				// Fills singleResult with shift data or message entries for this file's own
				// start/end, and returns only the dates that have a shift.
				Map<Date, List<ShiftDetail>> shiftDetailMap = getShiftInfoByAttFileBoId(dutyShifts, attFileBoId,
						startDate, endDate, singleResult);
				// When no date has a shift, the file still gets its map of message entries in the
				// result.
				if (MapUtils.isEmpty(shiftDetailMap)) {
					result.put(attFileBoId, singleResult);
					continue;
				}

				for (Map.Entry<Date, List<ShiftDetail>> shiftEntry : shiftDetailMap.entrySet()) {
					Date shiftDate = shiftEntry.getKey();
					List<ShiftDetail> shiftDetails = shiftEntry.getValue();

					// The mode is read straight from the file's schedule by boid, with no
					// attendance-file query first.
					String attMode = getAttModeInfoByAttFileBoId(shiftDate, attFileBoId);

					QFilter[] qFilters = new QFilter[2];
					qFilters[0] = new QFilter("shiftdate", "=", shiftDate);
					// This variant filters card rows by attfile.boid instead of attperson, so a
					// person's other files are not mixed in.
					qFilters[1] = new QFilter("attfile.boid", "=", attFileBoId);

					getEffectiveCardInfoByAttMode(singleResult, shiftDetails, shiftDate, qFilters, attMode);

				}

				result.put(attFileBoId, singleResult);
			} else {
				LOG.warn("getSignCardDetailByAttFileBoIds, date is empty");
				return null;
			}

		}

		return result;
	}

	/**
	 * Writes "type" and the sign data into the date's map according to the attendance mode.
	 * Nothing is written when there are no shift details or no mode was found; NO_CARD gets only
	 * the type.
	 */
	private void getEffectiveCardInfoByAttMode(Map<Date, Map<String, Object>> result, List<ShiftDetail> shiftDetails,
			Date shiftDate, QFilter[] qFilters, String attMode) {
		if ((null == shiftDetails) || HRStringUtils.isEmpty(attMode)) {
			return;
		}
		// The data map was created by getShiftInfo or getShiftInfoByAttFileBoId. Callers only pass
		// dates returned in their shift map, so it is present.
		Map<String, Object> data = result.get(shiftDate);

		if (AttModeEnum.NO_CARD.getCode().equals(attMode)) {
			data.put("type", AttModeEnum.NO_CARD.getCode());
		} else if (AttModeEnum.ONES_CARD.getCode().equals(attMode)) {
			data.put("type", AttModeEnum.ONES_CARD.getCode());
			HRBaseServiceHelper onceCardHelper = new HRBaseServiceHelper("wtpm_oncecard");
			// queryOne returns a single wtpm_oncecard row for the person and date. When none
			// exists, "sign" and the other keys stay unset and only "type" is recorded.
			DynamicObject onceCard = onceCardHelper.queryOne("oncepoint,device.address,presetbiz1,presetbiz2", qFilters);
			if (!HRObjectUtils.isEmpty(onceCard)) {
				Date oncePoint = onceCard.getDate("oncepoint");
				// The once-card time is stored as a "yyyy-MM-dd HH:mm:ss" string, not a Date. A
				// null oncePoint is passed straight to date2Str.
				data.put("sign", WTCDateUtils.date2Str(oncePoint, "yyyy-MM-dd HH:mm:ss"));
				data.put("signaddress", onceCard.getString("device.address"));
				data.put("presetbiz1", onceCard.getString("presetbiz1"));
				data.put("presetbiz2", onceCard.getString("presetbiz2"));
			}
		} else if (AttModeEnum.MANY_CARD.getCode().equals(attMode)) {
			data.put("type", AttModeEnum.MANY_CARD.getCode());
			getMultiCardInfo(shiftDetails, data, qFilters, shiftDate);
		}


	}

	/**
	 * Loads the day's wtpm_multicard bill, whose entries pair a mustpoint with the punch actually
	 * taken (effectivepoint), and builds one map per required punch under "sign". When there is no
	 * bill or it has no entries, "sign" is left unset.
	 */
	private void getMultiCardInfo(List<ShiftDetail> shiftDetails, Map<String, Object> data, QFilter[] qFilters,
			Date shiftDate) {
		HRBaseServiceHelper multiCardHelper = new HRBaseServiceHelper("wtpm_multicard");
		DynamicObject multiCard = multiCardHelper.loadDynamicObject(qFilters);
		if (!HRObjectUtils.isEmpty(multiCard)) {
			DynamicObjectCollection multiEntry = multiCard.getDynamicObjectCollection("entryentity");
			if (CollectionUtils.isEmpty(multiEntry)) {
				return;
			}
			// Reads the "offshift" string written by the shift-info methods. Boolean.parseBoolean
			// turns a missing value into false, so such dates take the normal per-detail path.
			String offShiftStr = (String) data.get("offshift");
			// 计算所需打卡信息
			List<Map<String, String>> signCardList = new ArrayList<>(shiftDetails.size());
			// On an off shift without a plan there are no shift details to match against, so the
			// first and last entries stand in for the on and off punches.
			if (Boolean.parseBoolean(offShiftStr)) {
				getMultiCardForOffShift(multiEntry, signCardList);
			} else {
				for (ShiftDetail detail : shiftDetails) {
					// The check date is set before fillStartWork and fillEndWork read the detail's
					// absolute start and end dates, which are compared with each entry's
					// mustpoint.
					detail.setCheckDate(shiftDate);
					Map<String, String> signCard = new HashMap<>(16);
					// needsignon and needsignoff are always written, even as "false", so each map
					// states both requirements even when no entry matched.
					signCard.put("needsignon", String.valueOf(detail.isWorkTimeStart()));
					if (detail.isWorkTimeStart()) {
						fillStartWork(signCard, detail, multiEntry);
					}
					signCard.put("needsignoff", String.valueOf(detail.isWorkTimeEnd()));
					if (detail.isWorkTimeEnd()) {
						fillEndWork(signCard, detail, multiEntry);
					}
					signCardList.add(signCard);
				}
			}
			// The list keeps the order of the shift details, so the list index corresponds to the
			// detail's position in the filtered detail list.
			data.put("sign", signCardList);
		}
	}
	// 休息日只取第一条作为上班卡，最后一条作为下班卡
	private void getMultiCardForOffShift(DynamicObjectCollection multiEntry, List<Map<String, String>> signCardList) {
		DynamicObject start = multiEntry.get(0);
		if (!HRObjectUtils.isEmpty(start)) {
			Map<String, String> signCard = new HashMap<>(16);
			// hassignedon is "true" only when the entry has an effectivepoint; signon is then the
			// formatted time, otherwise an empty string.
			signCard.put("hassignedon", String.valueOf(null != start.getDate("effectivepoint")));
			signCard.put("signon", null == start.getDate("effectivepoint") ? "" :
					WTCDateUtils.date2Str(start.getDate("effectivepoint"),
							"yyyy-MM-dd HH:mm:ss"));
			signCard.put("signonaddress", start.getString("device.address"));
			signCard.put("presetbiz1", start.getString("presetbiz1"));
			signCard.put("presetbiz2", start.getString("presetbiz2"));
			signCardList.add(signCard);
		}

		DynamicObject end = multiEntry.get(multiEntry.size() - 1);
		if (!HRObjectUtils.isEmpty(end)) {
			Map<String, String> signCard = new HashMap<>(16);
			signCard.put("hassignedoff", String.valueOf(null != end.getDate("effectivepoint")));
			signCard.put("signoff", null == end.getDate("effectivepoint") ? "" :
					WTCDateUtils.date2Str(end.getDate("effectivepoint"),
							"yyyy-MM-dd HH:mm:ss"));
			signCard.put("signoffaddress", end.getString("device.address"));
			signCard.put("presetbiz1", end.getString("presetbiz1"));
			signCard.put("presetbiz2", end.getString("presetbiz2"));
			signCardList.add(signCard);
		}
	}

	/**
	 * Scans the entries for the one whose mustpoint equals the detail's absolute shift end exactly
	 * (compareTo == 0, millisecond precision). The first match wins; when nothing matches, the map
	 * keeps only needsignoff.
	 */
	private void fillEndWork(Map<String, String> signCard, ShiftDetail detail, DynamicObjectCollection multiEntry) {
		if (CollectionUtils.isEmpty(multiEntry)) {
			return;
		}

		// Example: a detail ending 18:00 on the check date and entries with mustpoints 09:00 and
		// 18:00 select the second entry; an entry at 18:00:01 would not match.
		Date mustSignPoint = detail.getAbsoluteShiftEndDate();
		for (DynamicObject entry : multiEntry) {
			if (null == entry) {
				continue;
			}

			Date must = entry.getDate("mustpoint");
			// Entries without a mustpoint, and details without an absolute end, can never match
			// and are skipped.
			if ((null == must) || (null == mustSignPoint)) {
				continue;
			}
			if (must.compareTo(mustSignPoint) != 0) {
				continue;
			}

			// When a detail needs both punches, fillEndWork runs after fillStartWork, so its
			// mustsignpoint, presetbiz1 and presetbiz2 replace the start values in the shared map.
			signCard.put("mustsignpoint", WTCDateUtils.date2Str(mustSignPoint, "yyyy-MM-dd HH:mm:ss"));
			Date effectivePoint = entry.getDate("effectivepoint");
			signCard.put("hassignedoff", String.valueOf(null != effectivePoint));
			signCard.put("signoff", null == effectivePoint ? "" : WTCDateUtils.date2Str(effectivePoint,
					"yyyy-MM-dd HH:mm:ss"));
			signCard.put("signoffaddress", entry.getString("device.address"));
			signCard.put("presetbiz1", entry.getString("presetbiz1"));
			signCard.put("presetbiz2", entry.getString("presetbiz2"));
			break;
		}
	}

	/**
	 * Same matching as fillEndWork, but against the detail's absolute shift start; it fills the
	 * on-side keys.
	 */
	private void fillStartWork(Map<String, String> signCard, ShiftDetail detail, DynamicObjectCollection multiEntry) {
		if (CollectionUtils.isEmpty(multiEntry)) {
			return;
		}

		// An exact match on the start timestamp is required. Example: a detail starting 09:00 only
		// pairs with an entry whose mustpoint is 09:00 on the same check date.
		Date mustSignPoint = detail.getAbsoluteShiftStartDate();
		for (DynamicObject entry : multiEntry) {
			if (null == entry) {
				continue;
			}

			Date must = entry.getDate("mustpoint");
			if ((null == must) || (null == mustSignPoint)) {
				continue;
			}
			if (must.compareTo(mustSignPoint) != 0) {
				continue;
			}

			Date effectivePoint = entry.getDate("effectivepoint");
			signCard.put("mustsignpoint", WTCDateUtils.date2Str(mustSignPoint, "yyyy-MM-dd HH:mm:ss"));
			signCard.put("hassignedon", String.valueOf(null != effectivePoint));
			signCard.put("signon", null == effectivePoint ? "" : WTCDateUtils.date2Str(effectivePoint,
					"yyyy-MM-dd HH:mm:ss"));
			signCard.put("signonaddress", entry.getString("device.address"));
			signCard.put("presetbiz1", entry.getString("presetbiz1"));
			signCard.put("presetbiz2", entry.getString("presetbiz2"));
			break;
		}
	}

	/**
	 * Finds the person's attendance file valid on shiftDate, then returns the mode from the first
	 * schedule row whose range covers that date. It returns null when there is no file, no
	 * schedule, or no covering row.
	 */
	private String getAttModeInfo(Date shiftDate, Long attPersonId) {
		String attMode = null;
		AttFileQueryParam param = new AttFileQueryParam(shiftDate, shiftDate);
		param.setProperties(AttFileQueryParam.baseProperties);
		param.setAttPersonId(attPersonId);
		// Authorization checks are turned off, so the lookup does not depend on the current user's
		// data permissions.
		param.setAuthCheck(Boolean.FALSE);
		List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
		if (CollectionUtils.isEmpty(attFiles)) {
			LOG.info("getSignCardDetail, personId:{}, date:{},未找到考勤档案信息", attPersonId, shiftDate);
			return null;
		}
		// When several files are valid on the date, only the first one returned is used.
		long attFileBoId = attFiles.get(0).getLong("boid");
		List<Long> attFileBoIds = new ArrayList<>(1);
		attFileBoIds.add(attFileBoId);

		AttFileScheduleQueryParam modeParam = new AttFileScheduleQueryParam();
		modeParam.setFileBoIdSet(new HashSet<>(attFileBoIds));
		Map<Long, List<DynamicObject>> attModeMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.MODE, modeParam);
		if (attModeMap == null) {
			LOG.warn("getSignCardDetail, personId:{}, date:{},未找到考勤方式", attPersonId, shiftDate);
			return null;
		}
		List<DynamicObject> modeEntry = attModeMap.get(attFileBoId);
		if (CollectionUtils.isEmpty(modeEntry)) {
			LOG.warn("getSignCardDetail, personId:{}, date:{},未找到考勤方式", attPersonId, shiftDate);
			return null;
		}

		for (DynamicObject mode : modeEntry) {
			// Both ends are inclusive. Example: a row with bsed on day 1 and bsled on day 31
			// covers a shift date on day 31. Rows with either bound null are never chosen.
			if ((mode.getDate("bsed") != null) && (mode.getDate("bsed").compareTo(shiftDate) <= 0) && (mode.getDate("bsled") != null)
					&& (mode.getDate("bsled").compareTo(shiftDate) >= 0)) {
				attMode = mode.getString(AttFileScheduleEnum.MODE.getKey());
				break;
			}
		}
		return attMode;
	}


	/**
	 * Same range selection as getAttModeInfo, but it starts from a known file boid and skips the
	 * attendance-file query.
	 */
	private String getAttModeInfoByAttFileBoId(Date shiftDate, Long attFileBoId) {
		String attMode = null;
		List<Long> attFileBoIds = new ArrayList<>(1);
		attFileBoIds.add(attFileBoId);

		AttFileScheduleQueryParam modeParam = new AttFileScheduleQueryParam();
		modeParam.setFileBoIdSet(new HashSet<>(attFileBoIds));
		Map<Long, List<DynamicObject>> attModeMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.MODE, modeParam);
		if (attModeMap == null) {
			LOG.warn("getSignCardDetail, attFileBoId:{}, date:{},未找到考勤方式", attFileBoId, shiftDate);
			return null;
		}
		List<DynamicObject> modeEntry = attModeMap.get(attFileBoId);
		if (CollectionUtils.isEmpty(modeEntry)) {
			LOG.warn("getSignCardDetail, attFileBoId:{}, date:{},未找到考勤方式", attFileBoId, shiftDate);
			return null;
		}

		for (DynamicObject mode : modeEntry) {
			if ((mode.getDate("bsed") != null) && (mode.getDate("bsed").compareTo(shiftDate) <= 0) && (mode.getDate("bsled") != null)
					&& (mode.getDate("bsled").compareTo(shiftDate) >= 0)) {
				attMode = mode.getString(AttFileScheduleEnum.MODE.getKey());
				break;
			}
		}
		return attMode;
	}


	/**
	 * Queries every file of the person that overlaps the range, fetches their duty shifts in one
	 * call, and for each day takes the first file that has a shift. It writes display data or a
	 * message into result and returns date → filtered shift details.
	 */
	private Map<Date, List<ShiftDetail>> getShiftInfo(Long attPersonId, Date startDate, Date endDate,
			Map<Date, Map<String, Object>> result) {
		Map<Date, List<ShiftDetail>> map = new HashMap<>(8);

		AttFileQueryParam param = new AttFileQueryParam(startDate, endDate);
		param.setProperties("boid");
		param.setAttPersonId(attPersonId);
		param.setAuthCheck(Boolean.FALSE);

		List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
		// A single message map is shared by every failure and every date without a shift, so all
		// those result entries point to the same object holding "shift scheduling is not set" or
		// the earlier text.
		Map<String, Object> message = new HashMap<>(16);
		if ((null == attFiles) || CollectionUtils.isEmpty(attFiles)) {
			LOG.info("getSignCardDetail, personId:{}, startDate:{}, endDate:{},未找到档案信息", attPersonId, startDate, endDate);
			// When no file is found, only startDate gets a message and an empty immutable map is
			// returned, which the caller treats as having no shift dates.
			message.put("message", "attfilebase is not found");
			result.put(startDate, message);
			return Collections.emptyMap();
		}
		List<Long> attFileBoIds = attFiles.stream().map(dy -> dy.getLong("boid")).collect(Collectors.toList());

		DutyShiftResponse dutyShifts = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(attFileBoIds,
				startDate, endDate);
		// A null shift-detail map means the duty-shift response has no scheduling data at all;
		// that case is reported once, under startDate.
		if (null == dutyShifts.getShiftDetailMap()) {
			message.put("message", "shift id is not set");
			result.put(startDate, message);
			LOG.info("getSignCardDetail, personId:{}, startDate:{}, endDate:{},未找到班次信息", attPersonId, startDate, endDate);
			return Collections.emptyMap();
		}

		// Every day from the list WTCDateUtils.getDays builds for the range is visited, so a day
		// without a shift still gets a message entry.
		List<Date> allDates = WTCDateUtils.getDays(startDate, endDate);
		for (Date date : allDates) {
			boolean haveShift = false;

			Map<String, Object> data = new HashMap<>(16);
			for (Long attFileBoId : attFileBoIds) {
				Optional<Shift> shifts = dutyShifts.getShiftByAttFileBoId(attFileBoId, date);
				if (!shifts.isPresent()) {
					continue;
				}

				Shift shift = shifts.get();
				data.put("attfileboid", attFileBoId);

				// "offshift" is "true" only when the shift is off and getOffNonPlan is true. It is
				// stored as a string, and getMultiCardInfo reads it back through parseBoolean.
				data.put("offshift", shift.isOff() && shift.getOffNonPlan() ? "true" : "false");

				List<ShiftDetail> shiftDetails = shift.getShiftDetailList();
				// Details whose outWorkType is "B" are dropped from both the displayed list and
				// the returned list, so they never produce on/off punch maps.
				shiftDetails = shiftDetails.stream().filter(detail -> !StringUtils.equals(detail.getOutWorkType(), "B"))
						.collect(Collectors.toList());
				List<Map<String, String>> shiftSeqList = new ArrayList<>(shiftDetails.size());
				for (ShiftDetail detail : shiftDetails) {
					Map<String, String> shiftSeq = new HashMap<>(4);
					// The check date must be set before the absolute start and end are read,
					// because those timestamps are formatted into the display strings.
					detail.setCheckDate(date);

					shiftSeq.put("start", WTCDateUtils.date2Str(detail.getAbsoluteShiftStartDate(), "yyyy-MM-dd HH:mm:ss"));
					shiftSeq.put("end", WTCDateUtils.date2Str(detail.getAbsoluteShiftEndDate(), "yyyy-MM-dd HH:mm:ss"));
					shiftSeqList.add(shiftSeq);
				}

				map.put(date, shiftDetails);
				data.put("shift", shiftSeqList);
				result.put(date, data);
				haveShift = true;
				// The first file in query order that has a shift wins the day; shifts on the
				// person's other files for the same date are ignored.
				break;
			}

			if (!haveShift) {
				message.put("message", "shift scheduling is not set");
				result.put(date, message);
				LOG.info("getSignCardDetail, personId:{}, date:{},未找到班次信息", attPersonId, date);
			}
		}

		return map;
	}

	/**
	 * Single-file version of getShiftInfo working on pre-fetched dutyShifts. It adds shiftid,
	 * shiftname and the isWorkTimeStart/End strings for each time segment.
	 */
	private Map<Date, List<ShiftDetail>> getShiftInfoByAttFileBoId(DutyShiftResponse dutyShifts, Long attFileBoId,
			Date startDate, Date endDate,
			Map<Date, Map<String, Object>> singleResult) {
		// The message map is created once for each file and shared by all of that file's dates
		// without a shift.
		Map<String, Object> message = new HashMap<>(16);
		Map<Date, List<ShiftDetail>> map = new HashMap<>(8);
		if (null == dutyShifts.getShiftDetailMap()) {
			message.put("message", "shift id is not set");
			singleResult.put(startDate, message);
			LOG.info("getShiftInfoByAttFileBoId, attFileBoId:{}, startDate:{}, endDate:{},未找到班次信息", attFileBoId, startDate,
					endDate);
			return Collections.emptyMap();
		}

		List<Date> allDates = WTCDateUtils.getDays(startDate, endDate);
		for (Date date : allDates) {
			boolean haveShift = false;

			Map<String, Object> data = new HashMap<>(16);

			Optional<Shift> shifts = dutyShifts.getShiftByAttFileBoId(attFileBoId, date);
			if (shifts.isPresent()) {
				LOG.info("getShiftInfoByAttFileBoId, shiftId:{}", shifts.get().getId());
				Shift shift = shifts.get();
				data.put("shiftid", shift.getId());
				data.put("attfileboid", attFileBoId);
				data.put("shiftname", shift.getName());
				// Uses the same off-shift rule as getShiftInfo, so getMultiCardInfo treats results
				// from both paths the same way.
				data.put("offshift", shift.isOff() && shift.getOffNonPlan() ? "true" : "false");

				List<ShiftDetail> shiftDetails = shift.getShiftDetailList();
				shiftDetails = shiftDetails.stream().filter(detail -> !StringUtils.equals(detail.getOutWorkType(), "B"))
						.collect(Collectors.toList());
				List<Map<String, String>> shiftSeqList = new ArrayList<>(shiftDetails.size());
				for (ShiftDetail detail : shiftDetails) {
					Map<String, String> shiftSeq = new HashMap<>(4);
					detail.setCheckDate(date);

					shiftSeq.put("start", WTCDateUtils.date2Str(detail.getAbsoluteShiftStartDate(), "yyyy-MM-dd HH:mm:ss"));
					shiftSeq.put("end", WTCDateUtils.date2Str(detail.getAbsoluteShiftEndDate(), "yyyy-MM-dd HH:mm:ss"));
					// These flags let the caller see which segments need an off or on punch
					// without the ShiftDetail objects.
					shiftSeq.put("isWorkTimeEnd", String.valueOf(detail.isWorkTimeEnd()));
					shiftSeq.put("isWorkTimeStart", String.valueOf(detail.isWorkTimeStart()));
					shiftSeqList.add(shiftSeq);
				}

				map.put(date, shiftDetails);
				data.put("shift", shiftSeqList);
				singleResult.put(date, data);
				haveShift = true;

			}

			if (!haveShift) {
				message.put("message", "shift scheduling is not set");
				singleResult.put(date, message);
				LOG.info("getSignCardDetail, attFileBoId:{}, date:{},未找到班次信息", attFileBoId, date);
			}
		}

		return map;
	}

	/**
	 * 取卡匹配逻辑
	 *
	 * @param triggerType 1:档案触发，2:生效触发
	 */
	public MatchTaskVo startMatch(Date startDate, Date endDate, Collection<Long> attPersonIds, Collection<Long> attFileIds,
	                              int triggerType) {
		CardMatchServiceImpl cardMatchService = new CardMatchServiceImpl();
		MatchTaskVo taskVo = new MatchTaskVo();
		taskVo.setStartDate(startDate);
		taskVo.setEndDate(endDate);
		// Both bounds are also kept as LocalDate in the system default zone, next to the original
		// Date values.
		LocalDate localDateStart = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		LocalDate localDateEnd = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		taskVo.setStart(localDateStart);
		taskVo.setEnd(localDateEnd);
		taskVo.setAttFileIds(new HashSet<>(2));
		taskVo.setAttFileBoIds(new HashSet<>(2));
		taskVo.setAttPersonIds(new HashSet<>(2));
		// The person ids come from the caller as given; they are not derived from the loaded
		// files, and the final loop iterates over them.
		taskVo.getAttPersonIds().addAll(attPersonIds);

		List<DynamicObject> attFileList = new ArrayList<>(2);
		if (triggerType == 1) {
			//档案触发
			attFileList = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(null, new ArrayList<>(attFileIds));
		} else if (triggerType == 2) {
			//生效触发
			AttFileQueryParam queryParam = new AttFileQueryParam();
			// This keeps files whose validity overlaps the range: bsed <= end and bsled >= start.
			// Example: a file for days 5–15 overlaps a range of days 10–20.
			queryParam.setqFilter(new QFilter("bsed", "<=", taskVo.getEndDate()).and("bsled", ">=",
					taskVo.getStartDate()));
			queryParam.setAuthCheck(Boolean.FALSE);
			// On this path the attFileIds argument is used as a set of boids, not as row ids.
			queryParam.setSetBoIds(new HashSet<>(attFileIds));
			queryParam.setAttStatus(null);
			queryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
			attFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
		}
		// When no files are found, the VO is returned before any schedule, shift or card data is
		// loaded, and no person is matched.
		if (CollectionUtils.isEmpty(attFileList)) {
			return taskVo;
		}
		Set<Long> attFileBoIds = new HashSet<>(attFileList.size());
		TaskSummaryVo summary = new TaskSummaryVo();
		Map<Long, List<DynamicObject>> personAttFileMap = new HashMap<>(2);
		// Collects the ids and boids of every file and groups the files by attperson_id, so that
		// each person's matching sees all of their file versions.
		for (DynamicObject attFile : attFileList) {
			attFileBoIds.add(attFile.getLong("boid"));
			taskVo.getAttFileIds().add(attFile.getLong("id"));
			taskVo.getAttFileBoIds().add(attFile.getLong("boid"));
			// attFileList数据跟据 attPersonId 拆分
			List<DynamicObject> attFiles = personAttFileMap.get(attFile.getLong("attperson_id"));
			if (CollectionUtils.isEmpty(attFiles)) {
				List<DynamicObject> fileList = new ArrayList<>(1);
				fileList.add(attFile);
				personAttFileMap.put(attFile.getLong("attperson_id"), fileList);
			} else {
				attFiles.add(attFile);
				personAttFileMap.put(attFile.getLong("attperson_id"), attFiles);
			}
		}
		summary.setAttFileBoIds(attFileBoIds);
		summary.setAttPersonIds(new HashSet<>(taskVo.getAttPersonIds()));
		taskVo.setPersonAttFileMap(personAttFileMap);

		// 查询考勤方式
		AttFileScheduleQueryParam param = new AttFileScheduleQueryParam();
		param.setFileBoIdSet(attFileBoIds);
		// The VO's boid set is reset to the set just built from the files before the schedule
		// queries use it.
		taskVo.setAttFileBoIds(attFileBoIds);

		Map<Long, List<DynamicObject>> attModeMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.MODE, param);
		// Without mode data the task stops here: shifts, rules and sign cards are not loaded, and
		// singleAttMatch is not called.
		if (attModeMap == null) {
			return taskVo;
		}
		taskVo.setAttModeMap(attModeMap);
		// 查询考勤号
		Map<Long, List<DynamicObject>> attCardMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.CARD, param);
		taskVo.setAttCardMap(attCardMap);
		// 查询时区
		param.setLoad(Boolean.TRUE);
		Map<Long, List<DynamicObject>> timeZoneMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.TZ, param);
		taskVo.setTimeZoneMap(timeZoneMap);

		//排班计算扩大到前后各两天
		Date shiftStart = WTCDateUtils.getCustomDate(taskVo.getStartDate(), -2);
		Date shiftEnd = WTCDateUtils.getCustomDate(taskVo.getEndDate(), 2);
		LocalDate shiftStartLocal = WTCDateUtils.toLocalDate(shiftStart);
		LocalDate shiftEndLocal = WTCDateUtils.toLocalDate(shiftEnd);
		// 排班计算
		DutyShiftResponse dutyShifts = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(
				new ArrayList<>(taskVo.getAttFileBoIds()), shiftStart, shiftEnd);
		taskVo.setDutyShift(dutyShifts);

		// 查询取卡规则配置
		Map<Long, List<DynamicObject>> ruleConfigMap = CardMatchHelper.getAllTakeRuleConfigs(shiftStart, shiftEnd);
		taskVo.setRuleConfigMap(ruleConfigMap);
		// 查询取卡规则信息
		Map<Long, List<DynamicObject>> ruleMap = CardMatchHelper.getAllTakeRules(shiftStart, shiftEnd);
		taskVo.setRuleMap(ruleMap);
		// 查询班次 配置 信息
		Map<Long, List<DynamicObject>> shiftMap = CardMatchHelper.getAllShifts(shiftStart, shiftEnd);
		taskVo.setShiftMap(shiftMap);

		// 查询打卡记录
		List<SignCard> allSignCards = CardMatchHelper.getAllSignCardsByAttPersons(taskVo.getAttPersonIds(), shiftStartLocal, shiftEndLocal);
		// Cards are grouped by person and sorted by UTC sign time, with null times last and ties
		// broken by source ascending. Example: two cards at the same UTC instant with sources 3
		// and 1 are ordered source 1 first.
		Map<Long, List<SignCard>> signCardMap = allSignCards.stream().collect(Collectors.groupingBy(SignCard::getAttPersonId));
		signCardMap.values().forEach(cards -> cards.sort(Comparator.comparing(SignCard::getSignPointUtc,
				Comparator.nullsLast(Comparator.naturalOrder())).thenComparingLong(SignCard::getSource)));
		taskVo.setSignCardMap(signCardMap);

		// 查询手工标记数据
		Map<Long, Map<LocalDate, Map<String, PointTagLog>>> pointTagMap = CardMatchHelper.getAllManualPointTag(taskVo, shiftStartLocal, shiftEndLocal);
		taskVo.setPointTagMap(pointTagMap);

		// Called twice with the widened range: once with false and the widened start day, once
		// with true and the widened end day, both on the same taskVo.
		CardMatchHelper.getWorkEffectivePoints(false, shiftStartLocal, taskVo.getAttPersonIds(), taskVo);
		CardMatchHelper.getWorkEffectivePoints(true, shiftEndLocal, taskVo.getAttPersonIds(), taskVo);


		taskVo.setSummary(summary);
		// These flags are set before getAllVaApplyBills and the per-person loop run, since both
		// receive the filled taskVo.
		taskVo.setManualPointTag(1 == triggerType);
		// 是否生效触发
		taskVo.setFromAdTrigger(2 == triggerType);
		// 查询相关申请单据
		CardMatchHelper.getAllVaApplyBills(taskVo);
		// 获取休息日取卡扩展插件
		WTCPluginProxy<CardMatchOffShiftExtPlugin> offShiftExtInstance =
				WTCPluginProxyFactory.create(null, CardMatchOffShiftExtPlugin.class, "kd.sdk.wtc.wtpm.business.cardmatch.CardMatchOffShiftExtPlugin", null);
		taskVo.setOffShiftExtWTCPluginProxy(offShiftExtInstance);

		// Each person is matched in sequence on the same shared taskVo. A person with no loaded
		// file is still passed to singleAttMatch.
		for (long attPersonId : attPersonIds) {
			cardMatchService.singleAttMatch(attPersonId, taskVo);
		}
		// 档案触发或生效触发时更新补签额度池
		if (taskVo.isManualPointTag() || taskVo.isFromAdTrigger()) {
			// The quota pool is updated with the caller's original start and end, not the widened
			// two-day shift range.
			SupQuotaPoolTaskService.updateAdQuotaPool(startDate, endDate, taskVo.getAttPersonIds(), false);
		}

		return taskVo;
	}


	/**
	 * Shortcut for one person and one file on one day, always run as a file trigger (type 1).
	 */
	public void startMatch(Date date, long attPersonId, long attFileId) {
		List<Long> attPersonIds = Lists.newArrayList(attPersonId);
		List<Long> attFileIds = Lists.newArrayList(attFileId);
		startMatch(date, date, attPersonIds, attFileIds, 1);
	}

	/**
	 * 定时任务触发取卡匹配统计
	 */
	public void startMatchScheduledTask() {

		Map<String, Date> dateMap = getTaskDateRange();
		Date startDate = dateMap.get("start");
		Date endDate = dateMap.get("end");
		LOG.info("取卡匹配定时任务开始执行,开始日期[{}]，结束日期[{}]", startDate, endDate);
		startMatch(startDate, endDate, Collections.EMPTY_SET, WTCSource.SCHEDULE.code, "");
	}

	/**
	 * @see #startMatch(CardMatchTaskParam)
	 * @deprecated 请使用 {@link #startMatch(CardMatchTaskParam)}
	 */
	@Deprecated
	public void startMatch(Date startDate, Date endDate, Set<Long> attFileIds, String source, String desc) {
		CardMatchTaskParam param = new CardMatchTaskParam();
		param.setStartDate(startDate);
		param.setEndDate(endDate);
		param.setAttFileBoIds(attFileIds);
		param.setTaskType(source);
		param.setTaskDesc(desc);
		startMatch(param);
	}

	/**
	 * 取卡匹配统一入口，创建任务并分发给任务调度中心
	 *
	 * @param taskParam 任务参数
	 */
	public void startMatch(CardMatchTaskParam taskParam) {
		LOG.info("触发取卡匹配开始,request[{}]", taskParam.toString());
		// 业务参数
		Date startDate = WTCDateUtils.getDayStart(taskParam.getStartDate());
		// Both ends are moved to the start of their day, so the overlap filter below compares file
		// ranges against midnight of the end date.
		Date endDate = WTCDateUtils.getDayStart(taskParam.getEndDate());
		// 元数据
		WTCTaskRequestStd request = new WTCTaskRequestStd();
		// The version is a number from the wtpm_matchresult code rule, generated against a fresh,
		// unsaved object. It is separate from the task id.
		String version = CodeRuleServiceHelper.getNumber("wtpm_matchresult", BusinessDataServiceHelper.newDynamicObject("wtpm_matchresult"), null);
		// task为任务id不为版本号
		long taskId = saveInitTask(startDate, endDate, version, taskParam.getTaskDesc(), taskParam);
		request.setTaskId(taskId);
		request.setVersion(version);
		request.setCategory("wtpm_match");

		// 任务发起人为0时默认传1
		request.setCreatorId(taskParam.getCreatorId() == 0L ? 1L : taskParam.getCreatorId());
		// An empty task type is treated as a scheduled run.
		request.setSource(HRStringUtils.isEmpty(taskParam.getTaskType()) ? WTCSource.SCHEDULE.code : taskParam.getTaskType());

		request.setTrial(false);

		request.setStartDate(startDate);
		request.setEndDate(endDate);

		request.setAppId("wtpm");
		// 查询需要拆分并行的考勤档案

		LOG.info("取卡匹配,查询考勤档案开始");
		AttFileQueryParam param = new AttFileQueryParam();
		param.setqFilter(new QFilter("bsed", "<=", endDate).and("bsled", ">=", startDate));
		param.setAuthCheck(Boolean.FALSE);
		param.setProperties(HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY);
		// When boids are supplied they restrict the file query; with none, every file overlapping
		// the range is included.
		if (HRCollUtil.isNotEmpty(taskParam.getAttFileBoIds())) {
			param.setSetBoIds(taskParam.getAttFileBoIds());
		}
		// 非定时任务且指定了档案时，取消考勤状态过滤
		if (!WTCSource.SCHEDULE.code.equals(taskParam.getTaskType()) && !CollectionUtils.isEmpty(taskParam.getAttFileBoIds())) {
			param.setSetBoIds(taskParam.getAttFileBoIds());
			param.setAttStatus(null);
			param.setAuthCheck(Boolean.FALSE);
		}
		List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
		// The log line reads attFiles.size() directly, so the query result is expected to be
		// non-null.
		LOG.info("取卡匹配,查询考勤档案返回,size={}", attFiles.size());

		// Each file becomes one detail map with its auth fields; these details are what gets split
		// into sub-tasks below.
		List<Map<String, Object>> detail = HRAuthUtil.getAuthFieldByAttFileDynBatch(attFiles);
		request.setDetail(detail);
		LOG.info("取卡匹配定时任务,考勤档案入参 size[{}]", detail.size());

		request.setDetail(detail);

		Map<String, Object> paramMap = new HashMap<>(4);
		// "number" carries the saved task id rather than the code-rule version.
		paramMap.put("number", taskId);
		paramMap.put("name", ResManager.loadKDString("取卡匹配", "SignCardService_0", "wtc-wtpm-business"));
		request.setParams(paramMap);

		// 业务代码结束
		List<WTCTaskDispatchRequest> subTaskDispatchRequestList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(request);
		// 查询子任务执行需要使用的JobInfo，并初始化任务，分发给任务调度中心
		JobInfo mainTaskExecutorJobInfo = WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(request,
				subTaskDispatchRequestList);
		ScheduleServiceHelper.dispatch(mainTaskExecutorJobInfo);
	}

	/**
	 * 获取定时任务执行参数
	 *
	 * @return 开始时间，结束时间
	 */
	private Map<String, Date> getTaskDateRange() {
		LocalDate now = LocalDate.now();
		// 昨天: 日计算区间
		LocalDate yesterday = now.minusDays(1);
		Date endDate = Date.from(yesterday.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());

		// The two bounds are the start and end of the last day of yesterday's month, so the
		// comparison below holds exactly when yesterday is that last day.
		LocalDateTime monthLastDayStart = LocalDateTime.of(yesterday.with(TemporalAdjusters.lastDayOfMonth()), LocalTime.MIN);
		LocalDateTime monthLastDayEnd = LocalDateTime.of(yesterday.with(TemporalAdjusters.lastDayOfMonth()), LocalTime.MAX);

		//是否是每月最后一天
		Date startDate;
		if (yesterday.atStartOfDay().compareTo(monthLastDayStart) >= 0 && yesterday.atStartOfDay().compareTo(monthLastDayEnd) <= 0) {
			// Example: yesterday is day 31 of a month and the month two back also has a day 31;
			// adding one day gives day 1 of the month in between, so the run covers that month and
			// yesterday's month.
			LocalDate start = yesterday.minusMonths(2).plusDays(1);
			startDate = Date.from(start.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
		} else {
			startDate = endDate;
		}
		Map<String, Date> result = new HashMap<>(4);
		result.put("start", startDate);
		result.put("end", endDate);
		return result;
	}

	/**
	 * Creates and saves the wtpm_matchresult header whose id doubles as its task id, choosing the
	 * owning org and creator from taskParam, and returns the saved id.
	 */
	private long saveInitTask(Date startDate, Date endDate, String version, String desc, CardMatchTaskParam taskParam) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpm_matchresult");
		// A new global id is used for both the "id" and "task" fields, so the header can be found
		// by either.
		Long id = DB.genGlobalLongId();
		DynamicObject result = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtpm_matchresult"));
		result.set("id", id);
		result.set("task", id);
		// The default HR root org is kept when neither of the branches below picks a different
		// org.
		long orgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
		// 视图下的全部组织
		List<Long> allOrgList = OrgUnitServiceHelper.getAllOrgByViewId(26L, false);
		// A positive attOrgId is used only when it appears in the view's org list; otherwise the
		// root org is kept.
		if (null != taskParam && taskParam.getAttOrgId() > 0L) {
			// 存在主业务组织就取值主业务组织
			if (HRCollUtil.isNotEmpty(allOrgList) && allOrgList.contains(taskParam.getAttOrgId())) {
				orgId = taskParam.getAttOrgId();
			}
		} else if (null != taskParam && taskParam.getAttOrgId() == 0L && taskParam.getCreatorId() > 0L) {
			// 当主业务组织为0时，通过创建人查询主业务组织权限包中有权限组织中的ID值最小的组织作为取卡匹配结果的组织
			HasPermOrgResult orgResult = PermissionServiceHelper.getUserHasPermOrgs(taskParam.getCreatorId());
			// A creator with permission on all orgs keeps the root org; only a limited permission
			// list is narrowed down.
			if (null != orgResult && !orgResult.hasAllOrgPerm() && orgResult.getHasPermOrgs() != null) {
				List<Long> orgList = orgResult.getHasPermOrgs();
				if (HRCollUtil.isNotEmpty(orgList)) {
					// Permitted orgs are limited to those in the view and sorted ascending, and
					// the smallest is taken. Example: permitted [30, 12, 45] with 12 and 45 in the
					// view gives 12.
					orgList = orgList.stream().filter(allOrgList::contains).collect(Collectors.toList());
					Comparator<Long> comparator = Comparator.comparingLong(Long::longValue);
					orgList.sort(comparator);
					if (HRCollUtil.isNotEmpty(orgList)) {
						orgId = orgList.get(0);
					}
				}
			}
		}
		result.set("org", orgId);
		result.set("version", version);
		result.set("startdate", startDate);
		result.set("enddate", endDate);
		// The creator from taskParam is used when positive; otherwise the current request user is
		// recorded.
		long createId = (null != taskParam && taskParam.getCreatorId() > 0L) ? taskParam.getCreatorId() : RequestContext.get().getCurrUserId();
		result.set("creator", createId);
		result.set("createtime", new Date());
		result.set("desc", desc);

		DynamicObject resultDy = (DynamicObject) serviceHelper.saveOne(result);

		// The id is read back from the object returned by saveOne.
		return resultDy.getLong("id");
	}

	/**
	 * 通过人员档案BOID查询日应打次数和实打次数
	 *
	 * @param date 查询日期
	 */
	public SignCardDailyResp getSignCardDaily(Date date, Set<Long> attFileBoIds) {
		SignCardDailyResp resp = new SignCardDailyResp();

		// Files valid on the date, whatever their attendance status, supply the person ids used to
		// filter the card queries.
		AttFileQueryParam param = new AttFileQueryParam(date);
		param.setProperties("attperson.id,id");
		param.setSetBoIds(attFileBoIds);
		param.setAttStatus(null);
		param.setAuthCheck(Boolean.FALSE);
		List<DynamicObject> attFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
		if (CollectionUtils.isEmpty(attFileList)) {
			LOG.info("getSignCardDaily, attFile not found.");
			// When no file matches, the response is returned unchanged from its default
			// construction.
			return resp;
		}

		Set<Long> attPersonIds = attFileList.stream().map(dy -> dy.getLong("attperson.id")).collect(Collectors.toSet());
		Set<Long> mustSign = new HashSet<>(attPersonIds.size());
		Set<Long> multiActual = new HashSet<>(attPersonIds.size());

		DutyShiftResponse dutyShifts = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(new ArrayList<>(attFileBoIds), date, date);
		for (Long attFileBoId : attFileBoIds) {
			Optional<Shift> shift = dutyShifts.getShiftByAttFileBoId(attFileBoId, date);
			// Any off shift is excluded here, whether or not getOffNonPlan is set; a boid with no
			// shift also adds nothing.
			if (shift.isPresent() && !shift.get().isOff()) {
				// The must-sign set holds file boids while the actual sets hold person ids.
				mustSign.add(attFileBoId);
			}
		}
		QFilter[] qFilters = new QFilter[2];
		qFilters[0] = new QFilter("shiftdate", "=", date);
		qFilters[1] = new QFilter("attperson", "in", attPersonIds);

		HRBaseServiceHelper multiHelper = new HRBaseServiceHelper("wtpm_multicard");
		DynamicObject[] multiResult = multiHelper.query("attperson.id,entryentity.mustpoint,entryentity.effectivepoint", qFilters);
		// A bill counts once its first entry with an effectivepoint is seen; the break skips the
		// rest of the entries.
		for (DynamicObject multi : multiResult) {
			Long attPersonId = multi.getLong("attperson.id");
			DynamicObjectCollection entity = multi.getDynamicObjectCollection("entryentity");
			for (DynamicObject item : entity) {
				if (null != item.getDate("effectivepoint")) {
					multiActual.add(attPersonId);
					break;
				}
			}
		}

		HRBaseServiceHelper onceHelper = new HRBaseServiceHelper("wtpm_oncecard");
		DynamicObject[] onceResult = onceHelper.query("attperson.id,oncepoint,oncerange", qFilters);
		Set<Long> onceActual = new HashSet<>(onceResult.length);
		// A once-card row counts only when oncepoint is set; the oncerange field is fetched but
		// not read.
		for (DynamicObject once : onceResult) {
			Long attPersonId = once.getLong("attperson.id");
			if (null != once.getDate("oncepoint")) {
				onceActual.add(attPersonId);
			}
		}

		resp.setMustSignCount(mustSign.size());
		resp.setActualSignCount(multiActual.size() + onceActual.size());
		return resp;
	}

	/**
	 * 批量查询停止考勤期间是否有有效打卡
	 *
	 * @param request key:attFileBoId，value:startdate，enddate
	 */
	public Map<Long, Boolean> getStopAttendanceEffectiveCards(Map<Long, Map<String, Date>> request) {
		Map<Long, Boolean> result = new HashMap<>(request.size());
		List<Long> attFileBoIds = new ArrayList<>(request.size());
		// Collects every non-null start and end from all entries. At least one must exist, because
		// the first and last of this list bound the queries.
		List<Date> dateList = new ArrayList<>(request.size() * 2);

		for (Map.Entry<Long, Map<String, Date>> entry : request.entrySet()) {
			attFileBoIds.add(entry.getKey());
			Map<String, Date> value = entry.getValue();
			Date startDate = value.get("startdate");
			Date endDate = value.get("enddate");
			if (null != startDate) {
				dateList.add(startDate);
			}
			if (null != endDate) {
				dateList.add(endDate);
			}
		}

		// Sorts in ascending order. Example: A with days 3–7 and B with days 5–12 give a query
		// over days 3–12, which setStopAttendanceEffectiveCard then narrows for each boid.
		dateList.sort((o1, o2) -> {
			if (o1.before(o2)) {
				return -1;
			} else if (o1.after(o2)) {
				return 1;
			} else {
				return 0;
			}
		});

		QFilter[] qFilters = new QFilter[3];
		qFilters[0] = new QFilter("attfile.boid", "in", attFileBoIds);
		qFilters[1] = new QFilter("shiftdate", ">=", dateList.get(0));
		qFilters[2] = new QFilter("shiftdate", "<=", dateList.get(dateList.size() - 1));
		HRBaseServiceHelper multiHelper = new HRBaseServiceHelper("wtpm_multicard");
		DynamicObject[] multiResult = multiHelper.query("attfile.boid,shiftdate,entryentity.effectivepoint", qFilters);
		// Only rows whose attfile.boid is above 1 are grouped, so rows with a zero or unset boid
		// are left out of both maps.
		Map<Long, List<DynamicObject>> multiMap =
				Arrays.stream(multiResult).filter(element -> element.getLong("attfile.boid") > 1)
						.collect(Collectors.groupingBy(dy -> dy.getLong("attfile.boid")));

		HRBaseServiceHelper onceHelper = new HRBaseServiceHelper("wtpm_oncecard");
		DynamicObject[] onceResult = onceHelper.query("attfile.boid,shiftdate,oncepoint", qFilters);
		Map<Long, List<DynamicObject>> onceMap =
				Arrays.stream(onceResult).filter(element -> element.getLong("attfile.boid") > 1)
						.collect(Collectors.groupingBy(dy -> dy.getLong("attfile.boid")));

		for (Long attFileBoId : attFileBoIds) {
			Map<String, Date> dateMap = request.get(attFileBoId);
			setStopAttendanceEffectiveCard(dateMap, result, attFileBoId, multiMap, onceMap);
		}

		return result;
	}

	private void setStopAttendanceEffectiveCard(Map<String, Date> dateMap, Map<Long, Boolean> result, Long attFileBoId,
	                                            Map<Long, List<DynamicObject>> multiMap, Map<Long, List<DynamicObject>> onceMap) {
		Date startDate = dateMap.get("startdate");
		Date endDate = dateMap.get("enddate");
		// Each requested boid starts as FALSE, so the map always has an entry for it even when no
		// card is found.
		result.put(attFileBoId, Boolean.FALSE);
		boolean flag = false;
		List<DynamicObject> multiList = multiMap.get(attFileBoId);
		if (!CollectionUtils.isEmpty(multiList)) {
			for (DynamicObject multiCard : multiList) {
				// flag stops the outer loop once any bill has produced a match.
				if (flag) {
					break;
				}
				Date shiftDate = multiCard.getDate("shiftdate");

				DynamicObjectCollection collection = multiCard.getDynamicObjectCollection("entryentity");
				for (DynamicObject dy : collection) {
					Date multiPoint = dy.getDate("effectivepoint");
					// Bounds are inclusive. A boid whose own start or end is null never matches
					// and stays FALSE.
					if ((null != startDate) && (null != endDate) && (shiftDate.getTime() >= startDate.getTime()) && (shiftDate.getTime() <= endDate.getTime())
							&& (null != multiPoint)) {
						result.put(attFileBoId, Boolean.TRUE);
						flag = true;
						break;
					}
				}
			}
		}
		// Once cards are examined only when no multi-card entry matched.
		setStopAttendanceOnceCard(onceMap, attFileBoId, flag, result, startDate, endDate);
	}

	private void setStopAttendanceOnceCard(Map<Long, List<DynamicObject>> onceMap, Long attFileBoId, boolean flag,
	                                       Map<Long, Boolean> result, Date startDate, Date endDate) {
		List<DynamicObject> onceList = onceMap.get(attFileBoId);
		if (!flag && !CollectionUtils.isEmpty(onceList)) {
			for (DynamicObject onceCard : onceList) {
				Date shiftDate = onceCard.getDate("shiftdate");
				Date oncePoint = onceCard.getDate("oncepoint");
				if ((null != startDate) && (null != endDate) && (shiftDate.getTime() >= startDate.getTime()) && (shiftDate.getTime() <= endDate.getTime())
						&& (null != oncePoint)) {
					result.put(attFileBoId, Boolean.TRUE);
					break;
				}
			}
		}
	}

	/**
	 * 定时任务触发自动补签申请任务
	 */
	public void startAutoSignApplyScheduledTask(Date startDate, Date endDate) {
		AttFileQueryParam param = new AttFileQueryParam(startDate, endDate);
		param.setAuthCheck(Boolean.FALSE);
		List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
		// Person id → all of that person's file versions in the range; later used for plan-rule
		// inputs and to stamp file ids on the cards.
		Map<Long, List<DynamicObject>> attFileMap = attFiles.stream().collect(Collectors.groupingBy(dy -> dy.getLong("attperson.id")));
		Map<String, Object> personInfoMap = getFinalPersonInfos(attFiles, startDate, endDate, attFileMap);
		Set<Long> finalPersonIds = (Set<Long>) personInfoMap.get("finalPersonIds");
		// Nothing is done when nobody was hired or left in the range.
		if (finalPersonIds.size() == 0) {
			LOG.info("AutoSignApplyTask,not found match personId");
			return;
		}
		Map<Long, List<DynamicObject>> entryMap = (Map<Long, List<DynamicObject>>) personInfoMap.get("entryMap");
		Map<Long, List<DynamicObject>> quitMap = (Map<Long, List<DynamicObject>>) personInfoMap.get("quitMap");
		Set<Long> attFileBoIds = (Set<Long>) personInfoMap.get("attFileBoIds");
		Map<Long, Long> filePersonMap = (Map<Long, Long>) personInfoMap.get("filePersonMap");

		// 获取人员的考勤方式、考勤号、时区
		AttFileScheduleQueryParam modeParam = new AttFileScheduleQueryParam();
		modeParam.setFileBoIdSet(attFileBoIds);
		Map<Long, List<DynamicObject>> attModeMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.MODE, modeParam);
		Map<Long, List<DynamicObject>> attCardMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.CARD, modeParam);
		// The time-zone query gets its own parameter with load enabled, while mode and card use
		// the plain one.
		AttFileScheduleQueryParam timeZoneParam = new AttFileScheduleQueryParam();
		timeZoneParam.setFileBoIdSet(attFileBoIds);
		timeZoneParam.setLoad(Boolean.TRUE);
		Map<Long, List<DynamicObject>> timeZoneMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.TZ, timeZoneParam);
		//查询AD方案
		Map<Long, List<DynamicObject>> planSimpleMap = SupSignHisHelper.getAttFilePlanHis(attFileBoIds, startDate, endDate);
		// The task stops when no file has supplement plan history in the range.
		if (CollectionUtils.isEmpty(planSimpleMap)) {
			LOG.info("AutoSignApplyTask,not found match sign apply plans");
			return;
		}
		Set<Long> planBoIds = new HashSet<>(planSimpleMap.size());
		Map<Long, Set<Long>> planFileMap = new HashMap<>(planSimpleMap.size());
		Map<Long, Long> filePlanMap = new HashMap<>(planSimpleMap.size());
		for (Map.Entry<Long, List<DynamicObject>> entry : planSimpleMap.entrySet()) {
			List<DynamicObject> list = entry.getValue();
			setPlanInfo(list, planBoIds, planFileMap, entry, filePlanMap);
		}

		//查询AD方案历史并解析规则
		Map<Long, List<DynamicObject>> planMap = SupSignHisHelper.getPlanHis(planBoIds, startDate, endDate);
		Set<Long> ruleBoIds = new HashSet<>(planMap.size());
		Map<Long, Long> planRuleMap = new HashMap<>(planMap.size());
		// Files whose plan resolves its rule through the rule engine get their own entry here; it
		// takes precedence over planRuleMap in getFinalSignCards.
		Map<Long, Long> fileRuleMap = new HashMap<>(attFileBoIds.size());
		setRuleInfo(ruleBoIds, planRuleMap, fileRuleMap, planMap, startDate, planFileMap, filePersonMap, attFileMap);

		//查询补签规则
		Map<Long, List<DynamicObject>> ruleMap = SupSignHisHelper.querySuppleRuleHis(ruleBoIds, startDate, endDate);
		// The task stops when none of the resolved rule boids has history in the range.
		if (CollectionUtils.isEmpty(ruleMap)) {
			LOG.info("AutoSignApplyTask,not found match sign apply rules");
			return;
		}

		// 排班计算
		DutyShiftResponse dutyShifts = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(new ArrayList<>(attFileBoIds),
				startDate, endDate);

		// 查询取卡规则
		Map<Long, List<DynamicObject>> takeCardRuleMap = CardMatchHelper.getAllTakeRules(startDate, endDate);

		// 生成需批量保存的打卡数据
		List<SignCard> finalList = new ArrayList<>(attFileBoIds.size());
		// The keys must match the casts in getFinalSignCards exactly; a wrong key there yields
		// null and fails when used.
		Map<String, Object> map = new HashMap<>(16);
		map.put("planRuleMap", planRuleMap);
		map.put("fileRuleMap", fileRuleMap);
		map.put("planFileMap", planFileMap);
		map.put("filePlanMap", filePlanMap);
		map.put("filePersonMap", filePersonMap);
		map.put("attModeMap", attModeMap);
		map.put("timeZoneMap", timeZoneMap);
		map.put("takeCardRuleMap", takeCardRuleMap);
		map.put("entryMap", entryMap);
		map.put("quitMap", quitMap);
		map.put("attFileMap", attFileMap);
		map.put("attCardMap", attCardMap);
		// Each file adds its cards to finalList; nothing is saved until every file has been
		// processed.
		for (Long attFileBoId : attFileBoIds) {
			getFinalSignCards(ruleMap, startDate, map, finalList, dutyShifts, attFileBoId);
		}

		// 批量保存打卡数据
		CardMatchHelper.batchSaveSignCards(finalList);
	}

	/**
	 * Resolves a file's supplement rule, mode and time zone for startDate, computes the day's
	 * must-sign points, and adds cards for hire and for leaving where the rule sets a type. A
	 * missing rule, mode or time zone skips the file with a log line.
	 */
	private void getFinalSignCards(Map<Long, List<DynamicObject>> ruleMap, Date startDate, Map<String, Object> map,
	                               List<SignCard> finalList, DutyShiftResponse dutyShifts, Long attFileBoId) {

		Map<Long, Long> filePlanMap = (Map<Long, Long>) map.get("filePlanMap");
		Long planBoId = filePlanMap.get(attFileBoId);
		Map<Long, Long> planRuleMap = (Map<Long, Long>) map.get("planRuleMap");
		Map<Long, Long> fileRuleMap = (Map<Long, Long>) map.get("fileRuleMap");
		// The file's own rule-engine result wins; otherwise the rule fixed on the file's plan is
		// used. Example: engine rule 7 for the file gives 7 even if the plan names another rule.
		Long ruleBoId = fileRuleMap.getOrDefault(attFileBoId, planRuleMap.get(planBoId));
		List<DynamicObject> ruleList = ruleMap.get(ruleBoId);
		// getDyDate with startDate chooses one record from the rule history; null means none was
		// chosen and the file is skipped.
		DynamicObject rule = SignCardCommonService.getDyDate(ruleList, startDate, true);
		if (null == rule) {
			LOG.info("AutoSignApplyTask,not found match rule info,attFileBoId={}", attFileBoId);
			return;
		}
		// 获取人员id
		Map<Long, Long> filePersonMap = (Map<Long, Long>) map.get("filePersonMap");
		Long attPersonId = filePersonMap.get(attFileBoId);
		// 获取人员考勤方式
		Map<Long, List<DynamicObject>> attModeMap = (Map<Long, List<DynamicObject>>) map.get("attModeMap");
		List<DynamicObject> attModeDys = attModeMap.get(attFileBoId);
		DynamicObject attModeDy = SignCardCommonService.getDyDate(attModeDys, startDate, true);
		if (null == attModeDy) {
			LOG.info("AutoSignApplyTask,not found match attMode info,attFileBoId={}", attFileBoId);
			return;
		}
		// 获取人员时区
		Map<Long, List<DynamicObject>> timeZoneMap = (Map<Long, List<DynamicObject>>) map.get("timeZoneMap");
		List<DynamicObject> timeZoneDys = timeZoneMap.get(attFileBoId);
		if (CollectionUtils.isEmpty(timeZoneDys)) {
			LOG.info("AutoSignApplyTask,not found match timeZone info,attfileboid={}", attFileBoId);
			return;
		}
		// 根据排班查询当日必打信息
		Map<Long, List<DynamicObject>> takeCardRuleMap = (Map<Long, List<DynamicObject>>) map.get("takeCardRuleMap");
		// The list is computed once and shared by the hire and leave branches. processSignCard
		// sets UTC time, offset and zone on these same objects, so both branches see the same
		// values.
		List<MustSignInfoVo> shiftMustSignList = generateShiftMustSignList(dutyShifts, attFileBoId, startDate, attPersonId, takeCardRuleMap);
		// 入职补签
		String entryType = rule.getString("entextsuppleset.entrydateset");
		Map<Long, List<DynamicObject>> entryMap = (Map<Long, List<DynamicObject>>) map.get("entryMap");
		Map<Long, List<DynamicObject>> attFileMap = (Map<Long, List<DynamicObject>>) map.get("attFileMap");
		Map<Long, List<DynamicObject>> attCardMap = (Map<Long, List<DynamicObject>>) map.get("attCardMap");
		// An empty entry type means the rule sets no supplement on hire.
		if (HRStringUtils.isNotEmpty(entryType)) {
			List<DynamicObject> list = entryMap.get(attPersonId);
			if (!CollectionUtils.isEmpty(list)) {
				String attMode = attModeDy.getString(AttFileScheduleEnum.MODE.getKey());
				// The mode is read from the schedule record chosen for startDate and decides which
				// createSignCards branch applies.
				List<SignCard> signCards = processSignCard(attMode, entryType, shiftMustSignList, attPersonId, startDate, timeZoneDys);
				// Person, file, org and card number are stamped on the cards before they join the
				// batch.
				fillSignCards(signCards, attPersonId, attFileBoId, attFileMap, attCardMap, startDate);
				finalList.addAll(signCards);
			}
		}

		// 离职补签
		String quitType = rule.getString("entextsuppleset.exitdateset");
		Map<Long, List<DynamicObject>> quitMap = (Map<Long, List<DynamicObject>>) map.get("quitMap");
		// A person in both entryMap and quitMap gets two card sets built from the same must-sign
		// list.
		if (HRStringUtils.isNotEmpty(quitType)) {
			List<DynamicObject> list = quitMap.get(attPersonId);
			if (!CollectionUtils.isEmpty(list)) {
				String attMode = attModeDy.getString(AttFileScheduleEnum.MODE.getKey());
				List<SignCard> signCards = processSignCard(attMode, quitType, shiftMustSignList, attPersonId, startDate, timeZoneDys);
				fillSignCards(signCards, attPersonId, attFileBoId, attFileMap, attCardMap, startDate);
				finalList.addAll(signCards);
			}
		}
	}

	/**
	 * Finds the people in the files whose hire-start or last-work date falls inside the range, and
	 * maps one file boid to each of them. The results are returned in a map under fixed keys.
	 */
	private Map<String, Object> getFinalPersonInfos(List<DynamicObject> attFiles, Date startDate, Date endDate, Map<Long, List<DynamicObject>> attFileMap) {
		Map<String, Object> result = new HashMap<>(4);
		Set<Long> attPersonIds = attFiles.stream().map(dy -> dy.getLong("attperson.id")).collect(Collectors.toSet());

		// 查询入职人员
		QFilter qFilterEntry = new QFilter("hirestartdate", ">=", startDate).and("hirestartdate", "<=", endDate);
		DynamicObject[] entryAttPersonDys = AttendPersonServiceImpl.getInstance().batchQueryAttendPersonByPersonIds(attPersonIds, qFilterEntry);
		Set<Long> entryPersonIds = Arrays.stream(entryAttPersonDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
		Map<Long, List<DynamicObject>> entryMap = Arrays.stream(entryAttPersonDys).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
		// 查询离职人员
		QFilter qFilterQuit = new QFilter("lastworkdate", ">=", startDate).and("lastworkdate", "<=", endDate);
		DynamicObject[] quitAttPersonDys = AttendPersonServiceImpl.getInstance().batchQueryAttendPersonByPersonIds(attPersonIds, qFilterQuit);
		Map<Long, List<DynamicObject>> quitMap = Arrays.stream(quitAttPersonDys).collect(Collectors.groupingBy(dy -> dy.getLong("id")));
		Set<Long> quitPersonIds = Arrays.stream(quitAttPersonDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
		// 合并人员信息
		Set<Long> finalPersonIds = new HashSet<>(attPersonIds.size());
		// The union makes each person appear once, even when both hired and leaving in the range.
		finalPersonIds.addAll(entryPersonIds);
		finalPersonIds.addAll(quitPersonIds);

		Set<Long> attFileBoIds = new HashSet<>(finalPersonIds.size());
		Map<Long, Long> filePersonMap = new HashMap<>(finalPersonIds.size());
		for (Long personId : finalPersonIds) {
			List<DynamicObject> list = attFileMap.get(personId);
			// Only the first file in the person's list supplies the boid, so each selected person
			// contributes one file.
			attFileBoIds.add(list.get(0).getLong("boid"));
			filePersonMap.put(list.get(0).getLong("boid"), personId);
		}

		result.put("finalPersonIds", finalPersonIds);
		result.put("entryMap", entryMap);
		result.put("quitMap", quitMap);
		result.put("attFileBoIds", attFileBoIds);
		result.put("filePersonMap", filePersonMap);
		return result;
	}

	/**
	 * Records, for one file, every plan referenced by its plan history rows. planFileMap collects
	 * plan → files, and filePlanMap keeps one plan per file.
	 */
	private void setPlanInfo(List<DynamicObject> list, Set<Long> planBoIds, Map<Long, Set<Long>> planFileMap,
	                         Map.Entry<Long, List<DynamicObject>> entry, Map<Long, Long> filePlanMap) {
		for (DynamicObject dy : list) {
			planBoIds.add(dy.getLong("ad.id"));
			planFileMap.computeIfAbsent(dy.getLong("ad.id"), planBoId -> new HashSet<>()).add(entry.getKey());
			// When a file has several rows, the ad.id of the last row iterated is the one kept.
			// Example: rows for plans 4 then 9 leave 9.
			filePlanMap.put(entry.getKey(), dy.getLong("ad.id"));
		}
	}

	/**
	 * For each plan, picks the history record for startDate. Rule type "1" maps the plan to its
	 * fixed rule.id; any other type runs the rule engine once per file using the plan and the
	 * file's record for that date, and maps each file to the returned rule's boid.
	 */
	private void setRuleInfo(Set<Long> ruleBoIds, Map<Long, Long> planRuleMap, Map<Long, Long> fileRuleMap,
	                         Map<Long, List<DynamicObject>> planMap, Date startDate, Map<Long, Set<Long>> planFileMap,
	                         Map<Long, Long> filePersonMap, Map<Long, List<DynamicObject>> attFileMap) {
		for (Map.Entry<Long, List<DynamicObject>> entry : planMap.entrySet()) {
			DynamicObject plan = SignCardCommonService.getDyDate(entry.getValue(), startDate, true);
			if (null != plan) {
				if (HRStringUtils.equalsIgnoreCase(plan.getString("ruletype"), "1")) {
					ruleBoIds.add(plan.getLong("rule.id"));
					planRuleMap.put(entry.getKey(), plan.getLong("rule.id"));
				} else {
					// The file set is looked up by the chosen record's boid, which must equal a
					// key set in setPlanInfo from ad.id.
					for (Long attFileBoId : planFileMap.get(plan.getLong("boid"))) {
						PlanRuleEngineInParam inParam = new PlanRuleEngineInParam();
						inParam.setDate(startDate);
						inParam.setPlan(plan);
						Long attPersonId = filePersonMap.get(attFileBoId);
						List<DynamicObject> list = attFileMap.get(attPersonId);
						DynamicObject attFileDy = SignCardCommonService.getDyDate(list, startDate, true);
						inParam.setAttFile(attFileDy);
						// The engine is called with a single-item list for each file, so only the
						// first output is read.
						List<PlanRuleEngineOutParam> outParamList = PlanRuleEngineService.getInstance()
								.batchCallRuleEngine(PlanSceneEnum.AD, Lists.newArrayList(inParam));
						PlanRuleEngineOutParam outParam = outParamList.get(0);
						DynamicObject rule = outParam.getRule();
						// When the engine returns no rule, the file gets no fileRuleMap entry and
						// no rule id is added for it.
						if (null != rule) {
							ruleBoIds.add(rule.getLong("boid"));
							fileRuleMap.put(attFileBoId, rule.getLong("boid"));
						}
					}
				}
			}
		}
	}

	/**
	 * Stamps person, file boid, file id, org and attendance card number on each generated card,
	 * taking the file and card records chosen for startDate.
	 */
	private void fillSignCards(List<SignCard> signCards, Long attPersonId, Long attFileBoId,
	                           Map<Long, List<DynamicObject>> attFileMap, Map<Long, List<DynamicObject>> attCardMap,
	                           Date startDate) {
		for (SignCard signCard : signCards) {
			signCard.setAttPersonId(attPersonId);
			signCard.setAttFileBoId(attFileBoId);
			List<DynamicObject> list = attFileMap.get(attPersonId);
			DynamicObject attFileDy = SignCardCommonService.getDyDate(list, startDate, true);
			// When no file record is chosen, the file id and org stay unset; the card number is
			// filled independently.
			if (null != attFileDy) {
				signCard.setAttFileId(attFileDy.getLong("id"));
				signCard.setOrgId(attFileDy.getLong("org.id"));
			}
			List<DynamicObject> cards = attCardMap.get(attFileBoId);
			DynamicObject cardDy = SignCardCommonService.getDyDate(cards, startDate, true);
			if (null != cardDy) {
				signCard.setAttCard(cardDy.getString(AttFileScheduleEnum.CARD.getKey()));
			}
		}
	}

	/**
	 * 生成打卡信息
	 */
	private List<SignCard> processSignCard(String attMode, String type, List<MustSignInfoVo> shiftMustSignList, Long attPersonId,
	                                       Date startDate, List<DynamicObject> timeZoneDys) {
		if (CollectionUtils.isEmpty(shiftMustSignList)) {
			LOG.info("AutoSignApplyTask,not found shiftMustSignList,attPersonId={},date={}", attPersonId, startDate.toString());
			return Collections.emptyList();
		}

		// 计算当日对应的时区与utc时间
		Long timeZoneId = null;
		int timeDif = 0;
		// The first time-zone row with both bounds set and covering startDate inclusively wins.
		// With no such row, the offset stays 0 and the zone id null.
		for (DynamicObject timeZone : timeZoneDys) {
			Date start = timeZone.getDate("bsed");
			Date end = timeZone.getDate("bsled");
			int timeDiff = timeZone.getInt("tz.timedif");

			if ((start != null) && (start.compareTo(startDate) <= 0) && (end != null) && (end.compareTo(startDate) >= 0)) {
				timeZoneId = timeZone.getLong("tz.id");
				timeDif = timeDiff;
				break;
			}
		}

		for (MustSignInfoVo info : shiftMustSignList) {
			// The UTC value is the local point minus the offset in hours. Example: 09:00 with
			// tz.timedif 8 becomes 01:00 UTC.
			info.setAbsoluteSignUtc(info.getAbsoluteSign().minusHours(timeDif));
			info.setTimeDiff(timeDif);
			info.setTimeZoneId(timeZoneId);
		}

		return createSignCards(attMode, type, shiftMustSignList, startDate, attPersonId);

	}

	/**
	 * 按照不同的考勤方式和补签类型生成打卡数据
	 */
	private List<SignCard> createSignCards(String attMode, String type, List<MustSignInfoVo> shiftMustSignList, Date startDate, Long attPersonId) {
		if (HRStringUtils.equalsIgnoreCase(attMode, AttModeEnum.ONES_CARD.getCode())
				&& HRStringUtils.equalsIgnoreCase(type, SupplementModeEnum.NONE.getCode())) {
			return generateSignCards(shiftMustSignList, true, true);

		} else if (HRStringUtils.equalsIgnoreCase(attMode, AttModeEnum.MANY_CARD.getCode())) {
			// Unlike the mode checks, these type comparisons use equals and are case-sensitive.
			if (HRStringUtils.equals(type, SupplementModeEnum.NONE.getCode())) {
				return generateSignCards(shiftMustSignList, true, true);
			} else if (HRStringUtils.equals(type, SupplementModeEnum.START.getCode())) {
				// START passes needStart=false, so the first must-sign point is left out; END
				// leaves out the last.
				return generateSignCards(shiftMustSignList, false, true);
			} else if (HRStringUtils.equals(type, SupplementModeEnum.END.getCode())) {
				return generateSignCards(shiftMustSignList, true, false);
			} else {
				return createSignCardsFromMultiCard(startDate, attPersonId, shiftMustSignList, type);
			}

		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * 通过查询多次卡打卡信息，生成打卡数据
	 */
	private List<SignCard> createSignCardsFromMultiCard(Date startDate, Long attPersonId, List<MustSignInfoVo> shiftMustSignList,
	                                                    String type) {

		QFilter[] qFilters = new QFilter[2];
		qFilters[0] = new QFilter("shiftdate", "=", startDate);
		qFilters[1] = new QFilter("attperson", "=", attPersonId);

		HRBaseServiceHelper multiCardHelper = new HRBaseServiceHelper("wtpm_multicard");
		DynamicObject multiCard = multiCardHelper.loadDynamicObject(qFilters);
		if (!HRObjectUtils.isEmpty(multiCard)) {
			DynamicObjectCollection multiEntry = multiCard.getDynamicObjectCollection("entryentity");
			if (CollectionUtils.isEmpty(multiEntry)) {
				return Collections.emptyList();
			}
			for (DynamicObject dy : multiEntry) {
				if ((null != dy.get("effectivepoint"))
						&& HRStringUtils.equalsIgnoreCase(type, SupplementModeEnum.ONCE.getCode())) {
					return generateSignCards(shiftMustSignList, true, true);
				}
			}
		}

		return Collections.emptyList();
	}

	/**
	 * 生成上下班打卡信息
	 *
	 * @param needStart 是否需要生成上班打卡数据
	 * @param needEnd   是否需要生成下班打卡数据
	 */
	private List<SignCard> generateSignCards(List<MustSignInfoVo> shiftMustSignList, boolean needStart, boolean needEnd) {
		List<SignCard> signCards = new ArrayList<>(shiftMustSignList.size());
		for (MustSignInfoVo vo : shiftMustSignList) {
			// The position comes from indexOf, which searches the list for the first matching
			// element.
			int index = shiftMustSignList.indexOf(vo);
			if ((!needStart && (index == 0)) || (!needEnd && (index == shiftMustSignList.size() - 1))) {
				continue;
			}
			SignCard signCard = new SignCard();
			signCard.setTimeZoneId(vo.getTimeZoneId());
			signCard.setTimeDiff(vo.getTimeDiff());
			signCard.setSignPoint(vo.getAbsoluteSign());
			signCard.setSignPointUtc(vo.getAbsoluteSignUtc());
			signCard.setSource(SOURCE_AUTO_ID);
			// The access tag follows the point's on/off side: "on" for a start punch, otherwise
			// "off".
			signCard.setAccessTag(vo.getSignOn() ? "on" : "off");
			signCards.add(signCard);
		}
		return signCards;
	}

	/**
	 * 按照排班生成当天必打点
	 */
	private List<MustSignInfoVo> generateShiftMustSignList(DutyShiftResponse dutyShifts, Long attFileBoId, Date startDate,
	                                                       Long attPersonId, Map<Long, List<DynamicObject>> takeCardRuleMap) {
		Optional<Shift> shiftOptional = dutyShifts.getShiftByAttFileBoId(attFileBoId, startDate);
		boolean illegal = !shiftOptional.isPresent() || (shiftOptional.get().isOff() && shiftOptional.get().getOffNonPlan());
		if (illegal) {
			LOG.info("AutoSignApplyTask,not found shift,attPersonId={},date={}", attPersonId, startDate.toString());
			return Collections.emptyList();
		}

		// The shift's take-card rule id is used as the key into takeCardRuleMap, whose lists hold
		// the rule's history.
		Long takeCardRuleBoId = shiftOptional.get().getTakeCardRule().getId();
		List<DynamicObject> takeCardRules = takeCardRuleMap.get(takeCardRuleBoId);
		DynamicObject takeCardRule = SignCardCommonService.getDyDate(takeCardRules, startDate, true);
		if (null == takeCardRule) {
			LOG.info("AutoSignApplyTask,not found takeCardRule,attPersonId={},date={}", attPersonId, startDate.toString());
			return Collections.emptyList();
		}

		DynamicObjectCollection ruleEntry = takeCardRule.getDynamicObjectCollection("wtbd_tcardruleentry");
		List<TimeSeq> timeSeqList = new ArrayList<>(ruleEntry.size());
		// Each rule entry becomes a TimeSeq carrying its sequence number and its before/after
		// scopes and take rules for the start and end sides.
		for (DynamicObject entry : ruleEntry) {
			TimeSeq timeSeq = new TimeSeq();
			timeSeq.setTimeSeq(entry.getInt("timeseq"));
			timeSeq.setStartBeforeScope(entry.getInt("sbeforescope"));
			timeSeq.setStartAfterScope(entry.getInt("safterscope"));
			timeSeq.setStartTakeCardRule(entry.getString("stakecardrule"));
			timeSeq.setStartTakeCardSameLen((String) entry.get("stakecardsamelen"));
			timeSeq.setEndBeforeScope(entry.getInt("ebeforescope"));
			timeSeq.setEndAfterScope(entry.getInt("eafterscope"));
			timeSeq.setEndTakeCardRule(entry.getString("etakecardrule"));
			timeSeq.setEndTakeCardSameLen((String) entry.get("etakecardsamelen"));
			timeSeqList.add(timeSeq);
		}

		// The LocalDate is taken in the system default zone. The full shift detail list is passed
		// on, so details with outWorkType "B" are not removed here as they are in the display
		// methods.
		LocalDate localDate = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		return CardMatchHelper.getShiftMustSignList(shiftOptional.get().getShiftDetailList(), timeSeqList, localDate);
	}

	/**
	 * 作废有效打卡相关记录
	 */
	public void invalidEffectiveCards(Set<Long> attFileBoIds) {
		HRBaseServiceHelper multiCardHelper = new HRBaseServiceHelper("wtpm_multicard");
		QFilter filter = new QFilter("attfile.boid", "in", attFileBoIds);
		multiCardHelper.deleteByFilter(new QFilter[]{filter});

		HRBaseServiceHelper checkCardHelper = new HRBaseServiceHelper("wtpm_checkcard");
		checkCardHelper.deleteByFilter(new QFilter[]{filter});

		HRBaseServiceHelper onceCardHelper = new HRBaseServiceHelper("wtpm_oncecard");
		onceCardHelper.deleteByFilter(new QFilter[]{filter});
	}

	/**
	 * 批量作废缺卡
	 */
	public void invalidLackCards(Set<Long> attFileBoIds) {
		HRBaseServiceHelper lackCardHelper = new HRBaseServiceHelper("wtpm_lackcard");
		QFilter filter = new QFilter("attfile.boid", "in", attFileBoIds);
		lackCardHelper.deleteByFilter(new QFilter[]{filter});

	}

}
