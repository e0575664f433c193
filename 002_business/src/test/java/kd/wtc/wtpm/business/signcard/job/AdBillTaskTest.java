/*
 * Runs the pool update for a batch supplementary-sign bill as a schedule job and checks the quota
 * pool it writes. The test builds a company with ANN, a reason, a supplement rule with a plan and
 * a count set of 3, and a batch bill for ANN. It fills a dispatch parameter naming
 * AdUpdatePoolTask, the batch bill type, the save operation and the bill id. The job carries that
 * parameter under "bill_params" and is dispatched through ScheduleServiceHelper, after which ANN's
 * pool row is read back.
 */
package kd.wtc.wtpm.business.signcard.job;

import static kd.wtc.wtpm.business.WtpmTestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.common.collect.Sets;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.wtc.wtpm.business.WtpmTestData;
import kd.wtc.wtpm.business.WtpmTestData.AttPerson;
import kd.wtc.wtpm.business.WtpmTestData.Company;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.vo.suppleapply.AdDispatchTaskParam;

/** A bill task run as a schedule job, its parameters handed in under "bill_params". */
class AdBillTaskTest {

    @Test
    void aScheduledBillJobDoesTheWorkItsBillParametersAskFor() {
        EntityStore.clear();
        LocalDate day = LocalDate.now().minusDays(1);
        Company company = WtpmTestData.company(day.minusMonths(1), day.plusMonths(1));
        AttPerson ann = company.person("ANN", WtpmTestData.MULTI_CARD);
        long reason = WtpmTestData.reason("FORGOT");
        long rule = WtpmTestData.suppleRule(null, null, company.from, company.to);
        WtpmTestData.supplePlan(rule, company.from, company.to, ann.fileBoId);
        WtpmTestData.countSet(rule, "B", 3);
        // The same counting system parameter as the audited-bill quota test, set before the bill
        // and the job run.
        WtpmTestData.billSystemParam("supcountcaltype", "2");
        // A batch bill in status "B" for ANN alone, at 09:00 on day.
        DynamicObject bill = WtpmTestData.batchBill("wtpm_supsignbatch", "SSB-1", "B", company.org, reason, company.tz,
                day.atTime(9, 0), ann);
        AdDispatchTaskParam param = new AdDispatchTaskParam();
        param.setClassName(AdUpdatePoolTask.class.getName());
        param.setBillType(SignCardBillTypeEnum.SUPSIGN_BATCHBILL);
        param.setOpType("save");
        param.setDataIds(Sets.newHashSet(bill.getLong("id")));
        JobInfo job = new JobInfo();
        job.setId("adbilltask");
        // The job runs the class named in the parameter, so the two class names must agree.
        job.setTaskClassname(param.getClassName());
        Map<String, Object> jobParams = new HashMap<>();
        // The task reads its parameters under this key; under any other key the job has nothing to
        // work on.
        jobParams.put("bill_params", param);
        job.setParams(jobParams);

        ScheduleServiceHelper.dispatch(job);

        // the month's pool is made; the bill in approval holds one of its 3 supplements
        DynamicObject pool = rows("wtpm_supquotapool")[0];
        assertEquals(ann.fileBoId, pool.getLong("attfile.id"));
        // Of the 3 usable supplements, the bill freezes 1, leaving 3 - 1 = 2 remaining.
        assertEquals(3, pool.getInt("normalusable"));
        assertEquals(1, pool.getInt("normalfreeze"));
        assertEquals(2, pool.getInt("normalremain"));
    }
}
