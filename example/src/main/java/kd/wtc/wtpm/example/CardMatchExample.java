/*
 * Seeds the entity store with one company's data, runs the scheduled card match once and prints
 * what it wrote. main saves an org, a department, a timezone, a versioned take-card rule and
 * shift, two persons with files, schedules and rosters, and Ann's punches. CardMatchTask then runs
 * with an empty parameter map. print reads back each person's multi-card, once-card and
 * missing-card rows for yesterday, and the match results are listed with their task counters.
 * Every date hangs on YESTERDAY, taken from the clock at class load.
 */
package kd.wtc.wtpm.example;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtpm.business.cardmatch.CardMatchTask;

/**
 * The start: plays the Cosmic platform's part, on the stand-ins of stubs/ (not the real platform).
 * It saves into the stand-in store what the platform would already hold for one company (an org, two persons
 * with attendance files, a 09:00-18:00 shift with a take-card rule on their roster for the two months up to
 * yesterday (a run on the 1st of a month matches those), Ann's punch cards of yesterday; Bob has none), runs
 * the scheduled card match as the scheduler would, and prints what the project's code wrote: each person's
 * matched cards for yesterday and the task's result.
 */
public final class CardMatchExample {

    private static final LocalDate YESTERDAY = LocalDate.now().minusDays(1);
    /**
     * One shared formatter, used only from main's thread; day() keeps its first 10 characters,
     * yyyy-MM-dd.
     */
    private static final SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private CardMatchExample() {
    }

    public static void main(String[] args) {
        // save takes field and value pairs and returns the new row's id.
        long org = save("bos_org", "number", "ORG", "name", "Example Co.", "enable", "1");
        long dept = save("haos_adminorghr", "number", "DEPT", "name", "Dept", "org", org, "enable", "1");
        long tz = save("inte_timezone", "number", "Asia/Shanghai", "timedif", 0);
        // The rule's entry is one row built by rows(), which save appends to the
        // wtbd_tcardruleentry collection.
        long rule = history("wtbd_takecardrule", "isoff", false, "iscardshare", false, "iscontinuecard", false,
                "isotapplytakecard", false, "isvaapplytakecard", false, "intersectionrule", false,
                "wtbd_tcardruleentry", rows("timeseq", 1, "stakecardrule", "1", "sbeforescope", 120, "safterscope", 60,
                        "etakecardrule", "2", "ebeforescope", 60, "eafterscope", 240));
        // Shift times are seconds from midnight: 9 * 3600 = 32400 is 09:00 and 18 * 3600 = 64800
        // is 18:00, with 9 * 3600 also as the work time.
        long shift = history("wtbd_shift", "isoff", false, "offnonplan", false, "onecardtype", "0",
                "takecardrule", rule, "shiftentry", rows("shiftstartdate", 9 * 3600, "refstartday", "0",
                        "shiftenddate", 18 * 3600, "refendday", "0", "outworktype", "A", "isworktimestart", true,
                        "isworktimeend", true, "worktime", 9 * 3600));
        long ann = person("ANN", org, dept, tz, shift);
        long bob = person("BOB", org, dept, tz, shift);
        // Only Ann punches, at 08:50, 08:55 and 18:30; signpoint and signpointutc get the same
        // instant, in line with the timezone's timedif of 0.
        for (LocalTime at : new LocalTime[]{LocalTime.of(8, 50), LocalTime.of(8, 55), LocalTime.of(18, 30)}) {
            save("wtpd_signcard", "attperson", ann, "signpoint", date(YESTERDAY.atTime(at)),
                    "signpointutc", date(YESTERDAY.atTime(at)), "timezone", tz, "source", 1L, "status", true);
        }

        // Called as the scheduler would call it, with the current request context and no
        // parameters, so the date range is the task's own.
        new CardMatchTask().execute(RequestContext.get(), new HashMap<>());

        System.out.println("Card match of " + YESTERDAY + " (stand-in platform, see README):");
        print("Ann", ann);
        print("Bob (no punch)", bob);
        // Each match result points at its task through the task field, which holds the status and
        // the per-person counters.
        for (DynamicObject result : EntityStore.load("wtpm_matchresult", null, null, -1)) {
            DynamicObject task = EntityStore.loadReference("wtpm_matchtask", result.getLong("task"));
            System.out.println("Task result (wtpm_matchresult) version " + result.getString("version") + ", "
                    + day(result.getDate("startdate")) + " to " + day(result.getDate("enddate")) + ": task "
                    + task.getString("taskstatus") + ", " + task.getString("matchstatus") + ", persons "
                    + task.getInt("succeedattperson") + " succeeded, " + task.getInt("failedattperson") + " failed, "
                    + task.getInt("notrunattperson") + " not run");
        }
    }

    /** A person, an attendance file attending by multiple cards, and the roster with the shift up to yesterday. */
    private static long person(String number, long org, long dept, long tz, long shift) {
        long person = save("hrpi_person", "number", number, "name", number);
        // The attendance tag is built in place with id 1 and set on the file directly, not saved
        // as a row of its own.
        DynamicObject attTag = EntityStore.newObject("wtp_atttag");
        attTag.set("id", 1L);
        attTag.set("attendstatus", "1");
        // The file and its schedules run from three months before yesterday to one month after,
        // covering every rostered day.
        Date from = date(YESTERDAY.minusMonths(3).atStartOfDay());
        Date to = date(YESTERDAY.plusMonths(1).atStartOfDay());
        long file = save("wtp_attfilebase", "number", number, "name", number, "attperson", person, "org", org,
                "affiliateadminorg", dept, "atttag", attTag, "usablestatus", "0", "iscurrentversion", true,
                "startdate", from, "enddate", to, "bsed", from, "bsled", to);
        // Each triple gives the schedule type, the field it fills and its value: attendance mode,
        // the card (the person's number) and the timezone.
        for (Object[] schedule : new Object[][]{{"MODE", "attmode", "2"}, {"CARD", "card", number}, {"TZ", "tz", tz}}) {
            save("wtp_attfileschedule", "attfile", file, "scheduletype", schedule[0], schedule[1], schedule[2],
                    "bsed", from, "bsled", to);
        }
        // on the 1st of a month the scheduled match covers the two months before: roster them all
        for (LocalDate day = YESTERDAY.minusMonths(2); !day.isAfter(YESTERDAY); day = day.plusDays(1)) {
            // One roster row per day; yesterday is included because the loop stops only once past
            // it.
            save("wts_roster", "attfile", file, "rosterdate", date(day.atStartOfDay()), "rostertype", "1",
                    "shift", shift);
        }
        return person;
    }

    private static void print(String who, long person) {
        // Cards are found by person, with yesterday's start of day as the shift date.
        QFilter[] ofDay = {new QFilter("attperson", "=", person),
                new QFilter("shiftdate", "=", date(YESTERDAY.atStartOfDay()))};
        StringBuilder text = new StringBuilder(who + ":");
        for (DynamicObject card : EntityStore.load("wtpm_multicard", ofDay, null, -1)) {
            for (DynamicObject point : card.getDynamicObjectCollection("entryentity")) {
                // A point with no effective time prints as no card.
                text.append("\n  wtpm_multicard point ").append(time(point.getDate("mustpoint"))).append(" -> ")
                        .append(point.getDate("effectivepoint") == null ? "no card" : time(point.getDate("effectivepoint")));
            }
        }
        for (DynamicObject card : EntityStore.load("wtpm_oncecard", ofDay, null, -1)) {
            text.append("\n  wtpm_oncecard ").append(time(card.getDate("oncepoint")));
        }
        for (DynamicObject card : EntityStore.load("wtpm_lackcard", ofDay, null, -1)) {
            text.append("\n  wtpm_lackcard missing card at ").append(time(card.getDate("lackpoint")));
        }
        System.out.println(text);
    }

    private static long save(String entity, Object... values) {
        DynamicObject row = EntityStore.newObject(entity);
        // Values alternate name and value, so an odd count throws at values[i + 1]. A
        // DynamicObject[] value is appended to the named entry collection instead of being set.
        for (int i = 0; i < values.length; i += 2) {
            if (values[i + 1] instanceof DynamicObject[]) {
                DynamicObjectCollection entries = row.getDynamicObjectCollection((String) values[i]);
                for (DynamicObject entry : (DynamicObject[]) values[i + 1]) {
                    entries.add(entry);
                }
            } else {
                row.set((String) values[i], values[i + 1]);
            }
        }
        // The id is read from the row returned by the store's save.
        return EntityStore.save(row).getLong("id");
    }

    /** A base data row of one version (its own boid) valid around yesterday. */
    private static long history(String entity, Object... values) {
        // Saved first so that the id exists, then reloaded and given that id as its boid, making
        // the row its own business object.
        long id = save(entity, values);
        DynamicObject row = EntityStore.loadReference(entity, id);
        row.set("boid", id);
        row.set("number", entity);
        row.set("status", "C");
        row.set("enable", "1");
        row.set("datastatus", "1");
        // Marked as not the current version, but valid from three months before yesterday to one
        // month after.
        row.set("iscurrentversion", false);
        row.set("bsed", date(YESTERDAY.minusMonths(3).atStartOfDay()));
        row.set("bsled", date(YESTERDAY.plusMonths(1).atStartOfDay()));
        EntityStore.save(row);
        return id;
    }

    /**
     * Builds one entry row from pairs and wraps it in an array, the form save() treats as an entry
     * collection.
     */
    private static DynamicObject[] rows(Object... values) {
        DynamicObject row = EntityStore.newObject("entry");
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return new DynamicObject[]{row};
    }

    private static Date date(LocalDateTime time) {
        // Reads the local time in the system zone, the zone every row and punch here is built in.
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    private static String time(Date date) {
        return DATE_TIME.format(date);
    }

    private static String day(Date date) {
        // A missing date prints as -.
        return date == null ? "-" : DATE_TIME.format(date).substring(0, 10);
    }
}
