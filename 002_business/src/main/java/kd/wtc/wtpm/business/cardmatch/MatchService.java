/*
 * Base card-matching service: cardMatch fetches the CardMatchServiceImpl bean, which must be a
 * MatchService subtype to compile, and delegates to that bean's batchCardMatch. In this class the
 * batch method does nothing and the before/after hooks return null.
 */
package kd.wtc.wtpm.business.cardmatch;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtpm.common.vo.cardmatch.TaskVo;

public class MatchService {
    private static final Log LOG = LogFactory.getLog(MatchService.class);

    private static final String CARD_MATCH_SERVICE = "CARD_MATCH_SERVICE";

    public void cardMatch(WTCTaskParam taskParams) {
        try {
            // A missing bean only logs a warning and returns, and any exception from the batch run
            // is logged and swallowed, so callers never see a failure.
            MatchService matchService = WTCAppContextHelper.getBean(CardMatchServiceImpl.class);
            if(null==matchService){
                LOG.warn("cardMatch error,not found cardMatch service");
                return;
            }
            matchService.batchCardMatch(taskParams);
        } catch (Exception e) {
            LOG.warn("cardMatch error", e);
        }
    }
    public void batchCardMatch(WTCTaskParam taskParams) {
    }

    protected TaskVo afterBatchCardMatch(WTCTaskParam taskParams, TaskVo taskVo) {
        return null;
    }

    protected TaskVo beforeBatchCardMatch(WTCTaskParam taskParams) {
        return null;
    }
}
