/*
 * Serves punch-card data for attendance files: most public methods check the request, log it and
 * delegate to a new SignCardService. The date-range form of getEffectiveCard builds its own
 * result. It loads effective-card records for one attendance file from the multi-card, once-card
 * and check-card entities, each limited to the caller's permitted organizations. It flattens them
 * into EffectiveCardVo items tagged with types 1, 2 and 3 and sorts them by shift date and card
 * time. The other getEffectiveCard form resolves a shift by id and hands the matching to
 * CardMatchServiceImpl. No state is kept between calls apart from the logger.
 */
package kd.wtc.wtpm.mservice;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.sdk.wtc.wtpm.business.cardmatch.CardMatchTaskParam;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.sign.EffectiveCardVo;
import kd.wtc.wtbs.common.model.sign.MultiCardEntryDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDailyResp;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtpm.business.cardmatch.CardMatchServiceImpl;
import kd.wtc.wtpm.business.cardmatch.SignCardService;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;
import kd.wtc.wtpm.mservice.api.ISignCardService;

public class SignCardServiceImpl implements ISignCardService, CardMatchConstants {

    private static final Log LOG = LogFactory.getLog(SignCardServiceImpl.class);

    @Override
    public Map<Date, Map<String, Object>> getSignCardDetail(Long attPersonId, Date startDate, Date endDate) {
        LOG.info("getSignCardDetail, personId:{}, startDate:{}, endDate:{}", attPersonId, startDate, endDate);
        SignCardService service = new SignCardService();
        // Each call builds a new SignCardService; no instance is reused across requests.
        Map<Date, Map<String, Object>> result = service.getShiftAndSignCardDetail(attPersonId, startDate, endDate);
        // The JSON serialization of the result is guarded by isInfoEnabled, so its cost is paid
        // only when info logging is on.
        if (LOG.isInfoEnabled()) {
            LOG.info("getSignCardDetail,返回结果{}", JSON.toJSONString(result));
        }
        return result;
    }

    @Override
    public Map<Long, Map<Date, Map<String, Object>>> getSignCardDetailByAttFileBoIds(Map<Long, Map<String, Date>> req) {
        // An empty request returns null rather than an empty map, so callers must check for null
        // before using the result.
        if (HRMapUtils.isEmpty(req)) {
            LOG.warn("getSignCardDetailByAttFileBoIds, request is empty");
            return null;
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("getSignCardDetailByAttFileBoIds, request:{}", JSON.toJSONString(req));
        }

        SignCardService service = new SignCardService();
        Map<Long, Map<Date, Map<String, Object>>> result = service.getSignCardDetailByAttFileBoIds(req);
        if (LOG.isInfoEnabled()) {
            LOG.info("getSignCardDetailByAttFileBoIds,返回结果{}", JSON.toJSONString(result));
        }
        return result;
    }

    /**
     * Loads wtpm_multicard headers for one attendance file whose shift date lies between startDate
     * and endDate, both ends inclusive.
     */
    private DynamicObject[] getEffectiveManyCard(Long fileboId, Date startDate, Date endDate) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtpm_multicard");
        QFilter minDateQFilter = new QFilter("shiftdate", ">=", startDate);
        QFilter maxDateQFilter = new QFilter("shiftdate", "<=", endDate);
        QFilter idQFilter = new QFilter("attfile.boid", "=", fileboId);

        // The results are narrowed to the permitted orgs only when the user lacks all-org
        // permission and a permitted-org set is present; otherwise orgFilter stays null and goes
        // into the filter array as it is.
        HasPermOrgResult allPermOrgs = WTCPermUtils.getAllPermOrgs("wtpm", "wtpm_multicard");
        QFilter orgFilter = null;
        if (!allPermOrgs.hasAllOrgPerm() && allPermOrgs.getHasPermOrgs() != null){
            orgFilter = new QFilter("org", "in", allPermOrgs.getHasPermOrgs());
        }

        return helper.loadDynamicObjectArray(new QFilter[]{idQFilter, minDateQFilter, maxDateQFilter,orgFilter});
    }

    /**
     * Same query shape as getEffectiveManyCard, run against wtpm_oncecard with its own permission
     * lookup.
     */
    private DynamicObject[] getEffectiveOneCard(Long fileboId, Date startDate, Date endDate) {
        HRBaseServiceHelper oneCardserviceHelper = new HRBaseServiceHelper("wtpm_oncecard");
        QFilter minDateQFilter = new QFilter("shiftdate", ">=", startDate);
        QFilter maxDateQFilter = new QFilter("shiftdate", "<=", endDate);
        QFilter idQFilter = new QFilter("attfile.boid", "=", fileboId);

        HasPermOrgResult allPermOrgs = WTCPermUtils.getAllPermOrgs("wtpm", "wtpm_oncecard");
        QFilter orgFilter = null;
        if (!allPermOrgs.hasAllOrgPerm() && allPermOrgs.getHasPermOrgs() != null){
            orgFilter = new QFilter("org", "in", allPermOrgs.getHasPermOrgs());
        }

        return oneCardserviceHelper.loadDynamicObjectArray(new QFilter[]{idQFilter, minDateQFilter, maxDateQFilter, orgFilter});
    }

    /**
     * Same query shape, run against wtpm_checkcard; each header carries an entryentity collection
     * that addCheckCards expands.
     */
    private DynamicObject[] getEffectiveCheckCard(Long fileboId, Date startDate, Date endDate) {
        HRBaseServiceHelper checkCardserviceHelper = new HRBaseServiceHelper("wtpm_checkcard");
        QFilter minDateQFilter = new QFilter("shiftdate", ">=", startDate);
        QFilter maxDateQFilter = new QFilter("shiftdate", "<=", endDate);
        QFilter idQFilter = new QFilter("attfile.boid", "=", fileboId);

        HasPermOrgResult allPermOrgs = WTCPermUtils.getAllPermOrgs("wtpm", "wtpm_checkcard");
        QFilter orgFilter = null;
        if (!allPermOrgs.hasAllOrgPerm() && allPermOrgs.getHasPermOrgs() != null){
            orgFilter = new QFilter("org", "in", allPermOrgs.getHasPermOrgs());
        }

        return checkCardserviceHelper.loadDynamicObjectArray(new QFilter[]{idQFilter, minDateQFilter, maxDateQFilter, orgFilter});
    }

    @Override
    public List<EffectiveCardVo> getEffectiveCard(Long fileBoId, Date startDate, Date endDate) {
        // List.sort is stable, so items that compare equal keep this insertion order: multi-card,
        // then once-card, then check-card.
        DynamicObject[] effectManyCardDys = getEffectiveManyCard(fileBoId, startDate, endDate);
        // 多次刷卡明细
        List<EffectiveCardVo> effectiveCardVoList = new ArrayList<>(10);
        addManyCards(effectManyCardDys, effectiveCardVoList);

        DynamicObject[] effectiveOneCardDys = getEffectiveOneCard(fileBoId, startDate, endDate);
        // 一次刷卡明细
        for (DynamicObject oneCardDy : effectiveOneCardDys) {
            EffectiveCardVo effectiveCardVo = new EffectiveCardVo();
            effectiveCardVo.setEffectiveCardDate(oneCardDy.getDate("oncepoint"));
            effectiveCardVo.setEffectiveCardType(2);
            effectiveCardVo.setSourceId(oneCardDy.getLong("source.id"));
            effectiveCardVo.setShiftDate(oneCardDy.getDate("shiftdate"));
            effectiveCardVo.setAttCard(oneCardDy.getString("attcard"));
            effectiveCardVoList.add(effectiveCardVo);
        }

        DynamicObject[] effectiveCheckCardDys = getEffectiveCheckCard(fileBoId, startDate, endDate);
        // 校验卡
        addCheckCards(effectiveCardVoList, effectiveCheckCardDys);

        // Sorts by shift date, then puts items without a card time before those with one, then
        // orders by card time. For example, items on the same shift date with times 09:00, none
        // and 08:00 come out as none, 08:00, 09:00.
        effectiveCardVoList.sort((card1,card2) ->{
            int compare = card1.getShiftDate().compareTo(card2.getShiftDate());
            if(compare==0) {
                if (null == card1.getEffectiveCardDate() && null != card2.getEffectiveCardDate()) {
                    return -1;
                } else if (null != card1.getEffectiveCardDate() && null == card2.getEffectiveCardDate()) {
                    return 1;
                } else if (null == card1.getEffectiveCardDate() && null == card2.getEffectiveCardDate()) {
                    return 0;
                } else {
                    return card1.getEffectiveCardDate().compareTo(card2.getEffectiveCardDate());
                }
            }else{
                return compare;
            }
        });
        return effectiveCardVoList;
    }

    @Override
    public List<MultiCardEntryDTO> getEffectiveCard(List<SignCardDTO> signCardList, Long shiftId, TakeCardRule takeCardRule, Date matchDate) {
        CardMatchServiceImpl cardMatchService = new CardMatchServiceImpl();

        // The match date is reduced to a calendar day in the JVM's default time zone, so for times
        // near midnight the day used depends on that zone.
        LocalDate localDate = matchDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        ShiftService shiftService = new ShiftService();
        // 查询班次信息
        ArrayList<Long> shiftIdList = new ArrayList<>();
        shiftIdList.add(shiftId);
        // The shift lookup takes a list of ids, so the single id is wrapped in one; whatever the
        // map holds for shiftId, or null if it has no entry, is passed to the matcher.
        Map<Long, Shift> shiftMap = shiftService.getShiftEvalVoMapByVids(shiftIdList);
        Shift shift = shiftMap.get(shiftId);
        return cardMatchService.getEffectiveCard(signCardList, shift, takeCardRule, localDate);
    }

    @Override
    public SignCardDailyResp getSignCardDaily(Date date, Set<Long> attFileBoIds) {
        // A null date or an empty id set returns null without calling the service.
        if(null == date || CollectionUtils.isEmpty(attFileBoIds)) {
            LOG.info("getSignCardDaily, request is illegal");
            return null;
        }
        LOG.info("getSignCardDaily, date:{}, attFileBoIdSize:{}", date, attFileBoIds.size());

        SignCardService service = new SignCardService();
        SignCardDailyResp result = service.getSignCardDaily(date, attFileBoIds);
        // This result is serialized for logging on every call, without the isInfoEnabled guard
        // used in the detail methods.
        LOG.info("getSignCardDaily,返回结果{}", JSON.toJSONString(result));
        return result;
    }

    @Override
    public Map<Long, Boolean> getStopAttendanceEffectiveCards(Map<Long, Map<String, Date>> request) {
        // Returns null for a null or empty request; otherwise the per-file boolean map comes
        // straight from SignCardService.
        if (null == request || HRMapUtils.isEmpty(request)) {
            LOG.info("getStopAttendanceEffectiveCard, request is illegal");
            return null;
        }
        LOG.info("getStopAttendanceEffectiveCard, request:{}", JSON.toJSONString(request));

        SignCardService service = new SignCardService();
        Map<Long, Boolean> result = service.getStopAttendanceEffectiveCards(request);
        LOG.info("getStopAttendanceEffectiveCard,response{}", JSON.toJSONString(result));

        return result;
    }

    @Override
    public void executeCardMatchTask(CardMatchTaskParam taskParam) {
        // The task runs only when the parameter and both its start and end dates are present;
        // otherwise it logs and returns without matching.
        if (null == taskParam || null == taskParam.getStartDate() || null == taskParam.getEndDate()) {
            LOG.info("executeCardMatchTask, request is illegal");
            return;
        }

        LOG.info("executeCardMatchTask, start:{}");
        SignCardService service = new SignCardService();
        service.startMatch(taskParam);
        // This end line is logged only after startMatch returns.
        LOG.info("executeCardMatchTask,end");
    }

    /**
     * 作废考勤档案的有效卡记录
     */
    @Override
    public void invalidEffectiveCards(Set<Long> attFileBoIds){
        // Empty input is logged and ignored, so no invalidation is attempted.
        if(HRCollUtil.isEmpty(attFileBoIds)){
            LOG.info("invalidEffectiveCards, request is illegal");
            return;
        }
        LOG.info("invalidEffectiveCards, request.size:{}", attFileBoIds.size());
        SignCardService service = new SignCardService();
        service.invalidEffectiveCards(attFileBoIds);
    }

    /**
     * 作废缺卡记录
     */
    @Override
    public void invalidLackCards(Set<Long> attFileBoIds){
        // Same empty-input guard as invalidEffectiveCards.
        if(HRCollUtil.isEmpty(attFileBoIds)){
            LOG.info("invalidLackCards, request is illegal");
            return;
        }
        LOG.info("invalidLackCards, request.size:{}", attFileBoIds.size());
        SignCardService service = new SignCardService();
        service.invalidLackCards(attFileBoIds);
    }

    /**
     * Expands each check-card header into one type-3 item per entry row. Each item takes its card
     * time from checkpoint and its source from the row, and copies the header's shift date and
     * attcard. Headers with a null or empty entryentity add nothing.
     */
    private void addCheckCards(List<EffectiveCardVo> effectiveCardVoList, DynamicObject[] effectiveCheckCardDys) {
        for (DynamicObject checkCardDy : effectiveCheckCardDys) {
            DynamicObjectCollection entryentity = checkCardDy.getDynamicObjectCollection("entryentity");
            if (entryentity == null || entryentity.isEmpty()) {
                continue;
            }
            Date shiftDate = checkCardDy.getDate("shiftdate");
            String attCard = checkCardDy.getString("attcard");
            for (DynamicObject dynamicObject : entryentity) {
                EffectiveCardVo effectiveCardVo = new EffectiveCardVo();
                effectiveCardVo.setEffectiveCardDate(dynamicObject.getDate("checkpoint"));
                effectiveCardVo.setEffectiveCardType(3);
                effectiveCardVo.setShiftDate(shiftDate);
                effectiveCardVo.setAttCard(attCard);
                effectiveCardVo.setSourceId(dynamicObject.getLong("source.id"));
                effectiveCardVoList.add(effectiveCardVo);
            }

        }
    }


    /**
     * Expands each multi-card header into one type-1 item per entry row. Besides the card time
     * from effectivepoint, these items also carry mustpoint, the point description id and
     * mustpointdesc, which the other two sources do not set. Headers with a null or empty
     * entryentity add nothing.
     */
    private void addManyCards(DynamicObject[] effectManyCardDys, List<EffectiveCardVo> effectiveCardVoList) {
        for (DynamicObject effectCardDy : effectManyCardDys) {
            DynamicObjectCollection entryentity = effectCardDy.getDynamicObjectCollection("entryentity");
            if (entryentity == null || entryentity.isEmpty()) {
                continue;
            }
            Date shiftDate = effectCardDy.getDate("shiftdate");
            String attCard = effectCardDy.getString("attcard");
            for (DynamicObject dynamicObject : entryentity) {
                EffectiveCardVo effectiveCardVo = new EffectiveCardVo();
                effectiveCardVo.setEffectiveCardDate(dynamicObject.getDate("effectivepoint"));
                effectiveCardVo.setEffectiveCardType(1);
                effectiveCardVo.setMustpoint(dynamicObject.getDate("mustpoint"));
                effectiveCardVo.setSourceId(dynamicObject.getLong("source.id"));
                effectiveCardVo.setPointDescId(dynamicObject.getLong("pointdesc.id"));
                effectiveCardVo.setMustPointDesc(dynamicObject.getString("mustpointdesc"));
                effectiveCardVo.setShiftDate(shiftDate);
                effectiveCardVo.setAttCard(attCard);
                effectiveCardVoList.add(effectiveCardVo);
            }

        }
    }
}
