/*
 * Generates punch-card records from sign cards: it loads the sign cards belonging to the bill ids
 * in the parameter, passes them to the batch punch-card generation and logs the elapsed time.
 */
package kd.wtc.wtpm.business.signcard.job;

import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtpm.business.signcard.SignCardBatchService;
import kd.wtc.wtpm.business.signcard.signcardapply.helper.SignCardApplyHelper;
import kd.wtc.wtpm.vo.suppleapply.AdDispatchTaskParam;

import org.apache.commons.lang3.time.StopWatch;

/**
 * @Description 根据补签卡生成打卡记录
 */
public class SignCardGenPunchCardTask extends AdBillTask {

  private static final Log LOG = LogFactory.getLog(SignCardGenPunchCardTask.class);

  @Override
  public void executeTask(RequestContext requestContext, AdDispatchTaskParam param)
      throws KDException {
    Set<Long> dataIds = param.getDataIds();
    StopWatch stopWatch = StopWatch.createStarted();
    List<DynamicObject> signCardList = SignCardApplyHelper.querySignCardListByBillId(dataIds, null);
    SignCardBatchService.genPunchCardByListDataList(signCardList);
    stopWatch.stop();
    // Elapsed time from the stop watch is logged in milliseconds.
    LOG.info("BillGenPunchCardTask.savePunchCard end time={}", stopWatch.getTime());
    }

}
