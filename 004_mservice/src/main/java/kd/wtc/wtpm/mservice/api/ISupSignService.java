package kd.wtc.wtpm.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.business.model.PersonHasBillVo;
import kd.wtc.wtbs.common.bill.SupplePolicy;

/**
 * 补签微服务
 */
public interface ISupSignService {

    /**
     * Returns the policy text of the reason in the rule of the file's plan on the date. The result
     * is "" when no plan, reason or date applies.
     */
    String getPolicyByReason(long attFileBoId, long reasonId, Date signDate);

    /**
     * 根据原因获取政策
     * @param attFileBoId  人员id
     * @param reasonId     原因id
     * @param signDate     签到时间
     * @return 签卡政策实体类
     */
    SupplePolicy getSupplePolicyByReason(long attFileBoId, long reasonId, Date signDate);

    /**
     * 获取签卡单据（包括个人、批量、同步中心）
     * @param attfileBoId 人员id
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @return 生效数据
     */
    List<EffectiveEntityVo> getSupsign(Long attfileBoId, Date startDate, Date endDate);

    /**
     * opType "0" gives the cards' counts back to the quota pool, and "1" takes them again.
     */
    boolean signCardValidOpUpdateSupQuotaPool(Set<Long> signCardIds, String opType);

    /**
     * 查询人员在日期段内是否有签卡单
     *
     * @param personHasBillVoList 人员
     * @return HashMap<人员id,是否有签卡单>
     */
    Map<Long, Boolean> personHasSupBill(List<PersonHasBillVo> personHasBillVoList);
}
