/*
 * Scheduled job that creates supplementary sign applications for the whole of yesterday by passing
 * yesterday's first and last moment to SignCardService. Any failure is logged and rethrown as a
 * business exception.
 */
package kd.wtc.wtpm.business.task;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.cardmatch.SignCardService;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;

/**
 * <p>自动生成补签单业务-定时器任务类</p>
 */
public class AutoSignApplyTask extends AbstractTask implements CardMatchConstants {

    private static final Log logger = LogFactory.getLog(AutoSignApplyTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> paramInfo) throws KDException {
        try {
            SignCardService service = new SignCardService();
            logger.info("AutoSignApplyTask,start");
            // The range is fixed to yesterday; the paramInfo passed to execute is not read.
            Date startDate = WTCDateUtils.getBeginDayOfYesterday();
            Date endDate = WTCDateUtils.getEndDayOfYesterday();
            service.startAutoSignApplyScheduledTask(startDate, endDate);
        } catch (Exception exception) {
            logger.warn("AutoSignApplyTask,execute error", exception);
            // The error code is empty and carries only the original message; the cause is kept on
            // the exception.
            throw new KDBizException(exception, new ErrorCode("", exception.getMessage()));
        }
    }
}
