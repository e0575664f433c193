/*
 * Tests a scheduled task that writes sign cards (supplementary punches) for people who, in these
 * tests, join or leave on yesterday's date. Each test clears the in-memory entity store and builds
 * a company whose data spans a month either side of yesterday. It then seeds people, supplement
 * rules and plans, runs the task once with an empty parameter map, and reads back each person's
 * wtpd_signcard rows. The cases cover the rule's joiner and leaver modes, choosing a rule per file
 * through plan engine rows, and a mode that depends on a recorded effective punch.
 */
package kd.wtc.wtpm.business.task;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;

/** The schedule that supplements the punches of yesterday's joiners and leavers. */
class AutoSignApplyTaskTest {

    /**
     * Yesterday relative to when the test runs; if it runs on 10 March, day is 9 March and the
     * window runs from 9 February to 9 April.
     */
    private final LocalDate day = LocalDate.now().minusDays(1);
    private final LocalDate from = day.minusMonths(1);
    private final LocalDate to = day.plusMonths(1);
    private Company company;

    @BeforeEach
    void company() {
        // Clearing first stops rows saved by an earlier test from being counted by cards().
        EntityStore.clear();
        company = WtpmTestData.company(from, to);
    }

    /**
     * Hired and lastWorkDay decide the case: a person hired on day is a joiner, a person with
     * lastWorkDay on day is a leaver, and a null lastWorkDay means still employed.
     */
    private AttPerson person(String number, LocalDate hired, LocalDate lastWorkDay) {
        AttPerson person = company.person(number, WtpmTestData.MULTI_CARD, day, day);
        WtpmTestData.employment(person.personId, hired, lastWorkDay);
        return person;
    }

    /**
     * Returns every sign card saved for the person's id; the first test relies on the on-punch row
     * coming before the off-punch row.
     */
    private static DynamicObject[] cards(AttPerson person) {
        return rows("wtpd_signcard", new QFilter("attperson", "=", person.personId));
    }

    @Test
    void joinersAndLeaversGetSignCardsByTheRulesSupplementMode() {
        AttPerson joiner = person("NEW", day, null);
        AttPerson leaver = person("OLD", from, day);
        AttPerson staying = person("ANN", from, null);
        // joiners: both punches ("0"); leavers: only the start punch ("3")
        long suppleRule = WtpmTestData.suppleRule("0", "3", from, to);
        WtpmTestData.supplePlan(suppleRule, from, to, joiner.fileBoId, leaver.fileBoId, staying.fileBoId);

        new AutoSignApplyTask().execute(RequestContext.get(), new HashMap<>());

        DynamicObject[] joinerCards = cards(joiner);
        assertEquals(2, joinerCards.length);
        // Both expected cards fall on day itself, at 9:00 and 18:00, and carry the person's file
        // id and card number.
        assertEquals(WtpmTestData.date(day.atTime(9, 0)), joinerCards[0].getDate("signpoint"));
        assertEquals("on", joinerCards[0].getString("accesstag"));
        assertEquals(WtpmTestData.date(day.atTime(18, 0)), joinerCards[1].getDate("signpoint"));
        assertEquals(joiner.fileId, joinerCards[1].getLong("attfile"));
        assertEquals("NEW", joinerCards[1].getString("attcard"));
        DynamicObject[] leaverCards = cards(leaver);
        assertEquals(1, leaverCards.length);
        assertEquals(WtpmTestData.date(day.atTime(9, 0)), leaverCards[0].getDate("signpoint"));
        // Hired at the window start with no last work day, this person is neither joiner nor
        // leaver, so no card is expected.
        assertEquals(0, cards(staying).length);
    }

    @Test
    void joinersOfOnePlanGetTheRuleTheEngineChoosesForTheirOwnFile() {
        AttPerson dept = person("NEW", day, null);
        long lab = WtpmTestData.adminOrg("LAB", company.org);
        AttPerson labJoiner = WtpmTestData.attPerson("LABNEW", company.org, lab, company.tz, WtpmTestData.MULTI_CARD,
                from, to);
        WtpmTestData.roster(labJoiner.fileBoId, day, day, company.shift);
        WtpmTestData.employment(labJoiner.personId, day, null);
        long bothPunches = WtpmTestData.suppleRule("0", null, from, to);
        long startPunch = WtpmTestData.suppleRule("3", null, from, to);
        long planId = WtpmTestData.supplePlan(bothPunches, from, to, dept.fileBoId, labJoiner.fileBoId);
        // Sets ruletype "2" on each row sharing the plan's boid; the test expects this to make the
        // task use the wtp_planruleengine rows below instead of the plan's own rule.
        for (DynamicObject plan : rows("wtp_suppleplan", new QFilter("boid", "=", planId))) {
            plan.set("ruletype", "2");
            EntityStore.save(plan);
        }
        // the engine's ways: files of DEPT get both punches, the others only the start punch
        way(planId, 1, bothPunches, company.adminOrg);
        // Per the comment above, the row with org 0 catches files outside DEPT, so labJoiner under
        // LAB should receive one card.
        way(planId, 2, startPunch, 0L);

        new AutoSignApplyTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(2, cards(dept).length);
        assertEquals(1, cards(labJoiner).length);
    }

    /**
     * Saves one engine row that links a plan to a rule, with its order and affiliated admin org.
     */
    private static void way(long planId, int seq, long ruleId, long adminOrgId) {
        DynamicObject way = EntityStore.newObject("wtp_planruleengine");
        way.set("planid", planId);
        way.set("seq", seq);
        way.set("rule", ruleId);
        way.set("affiliateadminorg", adminOrgId);
        EntityStore.save(way);
    }

    @Test
    void onceModeSupplementsOnlyADayWithAnEffectivePunch() {
        AttPerson punched = person("OLD", from, day);
        AttPerson absent = person("GONE", from, day);
        // No joiner mode and leaver mode "1": both people are leavers, but only the one with an
        // effective punch on day should receive cards.
        long suppleRule = WtpmTestData.suppleRule(null, "1", from, to);
        WtpmTestData.supplePlan(suppleRule, from, to, punched.fileBoId, absent.fileBoId);
        // A multi-card record for punched on day with a single effective point at 8:58; absent
        // gets no such record.
        DynamicObject multiCard = EntityStore.newObject("wtpm_multicard");
        multiCard.set("attperson", punched.personId);
        multiCard.set("shiftdate", WtpmTestData.date(day));
        DynamicObjectCollection points = multiCard.getDynamicObjectCollection("entryentity");
        DynamicObject point = new DynamicObject(points.getDynamicObjectType());
        point.set("effectivepoint", WtpmTestData.date(day.atTime(8, 58)));
        points.add(point);
        EntityStore.save(multiCard);

        new AutoSignApplyTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(2, cards(punched).length);
        assertEquals(0, cards(absent).length);
    }
}
