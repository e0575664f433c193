/*
 * Exercises the card-match micro-service as other apps reach it. Ann punches around a 09:00-18:00
 * shift and Bob does not; a match task over the day then writes the rows each query is checked
 * against. Trial matching from raw punches, invalidation, and the answers for unknown persons,
 * missing rosters and open ranges are covered too.
 */
package kd.wtc.wtpm.mservice;

import static kd.wtc.wtpm.business.WtpmTestData.date;
import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtpm.business.cardmatch.CardMatchTaskParam;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.sign.EffectiveCardVo;
import kd.wtc.wtbs.common.model.sign.MultiCardEntryDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.model.sign.SignCardDailyResp;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.mservice.api.ISignCardService;
import kd.wtc.wtpm.servicehelper.ServiceFactory;

/** The sign-card micro-service, got through ServiceFactory as other apps get it. */
class SignCardServiceTest {

    private final LocalDate day = LocalDate.of(2024, 3, 5);
    /**
     * Looked up once per test instance through the factory.
     */
    private final ISignCardService service = ServiceFactory.getService(ISignCardService.class);
    private Company company;
    private long org;
    private long tz;
    private long shift;
    private AttPerson ann;
    private AttPerson bob;

    /** Ann punches 08:59 and 18:01 on the day, Bob not at all; both work 09:00-18:00 on it. */
    @BeforeEach
    void company() {
        EntityStore.clear();
        company = WtpmTestData.company(day.minusMonths(1), day.plusMonths(1));
        org = company.org;
        tz = company.tz;
        shift = company.shift;
        ann = company.person("ANN", WtpmTestData.MULTI_CARD, day, day);
        bob = company.person("BOB", WtpmTestData.MULTI_CARD, day, day);
        WtpmTestData.signCard(ann.personId, tz, day.atTime(8, 59));
        WtpmTestData.signCard(ann.personId, tz, day.atTime(18, 1));
    }

    /**
     * Matches the whole org from the test day to end; a null end makes the task write nothing.
     */
    private void match(Date end) {
        CardMatchTaskParam param = new CardMatchTaskParam();
        param.setAttOrgId(org);
        param.setStartDate(date(day));
        param.setEndDate(end);
        param.setTaskType("2");
        service.executeCardMatchTask(param);
    }

    /**
     * Builds the by-file request shape: one file id mapped to its range under the keys startdate
     * and enddate.
     */
    private static Map<Long, Map<String, Date>> range(long fileBoId, Date start, Date end) {
        Map<String, Date> dates = new HashMap<>();
        dates.put("startdate", start);
        dates.put("enddate", end);
        // The map is immutable, so callers that combine two ranges copy it into a HashMap first.
        return Collections.singletonMap(fileBoId, dates);
    }

    @Test
    void matchTaskWritesTheCardsTheQueriesThenAnswerFrom() {
        match(date(day));

        List<EffectiveCardVo> cards = service.getEffectiveCard(ann.fileBoId, date(day), date(day));
        assertEquals(2, cards.size());
        // Card type 1 here for a multi-card file, against 2 in the once-card test. The first
        // point's must time is the shift start, 09:00.
        assertEquals(1, cards.get(0).getEffectiveCardType());
        assertEquals(date(day.atTime(8, 59)), cards.get(0).getEffectiveCardDate());
        assertEquals(date(day.atTime(18, 1)), cards.get(1).getEffectiveCardDate());
        assertEquals(date(day.atTime(9, 0)), cards.get(0).getMustpoint());

        Map<String, Object> annDay = service.getSignCardDetail(ann.personId, date(day), date(day)).get(date(day));
        // The detail map codes the other way round: type 2 for this multi-card file and 1 for the
        // once-card file.
        assertEquals("2", annDay.get("type"));
        assertEquals(ann.fileBoId, annDay.get("attfileboid"));
        // For multi-card files, sign is a list of maps holding yyyy-MM-dd HH:mm:ss strings.
        Map<?, ?> sign = (Map<?, ?>) ((List<?>) annDay.get("sign")).get(0);
        assertEquals("2024-03-05 08:59:00", sign.get("signon"));
        assertEquals("2024-03-05 18:01:00", sign.get("signoff"));

        Map<String, Object> bobDay = service.getSignCardDetailByAttFileBoIds(range(bob.fileBoId, date(day), date(day)))
                .get(bob.fileBoId).get(date(day));
        assertEquals(shift, bobDay.get("shiftid"));
        sign = (Map<?, ?>) ((List<?>) bobDay.get("sign")).get(0);
        // Flags come back as the strings true or false. Bob's first sign entry shows 18:00 as its
        // must point.
        assertEquals("false", sign.get("hassignedon"));
        assertEquals("2024-03-05 18:00:00", sign.get("mustsignpoint"));

        SignCardDailyResp daily = service.getSignCardDaily(date(day),
                new HashSet<>(Arrays.asList(ann.fileBoId, bob.fileBoId)));
        // Both files must sign, but only Ann did: counts of 2 and 1.
        assertEquals(2, daily.getMustSignCount());
        assertEquals(1, daily.getActualSignCount());

        Map<Long, Map<String, Date>> stop = new HashMap<>(range(ann.fileBoId, date(day), date(day)));
        stop.putAll(range(bob.fileBoId, date(day), date(day)));
        // TRUE for a file with effective cards in its range, FALSE for one without.
        Map<Long, Boolean> effective = service.getStopAttendanceEffectiveCards(stop);
        assertEquals(Boolean.TRUE, effective.get(ann.fileBoId));
        assertEquals(Boolean.FALSE, effective.get(bob.fileBoId));
    }

    @Test
    void onceCardFileIsAnsweredWithItsOnePunch() {
        // Cat is built by hand with the once-card mode, so she needs her own roster on the shift.
        AttPerson cat = WtpmTestData.attPerson("CAT", org, company.adminOrg, tz, WtpmTestData.ONCE_CARD, day, day);
        WtpmTestData.roster(cat.fileBoId, day, day, shift);
        WtpmTestData.signCard(cat.personId, tz, day.atTime(10, 0));
        WtpmTestData.signCard(cat.personId, tz, day.atTime(15, 0));
        match(date(day));

        List<EffectiveCardVo> cards = service.getEffectiveCard(cat.fileBoId, date(day), date(day));
        assertEquals(1, cards.size());
        // Of the two punches, only the first (10:00) becomes the single card, typed 2.
        assertEquals(2, cards.get(0).getEffectiveCardType());
        assertEquals(date(day.atTime(10, 0)), cards.get(0).getEffectiveCardDate());
        Map<String, Object> catDay = service.getSignCardDetail(cat.personId, date(day), date(day)).get(date(day));
        assertEquals("1", catDay.get("type"));
        // For a once-card file, sign is one string rather than a list.
        assertEquals("2024-03-05 10:00:00", catDay.get("sign"));
    }

    @Test
    void invalidatingDeletesTheNamedFilesCardsOnly() {
        match(date(day));
        QFilter ofAnn = new QFilter("attperson", "=", ann.personId);
        QFilter ofBob = new QFilter("attperson", "=", bob.personId);
        // Bob never punched, so he has two missing-card rows after the match.
        assertEquals(2, rows("wtpm_lackcard", ofBob).length);

        service.invalidEffectiveCards(Collections.singleton(ann.fileBoId));
        service.invalidLackCards(Collections.singleton(bob.fileBoId));

        assertEquals(0, rows("wtpm_multicard", ofAnn).length);
        // Bob's own card row survives; only the named file's effective cards are deleted.
        assertEquals(1, rows("wtpm_multicard", ofBob).length);
        assertEquals(0, rows("wtpm_lackcard").length);
    }

    @Test
    void trialMatchTakesThePunchesByTheRuleGiven() {
        Shift dayShift = new ShiftService().getShiftEvalVoMapByVids(new ArrayList<>(Collections.singletonList(shift)))
                .get(shift);
        List<SignCardDTO> punches = new ArrayList<>();
        for (LocalTime time : new LocalTime[]{LocalTime.of(6, 30), LocalTime.of(8, 50), LocalTime.of(8, 55),
                LocalTime.of(18, 5), LocalTime.of(18, 30)}) {
            SignCardDTO punch = new SignCardDTO();
            punch.setSignDateTimeUtc(date(day.atTime(time)));
            punches.add(punch);
        }

        List<MultiCardEntryDTO> points = service.getEffectiveCard(punches, shift, dayShift.getTakeCardRule(),
                date(day));

        assertEquals(2, points.size());
        // The earlier of 08:50 and 08:55 is taken for the start, and the later of 18:05 and 18:30
        // for the end. 06:30 is taken for neither.
        assertEquals(date(day.atTime(8, 50)), points.get(0).getEffectivePoint());
        assertEquals(date(day.atTime(18, 30)), points.get(1).getEffectivePoint());
        // An unknown shift id, 42, gives an empty list rather than an error.
        assertEquals(0, service.getEffectiveCard(punches, 42L, dayShift.getTakeCardRule(), date(day)).size());
    }

    @Test
    void unknownPersonsMissingRostersAndDatesAreAnsweredWithoutData() {
        Date next = date(day.plusDays(1));
        assertEquals("attfilebase is not found",
                service.getSignCardDetail(42L, date(day), date(day)).get(date(day)).get("message"));
        assertEquals("shift scheduling is not set",
                service.getSignCardDetail(ann.personId, date(day), next).get(next).get("message"));
        // One null end date nulls the whole answer, even when another file's range is complete.
        assertNull(service.getSignCardDetailByAttFileBoIds(range(ann.fileBoId, date(day), null)));
        Map<Long, Map<String, Date>> twoFiles = new HashMap<>(range(ann.fileBoId, date(day), null));
        twoFiles.putAll(range(bob.fileBoId, date(day), date(day)));
        assertNull(service.getSignCardDetailByAttFileBoIds(twoFiles));

        match(null);
        assertEquals(0, rows("wtpm_matchresult").length);
    }
}
