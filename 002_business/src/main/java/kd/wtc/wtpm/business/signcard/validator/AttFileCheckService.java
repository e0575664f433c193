/*
 * Checks each remaining record against its attendance file versions: a version must exist, one
 * must cover the shift belong date, and its attendance status must not be the stop code. Depending
 * on bill type and the checkPerm flag, a permission pass and a usable-status pass follow. init
 * queries the versions twice by file boid, once without permission limits and once with the bill's
 * permission settings, and groups each result by boid. check runs the passes in order, and each
 * pass skips records already failed. checkAttFile stores the version id that checkPermission later
 * tests, so that order matters. Any failure clears the shared checkResult that check returns.
 */
package kd.wtc.wtpm.business.signcard.validator;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.signcard.supplyapply.service.SupSignService;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.enums.SupSignCheckErrorMsgEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckContext;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/**
 * 考勤档案校验
 * 1.判断是否存在有权限的考勤档案，
 * 2.判断是否在考勤档案有效期内
 * 3.考勤状态校验
 */
public class AttFileCheckService extends AbstractSupSignCheckService {

    /**
     * Permission checking stays on, because the field initializer sets checkPerm to true.
     */
    public AttFileCheckService(AdCheckContext ctx) {
        super(ctx);
    }

    /**
     * Field initializers run before this body, so the value passed here replaces the default true.
     * Even when true, the permission pass also needs the bill type to ask for it.
     */
    public AttFileCheckService(AdCheckContext ctx, boolean checkPerm) {
        super(ctx);
        this.checkPerm = checkPerm;
    }

    /**
     * 是否校验权限，默认校验
     */
    private boolean checkPerm = true;

    /**
     * logger
     */
    protected static final Log LOG = LogFactory.getLog(AttFileCheckService.class);

    /**
     * Versions from the query without permission limits, keyed by boid; checkAttFile reads them
     * with the record's file id.
     */
    private Map<Long, List<DynamicObject>> attFileVListMap = new HashMap<>(0);

    /**
     * Versions visible under the bill's permissions, keyed by boid; only their ids are used, in
     * checkPermission.
     */
    private Map<Long, List<DynamicObject>> attFileVAuthListMap = new HashMap<>(0);

    /**
     * 考勤档案校验结果
     */
    private boolean checkResult = true;

    /**
     * 查询的档案可用状态
     */
    private static final Set<String> USABLESTATUS = Sets.newHashSet(new String[]{"0", "-1"});

    /**
     * 查询考勤档案属性
     */
    private static final String ATTFILE_QUERY_PROP = "id,boid,startdate,bsed,enddate,bsled,atttag.attendstatus,usablestatus";

    /**
     * Loads both version maps once for every remaining record, so the per-record passes need no
     * further queries.
     */
    @Override
    public void init() {
        //防止batchCheck重复执行init方法
        if (this.remainAdCheckVoList != null) {
            return;
        }
        initRemainAdCheckVoList();
        //查询考勤档案 先根据规则配置 决定是否需要查询特殊部分字段
        Set<Long> ruleByEngineAttFileBoIds = SupSignService.getRuleByEngineAttFileBoIds(this.attFileBoIdList, AttFileScheduleEnum.AD, "wtp_suppleplan");
        // The fixed property list is used only when the rule lookup finds no file boids; otherwise
        // null is passed for the properties. Because of this, checkAttFileStatus first tests
        // whether the status property is present.
        String queryProp = null;
        if (WTCCollections.isEmpty(ruleByEngineAttFileBoIds)) {
            queryProp = ATTFILE_QUERY_PROP;
        }
        List<DynamicObject> attFileList = queryAttFiles(false, queryProp);
        this.attFileVListMap = attFileList.stream().collect(Collectors.groupingBy(item -> item.getLong("boid")));
        // The permission query asks only for id and boid, which is all checkPermission compares.
        List<DynamicObject> attFileAuthList = queryAttFiles(true, "id,boid");
        this.attFileVAuthListMap = attFileAuthList.stream().collect(Collectors.groupingBy(item -> item.getLong("boid")));

    }

    /**
     * A record failed by one pass is skipped by the passes after it, and each record keeps the
     * first failure recorded for it.
     */
    @Override
    public boolean check() {
        if (CollectionUtils.isEmpty(this.remainAdCheckVoList)) {
            return true;
        }

        for (AdCheckVo adCheckVo : this.remainAdCheckVoList) {
            if (adCheckVo.isCheckPass()) {
                checkAttFile(adCheckVo);
            }
        }
        //按单据类型及权限开关决定是否校验档案权限
        if (this.ctx.getBillType().isCheckPerm() && checkPerm) {
            checkPermission();
        }

        //本人补签和为他人补签不校验档案可用状态
        if (this.ctx.getBillType() != SignCardBillTypeEnum.OTHER_BILL && this.ctx.getBillType() != SignCardBillTypeEnum.SELF_BILL) {
            checkAttFileUsableStatus();
        }

        return checkResult;
    }

    /**
     * Looks up the permitted versions by the record's file boid and fails the record if the
     * version id chosen in checkAttFile is not among them. Example: if the permitted versions have
     * ids 11 and 12 and the record holds 13, the record fails.
     */
    private void checkPermission() {
        if (CollectionUtils.isEmpty(attFileBoIdList)) {
            return;
        }
        for (AdCheckVo adCheckVo : this.remainAdCheckVoList) {
            if (!adCheckVo.isCheckPass()) {
                continue;
            }
            Long attFileId = adCheckVo.getAttFileId();
            List<DynamicObject> attFileVList = this.attFileVAuthListMap.getOrDefault(attFileId, Collections.emptyList());
            Set<Long> hasAuthIdSet = attFileVList.stream().map(item -> item.getLong("id")).collect(Collectors.toSet());
            if (!hasAuthIdSet.contains(adCheckVo.getAttFileVid())) {
                // Only the two single-record bill types get a message here; for other bill types
                // the record is failed without text.
                if (this.ctx.getBillType() == SignCardBillTypeEnum.OTHER_BILL) {
                    setErrorMsg(adCheckVo, SupSignKDString.outPerm(), adCheckVo.getPersonName(), date2Str(adCheckVo.getSignDate()));
                } else if (this.ctx.getBillType() == SignCardBillTypeEnum.SELF_BILL) {
                    setErrorMsg(adCheckVo, SupSignKDString.outPermSelf(), date2Str(adCheckVo.getSignDate()));
                } else {
                    adCheckVo.setCheckPass(false);
                }
                // The permission failure is tagged 1; the other failures in this class use 2, 3
                // and 5, and a file with no versions at all sets no tag.
                adCheckVo.setNotRunType(1);
                this.checkResult = false;
            }
        }

    }

    /**
     * Versions are narrowed to those covering the shift belong date, using the same date as both
     * start and end. The first match is used. If its status check passes, its id and row are
     * stored on the record for later passes.
     */
    private void checkAttFile(AdCheckVo adCheckVo) {
        if (CollectionUtils.isEmpty(this.attFileBoIdList)) {
            return;
        }
        List<DynamicObject> attFileVList = attFileVListMap.get(adCheckVo.getAttFileId());
        if (CollectionUtils.isEmpty(attFileVList)) {
            // This is reached when no version of the file came back from the query for this
            // record's file boid.
            LOG.info("AttFileCheckService.checkAttFile shiftBelongDate is not in attFile effDate.");
            setAttFileCheckErrorMsg(adCheckVo);
            this.checkResult = false;
            return;
        }
        List<DynamicObject> filterAttFileList = SignCardCommonService.filterAttFileByDateRange(attFileVList, adCheckVo.getShiftBelongDate(), adCheckVo.getShiftBelongDate());
        if (!CollectionUtils.isEmpty(filterAttFileList)) {
            DynamicObject attFileVDy = filterAttFileList.get(0);
            checkAttFileStatus(attFileVDy, adCheckVo);
            if (!adCheckVo.isCheckPass()) {
                return;
            }
            adCheckVo.setAttFileVid(attFileVDy.getLong("id"));
            adCheckVo.setAttFileVersion(attFileVDy);
        } else {
            setAttFileCheckErrorMsg(adCheckVo);
            adCheckVo.setNotRunType(3);
            this.checkResult = false;
        }
    }

    /**
     * Builds the out-of-range message from the record's own file row, not from the versions. When
     * enddate is later than bsed, the bsed and bsled pair is shown instead. If the row lacks one
     * of these properties, the exception is logged, whatever dates were already read are kept, and
     * missing ones print as empty text.
     */
    private void setAttFileCheckErrorMsg(AdCheckVo adCheckVo) {
        Date startDate = null;
        Date endDate = null;
        DynamicObject attFile = adCheckVo.getAttFile();
        if (attFile != null) {
            try {
                startDate = attFile.getDate("startdate");
                endDate = attFile.getDate("enddate");
                Date bSed = attFile.getDate("bsed");
                Date bSled = attFile.getDate("bsled");
                if (endDate.compareTo(bSed) > 0) {
                    startDate = bSed;
                    endDate = bSled;
                }
            } catch (ORMDesignException e) {
                LOG.warn("setAttFileCheckErrorMsg warn:{}", e.getMessage());
            }
        }
        setErrorMsg(adCheckVo, SupSignCheckErrorMsgEnum.AttFileEffCheck, date2Str(adCheckVo.getSignDate()), date2Str(startDate), date2Str(endDate));
    }

    private void checkAttFileStatus(DynamicObject attFileVDy, AdCheckVo adCheckVo) {
        // The property check is needed because the version query may run without the fixed
        // property list, so the status field can be absent.
        if (attFileVDy.containsProperty("atttag.attendstatus") && AttStatusEnum.ATT_STOP.getCode().equals(attFileVDy.getString("atttag.attendstatus"))) {
            setErrorMsg(adCheckVo, SupSignCheckErrorMsgEnum.AttFileStatusCheck, date2Str(adCheckVo.getSignDate()));
            this.checkResult = false;
            adCheckVo.setNotRunType(2);
        }
    }

    /**
     * Runs only for bill types other than self and other-person bills. It reads usablestatus from
     * the record's own file row and skips rows that are null or lack that property.
     */
    private void checkAttFileUsableStatus() {
        if (CollectionUtils.isEmpty(this.attFileBoIdList)) {
            return;
        }
        for (AdCheckVo adCheckVo : this.remainAdCheckVoList) {
            if (!adCheckVo.isCheckPass()) {
                continue;
            }
            DynamicObject attFile = adCheckVo.getAttFile();
            if (attFile == null || !attFile.containsProperty("usablestatus")) {
                continue;
            }
            String usableStatus = attFile.getString("usablestatus");
            // The version query accepts both "0" and "-1", so a "-1" status does not stop the
            // record in checkAttFile; this pass reports it instead.
            if ("-1".equals(usableStatus)) {
                setErrorMsg(adCheckVo, SupSignKDString.attFileDiscard());
                adCheckVo.setNotRunType(5);
                this.checkResult = false;
            }
        }

    }

    /**
     * Both queries use the same boids and usable statuses; authCheck only adds the bill's
     * permission entity, permission field, app id and the organisation permission check. The
     * general permission flag is always false.
     */
    private List<DynamicObject> queryAttFiles(boolean authCheck, String queryProp) {
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        //档案开始日期和结束日期为空，表示不过滤档案时间段
        attFileQueryParam.setStartDate(null);
        attFileQueryParam.setEndDate(null);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setSetBoIds(Sets.newHashSet(attFileBoIdList));
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setProperties(queryProp);
        //按单据权限查询
        if (authCheck) {
            attFileQueryParam.setFormId(ctx.getBillType().getPermEntityId());
            attFileQueryParam.setPermField(ctx.getBillType().getPermPropKey());
            attFileQueryParam.setAppId(ctx.getAppId());
            attFileQueryParam.setOrgAuthCheck(true);
        }
        attFileQueryParam.setUsableStatus(USABLESTATUS);
        IAttFileQueryService attFileQueryService = AttFileQueryServiceImpl.getInstance();
        return attFileQueryService.queryAttFilesByCustomAuth(attFileQueryParam);
    }
}
