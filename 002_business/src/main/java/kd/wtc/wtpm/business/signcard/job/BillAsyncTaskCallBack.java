/*
 * Scheduler callback run when a main task ends: it reads the task's request parameters, converts
 * them into an AdDispatchTaskParam, looks up the AdBillTask bean named by its className and runs
 * that bean's executeTask in the current request context.
 */
package kd.wtc.wtpm.business.signcard.job;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtpm.vo.suppleapply.AdDispatchTaskParam;

/**
 * @Description 调度类回调，根据参数中的类名获取具体的任务执行类
 */
public class BillAsyncTaskCallBack implements MainTaskLifeCycleCallBack {

    private static final Log LOG = LogFactory.getLog(BillAsyncTaskCallBack.class);

    /**
     * 任务结束时回调
     * @param bizTaskId
     * @param category
     * @param wtcTaskStatus
     * @param shardingCustomDataList
     * @return
     */
    @Override
    public Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus,
        List<String> shardingCustomDataList) {
        LOG.info("BillAsyncTaskCallBack.onMainTaskEnd begin，taskId:{}",bizTaskId);
        Map<String, Object> params = takeReqParams();
        //手动转换任务参数
        AdDispatchTaskParam dispatchTaskParam = JSON.parseObject(JSON.toJSONString(params), AdDispatchTaskParam.class);
        String className = dispatchTaskParam.getClassName();
        AdBillTask bean = WTCAppContextHelper.getBean(className, AdBillTask.class);
        // Calls executeTask rather than execute, so no progress is reported; the callback then
        // returns an empty map.
        bean.executeTask(RequestContext.get(), dispatchTaskParam);
        return new HashMap<>(0);
    }
}
