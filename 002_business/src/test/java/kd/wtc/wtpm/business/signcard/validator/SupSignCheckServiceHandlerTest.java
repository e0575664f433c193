/*
 * Drives AdCheckService and SupSignCheckServiceHandler end to end for supplementary-sign rows. It
 * checks which rows pass and which refusal message each failing row carries. Every test starts
 * from a cleared store with one company, one reason and a rule that names that reason, then adds
 * the people, plans, rule settings or earlier bills that make one check fail. check builds the
 * check object for one file and one row, runs the batch or single-bill check chosen by the bill
 * type, and returns it. refusal narrows that to a failing single-bill check and its message.
 */
package kd.wtc.wtpm.business.signcard.validator;

import static kd.wtc.wtpm.business.WtpmTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.signcard.PointTagEnum;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.business.signcard.AdCheckService;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.enums.MonthEnum;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/** The supplementary-sign check chain: AdCheckService -> SupSignCheckServiceHandler -> the validators. */
class SupSignCheckServiceHandlerTest {

    /**
     * Two days back, so both the day and the day after it lie in the past and escape the
     * future-date refusal; from and to add two months on each side for the company, rules and
     * plans.
     */
    private final LocalDate day = LocalDate.now().minusDays(2);
    private final LocalDate from = day.minusMonths(2);
    private final LocalDate to = day.plusMonths(2);
    private Company company;
    private long reason;
    private long rule;

    @BeforeEach
    void company() {
        EntityStore.clear();
        company = WtpmTestData.company(from, to);
        reason = WtpmTestData.reason("FORGOT");
        rule = suppleRule(to);
    }

    /**
     * Makes a rule in force from the start of the range up to until and links the test reason to
     * it, so rules that end early can be built for the refusal tests.
     */
    private long suppleRule(LocalDate until) {
        long id = WtpmTestData.suppleRule(null, null, from, until);
        WtpmTestData.ruleReason(id, reason, "Bring the card.");
        return id;
    }

    /** A person with a file, the shift on the day and, unless ruleId is 0, a plan of that rule. */
    private AttPerson person(String number, long ruleId) {
        AttPerson person = company.person(number, WtpmTestData.MULTI_CARD, day, day);
        // A rule id of 0 leaves the person without any plan, which is how the missing-plan cases
        // are built.
        if (ruleId != 0L) {
            WtpmTestData.supplePlan(ruleId, from, to, person.fileBoId);
        }
        return person;
    }

    /** A bill row: 09:00 on the date, the reason, the point tag. */
    private static DynamicObject row(LocalDate signDay, long reasonId, String pointTag) {
        // A throwaway bill supplies the entry row type; the row itself stays detached and is
        // handed to the service directly.
        DynamicObjectCollection rows = EntityStore.newObject("wtpm_supsignpc").getDynamicObjectCollection("entryentity");
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        row.set("signdate", date(signDay));
        // Work time is in seconds from midnight: 9 * 3600 = 32400, that is 09:00.
        row.set("suppleworktime", 9 * 3600);
        row.set("applyreason", EntityStore.loadReference("wtbd_reason", reasonId));
        row.set("pointtag", pointTag);
        return row;
    }

    private static DynamicObject file(AttPerson person) {
        return EntityStore.loadReference("wtp_attfilebase", person.fileBoId);
    }

    /** The check object of one bill row after the chain. */
    private AdCheckVo check(SignCardBillTypeEnum billType, AttPerson person, LocalDate signDay, long reasonId,
                            String pointTag) {
        // One file crossed with one row gives one check object, read back as element 0.
        List<AdCheckVo> vos = AdCheckService.genAdCheckVoList(Collections.singletonList(file(person)),
                Collections.singletonList(row(signDay, reasonId, pointTag)));
        SupSignCheckServiceHandler handler = new SupSignCheckServiceHandler(vos, billType);
        boolean passed = billType == SignCardBillTypeEnum.SUPSIGN_BATCHBILL ? handler.supSignBatchCheck()
                : handler.singleBillEditCheck();
        // The handler's result must agree with the row's own pass flag, so every caller checks
        // both at once.
        assertEquals(passed, vos.get(0).isCheckPass());
        return vos.get(0);
    }

    private String refusal(AttPerson person, LocalDate signDay) {
        AdCheckVo vo = check(SignCardBillTypeEnum.OTHER_BILL, person, signDay, reason, null);
        assertFalse(vo.isCheckPass());
        return vo.getErrorMsg();
    }

    private static String format(String template, Object... args) {
        // Locale.ROOT keeps the expected message independent of the machine's default locale.
        return String.format(Locale.ROOT, template, args);
    }

    @Test
    void rowOfAPlannedWorkingDayPassesAndAPunchTaggedToTheDayBeforeIsCheckedOnThatDay() {
        AttPerson ann = person("ANN", rule);
        assertTrue(check(SignCardBillTypeEnum.OTHER_BILL, ann, day, reason, null).isCheckPass());
        // The row is dated the day after but tagged to the previous day. It passes because the
        // check moves to day, the only day with a shift, and the shift belong date shows that
        // move.
        AdCheckVo nightPunch = check(SignCardBillTypeEnum.OTHER_BILL, ann, day.plusDays(1), reason,
                PointTagEnum.MANUAL_PREVIOUS.getCode());
        assertTrue(nightPunch.isCheckPass(), nightPunch.getErrorMsg());
        assertEquals(date(day), nightPunch.getShiftBelongDate());
    }

    @Test
    void refusesADateTheFileOrTheCalendarDoesNotAllow() {
        AttPerson ann = person("ANN", rule);
        AttPerson frozen = person("FRO", rule);
        WtpmTestData.frozen(frozen.fileBoId, BillTypeEnum.SUPPLEMENTBILL.getFrozenBillTypeId(), from, day);

        // Tomorrow is refused as a future date, and from minus one day lies before the range the
        // company and files were set up for.
        assertEquals(SupSignKDString.cannotFuture(), refusal(ann, LocalDate.now().plusDays(1)));
        assertEquals(SupSignKDString.notInEffDate(), refusal(ann, from.minusDays(1)));
        // The frozen message names the day and then the frozen range, here from and day.
        assertEquals(format(SupSignKDString.frozenDate(), day, from, day), refusal(frozen, day));
        // The shift exists only on day, so the day before fails on the missing shift even though
        // plan and rule cover it.
        assertEquals(format(SupSignKDString.noShift(), day.minusDays(1)), refusal(ann, day.minusDays(1)));
    }

    @Test
    void refusesADateWithoutPlanOrRule() {
        AttPerson noPlan = person("NOP", 0L);
        AttPerson planEnded = person("END", 0L);
        long plan = WtpmTestData.supplePlan(rule, from, day.minusDays(1), planEnded.fileBoId);
        // The file schedule points at the plan from day to to, but the plan itself ended the day
        // before, so the refusal is the same as having no plan.
        WtpmTestData.fileSchedule(planEnded.fileBoId, "AD", "ad", plan, day, to);
        // This person's own rule ends the day before day, so a plan exists but no rule is in force
        // on day.
        AttPerson ruleEnded = person("RUL", suppleRule(day.minusDays(1)));

        assertEquals(format(SupSignKDString.noThisDatePlan(), day), refusal(noPlan, day));
        assertEquals(format(SupSignKDString.noThisDatePlan(), day), refusal(planEnded, day));
        assertEquals(format(SupSignKDString.noAdRule(), day), refusal(ruleEnded, day));
    }

    @Test
    void refusesWhatTheRulesTimeAndCountLimitsDoNotAllow() {
        long timeRule = suppleRule(to);
        // With this time setting, the 09:00 row on day falls outside the allowed time range.
        WtpmTestData.timeSet(timeRule, 1);
        AttPerson late = person("LAT", timeRule);
        long periodRule = suppleRule(to);
        // A count setting of type C asks for an attendance period, and this person's check finds
        // none, hence noAttPeriod.
        WtpmTestData.countSet(periodRule, "C", 3);
        AttPerson noPeriod = person("PER", periodRule);
        WtpmTestData.countSet(rule, "B", 1);
        AttPerson usedUp = person("USE", rule);
        // An earlier bill on the same day already uses the one supplement the count setting
        // allows, so the new row would go over the limit of 1.
        WtpmTestData.supSignBill("wtpm_supsignpc", "B1", usedUp, 0L, reason, 0L, "B", day.atTime(9, 0));

        assertEquals(format(SupSignKDString.notInTimeRange(), day), refusal(late, day));
        assertEquals(format(SupSignKDString.noAttPeriod(), day), refusal(noPeriod, day));
        // This message takes MessageFormat placeholders: the month name, the limit 1 and 0.
        assertEquals(MessageFormat.format(SupSignKDString.countCheckNotAbove(),
                MonthEnum.of(day.getMonthValue()).getName(), 1, 0), refusal(usedUp, day));
    }

    @Test
    void aRowOfSeveralFilesWithoutAnAttendancePeriodFailsTheCheckThoughTheFileCheckedAfterItHasOne() {
        WtpmTestData.countSet(rule, "B", 3);
        AttPerson ann = person("ANN", rule);
        long periodRule = suppleRule(to);
        WtpmTestData.countSet(periodRule, "C", 3);
        AttPerson noPeriod = person("PER", periodRule);
        List<AdCheckVo> vos = AdCheckService.genAdCheckVoList(Arrays.asList(file(ann), file(noPeriod)),
                Collections.singletonList(row(day, reason, null)));

        // The overall result is false once any check object fails, while each object keeps its own
        // flag and message.
        assertFalse(new SupSignCheckServiceHandler(vos, SignCardBillTypeEnum.OTHER_BILL).singleBillEditCheck());
        assertTrue(vos.get(0).isCheckPass());
        assertEquals(format(SupSignKDString.noAttPeriod(), day), vos.get(1).getErrorMsg());
    }

    @Test
    void batchBillRefusesAReasonTheRuleDoesNotName() {
        AttPerson ann = person("ANN", rule);
        long other = WtpmTestData.reason("OTHER");

        AdCheckVo vo = check(SignCardBillTypeEnum.SUPSIGN_BATCHBILL, ann, day, other, null);
        // The batch check looks the row's reason up among the rule's reasons; OTHER is not linked,
        // and its number goes into the message.
        assertEquals(format(SupSignKDString.noHaveReason(), "OTHER"), vo.getErrorMsg());
    }
}
