package kd.wtc.wtpm.business.mobile.suppleapply;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.bill.SupplePolicy;
import kd.wtc.wtpm.vo.mobile.suppleapply.MultipleCountLimitVo;

/**
 * 移动版补签serivce接口
 */
public interface IMobileSupSignService {

    /**
     * 根据档案ID、补签日期，查询默认所属排班
     *
     * @param attFileBoId 考勤档案BoIdId
     * @param signDate    补签日期
     * @return 排班
     */
    Optional<DynamicObject> getPlan(long attFileBoId, Date signDate);


    /**
     * 根据档案ID、补签日期，查询可用原因
     *
     * @param attFileBoId 考勤档案BoId
     * @param signDate    补签日期
     * @return 补签原因
     */
    Optional<List<DynamicObject>> getReasonByFile(long attFileBoId, Date signDate);


    /**
     * 根据归属档案和原因查询是否有政策
     *
     * @param attFileBoId 考勤档案Id
     * @param reasonId    原因
     * @param signDate    时间
     */
    @Deprecated
    Optional<String> getPolicyByReason(long attFileBoId, long reasonId, Date signDate);


    /**
     * Returns the policy id with its content, or empty when no policy is found for the reason on
     * that date. The content is an empty string when none is found for the id.
     */
    Optional<SupplePolicy> getSupplePolicyByReason(long attFileBoId, long reasonId, Date signDate);

    /**
     * 获取限制次数
     * @param personId  人员id
     * @param attFileBoId   考勤档案id
     * @param reasonDy  原因
     * @param signDate  补签日期
     * @return  限制次数
     */
    Optional<MultipleCountLimitVo> getCountLimit(long personId, long attFileBoId, DynamicObject reasonDy, Date signDate);

    /**
     * 是否允许补签碎片
     * @return  是否允许
     */
    boolean hasGenerationApply();

    /**
     * 受控标签是否必填
     * @return  是否必填
     */
    boolean accessTagIsMustInput();



}
