/*
 * Exercises the bill lists for others and for self. The tests check which bills show as current
 * rows, the barcode link that opens a changed bill's history, the row colours,
 * confirm-then-submit, export with change numbers and the sign-date search. Each test clears the
 * store, builds the person ANN and the reason FORGOT, writes bills through the bill helper and
 * opens the list through FormHost with the plug-in under test. The search helper gives the
 * plug-ins a common-filter map whose value list the test keeps a reference to. Any change the
 * plug-ins make to that list in place is therefore visible to the test afterward.
 */
package kd.wtc.wtpm.formplugin.suppleapply;

import static kd.wtc.wtpm.business.WtpmTestData.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.FormHost;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;

/** The bill lists (SupSignOtherList, SupSignSelfList on SupSignList, rows by SupSignListProvider). */
class SupSignListTest {

    private final LocalDate day = LocalDate.now().minusDays(1);
    private final FormHost host = new FormHost();
    private AttPerson person;
    private long reason;

    @BeforeEach
    void company() {
        EntityStore.clear();
        person = WtpmTestData.company(day.minusMonths(1), day.plusMonths(1)).person("ANN", WtpmTestData.MULTI_CARD);
        reason = WtpmTestData.reason("FORGOT");
    }

    /** A bill of the person in the status: a supplementary sign at 09:00 on the day for the reason. */
    private long bill(String entity, String billNo, String billStatus) {
        // Each bill signs at 09:00 on day, so it falls inside any search range that ends on day.
        return WtpmTestData.supSignBill(entity, billNo, person, 0L, reason, 0L, billStatus, day.atTime(9, 0));
    }

    @Test
    void otherListShowsCurrentBillsColouredByStatusAndExpandsAChangedBillsHistory() {
        bill("wtpm_supsignpc", "A1", "A");
        long original = bill("wtpm_supsignpc", "O1", "C");
        // O1-1 is a change of O1; only the change is expected as a current row, listed before A1.
        long change = WtpmTestData.supSignChange("wtpm_supsignpc", original, "O1-1");

        ListView list = host.openList("wtpm_supsignpc", new SupSignOtherList());
        DynamicObjectCollection rows = list.getCurrentRows();
        assertEquals(Arrays.asList("O1-1", "A1"), rows.stream().map(r -> r.getString("billno"))
                .collect(Collectors.toList()));
        // A row with a change history gets the expand text in barcode and a plain bill gets an
        // empty string; that text is the link clicked below.
        assertEquals("展开", rows.get(0).getString("barcode"));
        assertEquals("", rows.get(1).getString("barcode"));
        // Colours are set per row by bill status; the two statuses here must give two different
        // fore colours.
        List<CellStyle> styles = ((BillList) list.getControl("billlistap")).getCellStyles();
        assertEquals("rgb(24, 188, 113)", styles.get(0).getForeColor());
        assertEquals("rgb(102, 102, 102)", styles.get(1).getForeColor());

        // Clicking barcode on row 0 opens exactly one list of the change form, filtered to the ids
        // of the change and its original.
        host.clickHyperLink(list, 0, "barcode");
        ListShowParameter history = (ListShowParameter) list.getShownForms().get(0);
        assertEquals(1, list.getShownForms().size());
        assertEquals("wtpm_supsignpcchange", history.getBillFormId());
        QFilter ids = history.getListFilterParameter().getFilter();
        // Compared as sets because the order of the filter's values is not asserted.
        assertEquals(new HashSet<>(Arrays.asList(change, original)), new HashSet<>((List<?>) ids.getValue()));
    }

    @Test
    void submitFromTheListAsksFirstThenSubmitsTheSelectedBill() {
        long bill = bill("wtpm_supsignpc", "A1", "A");
        ListView list = host.openList("wtpm_supsignpc", new SupSignOtherList());
        host.selectListRows(list, 0);

        // The first submit returns null and only asks for confirmation; the bill stays in A until
        // Yes is answered, then it is D with one success notice.
        assertEquals(null, host.invokeOperation(list, "submit"));
        assertEquals(1, list.getConfirmations().size());
        assertEquals("A", EntityStore.loadReference("wtpm_supsignpc", bill).getString("billstatus"));
        host.answerConfirm(list, MessageBoxResult.Yes);
        assertEquals("D", EntityStore.loadReference("wtpm_supsignpc", bill).getString("billstatus"));
        assertEquals(1, list.getNotices(FormView.SUCCESS).size());
    }

    @Test
    void selfListExportsEachCurrentBillWithItsChanges() {
        long single = bill("wtpm_supsignself", "S1", "C");
        long original = bill("wtpm_supsignself", "S2", "C");
        long change = WtpmTestData.supSignChange("wtpm_supsignself", original, "S2-1");

        ListView list = host.openList("wtpm_supsignself", new SupSignSelfList());
        // Exports two fields; each exported row still carries its id, which the loop pairs with
        // changenum.
        DynamicObject[] exported = host.exportList(list, "billno,changenum");

        List<String> lines = new ArrayList<>();
        for (DynamicObject row : exported) {
            lines.add(row.getLong("id") + " " + row.getString("changenum"));
        }
        // Expected order: the change S2-1 labelled as the first change, then its original, then
        // the unchanged S1, each original labelled as the original bill.
        assertEquals(Arrays.asList(change + " 第1次变更", original + " 原单", single + " 原单"), lines);
    }

    @Test
    void signDateSearchLongerThanTheSystemRangeIsCutBack() {
        // The system allows a sign-date search of at most 3 months.
        WtpmTestData.billSystemParam("supplerange", 3);
        WtpmTestData.billSystemParam("suppleunit", "month");
        ListView list = host.openList("wtpm_supsignpc", new SupSignOtherList());

        // Two months fit, so no tip appears and both values stay.
        List<Object> values = search(list, day.minusMonths(2));
        assertEquals(Collections.emptyList(), list.getNotices(FormView.TIP));
        assertEquals(2, values.size());
        // Four months exceed the limit: the plug-in posts the 3-month tip and rewrites the shared
        // value list to the single value asserted next.
        values = search(list, day.minusMonths(4));
        assertEquals(Collections.singletonList("最大可查询日期范围为3个月。"), list.getNotices(FormView.TIP));
        assertEquals(Collections.singletonList("63"), values);
    }

    @Test
    void otherListShowsTheReasonTypeOfItsRowsAndFindsTheBillsWithARowInTheSignDateRange() {
        DynamicObject reasonObject = EntityStore.loadReference("wtbd_reason", reason);
        // Sets reason type 77 on the reason, so the list column can be matched against it.
        reasonObject.set("reasontype", 77L);
        EntityStore.save(reasonObject);
        bill("wtpm_supsignpc", "IN", "A");
        // OUT signs 25 days before day, outside the 20-day search below; IN signs on day.
        WtpmTestData.supSignBill("wtpm_supsignpc", "OUT", person, 0L, reason, 0L, "A", day.minusDays(25).atTime(9, 0));

        ListView list = host.openList("wtpm_supsignpc", new SupSignOtherList());
        // Row 0 carries the reason type through the entry path wtpm_supsigninfo.reasontype.
        assertEquals(77L, list.getCurrentRows().get(0).get("wtpm_supsigninfo.reasontype"));
        search(list, day.minusDays(20));
        assertEquals(Collections.emptyList(), list.getNotices(FormView.TIP));
        // Only IN is left: a bill is found when one of its rows has a sign date inside the range.
        assertEquals(Collections.singletonList("IN"), list.getCurrentRows().stream().map(r -> r.getString("billno"))
                .collect(Collectors.toList()));
    }

    /** Searches the list's sign dates start..day; the common filter's values as the plug-ins leave them. */
    private List<Object> search(ListView list, LocalDate start) {
        // Builds the common filter as a map holding the field name and a list with the start and
        // end dates as ISO strings.
        Map<String, List<Object>> common = new HashMap<>();
        common.put("FieldName", Collections.singletonList("wtpm_supsigninfo.signdate"));
        // A mutable list, kept by reference, so the plug-ins can shorten or replace its entries
        // and the caller still sees them.
        List<Object> values = new ArrayList<>(Arrays.asList(start.toString(), day.toString()));
        common.put("Value", values);
        // The matching filter, inclusive at both ends, is passed as the search's filter list.
        QFilter range = new QFilter("wtpm_supsigninfo.signdate", ">=", date(start))
                .and("wtpm_supsigninfo.signdate", "<=", date(day));
        host.searchList(list, common, Collections.singletonList(range));
        // Returns the same list object that went into the map, as the plug-ins left it.
        return values;
    }
}
