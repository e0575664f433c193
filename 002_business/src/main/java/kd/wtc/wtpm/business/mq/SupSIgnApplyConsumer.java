/*
 * Runs a sharded WTC task for supplement-sign applications by passing its task parameters to the
 * same BillApplyTaskDistributeService singleton that the sign-card consumer uses.
 */
package kd.wtc.wtpm.business.mq;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtpm.business.signcard.task.BillApplyTaskDistributeService;

public class SupSIgnApplyConsumer extends WTCShardingAbleTask {
    @Override
    protected void execute(RequestContext requestContext, WTCTaskParam taskParams) {
        BillApplyTaskDistributeService.getInstance().distribute(taskParams);
    }



}
