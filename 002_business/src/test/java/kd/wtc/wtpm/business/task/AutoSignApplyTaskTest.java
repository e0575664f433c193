package kd.wtc.wtpm.business.task;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;

/** CM6: the schedule that supplements the punches of yesterday's joiners and leavers. */
class AutoSignApplyTaskTest {

    private final LocalDate day = LocalDate.now().minusDays(1);

    @BeforeEach
    void clear() {
        EntityStore.clear();
    }

    @Test
    void joinersAndLeaversGetSignCardsByTheRulesSupplementMode() {
        LocalDate from = day.minusMonths(1);
        LocalDate to = day.plusMonths(1);
        long org = WtpmTestData.org("ORG");
        long adminOrg = WtpmTestData.adminOrg("DEPT", org);
        long tz = WtpmTestData.timeZone("Asia/Shanghai", 0);
        long rule = WtpmTestData.takeCardRule(WtpmTestData.EARLIEST, 120, 60, WtpmTestData.LATEST, 60, 240, from, to);
        long shift = WtpmTestData.shift("DAY", LocalTime.of(9, 0), LocalTime.of(18, 0), rule, from, to);
        AttPerson joiner = WtpmTestData.attPerson("NEW", org, adminOrg, tz, WtpmTestData.MULTI_CARD, from, to);
        AttPerson leaver = WtpmTestData.attPerson("OLD", org, adminOrg, tz, WtpmTestData.MULTI_CARD, from, to);
        AttPerson staying = WtpmTestData.attPerson("ANN", org, adminOrg, tz, WtpmTestData.MULTI_CARD, from, to);
        WtpmTestData.employment(joiner.personId, day, null);
        WtpmTestData.employment(leaver.personId, from, day);
        WtpmTestData.employment(staying.personId, from, null);
        for (AttPerson person : new AttPerson[]{joiner, leaver, staying}) {
            WtpmTestData.roster(person.fileBoId, day, day, shift);
        }
        // joiners: both punches ("0"); leavers: only the start punch ("3")
        long suppleRule = WtpmTestData.suppleRule("0", "3", from, to);
        WtpmTestData.supplePlan(suppleRule, from, to, joiner.fileBoId, leaver.fileBoId, staying.fileBoId);

        new AutoSignApplyTask().execute(RequestContext.get(), new HashMap<>());

        DynamicObject[] joinerCards = rows("wtpd_signcard", new QFilter("attperson", "=", joiner.personId));
        assertEquals(2, joinerCards.length);
        assertEquals(WtpmTestData.date(day.atTime(9, 0)), joinerCards[0].getDate("signpoint"));
        assertEquals("on", joinerCards[0].getString("accesstag"));
        assertEquals(WtpmTestData.date(day.atTime(18, 0)), joinerCards[1].getDate("signpoint"));
        assertEquals(joiner.fileId, joinerCards[1].getLong("attfile"));
        assertEquals("NEW", joinerCards[1].getString("attcard"));
        DynamicObject[] leaverCards = rows("wtpd_signcard", new QFilter("attperson", "=", leaver.personId));
        assertEquals(1, leaverCards.length);
        assertEquals(WtpmTestData.date(day.atTime(9, 0)), leaverCards[0].getDate("signpoint"));
        assertEquals(0, rows("wtpd_signcard", new QFilter("attperson", "=", staying.personId)).length);
    }
}
