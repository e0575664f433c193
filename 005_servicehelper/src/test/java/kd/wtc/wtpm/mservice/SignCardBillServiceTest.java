/*
 * Checks the supplementary-sign bill service: the default query filters bills by file and by sign
 * time, while discarding works on every bill of the named files.
 */
package kd.wtc.wtpm.mservice;

import static kd.wtc.wtpm.business.WtpmTestData.date;
import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.bill.SupSignBillQueryParam;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.mservice.api.ISignCardBillService;
import kd.wtc.wtpm.servicehelper.ServiceFactory;

/** The supplementary-sign bill query and discard service, got through ServiceFactory. */
class SignCardBillServiceTest {

    private final LocalDate day = LocalDate.of(2024, 3, 5);

    @BeforeEach
    void clear() {
        EntityStore.clear();
    }

    @Test
    void defaultQueryFindsTheFilesBillsOfTheRangeAndDiscardVoidsThem() {
        // The company spans ten days, so PC-2, three days later, still falls inside it.
        Company company = WtpmTestData.company(day, day.plusDays(9));
        AttPerson ann = company.person("ANN", WtpmTestData.MULTI_CARD);
        AttPerson bob = company.person("BOB", WtpmTestData.MULTI_CARD);
        // Only PC-1 is both Ann's and inside the queried day; PC-2 falls three days later and PC-3
        // belongs to Bob.
        long inRange = WtpmTestData.supSignBill("wtpm_supsignpc", "PC-1", ann, 0L, 0L, 0L, "C", day.atTime(9, 0));
        WtpmTestData.supSignBill("wtpm_supsignpc", "PC-2", ann, 0L, 0L, 0L, "C", day.plusDays(3).atTime(9, 0));
        WtpmTestData.supSignBill("wtpm_supsignpc", "PC-3", bob, 0L, 0L, 0L, "C", day.atTime(9, 0));
        ISignCardBillService service = ServiceFactory.getService(ISignCardBillService.class);
        SupSignBillQueryParam param = new SupSignBillQueryParam();
        param.setAttFileBoIds(Collections.singletonList(ann.fileBoId));
        param.setStartDate(date(day));
        // The end is 23:59:59, so a bill at any time of the day is inside the range.
        param.setEndDate(date(day.atTime(23, 59, 59)));

        List<DynamicObject> bills = service.defaultQuery(param);
        assertEquals(1, bills.size());
        assertEquals(inRange, bills.get(0).getLong("id"));

        // Discarding takes file ids only, so Ann's out-of-range PC-2 is voided too: two rows reach
        // status F, while Bob's bill keeps C.
        service.discardBill(Collections.singletonList(ann.fileBoId));
        assertEquals(2, rows("wtpm_supsignpc", new QFilter("billstatus", "=", "F")).length);
        assertEquals("C", rows("wtpm_supsignpc", new QFilter("attfile", "=", bob.fileBoId))[0].getString("billstatus"));
    }
}
