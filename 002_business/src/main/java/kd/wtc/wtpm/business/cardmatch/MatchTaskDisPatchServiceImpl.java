/*
 * Builds a distributed card-matching task form. genTaskForm reads the form's custom parameters,
 * and getMatchData finds the attendance archives the current user may access in the date range.
 * saveInitTask then stores a wtpm_matchresult header, and setDistributedTaskRequest packs the
 * header id and the archive details into a WTCTaskRequestStd. WTCDistributeTaskHelper shards that
 * request into sub-task dispatch requests. When no archive is found, the form carries a JSON error
 * message instead, and nothing is saved.
 */
package kd.wtc.wtpm.business.cardmatch;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.TaskFormProcessorService;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtpm.common.vo.cardmatch.CardMatchReqVo;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;
import kd.wtc.wtpm.constants.sign.CardMatchKDString;

/**
 * 考勤 - 取卡匹配任务分发
 */
public class MatchTaskDisPatchServiceImpl implements TaskFormProcessorService, CardMatchConstants {
    private static final Log logger = LogFactory.getLog(MatchTaskDisPatchServiceImpl.class);
    @Override
    public void beforeGenTaskForm(Object param) {
    }

    @Override
    public WTCTaskForm genTaskForm(Object param) {
        // param must be a WTCTaskForm; the same object is filled in and returned.
        WTCTaskForm taskForm = (WTCTaskForm) param;
        Map<String, Object> customParams = taskForm.getCustomParams();
        // 查询考勤档案
        CardMatchReqVo reqVo = getMatchData(customParams);
        // When detail is empty, the error goes back as a JSON object with msgType notAttFiles and
        // msg, and no task row is written.
        if (CollectionUtils.isEmpty(reqVo.getDetail())) {
            //无权限字段且无取卡数据
            String msg = CardMatchKDString.notAuthAttFiles();
            Map<String,String> errMsg = Maps.newHashMapWithExpectedSize(2);
            errMsg.put("msgType","notAttFiles");
            errMsg.put("msg",msg);
            taskForm.setErrMsg(SerializationUtils.toJsonString(errMsg));
            return taskForm;
        }
        // 保存初始任务
        long taskId = saveInitTask(customParams, reqVo);
        WTCTaskRequestStd request = this.setDistributedTaskRequest(taskId, reqVo);
        // Sharding works on the complete request, so detail has to be set on it before this call;
        // the form then holds both the full request and the shard list.
        List<WTCTaskDispatchRequest> subTaskDispatchRequestList = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(request);
        taskForm.setTaskRequest(request);
        taskForm.setSubTaskDispatchRequestList(subTaskDispatchRequestList);
        return taskForm;
    }

    @Override
    public void afterGenTaskForm(Object param) {
    }

    private WTCTaskRequestStd setDistributedTaskRequest(long taskId, CardMatchReqVo reqVo) {
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setTaskId(taskId);
        request.setVersion(reqVo.getVersion());
        // On this path the category is always wtpm_match, the appId is wtpm, the source is MANUAL
        // and trial is false.
        request.setCategory("wtpm_match");
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setSource(WTCSource.MANUAL.code);
        request.setTrial(false);
        request.setStartDate(reqVo.getStartDate());
        request.setEndDate(reqVo.getEndDate());
        request.setAppId("wtpm");
        request.setDetail(reqVo.getDetail());
        //传递参数
        Map<String, Object> paramMap = new HashMap<>(4);
        // The task id is reused as the display number, and the name is the localized card-matching
        // label.
        paramMap.put("number",taskId);
        paramMap.put("name",ResManager.loadKDString("取卡匹配","CardMatchPlugin_3","wtc-wtpm-formplugin"));
        request.setParams(paramMap);
        return request;
    }

    /**
     * 获取有权限的考勤档案
     *
     * @param data 前台入参
     */
    private CardMatchReqVo getMatchData(Map<String, Object> data) {
        // Values are read by direct cast, so the caller must put Date and Set<Long> values under
        // these keys; any other type throws ClassCastException.
        CardMatchReqVo reqVo = new CardMatchReqVo();
        reqVo.setCreateUserId(RequestContext.get().getCurrUserId());
        reqVo.setStartDate((Date) data.get("startdate"));
        reqVo.setEndDate((Date) data.get("enddate"));
        reqVo.setAttFileIds((Set<Long>) data.get("attFileBoIds"));
        reqVo.setOrgIds((Set<Long>) data.get("adminOrgSet"));
        reqVo.setExAttFileIds((Set<Long>) data.get("excludeAttFileBoIds"));
        reqVo.setVersion((String) data.get("version"));
        // Only emptiness is checked: any non-empty newTask value lifts the usable-status filter in
        // both queries.
        String newTaskStr=(String)data.get("newTask");
        // The timing covers both archive queries and is logged in milliseconds.
        long start = System.currentTimeMillis();
        // 考勤档案
        List<DynamicObject> allAttFileDyList = Lists.newArrayListWithExpectedSize(16);
        // The boid query and the admin-org query run independently and their results are
        // concatenated, so an archive that matches both appears twice until it is grouped by boid
        // below.
        if (!CollectionUtils.isEmpty(reqVo.getAttFileIds())) {
            logger.info("取卡匹配,查询考勤档案(按boid)开始,size={}", reqVo.getAttFileIds().size());
            // 按boid查询
            AttFileF7QueryParam queryParam = new AttFileF7QueryParam();
            // This keeps archive versions whose bsed..bsled span overlaps the match range; for
            // example, a version valid from day 3 to day 10 is kept for a range of day 8 to day
            // 20.
            queryParam.setqFilter(new QFilter("bsed", "<=", reqVo.getEndDate()).and("bsled", ">=", reqVo.getStartDate()));
            queryParam.setFormId("wtpm_matchtaskdetail");
            queryParam.setAppId("wtpm");
            queryParam.setPermField("attfile");
            queryParam.setProperties(HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY);
            queryParam.setSetBoIds(reqVo.getAttFileIds());
            // The excluded boids are removed in this query and again in the org query.
            queryParam.setBoDelSetIds(reqVo.getExAttFileIds());
            // 不限制考勤状态；非新增任务时只取可用状态的档案
            queryParam.setAttStatus(null);
            if(HRStringUtils.isEmpty(newTaskStr)) {
                queryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
            }
            // 过滤掉临时档案
            QFilter qFilter=new QFilter("attperson.id","!=",0L);
            queryParam.setqFilter(queryParam.getqFilter().and(qFilter));
            // 建立变量接受返回值，以便添加日志
            List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(queryParam);
            logger.info("取卡匹配,查询考勤档案(按boid)返回,size={}",attFiles.size());
            allAttFileDyList.addAll(attFiles);
        }

        // This query uses the same filters as the boid query but selects by attached
        // administrative org instead of explicit boids.
        if (!CollectionUtils.isEmpty(reqVo.getOrgIds()) ) {
            // 按挂靠行政组织查询
            AttFileF7QueryParam orgParam = new AttFileF7QueryParam();
            orgParam.setqFilter(new QFilter("bsed", "<=", reqVo.getEndDate()).and("bsled", ">=", reqVo.getStartDate()));
            orgParam.setFormId("wtpm_matchtaskdetail");
            orgParam.setAppId("wtpm");
            orgParam.setPermField("attfile");
            orgParam.setBoDelSetIds(reqVo.getExAttFileIds());
            orgParam.setProperties(HRAuthUtil.ATT_FILE_SHARD_TASK_PROPERTY);
            orgParam.setAffiliateAdminOrgSetIds(reqVo.getOrgIds());
            // 不限制考勤状态；非新增任务时只取可用状态的档案
            orgParam.setAttStatus(null);
            if(HRStringUtils.isEmpty(newTaskStr)) {
                orgParam.setUsableStatus(Sets.newHashSet("0", "-1"));
            }
            // 过滤掉临时档案
            QFilter qFilter=new QFilter("attperson.id","!=",0L);
            orgParam.setqFilter(orgParam.getqFilter().and(qFilter));
            logger.info("取卡匹配,查询考勤档案(按挂靠行政组织)开始");
            List<DynamicObject> orgAttFiles = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(orgParam);
            logger.info("取卡匹配,查询考勤档案(按挂靠行政组织)返回,responseSize = {}",orgAttFiles.size());
            allAttFileDyList.addAll(orgAttFiles);
        }
        long end = System.currentTimeMillis();
        long cost = end - start;
        logger.info("取卡匹配,查询考勤档案,结束,耗时={}ms", cost);
        // Returning here skips setDetail, so no detail is assigned.
        if (CollectionUtils.isEmpty(allAttFileDyList)) {
            return reqVo;
        }
        // 同一考勤档案有多条记录时，取生效日期最大的一条
        List<DynamicObject> attFileDyList = Lists.newArrayListWithExpectedSize(allAttFileDyList.size());
        // Grouping by boid records each boid as authorized and keeps the version with the latest
        // bsed; for example, if boid 100 has versions starting on day 1 and day 5, the day-5
        // version is kept. getAuthAttFileBoIds must return a mutable collection.
        Map<Long, List<DynamicObject>> map = allAttFileDyList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        for (Map.Entry<Long, List<DynamicObject>> entry : map.entrySet()) {
            reqVo.getAuthAttFileBoIds().add(entry.getKey());
            List<DynamicObject> list = entry.getValue();
            list.sort(Comparator.comparing(dy -> dy.getDate("bsed")));
            attFileDyList.add(list.get(list.size() - 1));
        }
        // Sorting by boid gives detail a stable order, whatever the HashMap grouping order was.
        attFileDyList.sort(Comparator.comparing(dy->dy.getLong("boid")));
        // HRAuthUtil builds the permission fields for each chosen archive version, and these
        // become the request detail.
        List<Map<String, Object>> detail = HRAuthUtil.getAuthFieldByAttFileDynBatch(attFileDyList);
        reqVo.setDetail(detail);
        return reqVo;
    }

    /**
     * 保存初始化任务主信息
     *
     * @param data 前台传入参数
     */
    private long saveInitTask(Map<String, Object> data, CardMatchReqVo reqVo) {
        // This writes one wtpm_matchresult row whose id is also stored in its task field, so the
        // header refers to itself as its task.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtpm_matchresult");
        Long id = DB.genGlobalLongId();
        DynamicObject result = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtpm_matchresult"));
        result.set("id", id);
        result.set("task", id);
        result.set("org", data.get("org"));
        result.set("version", reqVo.getVersion());
        result.set("startdate", reqVo.getStartDate());
        result.set("enddate", reqVo.getEndDate());
        result.set("desc", data.get("desc"));
        result.set("creator", RequestContext.get().getCurrUserId());
        result.set("createtime", new Date());
        DynamicObject resultDy = (DynamicObject) serviceHelper.saveOne(result);
        // The returned id is the one read back from the saved object.
        return resultDy.getLong("id");
    }
}
