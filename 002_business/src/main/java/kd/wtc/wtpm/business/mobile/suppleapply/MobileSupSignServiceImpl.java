/*
 * Serves the mobile supplement-sign (补签) form by passing attendance-file, date and reason lookups
 * to the static SupSignService methods and shaping their results into Optionals and view objects.
 * getPlan and getReasonByFile only log and delegate. The two policy methods both resolve a policy
 * id from the reason first and then load its text. getCountLimit wraps the request in a single
 * AdCheckVo and turns the returned limit message and quota-pool counters into a
 * MultipleCountLimitVo. The last two methods answer form switches; only accessTagIsMustInput
 * actually depends on the loaded bill system parameters.
 */
package kd.wtc.wtpm.business.mobile.suppleapply;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.bill.SupplePolicy;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtpm.business.signcard.supplyapply.service.SupSignService;
import kd.wtc.wtpm.vo.mobile.suppleapply.MultipleCountLimitVo;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/**
 * 移动版补卡service实现类
 */
public class MobileSupSignServiceImpl implements IMobileSupSignService {

    private static final Log LOG = LogFactory.getLog(MobileSupSignServiceImpl.class);

    /**
     * 根据档案ID、补签日期，查询默认所属排班
     *
     * @param attFileBoId 考勤档案BoIdId
     * @param signDate    补签日期
     * @return 排班
     */
    @Override
    public Optional<DynamicObject> getPlan(long attFileBoId, Date signDate) {
        LOG.info("MobileSupSignServiceImpl.getPlan.attFileBoId={},signDate={}", attFileBoId, signDate);
        // No filtering happens here; the Optional from SupSignService is passed on unchanged, so
        // an empty result means no default schedule was found there.
        return SupSignService.getPlan(attFileBoId, signDate);
    }

    /**
     * 根据档案ID、补签日期，查询可用原因
     *
     * @param attFileBoId 考勤档案BoId
     * @param signDate    补签日期
     * @return 补签原因
     */
    @Override
    public Optional<List<DynamicObject>> getReasonByFile(long attFileBoId, Date signDate) {
        LOG.info("MobileSupSignServiceImpl.getReasonByFile.attFileBoId={},signDate={}", attFileBoId, signDate);
        return SupSignService.getSupSignReason(attFileBoId, signDate);
    }


    @Override
    public Optional<String> getPolicyByReason(long attFileBoId, long reasonId, Date signDate) {
        Optional<Long> policyOptional = SupSignService.getPolicyByReason(attFileBoId, reasonId, signDate);
        // flatMap yields empty both when no policy id matches the reason and when the policy has
        // no content, so callers cannot tell these two cases apart.
        return policyOptional.flatMap(policyId -> SupSignService.getPolicyContent(Collections.singletonList(policyId)));
    }

    @Override
    public Optional<SupplePolicy> getSupplePolicyByReason(long attFileBoId, long reasonId, Date signDate) {
        Optional<Long> policyOptional = SupSignService.getPolicyByReason(attFileBoId, reasonId, signDate);
        if(policyOptional.isPresent()){
            // The content is looked up with a one-element id list holding only the resolved policy
            // id.
            Optional<String> policyContent = SupSignService.getPolicyContent(Collections.singletonList(policyOptional.get()));
            SupplePolicy supplePolicy = new SupplePolicy();
            supplePolicy.setPolicyId(policyOptional.get());
            // A policy without content still produces a SupplePolicy with its id and an empty
            // string, unlike getPolicyByReason, which returns empty in that case.
            supplePolicy.setPolicyContent(policyContent.isPresent()?policyContent.get():"");
            return Optional.of(supplePolicy);
        }
        return Optional.empty();
    }



    @Override
    public Optional<MultipleCountLimitVo> getCountLimit(long personId, long attFileBoId, DynamicObject reasonDy, Date signDate) {
        LOG.info("MobileSupSignServiceImpl.getCountLimit.personId={},attFileBoId={},signDate={}", personId, attFileBoId, signDate);
        AdCheckVo adCheckVo = new AdCheckVo();
        // The check object is built only to feed the count-limit query; id 0 and a shift belong
        // date equal to the sign date stand in for an unsaved bill.
        adCheckVo.setId(0L);
        adCheckVo.setPersonId(personId);
        adCheckVo.setAttFileId(attFileBoId);
        adCheckVo.setSignDate(signDate);
        adCheckVo.setShiftBelongDate(signDate);
        adCheckVo.setReason(reasonDy);
        //次数限制提示
        List<String> multipleCountLimitList = SupSignService.getMultipleCountLimitList(Lists.newArrayList(adCheckVo));
        // An empty or null message list means no count limit applies, and the method returns
        // Optional.empty; otherwise only the first message is shown.
        if (!CollectionUtils.isEmpty(multipleCountLimitList)) {
            MultipleCountLimitVo multipleCountLimitVo = new MultipleCountLimitVo();
            multipleCountLimitVo.setCountLimitDesc(multipleCountLimitList.get(0));
            //补签类次数控制增加次数提示
            DynamicObject supQuotaPool = adCheckVo.getSupQuotaPool();
            // The quota pool is read back from the same AdCheckVo that was passed to
            // getMultipleCountLimitList above, so these reads must stay after that call.
            int normalUsable = supQuotaPool.getInt("normalusable");
            int normalRemain = supQuotaPool.getInt("normalremain");
            int aboveUsable = supQuotaPool.getInt("aboveusable");
            int aboveRemain = supQuotaPool.getInt("aboveremain");
            boolean isAllowAbove = "1".equals(supQuotaPool.getString("allowabove"));//是否超过标准弹性可超
            // Example: allowabove "1" with aboveusable 0 gives MAX_VALUE for both counts (no
            // limit). With allowabove "0", normalusable 3, aboveusable 2, normalremain 1 and
            // aboveremain 2, the limit is 5 and the remaining count is 3.
            if(isAllowAbove&&aboveUsable<=0){
                //弹性可超且弹性可用次数未设置时，不限次数
                multipleCountLimitVo.setLimitCount(Integer.MAX_VALUE);
                multipleCountLimitVo.setRemainCount(Integer.MAX_VALUE);
            }else{
                multipleCountLimitVo.setLimitCount(normalUsable+aboveUsable);
                multipleCountLimitVo.setRemainCount(normalRemain+aboveRemain);
            }
            return Optional.of(multipleCountLimitVo);
        }
        return Optional.empty();
    }


    /**
     * 是否允许补签碎片
     *
     */
    @Override
    public boolean hasGenerationApply() {
        // The loaded parameters are not inspected, so this method returns true in every case.
        SystemParamQueryUtil.getBillSystemParam();
        return true;
    }

    @Override
    public boolean accessTagIsMustInput() {
        BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();
        // The access-tag flag from the bill system parameters decides whether the controlled tag
        // must be filled in.
        return billSystemParam.isAccessTag();
    }
}
