/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.shift.ShiftService, written from this project's
 * callers; not Kingdee's code. Builds Shift models from the store.
 *
 * "wtbd_shift": history entity (boid, iscurrentversion, bsed, bsled; a shift saved without version rows is its
 * own version), fields number, name, isoff, offnonplan, onecardtype, takecardrule (the take-card rule's boid or
 * reference) and the entry "shiftentry" (one row per time segment: shiftstartdate / shiftenddate in seconds
 * from the start of the day named by refstartday / refendday, RefDateType codes "-1", "0", "1"; outworktype;
 * isworktimestart / isworktimeend; startpointid / endpointid, default the entry row id; shiftperiod; worktime).
 * "wtbd_takecardrule": history entity as above with the fields the card match reads (isoff, offmode,
 * iscontinuecard, isotapplytakecard, iscardshare, offrefdaystart, takecardstarttime, offrefdayend,
 * takecardendtime, isvaapplytakecard, intersectionrule, takecardconfig, entry "wtbd_tcardruleentry").
 */
package kd.wtc.wtbs.business.shift;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtbs.common.model.sign.TimeSeq;

public class ShiftService {

    public static final String SHIFT = "wtbd_shift";
    public static final String TAKE_CARD_RULE = "wtbd_takecardrule";

    /** The shifts of the version ids (each with the take-card rule in force from the version's start). */
    public Map<Long, Shift> getShiftEvalVoMapByVids(ArrayList<Long> shiftVids) {
        Map<Long, Shift> result = new HashMap<>();
        if (shiftVids == null) {
            return result;
        }
        for (Long vid : shiftVids) {
            DynamicObject version = EntityStore.loadReference(SHIFT, vid);
            if (version != null) {
                Date date = version.getDate("bsed") == null ? new Date() : version.getDate("bsed");
                result.put(vid, buildShift(version, date));
            }
        }
        return result;
    }

    /**
     * The version of a business object of a history entity valid on the date: its rows with
     * iscurrentversion = false whose bsed..bsled holds the date, or, when it has no such rows at all, its own row.
     */
    public static DynamicObject versionOn(String entity, long boId, Date date) {
        if (boId == 0L) {
            return null;
        }
        DynamicObject[] versions = EntityStore.load(entity, new QFilter[]{new QFilter("boid", "=", boId)
                .and("iscurrentversion", "=", Boolean.FALSE)}, "bsed", -1);
        List<DynamicObject> candidates = new ArrayList<>();
        for (DynamicObject version : versions) {
            if (version.getLong("id") != boId) {
                candidates.add(version);
            }
        }
        if (candidates.isEmpty()) {
            DynamicObject own = EntityStore.loadReference(entity, boId);
            if (own != null && own.getLong("boid") == 0L) {
                own.set("boid", boId);
            }
            return own != null && holds(own, date) ? own : null;
        }
        for (DynamicObject version : candidates) {
            if (holds(version, date)) {
                return version;
            }
        }
        return null;
    }

    private static boolean holds(DynamicObject version, Date date) {
        LocalDate day = day(date);
        Date bsed = version.getDate("bsed");
        Date bsled = version.getDate("bsled");
        return (bsed == null || !day(bsed).isAfter(day)) && (bsled == null || !day(bsled).isBefore(day));
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The Shift of a shift version row, with the take-card rule version in force on the date. */
    public static Shift buildShift(DynamicObject version, Date date) {
        Shift shift = new Shift();
        shift.setId(version.getLong("id"));
        shift.setBoId(version.getLong("boid") == 0L ? version.getLong("id") : version.getLong("boid"));
        shift.setNumber(version.getString("number"));
        shift.setName(version.getString("name"));
        shift.setOff(version.getBoolean("isoff"));
        shift.setOffNonPlan(version.getBoolean("offnonplan"));
        shift.setOneCardType(version.getString("onecardtype"));
        List<ShiftDetail> details = new ArrayList<>();
        for (DynamicObject entry : version.getDynamicObjectCollection("shiftentry")) {
            ShiftDetail detail = new ShiftDetail();
            detail.setShiftStartDate(entry.getInt("shiftstartdate"));
            detail.setShiftEndDate(entry.getInt("shiftenddate"));
            detail.setRefStartDay(entry.getString("refstartday"));
            detail.setRefEndDay(entry.getString("refendday"));
            detail.setOutWorkType(entry.getString("outworktype"));
            detail.setWorkTimeStart(entry.getBoolean("isworktimestart"));
            detail.setWorkTimeEnd(entry.getBoolean("isworktimeend"));
            long startPoint = entry.getLong("startpointid");
            long endPoint = entry.getLong("endpointid");
            detail.setStartPunchCardPointEntryId(startPoint == 0L ? entry.getLong("id") : startPoint);
            detail.setEndPunchCardPointEntryId(endPoint == 0L ? entry.getLong("id") : endPoint);
            detail.setShiftPeriodId(entry.getLong("shiftperiod"));
            detail.setWorkTime(entry.getInt("worktime"));
            details.add(detail);
        }
        shift.setShiftDetailList(details);
        if (!details.isEmpty()) {
            // the card match searches punches from the shift's start (its first segment's) to its end
            ShiftDetail first = details.get(0);
            ShiftDetail last = details.get(details.size() - 1);
            shift.setLastShiftStartDate(first.getShiftStartDate());
            shift.setLastRefStartDay(first.getRefStartDay());
            shift.setLastShiftEndDate(last.getShiftEndDate());
            shift.setLastRefEndDay(last.getRefEndDay());
        }
        long ruleBoId = version.getLong("takecardrule");
        if (ruleBoId != 0L) {
            shift.setTakeCardRule(buildTakeCardRule(ruleBoId, versionOn(TAKE_CARD_RULE, ruleBoId, date)));
        }
        return shift;
    }

    /** The TakeCardRule of a rule version (only the id when no version is in force). */
    private static TakeCardRule buildTakeCardRule(long ruleBoId, DynamicObject rule) {
        TakeCardRule takeCardRule = new TakeCardRule();
        takeCardRule.setId(ruleBoId);
        if (rule == null) {
            return takeCardRule;
        }
        takeCardRule.setConfigId(rule.getLong("takecardconfig"));
        takeCardRule.setOffShift(rule.getBoolean("isoff"));
        takeCardRule.setOffShiftTaskCardMode(rule.getString("offmode"));
        takeCardRule.setContinueCard(rule.getBoolean("iscontinuecard"));
        takeCardRule.setOvertimeTakeCardMode(rule.getBoolean("isotapplytakecard"));
        takeCardRule.setCardShare(rule.getBoolean("iscardshare"));
        takeCardRule.setOffRefDayStart(rule.getString("offrefdaystart"));
        takeCardRule.setOffShiftStart(rule.getInt("takecardstarttime"));
        takeCardRule.setOffRefDayEnd(rule.getString("offrefdayend"));
        takeCardRule.setOffShiftEnd(rule.getInt("takecardendtime"));
        takeCardRule.setVaApplyTakeCard(rule.getBoolean("isvaapplytakecard"));
        takeCardRule.setIntersectionRule(rule.getBoolean("intersectionrule"));
        DynamicObjectCollection entries = rule.getDynamicObjectCollection("wtbd_tcardruleentry");
        List<TimeSeq> timeSeqs = new ArrayList<>(entries.size());
        for (DynamicObject entry : entries) {
            TimeSeq timeSeq = new TimeSeq();
            timeSeq.setTimeSeq(entry.getInt("timeseq"));
            timeSeq.setStartBeforeScope(entry.getInt("sbeforescope"));
            timeSeq.setStartAfterScope(entry.getInt("safterscope"));
            timeSeq.setStartTakeCardRule(entry.getString("stakecardrule"));
            timeSeq.setStartTakeCardSameLen(entry.getString("stakecardsamelen"));
            timeSeq.setEndBeforeScope(entry.getInt("ebeforescope"));
            timeSeq.setEndAfterScope(entry.getInt("eafterscope"));
            timeSeq.setEndTakeCardRule(entry.getString("etakecardrule"));
            timeSeq.setEndTakeCardSameLen(entry.getString("etakecardsamelen"));
            timeSeqs.add(timeSeq);
        }
        takeCardRule.setTimeSeqList(timeSeqs);
        return takeCardRule;
    }
}
