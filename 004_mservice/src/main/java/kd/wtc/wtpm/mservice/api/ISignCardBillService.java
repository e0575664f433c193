package kd.wtc.wtpm.mservice.api;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.bill.SupSignBillQueryParam;

/**
 * 打卡补卡单单据查询服务
 */
public interface ISignCardBillService {

    /**
     * 默认查询
     */
    List<DynamicObject> defaultQuery(SupSignBillQueryParam param);

    /**
     * 作废单据
     *
     * @param attFileIdList 考勤档案id
     */
    void discardBill(List<Long> attFileIdList);
}
