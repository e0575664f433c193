/*
 * Exposes the card-supplement bill as a service: the default query is delegated to a
 * SignCardBillUnifyQueryService built around the given parameters, and discarding passes the
 * attendance file ids to BillDiscardService for the wtpm_supsignpc form.
 */
package kd.wtc.wtpm.mservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.bill.BillDiscardService;
import kd.wtc.wtbs.common.bill.SupSignBillQueryParam;
import kd.wtc.wtpm.business.signcard.SignCardBillUnifyQueryService;
import kd.wtc.wtpm.mservice.api.ISignCardBillService;

/**
 * 打卡补卡单单据查询服务
 */
public class SignCardBillService implements ISignCardBillService {

    /**
     * 默认查询
     */
    @Override
    public List<DynamicObject> defaultQuery(SupSignBillQueryParam param) {
        return new SignCardBillUnifyQueryService(param).getBillOfDefault();
    }

    /**
     * 作废单据
     *
     * @param attFileIdList 考勤档案id
     */
    @Override
    public void discardBill(List<Long> attFileIdList) {
        BillDiscardService.getInstance().discardBill(attFileIdList, "wtpm_supsignpc");
    }
}
