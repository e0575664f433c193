/*
 * Answers supplementary sign-card queries for the attendance module and hands sign-card ids to a
 * background task. The two policy lookups go through one shared mobile service and turn a missing
 * policy into an empty string or a blank SupplePolicy. getSupsign and personHasSupBill each query
 * the personal entity wtpm_supsignpc and the batch entity wtpm_supsignlist over a date window
 * widened by a day on each side, and union the two row sets. They then move each sign date to its
 * shift belong date and keep only rows that fall inside the caller's original range.
 */
package kd.wtc.wtpm.mservice;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.business.model.PersonHasBillVo;
import kd.wtc.wtbs.common.bill.SupplePolicy;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.mobile.suppleapply.IMobileSupSignService;
import kd.wtc.wtpm.business.mobile.suppleapply.MobileSupSignServiceImpl;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.business.signcard.job.BillJobDispatchService;
import kd.wtc.wtpm.mservice.api.ISupSignService;
import kd.wtc.wtpm.vo.suppleapply.AdDispatchTaskParam;

public class SupSignServiceImpl implements ISupSignService {

    /**
     * One instance shared by every caller of this class; both policy lookups delegate to it.
     */
    private static final IMobileSupSignService SERVICE = new MobileSupSignServiceImpl();
    private static final Log LOG = LogFactory.getLog(SupSignServiceImpl.class);

    @Override
    public String getPolicyByReason(long attFileBoId, long reasonId, Date signDate) {
        Optional<SupplePolicy> supplePolicy = SERVICE.getSupplePolicyByReason(attFileBoId,
                reasonId, signDate);
        if (supplePolicy.isPresent()) {
            return supplePolicy.get().getPolicyContent();
        }
        // A missing policy and a policy with empty content both come back as "", so callers cannot
        // tell them apart.
        return "";
    }

    /**
     * 根据原因获取政策
     * @param attFileBoId  人员id
     * @param reasonId     原因id
     * @param signDate     签到时间
     * @return 签卡政策实体类
     */
    @Override
    public SupplePolicy getSupplePolicyByReason(long attFileBoId, long reasonId, Date signDate) {
        Optional<SupplePolicy> supplePolicy = SERVICE.getSupplePolicyByReason(attFileBoId,
                reasonId, signDate);
        // orElseGet builds a blank SupplePolicy only when no policy is found, so this method never
        // returns null.
        return supplePolicy.orElseGet(SupplePolicy::new);
    }


    /**
     * 获取签卡单据（包括个人、批量、同步中心）
     * @param attfileBoId 人员id
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @return 生效数据
     */
    @Override
    public List<EffectiveEntityVo> getSupsign(Long attfileBoId, Date startDate, Date endDate) {
        LOG.info("SupSignServiceImpl.getSupsign begin");
        DataSet itemResultSet = null;
        DataSet batchResultSet = null;
        DataSet unionResultSet = null;
        try {
            //前后各多查一天，归属日期可能跨天
            Date filterStartDate = WTCDateUtils.getZeroDate(WTCDateUtils.addDays(startDate, -1));
            Date filterEndDate = WTCDateUtils.getLatestDate(
                WTCDateUtils.addDays(endDate, 1));
            // The class name serves as the algo key for both dataset queries.
            String xAlgoKey = this.getClass().getName();

            //个人签卡
            QFilter attFileFilter = new QFilter("attfile", QCP.equals, attfileBoId);
            // Only bills in status "C" are read here, while personHasSupBill also accepts "D" and
            // "B".
            QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, "C");
            QFilter signCardDateFilter = new QFilter("entryentity.signdate", QCP.large_equals, filterStartDate);
            signCardDateFilter.and(new QFilter("entryentity.signdate", QCP.less_equals, filterEndDate));
            // The aliases give both queries the same columns (id, billno, signdate, pointtag,
            // applytype), so the two result sets can be unioned.
            String selectFields =
                "id,billno,entryentity.signdate signdate,entryentity.pointtag pointtag,applytyperadio applytype";
            itemResultSet = QueryServiceHelper.queryDataSet(xAlgoKey, "wtpm_supsignpc",
                selectFields, new QFilter[]{billStatusFilter, signCardDateFilter, attFileFilter}, null);

            //批量签卡
            QFilter bBillStatusFilter = new QFilter("billid.billstatus", QCP.equals, "C");
            QFilter bSignCardDateFilter = new QFilter("supsigninfo.signdate", QCP.large_equals, filterStartDate);
            bSignCardDateFilter.and(new QFilter("supsigninfo.signdate", QCP.less_equals, filterEndDate));
            String bSelectFields = "billid.id id,billno,"
                    + "supsigninfo.signdate signdate,"
                    + "supsigninfo.pointtag pointtag,"
                    + "billid.applytype applytype";
            // On the batch entity, id and applytype come from the parent bill through billid, so a
            // row carries the bill's id rather than the line's id.
            batchResultSet = QueryServiceHelper.queryDataSet(xAlgoKey, "wtpm_supsignlist", bSelectFields, new QFilter[]{bBillStatusFilter, bSignCardDateFilter, attFileFilter}, null);
            unionResultSet = itemResultSet.union(batchResultSet);
            ArrayList<EffectiveEntityVo> effectiveEntityVos = new ArrayList<>(16);
            while (unionResultSet.hasNext()) {
                Row row = unionResultSet.next();
                String pointtag = row.getString("pointtag");
                Date signdate = row.getDate("signdate");
                //归属日期
                signdate = SignCardCommonService.getShiftBelongDate(signdate, pointtag);
                if (signdate == null) {
                    continue;
                }
                //归属时间在开始时间与结束时间内
                if (signdate.getTime() < startDate.getTime()
                        || signdate.getTime() > endDate.getTime()) {
                    continue;
                }
                // A sign card is a single point in time, so its start and end dates are both set
                // to the belong date.
                EffectiveEntityVo effectiveEntityVo = new EffectiveEntityVo();
                effectiveEntityVo.setId(row.getLong("id"));
                effectiveEntityVo.setBillno(row.getString("billno"));
                effectiveEntityVo.setStartDate(signdate);
                effectiveEntityVo.setEndDate(signdate);
                // The form id is derived from the row's applytype through
                // getEntityNumberByApplyType.
                effectiveEntityVo.setFormId(
                        this.getEntityNumberByApplyType(row.getString("applytype")));
                effectiveEntityVos.add(effectiveEntityVo);
            }
            LOG.info("SupSignServiceImpl.getSupsign effectiveEntityVos size:{}", effectiveEntityVos.size());
            return effectiveEntityVos;
        } finally {
            // All three datasets are closed even if a query or the loop throws. The null checks
            // cover a failure that happens before a dataset is assigned.
            if (itemResultSet != null) {
                itemResultSet.close();
            }
            if (batchResultSet != null) {
                batchResultSet.close();
            }
            if (unionResultSet != null) {
                unionResultSet.close();
            }
        }
    }

    @Override
    public boolean signCardValidOpUpdateSupQuotaPool(Set<Long> signCardIds, String opType) {

        // The task class is named by string and run by BillJobDispatchService with these ids and
        // this operation type, and setSync(true) asks for synchronous dispatch.
        AdDispatchTaskParam adDispatchTaskParam = new AdDispatchTaskParam();
        adDispatchTaskParam.setDataIds(signCardIds);
        adDispatchTaskParam.setOpType(opType);
        adDispatchTaskParam.setClassName("kd.wtc.wtpm.business.signcard.job.SignCardOpUpdatePoolTask");
        adDispatchTaskParam.setSync(true);
        BillJobDispatchService.dispatchBillTask(adDispatchTaskParam);
        // The method reports true whenever dispatch returns normally. Any exception thrown by
        // dispatchBillTask reaches the caller instead.
        return true;
    }


    /**
     * 同步中心单据来源application_type 0.个人录入（wtpm_supsignself）,1.批量录入
     * （wtpm_supsignpc),2.同步中心(wtpm_supsignbatch）
     * @param applyType 0.个人录入,1.批量录入
     * @return 获取单据单据编号
     */
    private String getEntityNumberByApplyType(String applyType) {
        String entityNumber;
        // "0" maps to wtpm_supsignself and "1" to wtpm_supsignpc. Any other value, including null,
        // falls through to wtpm_supsignbatch.
        if ("0".equals(applyType)) {
            entityNumber = "wtpm_supsignself";
        } else if ("1".equals(applyType)) {
            entityNumber = "wtpm_supsignpc";
        } else {
            entityNumber = "wtpm_supsignbatch";
        }
        return entityNumber;
    }

    /**
     * 查询人员在日期段内是否有签卡单
     *
     * @param personHasBillVoList 人员
     * @return HashMap<人员id,是否有签卡单>
     */
    @Override
    public Map<Long, Boolean> personHasSupBill(List<PersonHasBillVo> personHasBillVoList) {
        // The map is keyed by PersonHasBillVo.getId(), not by the person id. Only entries with a
        // matching bill are added, so a person without one is absent from the map rather than
        // mapped to false.
        Map<Long, Boolean> resultMap = Maps.newHashMapWithExpectedSize(personHasBillVoList.size());
        for (PersonHasBillVo personHasBillVo : personHasBillVoList) {
            Date startDate = personHasBillVo.getStartDate();
            Date endDate = personHasBillVo.getEndDate();
            // The datasets are declared inside the loop, so each person's queries are closed
            // before the next person is read.
            DataSet itemResultSet = null;
            DataSet batchResultSet = null;
            DataSet unionResultSet = null;
            try {
                //前后各多查一天，归属日期可能跨天
                Date filterStartDate = WTCDateUtils.getZeroDate(WTCDateUtils.addDays(startDate, -1));
                Date filterEndDate = WTCDateUtils.getLatestDate(
                    WTCDateUtils.addDays(endDate, 1));
                String xAlgoKey = this.getClass().getName();

                //个人签卡
                QFilter person = new QFilter("personid.id", QCP.equals, personHasBillVo.getAttPersonId());
                // Statuses D, B and C are all counted as having a bill.
                List<String> auditStatusList = Arrays.asList("D", "B", "C");
                QFilter billStatusFilter = new QFilter("billstatus", QCP.in, auditStatusList);
                QFilter signCardDateFilter = new QFilter("entryentity.signdate", QCP.large_equals, filterStartDate);
                signCardDateFilter.and(new QFilter("entryentity.signdate", QCP.less_equals, filterEndDate));
                // Only id, signdate and pointtag are selected, because only the existence of a
                // bill matters here.
                String selectFields =
                        "personid.id id,entryentity.signdate signdate,entryentity.pointtag pointtag";
                itemResultSet = QueryServiceHelper.queryDataSet(xAlgoKey, "wtpm_supsignpc",
                        selectFields, new QFilter[]{billStatusFilter, signCardDateFilter, person}, null);

                //批量签卡
                QFilter signPerson = new QFilter("attperson.id", QCP.equals, personHasBillVo.getAttPersonId());
                QFilter bBillStatusFilter = new QFilter("billid.billstatus", QCP.in, auditStatusList);
                QFilter bSignCardDateFilter = new QFilter("supsigninfo.signdate", QCP.large_equals, filterStartDate);
                bSignCardDateFilter.and(new QFilter("supsigninfo.signdate", QCP.less_equals, filterEndDate));
                String bSelectFields = "attperson.id id,"
                        + "supsigninfo.signdate signdate,"
                        + "supsigninfo.pointtag pointtag";
                batchResultSet = QueryServiceHelper.queryDataSet(xAlgoKey, "wtpm_supsignlist",
                        bSelectFields, new QFilter[]{bBillStatusFilter, bSignCardDateFilter, signPerson}, null);
                unionResultSet = itemResultSet.union(batchResultSet);
                while (unionResultSet.hasNext()) {
                    Row row = unionResultSet.next();
                    String pointtag = row.getString("pointtag");
                    Date signdate = row.getDate("signdate");
                    //归属日期
                    signdate = SignCardCommonService.getShiftBelongDate(signdate, pointtag);
                    if (signdate == null) {
                        continue;
                    }
                    //归属时间在开始时间与结束时间内
                    if (signdate.getTime() < startDate.getTime()
                            || signdate.getTime() > endDate.getTime()) {
                        continue;
                    }
                    // Each qualifying row writes true again for the same key, and the loop still
                    // reads the remaining rows.
                    resultMap.put(personHasBillVo.getId(), true);
                }
            } finally {
                if (itemResultSet != null) {
                    itemResultSet.close();
                }
                if (batchResultSet != null) {
                    batchResultSet.close();
                }
                if (unionResultSet != null) {
                    unionResultSet.close();
                }
            }
        }
        return resultMap;
    }
}
