/*
 * Runs a sign-card bill job either synchronously or as a scheduled distributed task, chosen by the
 * parameter's sync flag. The synchronous path resolves the AdBillTask bean named by className and
 * calls executeTask directly in the caller's thread and request context. The asynchronous path
 * wraps the parameter as a task request, saves the task in its own transaction and only then
 * dispatches it to the scheduler.
 */
package kd.wtc.wtpm.business.signcard.job;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtpm.vo.suppleapply.AdDispatchTaskParam;

/**
 * @Description 调度类，用于执行异步及同步后台任务
 */
public class BillJobDispatchService {

  private static final Log LOG = LogFactory.getLog(BillJobDispatchService.class);

  private BillJobDispatchService() {

  }

  /**
   * 调度入口
   * @param param
   */
  public static void dispatchBillTask(AdDispatchTaskParam param) {
    boolean sync = param.isSync();
    if (sync) {
      processTask(param);
    } else {
      dispatchTask(param);
    }
  }

  /**
   * 同步处理任务
   * @param param
   */
  private static void processTask(AdDispatchTaskParam param) {
    String className = param.getClassName();
    AdBillTask bean = WTCAppContextHelper.getBean(className, AdBillTask.class);
    bean.executeTask(RequestContext.get(),param);
  }

  /**
   * 异步处理任务
   * @param param
   */
  private static void dispatchTask(AdDispatchTaskParam param) {
    // One generated id serves as both task id and version.
    long taskId = ID.genLongId();
    WTCTaskRequestStd requestStd = new WTCTaskRequestStd();
    requestStd.setTaskId(taskId);
    requestStd.setVersion(String.valueOf(taskId));
    requestStd.setCategory("wtpm_billtask");
    // The parameter is flattened to a map through JSON so it can travel as task request
    // parameters.
    Map<String, Object> map = JSON.parseObject(JSON.toJSONString(param), Map.class);
    requestStd.setParams(map);
    requestStd.setAppId("wtpm");
    //设定超时时间,600秒超时
    requestStd.setTimeoutInSecond(600);
    JobInfo jobInfo =
        WTCDistributeTaskHelper.getMainTaskExecutorJobInfo(requestStd, new ArrayList<>());
    // Saving comes before dispatch; if saving throws, the job is never dispatched.
    saveTask(jobInfo);
    ScheduleServiceHelper.dispatch(jobInfo);
    LOG.info("BillJobDispatchService.dispatchTask dispatch success,taskId:{}",taskId);

  }

  private static void saveTask(JobInfo jobInfo) {
    // requiresNew keeps the save in its own transaction, apart from the caller's; a failure marks
    // it for rollback and is rethrown as KDBizException carrying the original message.
    try (TXHandle tx = TX.requiresNew()) {
      try {
        WTCDistributeTaskHelper.saveTask(jobInfo.getParams());
      } catch (Exception e) {
        tx.markRollback();
        String message = e.getMessage();
        LOG.warn("BillJobDispatchService.dispatchTask saveTask Exception:{}",message);
        throw new KDBizException(e, new ErrorCode("", message));
      }
    }
  }
}
