/*
 * Queries supplementary-sign bills from the wtpm_supsignpc entity through BillUnifyQueryService,
 * using query type AD. The constructor runs the empty filter hook and then the parent's default
 * query with this entity's helper. getBillOfDefault returns the inherited result array as a list.
 */
package kd.wtc.wtpm.business.signcard;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.applybill.service.BillUnifyQueryService;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.bill.SupSignBillQueryParam;

/**
 * 补卡单据统一查询
 */
public class SignCardBillUnifyQueryService extends BillUnifyQueryService {

    /**
     * Field initializers run after super(...) returns but before the constructor body, so this
     * helper is already set when the constructor calls defaultQuery.
     */
    private HRBaseServiceHelper service = new HRBaseServiceHelper("wtpm_supsignpc");

    public SignCardBillUnifyQueryService(SupSignBillQueryParam param) {
        super(BillQueryEnum.AD, param);
        initBuildQFilter(param);
        defaultQuery(param);
    }

    @Override
    protected final void initBuildQFilter(SupSignBillQueryParam param) {

    }

    @Override
    protected final void defaultQuery(SupSignBillQueryParam param) {
        super.defaultQuery(param, service);
    }

    @Override
    public List<DynamicObject> getBillOfDefault() {
        return Arrays.stream(result).collect(Collectors.toList());
    }
}
