/*
 * Base callback for the main task of a bill-application run, reacting to boot, termination and
 * end. At end it moves the task to the reported state, copies the business status onto the task
 * record's matchstatus, then calls the finishedCallBack hook. That hook is empty here, as are
 * getTaskLog and sendResultMessage, and subclasses may override them. getTaskDetailData tallies
 * per-file results from the task detail rows into instance counters, and addAppOperateLog formats
 * those counters into an application operation log.
 */
package kd.wtc.wtpm.business.signcard.task;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.log.WTCAppLogInfo;
import kd.wtc.wtbs.business.log.WTCAppOperationLog;
import kd.wtc.wtbs.business.signcard.common.WTCMatchTaskStatus;
import kd.wtc.wtbs.business.task.base.MainTask;
import kd.wtc.wtbs.business.task.base.MainTaskLifeCycleCallBack;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtpm.business.signcard.SignCardBatchService;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;

/**
 * <p>
 * 申请单类型的调度任务运行状态回调
 */
public abstract class BillApplyTaskStatusCallBack implements MainTaskLifeCycleCallBack {

    private static final Log LOG = LogFactory.getLog(BillApplyTaskStatusCallBack.class);

    /**
     * Only these four columns are read from task detail rows.
     */
    private static final String TASKDETAIL_QUERYPROP = WTCStringUtils.joinOnComma(
            "total", "success", "fail", "matchstatus");

    /**
     * Code "3" appears in both lists, so it counts as both a failure and a success.
     */
    protected static final List<String> FAIL_STATUS = Lists.newArrayList("2", "3");
    protected static final List<String> SUCCESS_STATUS = Lists.newArrayList("1", "3");

    /**
     * getTaskDetailData fills these counters and addAppOperateLog reads them; they start at zero
     * per instance and nothing here resets them, so repeated calls add to earlier totals.
     */
    private int successCard = 0;
    private int failCard = 0;

    private int totalAttFile = 0;
    private int failAttFile = 0;
    private int partAttFile = 0;
    private int successAttFile = 0;

    protected DynamicObject taskLog;

    /**
     * Order matters: state transfer first, then matchstatus, then the subclass hook. The method
     * returns an empty map and does not read shardingCustomDataList.
     */
    public Map<String, Object> onMainTaskEnd(Long bizTaskId, String category, WTCTaskStatus wtcTaskStatus, List<String> shardingCustomDataList) {
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, wtcTaskStatus, category);
        statusChangeCallBack(bizTaskId, wtcTaskStatus,
                WTCTaskInstanceHelper.getRepository(category), category);
        finishedCallBack(bizTaskId);
        return new HashMap<>(0);
    }

    @Override
    public void onMainTaskBootSuccess(MainTask mainTask) {
        // A successful boot moves the task straight to RUNNING.
        WTCTaskStateTransfer.transferToSpecialState(mainTask.getBizTaskId(), WTCTaskStatus.RUNNING, mainTask.getCategory());
    }

    @Override
    public void onAcceptTerminating(Long bizTaskId, String category) {
        WTCTaskStateTransfer.transferToSpecialState(bizTaskId, WTCTaskStatus.TERMINATING, category);
    }

    private void statusChangeCallBack(Long bizTaskId, WTCTaskStatus wtcTaskStatus,
                                      WTCTaskRepository repository, String category) {
        LOG.info("BillApplyTaskStatusCallBack.statusChangeCallBack wtcTaskStatus:{}", wtcTaskStatus.getCode());

        // The category's repository must be a WTCCalTaskRepository for this cast to succeed.
        WTCCalTaskRepository matchRepository = (WTCCalTaskRepository) repository;
        DynamicObject dyn = matchRepository.loadTaskDynByTaskId(bizTaskId, null);
        WTCTaskBusinessStatusEnum wtcTaskBusinessStatusEnum = WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(category, bizTaskId);

        // The match-status code is found from the sign of the task's business status and written
        // back onto the loaded task record.
        WTCMatchTaskStatus wtcMatchTaskStatus = WTCMatchTaskStatus.fromBySign(wtcTaskBusinessStatusEnum.getSign());
        dyn.set("matchstatus", wtcMatchTaskStatus.getCode());
        matchRepository.updateTaskDyn(dyn);
    }

    /**
     * 任务执行完成之后的回调函数
     * 回写任务日志和任务明细的状态
     *
     * @param taskId 任务ID
     */
    protected void finishedCallBack(Long taskId) {
    }

    /**
     * 获取任务日志数据
     *
     * @param taskId 任务ID
     * @return dynamicObject 任务日志数据
     */
    protected DynamicObject getTaskLog(Long taskId) {
        return null;
    }

    /**
     * @param matchStatus
     * @param taskStatus
     * @param taskId
     * @deprecated 更新任务日志
     */
    @Deprecated
    protected void callBackUpdateTaskLog(String matchStatus, String taskStatus, Long taskId) {
        DynamicObject taskLogDy = this.getTaskLog(taskId);
        taskLogDy.set("taskstatus", taskStatus);
    }

    /**
     * 获取任务明细数据
     *
     * @param taskId
     * @param entityId
     * @return taskDetail 任务明细数据
     */
    private List<DynamicObject> getTaskDetail(Long taskId, String entityId) {
        QFilter qFilter = new QFilter("taskid", "=", taskId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityId);
        // Returns every detail row of the task, holding only the four query columns.
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(TASKDETAIL_QUERYPROP, qFilter.toArray());
        return Lists.newArrayList(dynamicObjects);
    }

    /**
     * 根据任务id和成功/失败获取 第一条任务明细数据
     *
     * @param taskId
     * @return taskDetail 任务明细数据
     */
    protected List<DynamicObject> getTaskDetailStatusOneData(Long taskId, String entityId, boolean isQuerySuccess) {
        QFilter qFilter = new QFilter("taskid", "=", taskId);
        // Rows in NOT_ACCOUNT state are excluded; the flag then picks rows with success above 0 or
        // rows with fail above 0.
        qFilter.and("taskdetailstate", "!=", WTCTaskDetailStatus.NOT_ACCOUNT.getCode());
        if (isQuerySuccess) {
            qFilter.and(new QFilter("success", ">", 0));
        } else {
            qFilter.and(new QFilter("fail", ">", 0));
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityId);
        // At most one row is fetched, so the returned list has zero or one element.
        DynamicObject taskDetail = serviceHelper.queryOriginalOne(TASKDETAIL_QUERYPROP, qFilter);
        if (taskDetail == null) {
            return Collections.emptyList();
        }
        return Lists.newArrayList(taskDetail);
    }

    /*
     *获取任务明细数据
     */
    protected void getTaskDetailData(Long taskId, String taskCategory) {
        String taskDetailEntityId = this.getTaskDetailEntityId(taskCategory);
        List<DynamicObject> taskDetailList = this.getTaskDetail(taskId, taskDetailEntityId);
        // Each detail row counts as one attendance file.
        totalAttFile = taskDetailList.size();
        for (DynamicObject taskDetail : taskDetailList) {
            int total = taskDetail.getInt("total");
            int success = taskDetail.getInt("success");
            int fail = taskDetail.getInt("fail");

            // Card counts sum the success and fail values over all rows.
            successCard = successCard + success;
            failCard = failCard + fail;

            // For example, total 3 with success 3 is a success, total 3 with fail 3 is a failure,
            // and total 3 split 2 and 1 is partial; total 0 with success 0 also counts as success
            // because the first test matches.
            if (success == total) {
                successAttFile++;
            } else if (fail == total) {
                failAttFile++;
            } else {
                partAttFile++;
            }
        }
    }

    protected void addAppOperateLog(String taskCategory, String opKey) {
        // The placeholders receive the total, success, partial and failed file counts in that
        // order, so getTaskDetailData has to run first for them to be non-zero.
        String logInfo = MessageFormat.format(SupSignKDString.appLogInfo(), totalAttFile, successAttFile, partAttFile, failAttFile);
        Map<String, Object> params = takeReqParams();
        String loginIP = (String) params.get("loginIP");
        // Only the two known categories log, each under its own app and form; any other category
        // writes no log.
        if ("wtpm_supsign".equals(taskCategory)) {
            WTCAppLogInfo appLogInfo = new WTCAppLogInfo(logInfo, "wtam", "wtpm_supsignbatch", opKey, loginIP);
            WTCAppOperationLog.addOperateLog(appLogInfo);
        } else if ("wtpm_signcard".equals(taskCategory)) {
            WTCAppLogInfo appLogInfo = new WTCAppLogInfo(logInfo, "wtpm", "wtpm_signcardapply", opKey, loginIP);
            WTCAppOperationLog.addOperateLog(appLogInfo);
        }
    }

    protected void sendResultMessage(Long taskLogId, String billNo, String taskCategory) {
    }

    private String getUrl(Map<String, Object> params) {
        // Appends key=value pairs joined by '&' after the domain URL and "/?", so {a=1, b=2} gives
        // ".../?a=1&b=2"; pair order follows map iteration.
        StringBuilder stringBuilder = new StringBuilder(UrlService.getDomainContextUrl()).append("/?");
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            stringBuilder.append(next.getKey()).append('=').append(next.getValue());
            if (iterator.hasNext()) {
                stringBuilder.append('&');
            }
        }
        return stringBuilder.toString();
    }

    private static String getTaskLogEntityId(String taskCategory) {
        String entityId = "";
        // An unknown category yields an empty entity ID.
        if ("wtpm_supsign".equals(taskCategory)) {
            entityId = "wtpm_supsigntasklog";
        } else if ("wtpm_signcard".equals(taskCategory)) {
            entityId = "wtpm_signcardtasklog";
        }
        return entityId;
    }

    private String getTaskDetailEntityId(String taskCategory) {
        String entityId = "";
        // An unknown category yields an empty entity ID, as in the log lookup above.
        if ("wtpm_supsign".equals(taskCategory)) {
            entityId = "wtpm_supsigntaskdetail";
        } else if ("wtpm_signcard".equals(taskCategory)) {
            entityId = "wtpm_signcardtaskdetail";
        }
        return entityId;
    }

    /**
     * 补签和回填单生成保存的单据是否允许部分成功：true-表示允许单据部分成功提交，false-表示不允许单据部分成功提交
     *
     * @return true-表示允许单据部分成功提交，false-表示不允许单据部分成功提交
     */
    protected boolean isPartSuccessSubmit() {
        // The setting comes from SignCardBatchService and is the same for every category.
        return SignCardBatchService.isPartSuccessSubmit();
    }

}
