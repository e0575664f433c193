/*
 * Runs the sign-card punch task on one sign-card apply bill in status C and checks the punch card
 * it writes. The bill is built for ANN at 09:00 yesterday in the zone made above. The task
 * receives the bill id inside bill_params. The test then reads the stored detail row and
 * punch-card rows back and compares them field by field.
 */
package kd.wtc.wtpm.business.signcard.job;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.wtc.wtbs.common.predata.wtbd.PreDataSignSource;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;

/** The schedule task that makes the punch cards of a sign-card apply bill's details. */
class SignCardGenPunchCardTaskTest {

    @Test
    void eachDetailOfTheBillBecomesAPunchCardAtItsSignPointInItsTimeZone() {
        // Starts from an empty store so the single-row asserts below see only this test's rows.
        EntityStore.clear();
        LocalDate day = LocalDate.now().minusDays(1);
        long org = WtpmTestData.org("ORG");
        long dept = WtpmTestData.adminOrg("DEPT", org);
        long tz = WtpmTestData.timeZone("Asia/Tokyo", 1);
        AttPerson ann = WtpmTestData.attPerson("ANN", org, dept, tz, WtpmTestData.MULTI_CARD, day, day);
        long reason = WtpmTestData.reason("FORGOT");
        DynamicObject bill = WtpmTestData.batchBill("wtpm_signcardapply", "SCA-1", "C", org, reason, tz,
                day.atTime(9, 0), ann);
        // The task reads its work from bill_params, a JSON object with the class name and the list
        // of bill ids, here the one bill.
        Map<String, Object> params = new HashMap<>();
        params.put("bill_params", JSON.parseObject("{\"className\":\"" + SignCardGenPunchCardTask.class.getName()
                + "\",\"dataIds\":[" + bill.getLong("id") + "]}"));

        new SignCardGenPunchCardTask().execute(RequestContext.get(), params);

        DynamicObject detail = rows("wtpm_signcardlist")[0];
        DynamicObject[] cards = rows("wtpd_signcard");
        assertEquals(1, cards.length);
        // The punch card takes the id of the bill's detail row, which ties each card to the detail
        // it came from.
        assertEquals(detail.getLong("id"), cards[0].getLong("id"));
        assertEquals(ann.fileId, cards[0].getLong("attfile.id"));
        assertEquals(ann.fileBoId, cards[0].getLong("attfilebo.id"));
        assertEquals("ANN", cards[0].getString("attcard"));
        assertEquals(WtpmTestData.date(day.atTime(9, 0)), cards[0].getDate("signpoint"));
        // signpointutc is expected one hour before signpoint, 08:00 against 09:00, for the zone
        // set up above.
        assertEquals(WtpmTestData.date(day.atTime(8, 0)), cards[0].getDate("signpointutc"));
        assertEquals(PreDataSignSource.PD_1010_S, cards[0].getLong("source"));
    }
}
