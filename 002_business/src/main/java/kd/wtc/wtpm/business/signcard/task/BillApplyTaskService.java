/*
 * Builds the distributed-task request for a bill application and keeps a short-lived running flag
 * per bill in the shared cache. setDistributedTaskRequest copies the task ID, version, category,
 * dates and bill data from ApplyReqVo into a WTCTaskRequestStd. cacheTaskStatus, taskStatusIsRun
 * and deleteTaskStatusCache build the same key, so a flag set on save can be read while the bill
 * is processed and is removed once saving ends.
 */
package kd.wtc.wtpm.business.signcard.task;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtpm.vo.suppleapply.ApplyReqVo;

public class BillApplyTaskService {
    private BillApplyTaskService() {
    }

    protected static final Log LOG = LogFactory.getLog(BillApplyTaskService.class);

    public static WTCTaskRequestStd setDistributedTaskRequest(ApplyReqVo applyReqVo) {

        LOG.info("BillApplyTaskService.setDistributedTaskRequest.start");
        //创建分布式任务
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        // 任务Id 使用传参的任务Id
        request.setTaskId(applyReqVo.getTaskId());
        // 版本号
        request.setVersion(applyReqVo.getVersion());
        // 任务分类
        request.setCategory(applyReqVo.getTaskCategory());
        //当前用户ID
        request.setCreatorId(RequestContext.get().getCurrUserId());
        //来源是调度中心还是直接执行
        request.setSource("1");
        //开始结束日期
        request.setStartDate(applyReqVo.getStartDate());
        request.setEndDate(applyReqVo.getEndDate());
        // 是否试算 固定非试算
        request.setTrial(false);
        // The request carries fixed values: source "1" set above, non-trial, and app ID "wtpm".
        request.setAppId("wtpm");
        // Five params go into the map; billstatus carries the target bill status from the VO.
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(8);
        paramMap.put("taskId", applyReqVo.getTaskId());
        paramMap.put("taskCategory", applyReqVo.getTaskCategory());
        paramMap.put("billid", applyReqVo.getBillId());
        paramMap.put("billstatus", applyReqVo.getTargetBillStatus());
        paramMap.put("opType", applyReqVo.getOpType());
        request.setParams(paramMap);
        LOG.info("BillApplyTaskService.setDistributedTaskRequest.end");
        return request;
    }

    @Deprecated
    public static DistributeSessionlessCache getDistributeSessionlessCache() {
        return WTCCacheUtils.getCache();
    }

    /**
     * The key is "taskid" plus the bill ID, so 42 gives "taskid42"; it is separate from the
     * taskStatus_ keys below.
     */
    public static String getTaskCacheKey(long billId) {
        return "taskid" + billId;
    }

    /**
     * 申请单点击保存时缓存任务运行状态
     *
     * @param billId 单据ID
     */
    public static void cacheTaskStatus(long billId) {
        // The key "taskStatus_" plus bill ID is scoped to "wtpm" and must match the other two
        // methods; the flag is stored as the string "true" with a timeout of 20.
        String cacheKey = "taskStatus_" + billId;
        cacheKey = WTCCacheUtils.getKey("wtpm", cacheKey);
        getDistributeSessionlessCache().put(cacheKey, String.valueOf(true), 20);
    }

    /**
     * 单据任务是否正在运行
     *
     * @param billId 单据ID
     * @return 缓存中的任务运行状态
     */
    public static boolean taskStatusIsRun(long billId) {
        String cacheKey = "taskStatus_" + billId;
        cacheKey = WTCCacheUtils.getKey("wtpm", cacheKey);
        // If nothing is cached, the value is null and Boolean.parseBoolean(null) returns false, so
        // the bill reads as not running.
        String runningFlag = (String) getDistributeSessionlessCache().get(cacheKey);
        return Boolean.parseBoolean(runningFlag);
    }

    /**
     * 申请单保存结束后删除缓存的状态
     *
     * @param billId 单据ID
     */
    public static void deleteTaskStatusCache(long billId) {
        String cacheKey = "taskStatus_" + billId;
        cacheKey = WTCCacheUtils.getKey("wtpm", cacheKey);
        getDistributeSessionlessCache().remove(cacheKey);
    }
}
