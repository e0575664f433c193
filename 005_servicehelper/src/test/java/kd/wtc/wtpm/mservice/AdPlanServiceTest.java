/*
 * Checks that the plan service, looked up by interface, returns for a file and date the
 * supplementary-sign plan covering that file together with the rule the plan points to.
 */
package kd.wtc.wtpm.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.EntityStore;
import kd.sdk.wtc.wtp.business.adplan.AdPlanRuleQuery;
import kd.sdk.wtc.wtp.business.adplan.AdPlanRuleResp;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.mservice.api.IAdPlanService;
import kd.wtc.wtpm.servicehelper.ServiceFactory;

/** The supplementary-sign plan and rule of a file on a date, got through ServiceFactory. */
class AdPlanServiceTest {

    private final LocalDate day = LocalDate.of(2024, 3, 5);

    @BeforeEach
    void clear() {
        EntityStore.clear();
    }

    @Test
    void adPlanServiceAnswersThePlanAndRuleSavedForTheFileAndDate() {
        AttPerson ann = WtpmTestData.company(day, day).person("ANN", WtpmTestData.MULTI_CARD);
        // The rule and the plan are valid only on the test day, which is also the company's whole
        // span.
        long rule = WtpmTestData.suppleRule(null, null, day, day);
        long plan = WtpmTestData.supplePlan(rule, day, day, ann.fileBoId);
        IAdPlanService service = ServiceFactory.getService(IAdPlanService.class);

        AdPlanRuleQuery query = new AdPlanRuleQuery(ann.fileBoId, WtpmTestData.date(day));
        // One answer comes back per query, carrying an equal copy of the query it answers.
        List<AdPlanRuleResp> answers = service.getAdPlanAndRule(Collections.singletonList(query));

        assertEquals(1, answers.size());
        assertEquals(query, answers.get(0).getQuery());
        assertEquals(plan, answers.get(0).getPlan().getLong("id"));
        assertEquals(rule, answers.get(0).getRule().getLong("id"));
    }
}
