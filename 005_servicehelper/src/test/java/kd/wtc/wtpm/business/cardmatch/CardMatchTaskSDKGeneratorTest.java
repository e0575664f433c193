/*
 * Checks the custom card-match run started from a parameter map. The org, date range, file ids,
 * description and task type all arrive as strings. The run writes a match result, card rows for
 * the named files only and a task row, and a bad id list is refused before anything runs.
 */
package kd.wtc.wtpm.business.cardmatch;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;

/** The custom card-match schedule, through the SDK helper and the wtpm micro-service (ServiceFactory). */
class CardMatchTaskSDKGeneratorTest {

    private final LocalDate day = LocalDate.of(2024, 3, 5);
    /**
     * Its user id is copied into the result's creator, read back below as 7.
     */
    private final RequestContext context = new RequestContext();
    /**
     * JUnit builds a fresh instance per test, so each test starts with an empty map.
     */
    private final Map<String, Object> params = new HashMap<>();

    @BeforeEach
    void clear() {
        // Empties the entity store so the row counts below see only this test's data.
        EntityStore.clear();
        context.setCurrUserId(7L);
    }

    @Test
    void customScheduleMatchesTheNamedFilesOverItsDatesForItsOrg() {
        WtpmTestData.org("ROOT");
        Company company = WtpmTestData.company(day.minusMonths(1), day.plusMonths(1));
        long org = company.org;
        AttPerson ann = company.person("ANN", WtpmTestData.MULTI_CARD, company.from, company.to);
        AttPerson bob = company.person("BOB", WtpmTestData.MULTI_CARD, company.from, company.to);
        WtpmTestData.signCard(ann.personId, company.tz, day.atTime(8, 59));
        WtpmTestData.signCard(ann.personId, company.tz, day.atTime(18, 1));
        // The org is passed as a JSON object carrying its id, and the dates as yyyy-MM-dd text.
        params.put("attOrg", "{\"id\":" + org + "}");
        params.put("startDate", "2024-03-04");
        params.put("endDate", "2024-03-05");
        // Only Ann's file is named, so Bob gets no card rows although he is in the same org with
        // the same card mode.
        params.put("attFileBoIds", String.valueOf(ann.fileBoId));
        params.put("taskDesc", "custom");
        params.put("taskType", "2");

        new CardMatchTaskSDKGenerator().execute(context, params);

        DynamicObject result = rows("wtpm_matchresult")[0];
        assertEquals(org, result.getLong("org"));
        assertEquals(7L, result.getLong("creator"));
        assertEquals("custom", result.getString("desc"));
        // The result starts on the first date of the range, the day before the test day.
        assertEquals(WtpmTestData.date(day.minusDays(1)), result.getDate("startdate"));
        DynamicObject[] cards = rows("wtpm_multicard", new QFilter("attperson", "=", ann.personId));
        assertEquals(2, cards.length);
        // Entry 1 of the day's row is the point that Ann's 18:01 punch fills.
        assertEquals(WtpmTestData.date(day.atTime(18, 1)), rows("wtpm_multicard",
                new QFilter("shiftdate", "=", WtpmTestData.date(day)))[0].getDynamicObjectCollection("entryentity")
                .get(1).getDate("effectivepoint"));
        assertEquals(0, rows("wtpm_multicard", new QFilter("attperson", "=", bob.personId)).length);
        assertEquals("ALL_FINISHED", rows("wtpm_matchtask")[0].getString("taskstatus"));
    }

    @Test
    void wrongFileIdsAreRefusedAndNoDatesStartNoTask() {
        // One non-numeric token makes the whole list invalid, and the call throws with this
        // message.
        params.put("attFileBoIds", "12,x");
        KDException refused = assertThrows(KDException.class,
                () -> new CardMatchTaskSDKGenerator().execute(context, params));
        assertEquals("请填写正确的考勤档案BOID集合。", refused.getMessage());

        params.remove("attFileBoIds");
        // With no dates in the map, the run writes no result and does not throw.
        new CardMatchTaskSDKGenerator().execute(context, params);
        assertEquals(0, rows("wtpm_matchresult").length);
    }
}
