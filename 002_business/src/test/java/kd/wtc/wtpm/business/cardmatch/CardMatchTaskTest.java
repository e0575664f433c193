/*
 * Runs the scheduled card-match task over the previous day and checks the rows it writes. Each
 * test clears the entity store and builds a company in the @BeforeEach method, then adds persons,
 * rosters, shifts and punches through WtpmTestData. It then calls CardMatchTask.execute with the
 * current request context and an empty parameter map. Last, it reads the written entities back
 * through rows, mostly with the shared person-and-shift-date filter. The expected rows cover
 * effective points, lack points, once-card and check-card points, exception details, and the
 * task's status and counters.
 */
package kd.wtc.wtpm.business.cardmatch;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.constants.takecard.CardRuleConstants;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;

class CardMatchTaskTest {

    /** The scheduled task matches yesterday (on the 1st of a month the two months before, all rostered here). */
    private final LocalDate day = LocalDate.now().minusDays(1);
    private Company company;

    @BeforeEach
    void company() {
        // Clearing first keeps rows of an earlier test out of the counts, such as the single
        // wtpm_matchresult and wtpm_matchtask rows read at index 0.
        EntityStore.clear();
        // The company runs from three months before day to one month after. That covers the
        // two-month rosters made by rostered, and the next day rostered in the rest-day test.
        company = WtpmTestData.company(day.minusMonths(3), day.plusMonths(1));
    }

    /**
     * Rosters the new person from two months before day through day itself, so the matched day has
     * a shift. Persons made by company.person with no roster, like EVE, are left unrostered.
     */
    private AttPerson rostered(String number, String attMode) {
        return company.person(number, attMode, day.minusMonths(2), day);
    }

    /**
     * Both conditions are joined with and, so a row must belong to the person and fall on the
     * given shift date; the date goes through WtpmTestData.date like every other date compared
     * here.
     */
    private static QFilter of(AttPerson person, LocalDate day) {
        return new QFilter("attperson", "=", person.personId).and("shiftdate", "=", WtpmTestData.date(day));
    }

    @Test
    void scheduledMatchWritesMatchedCardsLackCardsAndTheTaskResult() {
        AttPerson ann = rostered("ANN", WtpmTestData.MULTI_CARD);
        AttPerson bob = rostered("BOB", WtpmTestData.MULTI_CARD);
        // ANN punches twice before the 09:00 start and once after 18:00. The test expects 08:50 as
        // the first point and 18:30 as the second, so the 08:55 punch is not used.
        WtpmTestData.signCard(ann.personId, company.tz, day.atTime(8, 50));
        WtpmTestData.signCard(ann.personId, company.tz, day.atTime(8, 55));
        WtpmTestData.signCard(ann.personId, company.tz, day.atTime(18, 30));

        new CardMatchTask().execute(RequestContext.get(), new HashMap<>());

        // ANN gets exactly one multi-card row, with entry 0 holding the first point and entry 1
        // the second, and no lack rows.
        DynamicObject[] annCards = rows("wtpm_multicard", of(ann, day));
        assertEquals(1, annCards.length);
        DynamicObjectCollection points = annCards[0].getDynamicObjectCollection("entryentity");
        assertEquals(WtpmTestData.date(day.atTime(8, 50)), points.get(0).getDate("effectivepoint"));
        assertEquals(WtpmTestData.date(day.atTime(18, 30)), points.get(1).getDate("effectivepoint"));
        assertEquals(0, rows("wtpm_lackcard", of(ann, day)).length);

        // BOB has no punches, so the test expects both shift points, 09:00 then 18:00, as lack
        // rows. A multi-card row is still written for him, with an empty first effective point.
        DynamicObject[] bobLacks = rows("wtpm_lackcard", of(bob, day));
        assertEquals(2, bobLacks.length);
        assertEquals(WtpmTestData.date(day.atTime(9, 0)), bobLacks[0].getDate("lackpoint"));
        assertEquals(WtpmTestData.date(day.atTime(18, 0)), bobLacks[1].getDate("lackpoint"));
        assertNull(rows("wtpm_multicard", of(bob, day))[0].getDynamicObjectCollection("entryentity").get(0)
                .getDate("effectivepoint"));

        // Only one match result is expected, so index 0 is this execute call; its end date is the
        // matched day.
        DynamicObject result = rows("wtpm_matchresult")[0];
        assertEquals(WtpmTestData.date(day), result.getDate("enddate"));
        // The result's task field links to the task row, which is expected to be finished with
        // both persons counted as succeeded and two SUCCESS detail rows.
        DynamicObject task = rows("wtpm_matchtask", new QFilter("id", "=", result.getLong("task")))[0];
        assertEquals("ALL_FINISHED", task.getString("taskstatus"));
        assertEquals(2, task.getInt("succeedattperson"));
        assertEquals(2, rows("wtpm_matchtaskdetail", new QFilter("taskdetailstate", "=", "SUCCESS")).length);
    }

    @Test
    void punchesAreTakenByModeRangeAndRestSegment() {
        LocalDate from = company.from;
        LocalDate to = company.to;
        // This rule is attached only to the lunch shift rostered for GUS; CAT and DAN keep the
        // company's own shift and rule.
        long rule = WtpmTestData.takeCardRule(WtpmTestData.EARLIEST, 120, 60, WtpmTestData.LATEST, 60, 240, from, to);
        WtpmTestData.checkRestConfig(rule, from, to);
        // A 09:00 to 18:00 shift under that rule with a 12:00 to 13:00 rest segment.
        long lunchShift = WtpmTestData.shift("LUNCH", LocalTime.of(9, 0), LocalTime.of(18, 0), rule, from, to,
                LocalTime.of(12, 0), LocalTime.of(13, 0));
        AttPerson cat = rostered("CAT", WtpmTestData.ONCE_CARD);
        AttPerson dan = rostered("DAN", WtpmTestData.MULTI_CARD);
        // GUS is made without a roster so that the lunch shift, not the company shift, can be
        // rostered for him on the next line.
        AttPerson gus = company.person("GUS", WtpmTestData.MULTI_CARD);
        WtpmTestData.roster(gus.fileBoId, day.minusMonths(2), day, lunchShift);
        // CAT is a once-card person: of her 10:00 and 15:00 punches the test expects only 10:00,
        // as a single once-card point, and no multi-card or lack rows.
        WtpmTestData.signCard(cat.personId, company.tz, day.atTime(10, 0));
        WtpmTestData.signCard(cat.personId, company.tz, day.atTime(15, 0));
        // 06:30 lies before the 120 minutes ahead of 09:00
        WtpmTestData.signCard(dan.personId, company.tz, day.atTime(6, 30));
        WtpmTestData.signCard(dan.personId, company.tz, day.atTime(18, 10));
        WtpmTestData.signCard(gus.personId, company.tz, day.atTime(8, 55));
        WtpmTestData.signCard(gus.personId, company.tz, day.atTime(12, 20));
        WtpmTestData.signCard(gus.personId, company.tz, day.atTime(18, 5));

        new CardMatchTask().execute(RequestContext.get(), new HashMap<>());

        DynamicObject[] once = rows("wtpm_oncecard", of(cat, day));
        assertEquals(1, once.length);
        assertEquals(WtpmTestData.date(day.atTime(10, 0)), once[0].getDate("oncepoint"));
        assertEquals(0, rows("wtpm_multicard", of(cat, day)).length + rows("wtpm_lackcard", of(cat, day)).length);

        DynamicObjectCollection danPoints = rows("wtpm_multicard", of(dan, day))[0]
                .getDynamicObjectCollection("entryentity");
        // Since DAN's 06:30 punch falls outside the window, his first point stays empty, 18:10
        // becomes the second, and one lack row is written for 09:00.
        assertNull(danPoints.get(0).getDate("effectivepoint"));
        assertEquals(WtpmTestData.date(day.atTime(18, 10)), danPoints.get(1).getDate("effectivepoint"));
        DynamicObject[] danLacks = rows("wtpm_lackcard", of(dan, day));
        assertEquals(1, danLacks.length);
        assertEquals(WtpmTestData.date(day.atTime(9, 0)), danLacks[0].getDate("lackpoint"));

        DynamicObjectCollection gusPoints = rows("wtpm_multicard", of(gus, day))[0]
                .getDynamicObjectCollection("entryentity");
        assertEquals(WtpmTestData.date(day.atTime(8, 55)), gusPoints.get(0).getDate("effectivepoint"));
        assertEquals(WtpmTestData.date(day.atTime(18, 5)), gusPoints.get(1).getDate("effectivepoint"));
        // GUS's 12:20 punch lies inside the 12:00 to 13:00 rest segment, so it is expected as a
        // check-card point while 08:55 and 18:05 become his effective points.
        DynamicObject[] check = rows("wtpm_checkcard", of(gus, day));
        assertEquals(1, check.length);
        assertEquals(WtpmTestData.date(day.atTime(12, 20)), check[0].getDynamicObjectCollection("entryentity").get(0)
                .getDate("checkpoint"));
    }

    @Test
    void onARestDayTheFirstPunchIsNoOffPunchAndTheLastNoOnPunch() {
        // The company's rule gets the default take-card end time before the rest shift is built on
        // it.
        DynamicObject rule = EntityStore.loadReference("wtbd_takecardrule", company.takeCardRule);
        rule.set("takecardendtime", CardRuleConstants.TAKE_CARD_END_TIME_DEFAULT);
        EntityStore.save(rule);
        // A 09:00 to 18:00 shift built on the company rule and flagged isoff and offnonplan, then
        // saved so the task reads the flags.
        DynamicObject rest = EntityStore.loadReference("wtbd_shift", WtpmTestData.shift("REST", LocalTime.of(9, 0),
                LocalTime.of(18, 0), company.takeCardRule, company.from, company.to));
        rest.set("isoff", Boolean.TRUE);
        rest.set("offnonplan", Boolean.TRUE);
        EntityStore.save(rest);
        // HAL's own roster ends the day before. Day itself is rostered with the rest shift and the
        // next day with the company shift.
        AttPerson hal = company.person("HAL", WtpmTestData.MULTI_CARD, day.minusMonths(2), day.minusDays(1));
        WtpmTestData.roster(hal.fileBoId, day, day, rest.getLong("id"));
        WtpmTestData.roster(hal.fileBoId, day.plusDays(1), day.plusDays(1), company.shift);
        // The first punch of the rest day is tagged off and the last one on. The test expects
        // 11:00 and 16:00 as the two effective points, so neither tagged punch is taken.
        tagged(WtpmTestData.signCard(hal.personId, company.tz, day.atTime(10, 0)), "off");
        WtpmTestData.signCard(hal.personId, company.tz, day.atTime(11, 0));
        WtpmTestData.signCard(hal.personId, company.tz, day.atTime(16, 0));
        tagged(WtpmTestData.signCard(hal.personId, company.tz, day.atTime(17, 0)), "on");

        new CardMatchTask().execute(RequestContext.get(), new HashMap<>());

        DynamicObjectCollection points = rows("wtpm_multicard", of(hal, day))[0]
                .getDynamicObjectCollection("entryentity");
        assertEquals(WtpmTestData.date(day.atTime(11, 0)), points.get(0).getDate("effectivepoint"));
        assertEquals(WtpmTestData.date(day.atTime(16, 0)), points.get(1).getDate("effectivepoint"));
    }

    /**
     * Reloads the sign card by the id that signCard returned, sets its access tag and saves it, so
     * the task reads the tag.
     */
    private static void tagged(long signCardId, String accessTag) {
        DynamicObject signCard = EntityStore.loadReference("wtpd_signcard", signCardId);
        signCard.set("accesstag", accessTag);
        EntityStore.save(signCard);
    }

    @Test
    void daysWithoutRosterOrWithoutCardModeAreLoggedAndCounted() {
        // EVE is never rostered; FAY is rostered but her attendance mode is no-card, so neither
        // has anything to match.
        AttPerson eve = company.person("EVE", WtpmTestData.MULTI_CARD);
        AttPerson fay = rostered("FAY", WtpmTestData.NO_CARD);

        new CardMatchTask().execute(RequestContext.get(), new HashMap<>());

        // Exception details are found by evaluation date and attendance file. Each expected text
        // starts with the day's ISO form from LocalDate.toString, followed by the reason text.
        QFilter onDay = new QFilter("evadate", "=", WtpmTestData.date(day));
        assertEquals(day + "人员未排班", rows("wtpm_matchexdetail", onDay, new QFilter("attfileid", "=",
                eve.fileBoId))[0].getString("exinfo"));
        assertEquals(day + "人员考勤方式为免打卡", rows("wtpm_matchexdetail", onDay, new QFilter("attfileid", "=",
                fay.fileBoId))[0].getString("exinfo"));
        // EVE's detail is FAIL and counts in failedattperson; FAY's is NOT_ACCOUNT and counts in
        // notrunattperson.
        assertEquals("FAIL", rows("wtpm_matchtaskdetail", new QFilter("attperson", "=", eve.personId))[0]
                .getString("taskdetailstate"));
        assertEquals("NOT_ACCOUNT", rows("wtpm_matchtaskdetail", new QFilter("attperson", "=", fay.personId))[0]
                .getString("taskdetailstate"));
        DynamicObject task = rows("wtpm_matchtask")[0];
        assertEquals(1, task.getInt("failedattperson"));
        assertEquals(1, task.getInt("notrunattperson"));
        // Neither person gets multi-card or lack rows.
        assertEquals(0, rows("wtpm_multicard").length + rows("wtpm_lackcard").length);
    }
}
