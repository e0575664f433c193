/*
 * Base class for sign-card bill jobs: the scheduler's execute converts the raw parameter map to an
 * AdDispatchTaskParam, hands it to the executeTask hook that subclasses override, then reports
 * full progress.
 */
package kd.wtc.wtpm.business.signcard.job;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.vo.suppleapply.AdDispatchTaskParam;

/**
 * @Description 补卡单据任务处理
 */
public class AdBillTask extends AbstractTask {

  private static final Log LOG = LogFactory.getLog(AdBillTask.class);

  @Override
  public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
    LOG.info("AdBillTask.execute begin");
    //获取任务参数
    AdDispatchTaskParam param = SignCardCommonService.getTaskParamObj(map);
    //业务逻辑由子类实现
    executeTask(requestContext,param);
    // Progress reaches 100 only after executeTask returns; an exception from the hook skips it.
    feedbackProgress(100);
    LOG.info("AdBillTask.execute end");
  }

  /**
   * Does nothing by default; the dispatch service and the task-end callback call this hook
   * directly with an already typed parameter.
   */
  public void executeTask(RequestContext requestContext,AdDispatchTaskParam param) throws KDException {
    //子类实现
  }
}
