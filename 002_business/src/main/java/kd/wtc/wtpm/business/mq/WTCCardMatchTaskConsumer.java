/*
 * Runs a sharded WTC card-matching task by creating a new MatchService for each execution and
 * handing it the task parameters; terminated sub-tasks are answered with a fixed true.
 */
package kd.wtc.wtpm.business.mq;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtpm.business.cardmatch.MatchService;

public class WTCCardMatchTaskConsumer extends WTCShardingAbleTask {

    public void execute(RequestContext requestContext,WTCTaskParam taskParams) {
        MatchService matchService = new MatchService();
        matchService.cardMatch(taskParams);
    }

    @Override
    protected boolean onSubTaskTerminatedBeforeExecute(WTCTaskParam taskParam) {
        // The answer is true for every sub-task, whatever its parameters; how the base task class
        // reacts to it is decided there.
        return true;
    }



}
