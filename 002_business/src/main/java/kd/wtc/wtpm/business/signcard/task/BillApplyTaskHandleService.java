/*
 * Runs one shard of a bill-application task through fixed stages that all read and write the
 * shared taskProcessVo and billtaskvo: parse the task parameters, load the bill and build check
 * items per attendance file, run the subclass checks, query card history for files that passed,
 * let the subclass save detail data, then build per-file task details and summary counts, send
 * them back to the dispatcher and save exception details. Subclasses fill the three empty hooks
 * and can call genBillDataList to build list rows. Each stage reads fields set by the ones before
 * it, so the order in doTaskProcess must be kept. A manual stop marks every check item as not run,
 * and any stage exception triggers the error callback before being rethrown.
 */
package kd.wtc.wtpm.business.signcard.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.ExceptionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetail;
import kd.wtc.wtbs.business.caltask.common.billapply.BillApplyTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.signcard.AdCheckService;
import kd.wtc.wtpm.business.signcard.SignCardBatchService;
import kd.wtc.wtpm.business.signcard.SignCardHelperFactory;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.constants.suppleapply.SuppleApplyConstants;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;
import kd.wtc.wtpm.vo.suppleapply.BillExDetailVo;
import kd.wtc.wtpm.vo.suppleapply.BillSubTaskVo;
import kd.wtc.wtpm.vo.suppleapply.BillTaskProcessVo;

import org.apache.commons.lang3.time.StopWatch;

/**
* @description 表单Task执行抽象类
*/
public abstract class BillApplyTaskHandleService {

    protected static final Log LOG = LogFactory.getLog(BillApplyTaskHandleService.class);

    /**
     * Result carrier for the dispatcher callback; it collects the start date, per-file task
     * details, the sub-task summary and exception rows, and afterProcess fills it.
     */
    protected BillTaskEntity billtaskvo = new BillTaskEntity();

    protected SignCardBillTypeEnum billType;

    /**
     * Shared state between stages: beforeProcess fills the IDs and opType, initProcess the check
     * items, beginProcess the passing-file set and card map.
     */
    protected BillTaskProcessVo taskProcessVo = new BillTaskProcessVo();

    protected int cacheTime = 30 * 60;

    /**
     * 执行方法
     * @param taskParams 任务参数
     */
    public void doTaskProcess(WTCTaskParam taskParams){
        LOG.info("BillApplyTaskHandleService.doTaskProcess begin");
        // The elapsed time is logged only on normal completion; the stop path returns early and
        // the exception path rethrows, so neither reaches the final log.
        StopWatch watch = StopWatch.createStarted();
        // Recorded before parameter parsing so the reported start covers the whole run.
        this.billtaskvo.setStartDate(WTCDateUtils.toDate(LocalDateTime.now()));
        // 处理之前，参数解析
        beforeProcess(taskParams);
        // 进度通知
        reportProgress(taskProcessVo.getSubTaskId(), 5);
        // 单据任务开始处理
        try {
            // 初始化处理方法
            initProcess();
            //判断是否有手动停止标识
            boolean stop = WTCShardingAbleTask.WTCShardingTaskHelper.isStop(taskParams.getTaskId());
            // The stop check comes after initProcess because stopTask and afterProcess iterate the
            // check-item list that initProcess builds.
            if (stop){
                //手动终止
                stopTask();
                // stopTask has already called afterProcess, so only the final progress remains
                // before returning.
                reportProgress(taskProcessVo.getSubTaskId(), 100);
                return;
            }
            // 进度通知
            reportProgress(taskProcessVo.getSubTaskId(), 10);
            // 校验数据并查询卡记录
            beginProcess();
            // 进度通知
            reportProgress(taskProcessVo.getSubTaskId(), 60);
            // 结束处理方法
            endProcess();
            // 进度通知
            reportProgress(taskProcessVo.getSubTaskId(), 90);
            // 组装任务明细，回传任务并保存异常信息
            afterProcess();
            // 进度通知
            reportProgress(taskProcessVo.getSubTaskId(), 100);
        }catch (Exception ex){
            // Only failures inside the try reach here; an exception in beforeProcess skips
            // errorProcess. The error callback runs before the rethrow so the dispatcher learns of
            // the failure.
            LOG.info("BillApplyTaskHandleService.applyTaskProcess.Exception:{}", ExceptionUtils.getExceptionStackTraceMessage(ex));
            errorProcess();
            // 异常继续上抛
            throw ex;
        }
        watch.stop();
        LOG.info("BillApplyTaskHandleService.doTaskProcess.taskParams&shardingAbleTask.end,time:{}ms",
                watch.getTime());

    }


    /**
     * Copies the task parameters into taskProcessVo. A missing key gives null, and a value of
     * another type throws ClassCastException at the cast. The sub-task ID is
     * taskParams.getTaskId(), the same ID used for the stop check and progress reports.
     */
    private void beforeProcess(WTCTaskParam taskParams){
        List<Object> details = taskParams.getTaskShardingDetails();
        Map<String, Object> params = taskParams.getParams();
        Long billId = (Long)params.get("billid");
        String taskCategory = taskParams.getTaskCategory();
        String dataChanged = (String)params.get("dataChanged");
        taskProcessVo.setTaskId(taskParams.getMainTaskId());
        taskProcessVo.setSubTaskId(taskParams.getTaskId());
        taskProcessVo.setShardingDetails(details);
        taskProcessVo.setDataChanged(dataChanged);
        taskProcessVo.setBillId(billId);
        taskProcessVo.setTaskCategory(taskCategory);
        taskProcessVo.setOpType((String)params.get("opType"));
    }

    /**
     * loadBillDataEntity must set the bill data entity before it is read below; the check items
     * are then built from the queried attendance files and the bill's entry rows.
     */
    private void initProcess() {
        // 获取单据信息
        loadBillDataEntity();
        // 获取分片明细关联的考勤档案BO ID（去重）
        List<Object> shardingDetails = taskProcessVo.getShardingDetails();
        // The set removes duplicates, so several shard details with the same BO ID lead to one
        // file query.
        Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(shardingDetails.size());
        for (Object detail : shardingDetails) {
            // Every sharding detail is expected to be a WTCTaskCalShardingDetail; any other type
            // throws ClassCastException.
            WTCTaskCalShardingDetail shardingDetail = (WTCTaskCalShardingDetail) detail;
            attFileBoIds.add(shardingDetail.getAttFileBoId());
        }
        taskProcessVo.setAttFileBoIds(attFileBoIds);
        // 根据档案BO ID查询对应的档案信息
        List<DynamicObject> attFileBoList = AttFileQueryHelper.queryAttFileByIds(
                SuppleApplyConstants.QUERY_ATTFILE_FIELD,
                Lists.newArrayList(taskProcessVo.getAttFileBoIds()));
        DynamicObject billInfoDy = taskProcessVo.getBillDataEntity();
        boolean isMulPriSup = SignCardBatchService.billIsMulPri(billInfoDy);
        List<AdCheckVo> adCheckVoList;
        // The bill type picks which entry collection supplies the rows; the multi-support path can
        // yield several check items for one file.
        if (isMulPriSup) {
            // 多支持批量补卡需按照不同的分录行生成校验项，即一个考勤档案下会存在多个校验项
            DynamicObjectCollection supSignInfoBatchColl = billInfoDy.getDynamicObjectCollection("entryentitymultipri");
            adCheckVoList = AdCheckService.genAdCheckVoListByMulPriSup(attFileBoList, supSignInfoBatchColl);
        }else{
            // 根据补卡信息分录构建校验项
            DynamicObjectCollection supSignInfoBatchColl = billInfoDy.getDynamicObjectCollection("entryentitysupinfo");
            adCheckVoList = AdCheckService.genAdCheckVoList(attFileBoList, supSignInfoBatchColl);
        }
        taskProcessVo.setAdCheckVoList(adCheckVoList);
    }

    /**
     * beginCheckData is expected to set each item's pass flag. The item's attFileId is later
     * matched against the shard's attFileBoId, so it is treated here as the BO ID.
     */
    private void beginProcess() {
        // 校验
        beginCheckData();
        List<AdCheckVo> adCheckVoList = taskProcessVo.getAdCheckVoList();
        Set<Long> checkPassAttFileBoIds = Sets.newHashSetWithExpectedSize(adCheckVoList.size());
        for (AdCheckVo adCheckVo : adCheckVoList) {
            if (adCheckVo.isCheckPass()) {
                checkPassAttFileBoIds.add(adCheckVo.getAttFileId());
            }
        }
        taskProcessVo.setCheckPassAttFileBoIds(checkPassAttFileBoIds);
        // Card history is queried only for files with at least one passing item; genBillDataList
        // looks it up by file.
        Map<Long, List<DynamicObject>> cardHisDyListMap = SupSignHelper.queryCardHis(taskProcessVo.getCheckPassAttFileBoIds());
        taskProcessVo.setCardMap(cardHisDyListMap);
    }

    private void endProcess() {
        saveBillDetailData();
    }

    /**
     * Builds one task detail per shard detail that has check items, fills the sub-task summary,
     * sends the callback and then saves exception rows.
     */
    private void afterProcess() {
        // 组装任务分录数据
        List<AdCheckVo> adCheckVoList = taskProcessVo.getAdCheckVoList();
        List<Object> shardingDetails = taskProcessVo.getShardingDetails();
        List<WTCCalTaskDetailEntity> billApplyTaskDetailList = new ArrayList<>(adCheckVoList.size());
        Map<Long, List<AdCheckVo>> attFileAdCheckVoMap = Maps.newHashMapWithExpectedSize(16);
        Map<Long, List<AdCheckVo>> personAdCheckVoMap = Maps.newHashMapWithExpectedSize(16);
        // Grouping by file drives the per-shard details and file counts; grouping by person drives
        // the person counts.
        groupAdCheckVoList(adCheckVoList, attFileAdCheckVoMap, personAdCheckVoMap);
        // 基于分片明细构建任务明细
        for (Object detail : shardingDetails){
            WTCTaskCalShardingDetail shardingDetail = (WTCTaskCalShardingDetail) detail;
            BillApplyTaskDetail billApplyTaskDetail = new BillApplyTaskDetail();
            billApplyTaskDetail.setTaskId(taskProcessVo.getTaskId());
            billApplyTaskDetail.setSubTaskId(taskProcessVo.getSubTaskId());
            long attFileBoId = shardingDetail.getAttFileBoId();
            billApplyTaskDetail.setAttFileId(shardingDetail.getAttFileId());
            billApplyTaskDetail.setAttFileBoId(attFileBoId);
            Long attPersonId = shardingDetail.getAttPersonId();
            billApplyTaskDetail.setAttPersonId(attPersonId);
            List<AdCheckVo> attFileAdCheckVoList
                    = attFileAdCheckVoMap.get(attFileBoId);
            // A shard whose file has no check items produces no task detail at all.
            if (CollectionUtils.isEmpty(attFileAdCheckVoList)) {
                continue;
            }
            // 获取开始日期与结束日期
            Tuple<Date, Date> dateRangeTuple = getAttFileApplyDateRange(attFileAdCheckVoList);
            billApplyTaskDetail.setRealCalStartDate(dateRangeTuple.item1);
            billApplyTaskDetail.setRealCalEndDate(dateRangeTuple.item2);
            // 判断当前档案的校验是否成功
            Optional<AdCheckVo> any = attFileAdCheckVoList.stream().filter(item -> !item.isCheckPass()).findAny();
            WTCTaskDetailStatus status = WTCTaskDetailStatus.SUCCESS;
            if (any.isPresent()) {
                status = WTCTaskDetailStatus.FAIL;
            }
            billApplyTaskDetail.setTaskDetailState(status);
            // 设置日期的校验数统计
            // 已经按照考勤档案的ID进行过分组，所以不可能会存在旧版本档案同时存在多条数据
            getBillApplyTaskDetailCount(attFileAdCheckVoMap.get(attFileBoId), billApplyTaskDetail);
            billApplyTaskDetailList.add(billApplyTaskDetail);
        }
        BillSubTaskVo billSubTaskVo = new BillSubTaskVo();
        // Counts passing check items, not files or persons.
        long successCount = adCheckVoList.stream().filter(AdCheckVo::isCheckPass).count();
        billSubTaskVo.setSuccessCard(Math.toIntExact(successCount));
        // The last argument selects the target fields: 1 fills the file counts, 0 the person
        // counts.
        getSubTaskInfo(billSubTaskVo, attFileAdCheckVoMap, 1);
        getSubTaskInfo(billSubTaskVo, personAdCheckVoMap, 0);
        billtaskvo.setBillSubTaskVo(billSubTaskVo);
        billtaskvo.setTaskId(taskProcessVo.getTaskId());
        billtaskvo.setSubTaskId(taskProcessVo.getSubTaskId());
        billtaskvo.setTaskCategory(taskProcessVo.getTaskCategory());
        billtaskvo.setBillApplyTaskDetailList(billApplyTaskDetailList);
        // 任务回传
        BillApplyTaskHelper.callBackDispatchTask(billtaskvo);
        // 异常信息保存
        getBillExDetail(adCheckVoList);
        BillApplyTaskHelper.saveExDetail(billtaskvo);
    }

    /**
     * A check item lands in one list per map; a null file or person ID becomes a null key, which
     * getSubTaskInfo later drops.
     */
    private void groupAdCheckVoList(List<AdCheckVo> adCheckVoList,
                                    Map<Long, List<AdCheckVo>> attFileAdCheckVoMap,
                                    Map<Long, List<AdCheckVo>> personAdCheckVoMap) {
        for (AdCheckVo adCheckVo : adCheckVoList) {
            Long attFileId = adCheckVo.getAttFileId();
            Long attPersonId = adCheckVo.getPersonId();
            List<AdCheckVo> adCheckVoListOfAttFile = attFileAdCheckVoMap
                    .computeIfAbsent(attFileId, item -> Lists.newArrayListWithCapacity(16));
            adCheckVoListOfAttFile.add(adCheckVo);
            List<AdCheckVo> adCheckVoListOfPerson = personAdCheckVoMap
                    .computeIfAbsent(attPersonId, item -> Lists.newArrayListWithCapacity(16));
            adCheckVoListOfPerson.add(adCheckVo);
        }
    }

    private void errorProcess() {
        // Sends the failure callback using the IDs parsed into taskProcessVo.
        BillApplyTaskHelper.callBackDispatchTaskOfError(taskProcessVo);
    }

    /**
     * 初始化单据信息
     */
    protected void loadBillDataEntity() {

    }

    /**
     * 具体的校验处理，生产校验内容: List<AdCheckVo> adCheckVoList
     */
    protected void beginCheckData() {

    }


    /**
     * 校验通过，保存补卡，标识无效校验不通过的数据
     */
    protected void saveBillDetailData() {

    }

    /**
     * Removes duplicate sign dates, sorts them ascending and returns the first and last. Example:
     * days 5, 2, 5 become {2, 5}, giving range (2, 5). The list must be non-empty; afterProcess
     * skips empty lists before calling.
     */
    private Tuple<Date, Date> getAttFileApplyDateRange(List<AdCheckVo> adCheckVos) {
        Set<Date> signDateSet = adCheckVos.stream()
                .map(AdCheckVo::getSignDate).collect(Collectors.toSet());
        List<Date> signDateList = signDateSet.stream().sorted(Date::compareTo).collect(Collectors.toList());
        return new Tuple<>(signDateList.get(0), signDateList.get(signDateList.size() - 1));
    }

    //设置日期的校验数统计
    private void getBillApplyTaskDetailCount(List<AdCheckVo> adCheckVos, BillApplyTaskDetail billApplyTaskDetail) {
        // Items that fail with notRunType 0 are failures; other failing items are not-run.
        // Example: 5 items, 2 pass, 1 fails with type 0, 2 with type 4 gives success 2, fail 1,
        // notRun 2.
        int count = 0, success = 0, fail = 0, notRun = 0;
        if (!CollectionUtils.isEmpty(adCheckVos)){
            count = adCheckVos.size();
            for (AdCheckVo adCheckVo : adCheckVos) {
                if (adCheckVo.isCheckPass()){
                    success++;
                }else {
                    if (adCheckVo.getNotRunType() == 0){
                        fail++;
                    }
                }
            }
            notRun = count - success - fail;
        }
        billApplyTaskDetail.setTotal(count);
        billApplyTaskDetail.setSuccess(success);
        // Not-run items are reported inside the fail count; in the example above the fail field is
        // 3.
        billApplyTaskDetail.setFail(notRun + fail);
        // All passing gives SUCCESS and all not-run gives NOTRUN; any mix, such as the example,
        // gives FAIL. An empty list gives count 0 equal to success 0, so SUCCESS.
        if (success == count){
            billApplyTaskDetail.setStatus(BillApplyTaskDetailStatus.SUCCESS);
        }else if (notRun == count){
            billApplyTaskDetail.setStatus(BillApplyTaskDetailStatus.NOTRUN);
        }else {
            billApplyTaskDetail.setStatus(BillApplyTaskDetailStatus.FAIL);
        }
    }

    //记录单据异常详情
    private void getBillExDetail(List<AdCheckVo> adCheckVoList){
        // One exception row per failing item, carrying its date, file, message and supplementary
        // work time, with exception code "0".
        List<AdCheckVo> notCheckPass = adCheckVoList.stream().filter(item -> !item.isCheckPass())
                .collect(Collectors.toList());
        // When nothing failed, the exception list on billtaskvo is left as it was.
        if (!CollectionUtils.isEmpty(notCheckPass)){
            List<BillExDetailVo> billExDetailVoList = new ArrayList<>(notCheckPass.size());
            for (AdCheckVo adCheckVo : notCheckPass) {
                BillExDetailVo billExDetailVo = new BillExDetailVo();
                billExDetailVo.setEvaDate(adCheckVo.getSignDate());
                billExDetailVo.setAttFileId(adCheckVo.getAttFileId());
                billExDetailVo.setExCode("0");
                billExDetailVo.setExInfo(adCheckVo.getErrorMsg());
                billExDetailVo.setSuppleWorkTime(adCheckVo.getSuppleWorkTime());
                billExDetailVoList.add(billExDetailVo);
            }
            billtaskvo.setBillExDetailVoList(billExDetailVoList);
        }
    }

    /**
     * Classifies each group (file or person): all items not-run counts as notRun, otherwise any
     * failing item counts as fail, otherwise success. Example: [pass, not-run] is fail; [not-run,
     * not-run] is notRun. Success is the remainder of the total.
     */
    private void getSubTaskInfo(BillSubTaskVo billSubTaskVo, Map<Long, List<AdCheckVo>> adCheckVoMap, int type){
        int total = adCheckVoMap.size(), fail = 0, notRun = 0;

        int totalCount, failCount, notRunCount;
        for (Map.Entry<Long, List<AdCheckVo>> entry : adCheckVoMap.entrySet()) {
            Long key = entry.getKey();
            // 键为空，过滤掉
            if (key == null || key.equals(0L)) {
                // Null or zero keys are excluded from the total as well as skipped, so they affect
                // no count.
                --total;
                continue;
            }
            List<AdCheckVo> value = entry.getValue();
            totalCount = value.size();
            failCount = 0;
            notRunCount = 0;
            for (AdCheckVo adCheckVo : value) {
                if (!adCheckVo.isCheckPass()){
                    if (adCheckVo.getNotRunType() == 0){
                        failCount++;
                    }else {
                        notRunCount++;
                    }
                }
            }
            if (notRunCount == totalCount){
                notRun++;
            }else if (failCount + notRunCount > 0){
                fail++;
            }
        }
        int success = total - fail - notRun;
        if (type == 0){
            billSubTaskVo.setTotalAttPerson(total);
            billSubTaskVo.setFailAttPerson(fail);
            billSubTaskVo.setSuccessAttPerson(success);
            billSubTaskVo.setNotRunAttPerson(notRun);
        }else {
            billSubTaskVo.setTotalAttFile(total);
            billSubTaskVo.setFailAttFile(fail);
            billSubTaskVo.setSuccessAttFile(success);
            billSubTaskVo.setNotRunAttFile(notRun);
        }
    }

    /**
     * A reporting failure is logged and triggers the error callback but is not rethrown, so the
     * remaining stages still run.
     */
    private void reportProgress(long subTaskId, int process){
        try {
            WTCShardingAbleTask.WTCShardingTaskHelper.reportProgress(subTaskId, process);
        }catch (Exception ex){
            LOG.error("BillApplyTaskHandleService.reportProgress.error", ex);
            // 上报失败后，调用异常处理逻辑
            this.errorProcess();
        }
    }

    /**
     * 是否是单据部分提交并生效或者提交功能
     * @return 是否部分成功提交
     */
    protected boolean isPartSuccessSubmit() {
        // True only when the global part-success switch is on and the operation is "submit" or
        // "submiteffect".
        boolean partSuccessSubmit = SignCardBatchService.isPartSuccessSubmit();
        if (partSuccessSubmit){
            String opType = this.taskProcessVo.getOpType();
            if ("submit".equals(opType)
            || "submiteffect".equals(opType)){
                return true;
            }
        }
        return false;
    }

    /**
     * 生成新的单据的分录列表数据
     * @param isBatchSup 是否是批量补卡单据
     * @return 补卡列表分录数据
     */
    protected List<DynamicObject> genBillDataList(boolean isBatchSup) {
        // Builds one list row per check item of each shard's file, using the helper chosen by the
        // task category. Collectors.groupingBy throws NullPointerException if any item has a null
        // file ID.
        DynamicObject billDataEntity = taskProcessVo.getBillDataEntity();
        List<AdCheckVo> allAdCheckVoList = taskProcessVo.getAdCheckVoList();
        Map<Long, List<AdCheckVo>> attFileMap =
                allAdCheckVoList.stream().collect(Collectors.groupingBy(AdCheckVo::getAttFileId));
        List<Object> shardingDetails = taskProcessVo.getShardingDetails();
        Map<Long, List<DynamicObject>> cardMap = taskProcessVo.getCardMap();
        HRBaseServiceHelper serviceHelper =
                SignCardHelperFactory.getHelper(BillApplyTaskFactoryService.getBillListEntityId(taskProcessVo.getTaskCategory()));
        long billId = billDataEntity.getLong("id");
        String billNo = billDataEntity.getString("billno");
        List<DynamicObject> listDys = new ArrayList<>(allAdCheckVoList.size());
        long userId  = RequestContext.get().getCurrUserId();
        // 部分成功提交且存在校验通过的档案时，校验不通过的数据标记为无效
        boolean checkFailIsValid = true;
        // Example: with part-success submit on and one file passing, failing items get isvalid
        // false; with no passing file, or the switch off, every row is valid.
        if (isPartSuccessSubmit()
                && !CollectionUtils.isEmpty(taskProcessVo.getCheckPassAttFileBoIds())) {
            checkFailIsValid = false;
        }
        for (Object detail : shardingDetails){
            WTCTaskCalShardingDetail shardingDetail = (WTCTaskCalShardingDetail) detail;
            // 根据不同的考勤档案id获取补卡信息
            long attFileBoId = shardingDetail.getAttFileBoId();
            List<AdCheckVo> adCheckVoList = attFileMap.get(attFileBoId);
            // 如果数据不存在，则忽略掉无用的档案
            if (CollectionUtils.isEmpty(adCheckVoList)) {
                // Shards whose file has no check items produce no rows.
                continue;
            }
            for (AdCheckVo adCheckVo : adCheckVoList){
                DynamicObject listDy = serviceHelper.generateEmptyDynamicObject();
                listDy.set("billid", billId);
                listDy.set("billno", billNo);
                listDy.set("org", billDataEntity.get("org"));
                listDy.set("isexistsworkflow", Boolean.FALSE);
                listDy.set("isinworkflow", Boolean.FALSE);
                listDy.set("supsigninfo", adCheckVo.getSupSignInfoId());
                // 补卡人员
                listDy.set("attperson", adCheckVo.getPersonId());
                // The row's file is the shard's BO ID, while the version ID comes from the check
                // item.
                listDy.set("attfile", shardingDetail.getAttFileBoId());
                listDy.set("attfilev", adCheckVo.getAttFileVid());
                // 通过考勤档案的id和班次归属日期从历史中筛选出卡记录
                List<DynamicObject> cardList = cardMap.get(shardingDetail.getAttFileBoId());
                // The card is picked from the file's history by the shift's belonging date; files
                // with no passing item were not included in the card query.
                listDy.set("card", SignCardBatchService.getCardHisByDate(cardList, adCheckVo.getShiftBelongDate()));
                listDy.set("creator", userId);
                // Passing items are always valid; failing ones follow the part-success rule above.
                listDy.set("isvalid", adCheckVo.isCheckPass() || checkFailIsValid);
                // Only batch bills record the check result and the apply reason ID; a missing
                // reason leaves the field unset.
                if (isBatchSup){
                    // 批量补卡记录校验结果和申请原因
                    listDy.set("ischeckpass", adCheckVo.isCheckPass());
                    DynamicObject reason = adCheckVo.getReason();
                    if(reason != null) {
                        listDy.set("applyreason", reason.get("id"));
                    }
                }
                listDys.add(listDy);
            }
        }
        return listDys;
    }

    /**
     * Marks every check item as failing with notRunType 4, so both count methods classify each
     * item as not run, then runs afterProcess to send the callback and save one exception row per
     * item with the stop message.
     */
    private void stopTask(){
        List<AdCheckVo> adCheckVoList = this.taskProcessVo.getAdCheckVoList();
        String errorMsg = SupSignKDString.stopNotRun();
        for (AdCheckVo adCheckVo : adCheckVoList){
            adCheckVo.setCheckPass(false);
            adCheckVo.setErrorMsg(errorMsg);
            adCheckVo.setNotRunType(4);
        }
        //执行afterProcess方法，回传任务并保存异常信息
        this.afterProcess();
    }
}
