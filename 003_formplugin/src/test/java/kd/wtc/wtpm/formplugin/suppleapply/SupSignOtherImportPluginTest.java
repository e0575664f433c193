/*
 * Tests importing bills for others through SupSignOtherImportPlugin, with SupSignOtherImportEdit
 * as the bill plug-in carried by the import context. Each row is a JSON bill that names the
 * attendance file by number in attfilebasef7 and has one entry with a sign date and a time of day
 * in seconds. The host runs the import, and the ApiResult data counts the bills created. A good
 * row must yield a bill tied to the file's bo id, the file id and the person. Rows whose file is
 * discarded or unknown are refused, with one logged message each, keyed by row index.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.FormHost;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;

/** Bills for others imported through the import plug-in, the bill form's import plug-in checking files. */
class SupSignOtherImportPluginTest {

    private final FormHost host = new FormHost();
    private final ImportLogger logger = new ImportLogger();
    private FormView importView;
    private AttPerson ann;

    @BeforeEach
    void company() {
        EntityStore.clear();
        LocalDate from = LocalDate.of(2026, 1, 1);
        // The company spans a year from its start, so the imported sign date falls inside it.
        ann = WtpmTestData.company(from, from.plusYears(1)).person("ANN", WtpmTestData.MULTI_CARD);
        importView = host.openForm("bos_import");
    }

    private static ImportBillData row(String fileNumber, String signDate) {
        // 30600 seconds is 8 * 3600 + 30 * 60, that is 08:30, the same time as the first test's
        // sign date.
        return new ImportBillData(JSON.parseObject("{\"attfilebasef7\":{\"number\":\"" + fileNumber + "\"},"
                + "\"entryentity\":[{\"signdate\":\"" + signDate + "\",\"suppleworktime\":30600}]}"));
    }

    private ApiResult importRows(ImportBillData... rows) {
        List<IFormPlugin> billPlugins = Collections.singletonList(new SupSignOtherImportEdit());
        return host.importBills(new SupSignOtherImportPlugin(), new ImportContext(importView, "wtam", billPlugins),
                Arrays.asList(rows), logger);
    }

    @Test
    void importedRowBecomesABillOfThePersonsFileOnTheDay() {
        ApiResult result = importRows(row("ANN", "2026/03/05 08:30:00"));

        assertEquals(1, result.getData());
        // The import plug-in disables radiofield1 on the import form.
        assertFalse(importView.isEnabled("radiofield1"));
        DynamicObject bill = rows("wtpm_supsignpc")[0];
        assertEquals(ann.fileBoId, bill.getLong("attfile.id"));
        // attfile takes the file's bo id, while attfilebasef7 takes the file id.
        assertEquals(ann.fileId, bill.getLong("attfilebasef7.id"));
        assertEquals(ann.personId, bill.getLong("personid.id"));
        assertEquals(WtpmTestData.date(LocalDate.of(2026, 3, 5)),
                bill.getDynamicObjectCollection("entryentity").get(0).getDate("signdate"));
    }

    @Test
    void rowsOfAnUnknownOrDiscardedFileAreRefused() {
        DynamicObject file = rows("wtp_attfilebase", new QFilter("id", "=", ann.fileBoId))[0];
        // Sets usablestatus to -1 on ANN's file, which the plug-in reports as a discarded file.
        file.set("usablestatus", "-1");
        EntityStore.save(file);

        ApiResult result = importRows(row("ANN", "2026-03-05"), row("NOBODY", "2026-03-05"));

        // Neither row becomes a bill: ANN's file is discarded and NOBODY has no file. Each message
        // is prefixed with its zero-based row index.
        assertEquals(0, result.getData());
        assertEquals(0, rows("wtpm_supsignpc").length);
        assertEquals(Arrays.asList("0: 考勤档案已废弃，无法生成补签单。", "1: 考勤档案不存在，无法生成补签单。"),
                logger.getMessages());
    }
}
