/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.applybill.service.BillUnifyQueryService,
 * written from this project's callers; not Kingdee's code. The unified query of a kind of bill: the bills of
 * the files asked (attfile = the file's boid), with the statuses asked, that hold a date of the range asked (the
 * kind's date property; AD: "entryentity.signdate"). A subclass runs the query from its constructor and reads
 * {@link #result}.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.bill.SupSignBillQueryParam;

public class BillUnifyQueryService {

    protected final BillQueryEnum billQueryEnum;
    protected final SupSignBillQueryParam param;
    /** The filters of the query; subclasses may add theirs in initBuildQFilter. */
    protected final List<QFilter> qFilters = new ArrayList<>();
    /** The bills found by defaultQuery. */
    protected DynamicObject[] result = new DynamicObject[0];

    public BillUnifyQueryService(BillQueryEnum billQueryEnum, SupSignBillQueryParam param) {
        this.billQueryEnum = billQueryEnum;
        this.param = param;
    }

    /** The date property of the kind of bill. */
    protected String dateProperty() {
        return billQueryEnum == BillQueryEnum.AD ? "entryentity.signdate" : "applydate";
    }

    /** Adds the kind's own filters (none here). */
    protected void initBuildQFilter(SupSignBillQueryParam param) {
    }

    /** Runs the query on the kind's own bill entity (none here; subclasses name theirs). */
    protected void defaultQuery(SupSignBillQueryParam param) {
    }

    /** Runs the query on the bill entity of the helper. */
    protected void defaultQuery(SupSignBillQueryParam param, HRBaseServiceHelper helper) {
        List<QFilter> filters = new ArrayList<>(qFilters);
        if (param != null) {
            if (param.getAttFileBoIds() != null && !param.getAttFileBoIds().isEmpty()) {
                filters.add(new QFilter("attfile", "in", param.getAttFileBoIds()));
            }
            if (param.getBillStatus() != null && !param.getBillStatus().isEmpty()) {
                filters.add(new QFilter("billstatus", "in", param.getBillStatus()));
            }
            if (param.getStartDate() != null) {
                filters.add(new QFilter(dateProperty(), ">=", param.getStartDate()));
            }
            if (param.getEndDate() != null) {
                filters.add(new QFilter(dateProperty(), "<=", param.getEndDate()));
            }
        }
        result = helper.loadDynamicObjectArray(filters.toArray(new QFilter[0]));
    }

    /** The bills found. */
    public List<DynamicObject> getBillOfDefault() {
        return new ArrayList<>(Arrays.asList(result));
    }
}
