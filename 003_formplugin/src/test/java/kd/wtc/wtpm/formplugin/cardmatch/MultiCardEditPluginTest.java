/*
 * Exercises the dialog that MultiCardEditPlugin drives, where a punch on a matched day gets a new
 * point tag. The tag moves the punch to the shift of the day before or after. Setup empties the
 * store, rosters ANN up to yesterday with two punches, then runs CardMatchTask once so a multi
 * card exists for that day. edit(day) opens the dialog on that card's id. Each test sets pointtag
 * on dialog rows and confirms, then checks the tag log, the re-matched multi cards, the lack-card
 * rows and the tip notices.
 */
package kd.wtc.wtpm.formplugin.cardmatch;

import static kd.wtc.wtpm.business.WtpmTestData.date;
import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormHost;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.signcard.PointTagEnum;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.business.cardmatch.CardMatchTask;
import kd.wtc.wtpm.constants.sign.CardMatchKDString;

class MultiCardEditPluginTest {

    /** Point tags (PointTagEnum): matched to the day itself, moved by hand to the day before / after. */
    private static final String AUTO_CURRENT = "B";
    private static final String MANUAL_PREVIOUS = PointTagEnum.MANUAL_PREVIOUS.getCode();
    private static final String MANUAL_NEXT = PointTagEnum.MANUAL_NEXT.getCode();

    /** The scheduled match has matched yesterday; ANN is rostered up to that day. */
    private final LocalDate day = LocalDate.now().minusDays(1);
    /**
     * ANN's file ends at day while the company runs to to, so day plus one has no roster; the last
     * refusal relies on this.
     */
    private final LocalDate to = day.plusMonths(1);
    private final FormHost host = new FormHost();
    private AttPerson ann;
    private long tz;

    @BeforeEach
    void matchedDay() {
        EntityStore.clear();
        Company company = WtpmTestData.company(day.minusMonths(3), to);
        tz = company.tz;
        ann = company.person("ANN", WtpmTestData.MULTI_CARD, company.from, day);
        WtpmTestData.signCard(ann.personId, tz, day.atTime(8, 50));
        WtpmTestData.signCard(ann.personId, tz, day.atTime(18, 30));
        // The task runs with an empty parameter map under the current request context and matches
        // day for ANN.
        new CardMatchTask().execute(RequestContext.get(), new HashMap<>());
    }

    private DynamicObject[] of(String entity, LocalDate day) {
        // Filters by ANN and shift date; the entity's rows for other days or persons are left out.
        return rows(entity, new QFilter("attperson", "=", ann.personId).and("shiftdate", "=", date(day)));
    }

    /** The edit dialog of the person's multi card of the day. */
    private FormView edit(LocalDate day) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtpm_multicardedit");
        // Index 0 expects the match task to have written a multi card for that day; otherwise this
        // throws.
        parameter.setCustomParam("id", of("wtpm_multicard", day)[0].getLong("id"));
        return host.open(parameter, new MultiCardEditPlugin());
    }

    @Test
    void firstPunchTaggedToTheDayBeforeIsLoggedAndBothDaysReMatched() {
        // an off punch recorded late (a supplement); ANN's attendance mode set anew from the day on
        WtpmTestData.signCard(ann.personId, tz, day.atTime(18, 10));
        DynamicObject mode = rows("wtp_attfileschedule", new QFilter("scheduletype", "=", "MODE"))[0];
        // Ends the existing MODE schedule the day before day. The next line opens a new one from
        // day to to, so the attendance mode changes at day.
        mode.set("bsled", date(day.minusDays(1)));
        EntityStore.save(mode);
        WtpmTestData.fileSchedule(ann.fileBoId, "MODE", "attmode", WtpmTestData.MULTI_CARD, day, to);
        FormView view = edit(day);
        // Dialog row 0 holds the 8:50 on-punch.
        assertEquals(date(day.atTime(8, 50)), view.getModel().getValue("signpoint", 0));

        host.setValue(view, "pointtag", MANUAL_PREVIOUS, 0);
        // Confirming logs the tag against the previous day and re-matches both days. 8:50 becomes
        // the second point of the day before, day's first point goes empty, and a lack card at
        // 9:00 appears.
        host.invokeOperation(view, "confirm");

        DynamicObject log = rows("wtpm_pointtaglog")[0];
        assertEquals(date(day.minusDays(1)), log.getDate("vestingdate"));
        assertEquals("1", log.getString("worktag"));
        DynamicObjectCollection before = of("wtpm_multicard", day.minusDays(1))[0]
                .getDynamicObjectCollection("entryentity");
        assertEquals(date(day.atTime(8, 50)), before.get(1).getDate("effectivepoint"));
        DynamicObjectCollection points = of("wtpm_multicard", day)[0].getDynamicObjectCollection("entryentity");
        assertNull(points.get(0).getDate("effectivepoint"));
        assertEquals(date(day.atTime(18, 30)), points.get(1).getDate("effectivepoint"));
        assertEquals(date(day.atTime(9, 0)), of("wtpm_lackcard", day)[0].getDate("lackpoint"));
        assertTrue(view.isClosed());
    }

    @Test
    void unchangedOrIllegalTagsAndDaysWithoutShiftAreRefused() {
        FormView view = edit(day);
        // Setting the tag the punch already has is refused with the change tip.
        host.setValue(view, "pointtag", AUTO_CURRENT, 0);
        host.invokeOperation(view, "confirm");
        // Row 0 is an on-punch, which may only move to the previous shift's off punch, so
        // MANUAL_NEXT is refused.
        host.setValue(view, "pointtag", MANUAL_NEXT, 0);
        host.invokeOperation(view, "confirm");
        host.setValue(view, "pointtag", null, 0);
        // Row 1 moved to the next day is refused because day plus one has no roster. None of the
        // three attempts writes a log row.
        host.setValue(view, "pointtag", MANUAL_NEXT, 1);
        host.invokeOperation(view, "confirm");

        assertEquals(Arrays.asList(CardMatchKDString.signPointChangeTips(day + " 08:50:00"),
                day + " 08:50:00只可改为前一个班次下班卡", day.plusDays(1) + "未设置排班"), view.getNotices(FormView.TIP));
        assertEquals(0, rows("wtpm_pointtaglog").length);
    }
}
