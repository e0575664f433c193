package kd.wtc.wtpm.business;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.predata.wtbd.PreDataSignSource;

/**
 * What the platform already holds for one company, saved into the stand-in store (kd.bos.orm.EntityStore):
 * org, admin org, persons with their attendance files and file schedules, shifts with take-card rules, the
 * roster and the punch cards. Entity numbers and fields as the stand-ins (AttFileStore,
 * AttFileScheduleServiceImpl, EvaluationServiceHelper, ShiftService) and the project's code read them.
 * Tests clear the store (EntityStore.clear()) and compose what they need.
 */
public final class WtpmTestData {

    /** Attendance mode codes of a file's MODE schedule (AttModeEnum). */
    public static final String NO_CARD = "0";
    public static final String ONCE_CARD = "1";
    public static final String MULTI_CARD = "2";

    /** Take-card modes of a take-card rule's time sequence (TaskCardModeEnum). */
    public static final String EARLIEST = "1";
    public static final String LATEST = "2";

    private WtpmTestData() {
    }

    /** A person with an attendance file. */
    public static final class AttPerson {
        public final long personId;
        /** The file (boid); its version row has another id. */
        public final long fileBoId;
        /**
         * fileId is the version row's id. fileBoId is the current row's id, which is also the boid
         * of both rows.
         */
        public final long fileId;

        AttPerson(long personId, long fileBoId, long fileId) {
            this.personId = personId;
            this.fileBoId = fileBoId;
            this.fileId = fileId;
        }
    }

    /**
     * One company, valid from..to: org ORG, admin org DEPT, time zone Asia/Shanghai (the server's time) and a
     * 09:00-18:00 shift DAY with its take-card rule (the earliest punch from 120 minutes before to 60 after the
     * start, the latest from 60 before to 240 after the end).
     */
    public static final class Company {
        public final long org;
        public final long adminOrg;
        public final long tz;
        public final long takeCardRule;
        public final long shift;
        public final LocalDate from;
        public final LocalDate to;

        Company(LocalDate from, LocalDate to) {
            this.from = from;
            this.to = to;
            // The org is saved before the admin org that refers to it. The take-card rule is saved
            // before the shift that carries its id.
            org = WtpmTestData.org("ORG");
            adminOrg = WtpmTestData.adminOrg("DEPT", org);
            // With a timedif of 0, signCard stores the same time for signpoint and signpointutc.
            tz = timeZone("Asia/Shanghai", 0);
            // With these scopes, the start punch of the 09:00 shift is taken from 07:00 to 10:00
            // and the end punch from 17:00 to 22:00.
            takeCardRule = takeCardRule(EARLIEST, 120, 60, LATEST, 60, 240, from, to);
            shift = WtpmTestData.shift("DAY", LocalTime.of(9, 0), LocalTime.of(18, 0), takeCardRule, from, to);
        }

        /**
         * A person of the admin org attending in the mode over from..to (attPerson), on the shift each day of
         * rostered[0]..rostered[1] when they are given.
         */
        public AttPerson person(String number, String attMode, LocalDate... rostered) {
            AttPerson person = attPerson(number, org, adminOrg, tz, attMode, from, to);
            // Only exactly two dates roster the person. None, one or three dates leave the roster
            // empty.
            if (rostered.length == 2) {
                roster(person.fileBoId, rostered[0], rostered[1], shift);
            }
            return person;
        }
    }

    /** Saves one company valid from..to (after the test has cleared the store). */
    public static Company company(LocalDate from, LocalDate to) {
        return new Company(from, to);
    }

    public static Date date(LocalDate day) {
        // Midnight of the day in the JVM's default zone, so the same day gives another instant
        // under another default zone.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date date(LocalDateTime time) {
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Values alternate field name and value. An odd count throws ArrayIndexOutOfBoundsException at
     * the last name, and a name that is not a String throws ClassCastException.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject row = EntityStore.newObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return EntityStore.save(row);
    }

    private static long id(DynamicObject row) {
        return row.getLong("id");
    }

    /** A business org (bos_org); the first one saved without parent is the HR root org. */
    public static long org(String number) {
        return id(save("bos_org", "number", number, "name", number, "enable", "1"));
    }

    /** An admin org (haos_adminorghr). */
    public static long adminOrg(String number, long orgId) {
        return id(save("haos_adminorghr", "number", number, "name", number, "org", orgId, "enable", "1"));
    }

    /** An admin org (haos_adminorghr) below another. */
    public static long subAdminOrg(String number, long orgId, long parentId) {
        return id(save("haos_adminorghr", "number", number, "name", number, "org", orgId, "enable", "1", "parent",
                parentId));
    }

    /** A time zone (inte_timezone), timeDiff hours from the server's time. */
    public static long timeZone(String number, int timeDiff) {
        // timeDiff is in whole hours. signCard subtracts it from local time, so 8 turns 09:00
        // local into 01:00 UTC.
        return id(save("inte_timezone", "number", number, "name", number, "timedif", timeDiff));
    }

    /**
     * A person (hrpi_person) with an attendance file (wtp_attfilebase: the current row, id = boid, and one
     * version valid from..to) attending normally over from..to, and the file's schedules: attendance mode
     * (NO_CARD, ONCE_CARD, MULTI_CARD), card number (the person's number) and time zone, all valid from..to.
     */
    public static AttPerson attPerson(String number, long orgId, long adminOrgId, long timeZoneId, String attMode,
                                      LocalDate from, LocalDate to) {
        long personId = id(save("hrpi_person", "number", number, "name", number));
        DynamicObject current = fileRow(number, personId, orgId, adminOrgId, from, to);
        // The current row is saved once to get an id, then saved again with that id as its boid.
        // So boid equals id only on this row.
        current.set("iscurrentversion", Boolean.TRUE);
        EntityStore.save(current);
        long boId = id(current);
        current.set("boid", boId);
        EntityStore.save(current);
        // The version row is a second row with the same boid and its own id, which
        // AttPerson.fileId holds.
        DynamicObject version = fileRow(number, personId, orgId, adminOrgId, from, to);
        version.set("boid", boId);
        version.set("iscurrentversion", Boolean.FALSE);
        EntityStore.save(version);
        // Schedules are keyed by the boid, not by the version row's id.
        fileSchedule(boId, "MODE", "attmode", attMode, from, to);
        fileSchedule(boId, "CARD", "card", number, from, to);
        fileSchedule(boId, "TZ", "tz", timeZoneId, from, to);
        return new AttPerson(personId, boId, id(version));
    }

    private static DynamicObject fileRow(String number, long personId, long orgId, long adminOrgId, LocalDate from,
                                         LocalDate to) {
        // Each file row gets its own new tag object, with id fixed at 1 and attendstatus "1".
        DynamicObject attTag = EntityStore.newObject("wtp_atttag");
        attTag.set("id", 1L);
        attTag.set("attendstatus", "1");
        DynamicObject row = EntityStore.newObject("wtp_attfilebase");
        row.set("number", number);
        row.set("name", number);
        row.set("attperson", personId);
        row.set("org", orgId);
        row.set("affiliateadminorg", adminOrgId);
        row.set("atttag", attTag);
        row.set("usablestatus", "0");
        row.set("startdate", date(from));
        row.set("enddate", date(to));
        // bsed and bsled repeat startdate and enddate, so both pairs give the same range.
        row.set("bsed", date(from));
        row.set("bsled", date(to));
        return row;
    }

    /**
     * One schedule row of a file (wtp_attfileschedule): kind MODE, CARD, TZ, AD with its value field, valid
     * from..to (bsed..bsled, and startdate..enddate as the bills read an AD row).
     */
    public static void fileSchedule(long fileBoId, String kind, String field, Object value, LocalDate from,
                                    LocalDate to) {
        // startdate and enddate repeat bsed and bsled, so readers of either pair see the same
        // validity.
        save("wtp_attfileschedule", "attfile", fileBoId, "scheduletype", kind, field, value, "bsed", date(from),
                "bsled", date(to), "startdate", date(from), "enddate", date(to));
    }

    /**
     * A take-card rule (wtbd_takecardrule, its own single version valid from..to) for a one-segment shift: the
     * start punch taken by startMode within beforeStart..afterStart minutes around the start, the end punch by
     * endMode within beforeEnd..afterEnd minutes around the end.
     */
    public static long takeCardRule(String startMode, int beforeStart, int afterStart, String endMode, int beforeEnd,
                                    int afterEnd, LocalDate from, LocalDate to) {
        DynamicObject rule = historyRow("wtbd_takecardrule", "TCR", from, to);
        rule.set("isoff", Boolean.FALSE);
        rule.set("iscontinuecard", Boolean.FALSE);
        rule.set("isotapplytakecard", Boolean.FALSE);
        rule.set("iscardshare", Boolean.FALSE);
        rule.set("isvaapplytakecard", Boolean.FALSE);
        rule.set("intersectionrule", Boolean.FALSE);
        DynamicObjectCollection seqs = rule.getDynamicObjectCollection("wtbd_tcardruleentry");
        DynamicObject seq = new DynamicObject(seqs.getDynamicObjectType());
        // A single time sequence (timeseq 1) matches a one-segment shift. The before and after
        // scopes are minutes around the start and the end.
        seq.set("timeseq", 1);
        seq.set("stakecardrule", startMode);
        seq.set("sbeforescope", beforeStart);
        seq.set("safterscope", afterStart);
        seq.set("etakecardrule", endMode);
        seq.set("ebeforescope", beforeEnd);
        seq.set("eafterscope", afterEnd);
        seqs.add(seq);
        return saveHistory(rule);
    }

    /**
     * A working shift (wtbd_shift, its own single version valid from..to) from start to end, with a rest segment
     * (outworktype "B") when rest names its start and end.
     */
    public static long shift(String number, LocalTime start, LocalTime end, long takeCardRuleId, LocalDate from,
                             LocalDate to, LocalTime... rest) {
        DynamicObject shift = historyRow("wtbd_shift", number, from, to);
        shift.set("isoff", Boolean.FALSE);
        shift.set("offnonplan", Boolean.FALSE);
        shift.set("onecardtype", "0");
        shift.set("takecardrule", takeCardRuleId);
        DynamicObjectCollection entries = shift.getDynamicObjectCollection("shiftentry");
        // Two rest times split the shift into work, rest "B" and work, and only the first entry
        // starts and only the last ends the work time. Any other count gives one "A" entry.
        if (rest.length == 2) {
            shiftEntry(entries, start, rest[0], "A", true, false);
            shiftEntry(entries, rest[0], rest[1], "B", false, false);
            shiftEntry(entries, rest[1], end, "A", false, true);
        } else {
            shiftEntry(entries, start, end, "A", true, true);
        }
        return saveHistory(shift);
    }

    private static void shiftEntry(DynamicObjectCollection entries, LocalTime start, LocalTime end,
                                   String outWorkType, boolean workStart, boolean workEnd) {
        DynamicObject entry = new DynamicObject(entries.getDynamicObjectType());
        // Times are seconds since midnight, so 09:00 is 32400 and 18:00 is 64800.
        entry.set("shiftstartdate", start.toSecondOfDay());
        entry.set("refstartday", "0");
        entry.set("shiftenddate", end.toSecondOfDay());
        entry.set("refendday", "0");
        entry.set("outworktype", outWorkType);
        entry.set("isworktimestart", workStart);
        entry.set("isworktimeend", workEnd);
        // Rest entries count no work time. Others count end minus start, so 09:00 to 18:00 gives
        // 32400 seconds.
        entry.set("worktime", "B".equals(outWorkType) ? 0 : end.toSecondOfDay() - start.toSecondOfDay());
        entries.add(entry);
    }

    /**
     * A take-card config (wtbd_takecardconfig, its own single version valid from..to) for a shift with one rest
     * segment whose punches are checked (entry classtimetype "2", isopenvalid), set on the take-card rule.
     */
    public static long checkRestConfig(long takeCardRuleId, LocalDate from, LocalDate to) {
        DynamicObject config = historyRow("wtbd_takecardconfig", "TCC", from, to);
        DynamicObjectCollection entries = config.getDynamicObjectCollection("entryentity");
        // The three entries line up with a shift's work, rest and work segments, and only the rest
        // entry ("2") is set isopenvalid.
        for (String classTimeType : new String[]{"1", "2", "1"}) {
            DynamicObject entry = new DynamicObject(entries.getDynamicObjectType());
            entry.set("classtimetype", classTimeType);
            entry.set("isopenvalid", "2".equals(classTimeType));
            entries.add(entry);
        }
        // The config is saved first so its id can be set on the rule, which must already be
        // stored.
        long configId = saveHistory(config);
        DynamicObject rule = EntityStore.loadReference("wtbd_takecardrule", takeCardRuleId);
        rule.set("takecardconfig", configId);
        EntityStore.save(rule);
        return configId;
    }

    /**
     * Rows built here are single versions that are not current. saveHistory then makes their boid
     * equal their own id.
     */
    private static DynamicObject historyRow(String entity, String number, LocalDate from, LocalDate to) {
        DynamicObject row = EntityStore.newObject(entity);
        row.set("number", number);
        row.set("name", number);
        row.set("status", "C");
        row.set("enable", "1");
        row.set("datastatus", "1");
        row.set("iscurrentversion", Boolean.FALSE);
        row.set("bsed", date(from));
        row.set("bsled", date(to));
        return row;
    }

    private static long saveHistory(DynamicObject row) {
        // The row is saved once to get an id, then again with boid set to that id.
        EntityStore.save(row);
        row.set("boid", id(row));
        EntityStore.save(row);
        return id(row);
    }

    /** A person's hire date and last working day (hrpi_person hirestartdate, lastworkdate; null: none). */
    public static void employment(long personId, LocalDate hired, LocalDate lastWorkDay) {
        DynamicObject person = EntityStore.loadReference("hrpi_person", personId);
        // A null date clears the field instead of leaving the old value.
        person.set("hirestartdate", hired == null ? null : date(hired));
        person.set("lastworkdate", lastWorkDay == null ? null : date(lastWorkDay));
        EntityStore.save(person);
    }

    /** Signs in as the person (its hrpi_person user is RequestContext's current user). */
    public static void signIn(long personId) {
        // A fresh id serves as the user. The person row and the request context both name it, so
        // code reading either finds the same person.
        long userId = EntityStore.newId();
        DynamicObject person = EntityStore.loadReference("hrpi_person", personId);
        person.set("user", userId);
        EntityStore.save(person);
        RequestContext.get().setCurrUserId(userId);
    }

    /**
     * A supplementary-sign rule (wtp_supplerule, its own single version valid from..to) supplementing the punches
     * of joiners and leavers on their first / last day by the SupplementModeEnum codes (null: none).
     */
    public static long suppleRule(String entryMode, String exitMode, LocalDate from, LocalDate to) {
        DynamicObject rule = historyRow("wtp_supplerule", "SR", from, to);
        DynamicObjectCollection sets = rule.getDynamicObjectCollection("entextsuppleset");
        DynamicObject set = new DynamicObject(sets.getDynamicObjectType());
        set.set("entrydateset", entryMode);
        set.set("exitdateset", exitMode);
        sets.add(set);
        return saveHistory(rule);
    }

    /**
     * A supplementary-sign plan (wtp_suppleplan, its own single version valid from..to, the rule given directly:
     * ruletype "1") and the files' AD schedules naming it over from..to.
     */
    public static long supplePlan(long ruleId, LocalDate from, LocalDate to, long... fileBoIds) {
        DynamicObject plan = historyRow("wtp_suppleplan", "SP", from, to);
        plan.set("ruletype", "1");
        plan.set("rule", ruleId);
        long planId = saveHistory(plan);
        for (long fileBoId : fileBoIds) {
            fileSchedule(fileBoId, "AD", "ad", planId, from, to);
        }
        return planId;
    }

    /** An apply reason (wtbd_reason, audited and enabled). */
    public static long reason(String number) {
        return id(save("wtbd_reason", "number", number, "name", number, "status", "C", "enable", "1"));
    }

    /**
     * Lets the supplementary-sign rule take the reason (a row of its reason entry, wtp_supplerule.entryentity:
     * reason, attpolicy) with an attendance policy (wtbd_attpolicy) of that content, or none when it is null;
     * returns the policy's id (0: none).
     */
    public static long ruleReason(long ruleId, long reasonId, String policyContent) {
        // No policy row is saved when the content is null, and the reason row's attpolicy stays
        // null.
        DynamicObject policy = policyContent == null ? null
                : save("wtbd_attpolicy", "number", "POL", "name", "POL", "content", policyContent);
        DynamicObject rule = EntityStore.loadReference("wtp_supplerule", ruleId);
        DynamicObjectCollection reasons = rule.getDynamicObjectCollection("entryentity");
        DynamicObject row = new DynamicObject(reasons.getDynamicObjectType());
        row.set("reason", EntityStore.loadReference("wtbd_reason", reasonId));
        row.set("attpolicy", policy);
        reasons.add(row);
        EntityStore.save(rule);
        return policy == null ? 0L : id(policy);
    }

    /**
     * The rule's count set (wtp_countset, limit type "A": count supplements at most in each time range, by the
     * TimeRangeEnum code, e.g. "B" a calendar month, none above it).
     */
    public static long countSet(long ruleId, String timeRange, int count) {
        long countSetId = id(save("wtp_countset", "number", "CS", "limittype", "A", "countsco", timeRange, "count",
                count, "allowabove", "0"));
        DynamicObject rule = EntityStore.loadReference("wtp_supplerule", ruleId);
        rule.set("countset", countSetId);
        EntityStore.save(rule);
        return countSetId;
    }

    /** The rule's time set (wtp_suppletimeset, custom range "F" of calendar days "A"): days back from today. */
    public static long timeSet(long ruleId, int days) {
        long timeSetId = id(save("wtp_suppletimeset", "timescope", "F", "daytype", "A", "advdaysco", days));
        DynamicObject rule = EntityStore.loadReference("wtp_supplerule", ruleId);
        rule.set("timeset", timeSetId);
        EntityStore.save(rule);
        return timeSetId;
    }

    /**
     * The file's attendance data frozen from..to (its current row's wtteinfo) and supplementary bills blocked in
     * frozen periods (the wtte parameter row of bill type billTypeId).
     */
    public static void frozen(long fileBoId, long billTypeId, LocalDate from, LocalDate to) {
        DynamicObject file = EntityStore.loadReference("wtp_attfilebase", fileBoId);
        DynamicObject wtteInfo = EntityStore.newObject("wtte_attstateinfo");
        wtteInfo.set("frozenstartdate", date(from));
        wtteInfo.set("frozenenddate", date(to));
        file.set("wtteinfo", wtteInfo);
        EntityStore.save(file);
        save("wtte_frozenbilltype", "billtype", billTypeId);
    }

    /**
     * A supplementary-sign bill of the person's file (entity wtpm_supsignpc: for others, applytyperadio "1";
     * wtpm_supsignself: for oneself, "0") in the status (A saved, B submitted, C audited), current (isnewbill, no
     * change, its own original), of the org, with an entry row for each local time: a supplementary sign (signdate
     * its day, suppleworktime, signpoint) in the time zone, for the reason (an on-duty supplementary punch:
     * accesstag "on", source 1010). An org or time zone 0 is left empty; a reason 0 leaves the reason, access tag
     * and source empty.
     */
    public static long supSignBill(String entity, String billNo, AttPerson person, long orgId, long reasonId,
                                   long timeZoneId, String billStatus, LocalDateTime... signPoints) {
        DynamicObject bill = EntityStore.newObject(entity);
        bill.set("billno", billNo);
        bill.set("billstatus", billStatus);
        // Only wtpm_supsignself is a bill for oneself. Any other entity name gets "1".
        bill.set("applytyperadio", "wtpm_supsignself".equals(entity) ? "0" : "1");
        bill.set("isnewbill", Boolean.TRUE);
        bill.set("ischange", Boolean.FALSE);
        bill.set("changenum", null);
        bill.set("iscancel", Boolean.FALSE);
        bill.set("org", EntityStore.loadReference("bos_org", orgId));
        bill.set("personid", EntityStore.loadReference("hrpi_person", person.personId));
        bill.set("attfile", EntityStore.loadReference("wtp_attfilebase", person.fileBoId));
        // attfile refers to the file's current row (the boid), while attfilebasef7 refers to its
        // version row.
        bill.set("attfilebasef7", EntityStore.loadReference("wtp_attfilebase", person.fileId));
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        for (LocalDateTime signPoint : signPoints) {
            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
            row.set("signdate", date(signPoint.toLocalDate()));
            // suppleworktime is seconds since midnight, so 09:05 gives 32700. signpoint keeps the
            // full local time.
            row.set("suppleworktime", signPoint.toLocalTime().toSecondOfDay());
            row.set("signpoint", date(signPoint));
            row.set("timezone", EntityStore.loadReference("inte_timezone", timeZoneId));
            // A reason of 0 skips the reason, the access tag and the source together.
            if (reasonId != 0L) {
                row.set("applyreason", EntityStore.loadReference("wtbd_reason", reasonId));
                row.set("accesstag", "on");
                row.set("source", PreDataSignSource.PD_1010_S);
            }
            rows.add(row);
        }
        // The bill is saved to get an id, which then becomes its originalid, so a new bill is its
        // own original.
        EntityStore.save(bill);
        bill.set("originalid", id(bill));
        return id(EntityStore.save(bill));
    }

    /**
     * A change of a stored supplementary-sign bill: the bill is no longer current, its change (ischange) is, with
     * the bill as parent and the same original.
     */
    public static long supSignChange(String entity, long billId, String billNo) {
        DynamicObject bill = EntityStore.loadReference(entity, billId);
        bill.set("isnewbill", "0");
        EntityStore.save(bill);
        // The copy keeps originalid and every other field. Only the ids, billno, isnewbill,
        // ischange and parent are changed.
        DynamicObject change = EntityStore.copy(bill);
        change.set("id", 0L);
        for (DynamicObject row : change.getDynamicObjectCollection("entryentity")) {
            row.set("id", 0L);
        }
        change.set("billno", billNo);
        change.set("isnewbill", "1");
        change.set("ischange", Boolean.TRUE);
        change.set("parent", billId);
        return id(EntityStore.save(change));
    }

    /** The roster (wts_roster, fact rows) of a file on each day from..to: the shift. */
    public static void roster(long fileBoId, LocalDate from, LocalDate to, long shiftId) {
        // Both ends are inclusive with one row per day, and a to before from saves nothing.
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            save("wts_roster", "attfile", fileBoId, "rosterdate", date(day), "rostertype", "1", "shift", shiftId);
        }
    }

    /** A valid punch card of a person (wtpd_signcard) at the local time, in the time zone. */
    public static long signCard(long personId, long timeZoneId, LocalDateTime at) {
        DynamicObject timeZone = EntityStore.loadReference("inte_timezone", timeZoneId);
        // UTC is the local time minus timedif hours, so 09:00 with timedif 8 gives 01:00.
        LocalDateTime utc = at.minusHours(timeZone.getInt("timedif"));
        return id(save("wtpd_signcard", "attperson", personId, "signpoint", date(at), "signpointutc", date(utc),
                "timezone", timeZoneId, "source", 1L, "status", Boolean.TRUE));
    }

    /** The stored rows of an entity that meet the filters, in saving order. */
    public static DynamicObject[] rows(String entity, QFilter... filters) {
        return EntityStore.load(entity, filters, null, -1);
    }

    // ---------------------------------------------------------------- batch bills, their tasks, the quota pool

    /**
     * Sets a bill system parameter (the one wtbs_billsystemparam row), e.g. supcountcaltype (supplements counted by
     * bill "1" or by sign card "2"), checksubmittype, a bill kind's list date range (key + "range", key + "unit":
     * day/month/year).
     */
    public static void billSystemParam(String field, Object value) {
        DynamicObject[] params = rows("wtbs_billsystemparam");
        // Only the first stored row is changed, or a new one is made when none exists. So repeated
        // calls add fields to one row.
        DynamicObject param = params.length == 0 ? EntityStore.newObject("wtbs_billsystemparam") : params[0];
        param.set(field, value);
        EntityStore.save(param);
    }

    /**
     * A batch bill (wtpm_supsignbatch with its details wtpm_supsignlist, or wtpm_signcardapply with
     * wtpm_signcardlist; applytype "2") of the org in the status, with one sign row (a supplementary punch at the
     * local time in the time zone, for the reason, source 1010 "supplementary sign"; a reason 0 is left empty), and
     * the details its task made for the persons (one per person, referring to the sign row, checked and valid).
     */
    public static DynamicObject batchBill(String entity, String billNo, String billStatus, long orgId, long reasonId,
                                          long timeZoneId, LocalDateTime at, AttPerson... persons) {
        DynamicObject bill = EntityStore.newObject(entity);
        bill.set("billno", billNo);
        bill.set("billstatus", billStatus);
        bill.set("applytype", "2");
        bill.set("org", EntityStore.loadReference("bos_org", orgId));
        DynamicObjectCollection signRows = bill.getDynamicObjectCollection("entryentitysupinfo");
        DynamicObject signRow = new DynamicObject(signRows.getDynamicObjectType());
        signRow.set("signdate", date(at.toLocalDate()));
        signRow.set("suppleworktime", at.toLocalTime().toSecondOfDay());
        signRow.set("applyreason", EntityStore.loadReference("wtbd_reason", reasonId));
        signRow.set("timezone", EntityStore.loadReference("inte_timezone", timeZoneId));
        signRow.set("accesstag", "on");
        signRow.set("source", PreDataSignSource.PD_1010_S);
        signRows.add(signRow);
        // The bill is saved before its details so that the bill id and the sign row id exist for
        // billid and supsigninfo.
        EntityStore.save(bill);
        // Any entity other than wtpm_supsignbatch gets wtpm_signcardlist details.
        String detailEntity = "wtpm_supsignbatch".equals(entity) ? "wtpm_supsignlist" : "wtpm_signcardlist";
        for (AttPerson person : persons) {
            // card is the person's number, the same value attPerson writes to the file's CARD
            // schedule.
            save(detailEntity, "billid", bill.getLong("id"), "billno", billNo, "org", orgId, "supsigninfo",
                    signRow.getLong("id"), "attperson", person.personId, "attfile", person.fileBoId, "attfilev",
                    person.fileId, "card", EntityStore.loadReference("hrpi_person", person.personId)
                            .getString("number"), "ischeckpass", Boolean.TRUE, "isvalid", Boolean.TRUE,
                    "applyreason", reasonId);
        }
        return bill;
    }

    /**
     * The scope of a stored batch bill (wtpm_supsignbatch): an admin org leaving out some persons' files
     * (entryentityorg: orgclass, excperson) and other persons attached (entryentityperson: exteaattfile, their file
     * versions).
     */
    public static void batchScope(DynamicObject bill, long adminOrgId, List<AttPerson> leftOut,
                                  List<AttPerson> attached) {
        DynamicObjectCollection orgs = bill.getDynamicObjectCollection("entryentityorg");
        DynamicObject org = new DynamicObject(orgs.getDynamicObjectType());
        org.set("orgclass", EntityStore.loadReference("haos_adminorghr", adminOrgId));
        DynamicObjectCollection excluded = org.getDynamicObjectCollection("excperson");
        for (AttPerson person : leftOut) {
            DynamicObject file = new DynamicObject(excluded.getDynamicObjectType());
            // Left-out and attached persons both refer to the file's version row (fileId), not to
            // its boid.
            file.set("fbasedataid", EntityStore.loadReference("wtp_attfilebase", person.fileId));
            excluded.add(file);
        }
        orgs.add(org);
        DynamicObjectCollection persons = bill.getDynamicObjectCollection("entryentityperson");
        for (AttPerson person : attached) {
            DynamicObject row = new DynamicObject(persons.getDynamicObjectType());
            row.set("exteaattfile", EntityStore.loadReference("wtp_attfilebase", person.fileId));
            persons.add(row);
        }
        EntityStore.save(bill);
    }
}
