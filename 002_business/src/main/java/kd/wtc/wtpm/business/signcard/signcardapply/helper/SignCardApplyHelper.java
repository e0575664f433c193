/*
 * Gives static data access to the card-apply bill (wtpm_signcardapply) and its detail rows
 * (wtpm_signcardlist), getting an HRBaseServiceHelper for each from SignCardHelperFactory by
 * entity number. Bills are loaded and updated by id. Detail rows are linked to bills through their
 * billid field, and are deleted, saved or queried by bill ids, optionally filtered on isvalid.
 */
package kd.wtc.wtpm.business.signcard.signcardapply.helper;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtpm.business.signcard.SignCardHelperFactory;

/**
 * 补卡申请单数据辅助类
 */
public class SignCardApplyHelper {

    /**
     * The private constructor keeps this static-only class from being created.
     */
    private SignCardApplyHelper() {

    }

    /**
     * Filters on id and returns the first row loaded, or null when no bill has that id.
     */
    public static DynamicObject querySignCardApply(Long billId) {
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_signcardapply");
        QFilter qFilter = new QFilter("id", "=", billId);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(qFilter.toArray());
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            return dynamicObjects[0];
        }
        return null;
    }

    public static void updateSignCardBill(DynamicObject billEntity) {
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_signcardapply");
        serviceHelper.updateDataOne(billEntity);
    }

    /**
     * Removes every detail row whose billid is in the collection, in one filtered delete.
     */
    public static void deleteSignCardList(Collection<Long> billIdList) {
        QFilter qFilter = new QFilter("billid", "in", billIdList);
        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_signcardlist");
        serviceHelper.deleteByFilter(qFilter.toArray());
    }

    /**
     * A null or empty list returns without calling the service.
     */
    public static void saveSignCardList(List<DynamicObject> signCardList) {
        if (!CollectionUtils.isEmpty(signCardList)) {
            HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_signcardlist");
            serviceHelper.save(signCardList.toArray(new DynamicObject[signCardList.size()]));
        }
    }

    /**
     * Passing a null property list makes the query load full detail objects.
     */
    public static List<DynamicObject> querySignCardListByBillId(Collection<Long> billIds, Boolean isValid) {
        return querySignCardListPropByBillIds(billIds, isValid, null);
    }

    public static List<DynamicObject> querySignCardListPropByBillIds(Collection<Long> billIds, Boolean isValid, String queryProp) {
        QFilter qFilter = new QFilter("billid", "in", billIds);
        // A null isValid leaves the filter on billid alone, so valid and invalid rows are both
        // returned.
        if (isValid != null) {
            qFilter.and("isvalid", "=", isValid);
        }

        HRBaseServiceHelper serviceHelper = SignCardHelperFactory.getHelper("wtpm_signcardlist");
        // With a non-empty property list, only those properties are read through
        // queryOriginalArray; otherwise whole objects are loaded.
        if (HRStringUtils.isNotEmpty(queryProp)) {
            return Lists.newArrayList(serviceHelper.queryOriginalArray(queryProp, qFilter.toArray()));
        } else {
            return Lists.newArrayList(serviceHelper.loadDynamicObjectArray(qFilter.toArray()));
        }
    }
}
