/*
 * Tests the self-service bill opened from an attendance exception. The form parameter carries the
 * isAbnormal flag, the exception serialized to Base64, and the file's bo id; SupSignSelfEdit fills
 * the first entry row from them. The exception is a missed off punch due at 02:00 on day, while
 * the exception date is the day before. The row must therefore take the punch's own date, the time
 * in seconds, the preset reason, the off tag, the manual-previous point tag and the company's time
 * zone.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import static kd.wtc.wtpm.business.WtpmTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormHost;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.EntityStore;
import kd.wtc.wtbs.common.enums.signcard.PointTagEnum;
import kd.wtc.wtbs.common.model.mobile.AbnormalDealModel;
import kd.wtc.wtbs.common.predata.wtbd.PreDataReason;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;

/** The self-service bill (wtpm_supsignself, SupSignSelfEdit on SupSignBillEdit) opened from an exception. */
class SupSignSelfEditTest {

    private final LocalDate day = LocalDate.now().minusDays(1);
    private long tz;
    private AttPerson person;

    @BeforeEach
    void company() {
        EntityStore.clear();
        Company company = WtpmTestData.company(day.minusMonths(1), day.plusMonths(1));
        tz = company.tz;
        person = company.person("ANN", WtpmTestData.MULTI_CARD);
    }

    @Test
    void billFromAMissedPunchOfTheNightBeforeFillsItsRow() {
        AbnormalDealModel.AbnormalDetail missed = new AbnormalDealModel.AbnormalDetail();
        missed.setCardType("off");
        // The due time lies just after midnight of day, one day after the exception date set
        // below.
        missed.setShouldCardTime(day + " 02:00:00");
        AbnormalDealModel exception = new AbnormalDealModel();
        exception.setAbnormalDate(day.minusDays(1).toString());
        exception.setSelectedAbnormal(missed);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtpm_supsignself");
        parameter.setCustomParam("isAbnormal", true);
        // The exception travels as a Base64 string under abnormalDetail.
        parameter.setCustomParam("abnormalDetail", SerializationUtils.serializeToBase64(exception));
        parameter.setCustomParam("attfile", person.fileBoId);

        BillView bill = (BillView) new FormHost().open(parameter, new SupSignSelfEdit());

        DynamicObject row = bill.getModel().getEntryEntity("entryentity").get(0);
        assertEquals(date(day), row.getDate("signdate"));
        // 02:00 becomes 2 * 3600 = 7200 seconds.
        assertEquals(2 * 3600, row.getInt("suppleworktime"));
        assertEquals(PreDataReason.PD_1010_S, row.getLong("applyreason.id"));
        assertEquals("off", row.getString("accesstag"));
        // The punch belongs to the exception of the day before, which gives the manual-previous
        // tag.
        assertEquals(PointTagEnum.MANUAL_PREVIOUS.getCode(), row.getString("pointtag"));
        assertEquals(tz, row.getLong("timezone.id"));
    }
}
