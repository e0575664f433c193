/*
 * Checks that the reason on each sign-card item is one of the reasons listed in its rule's entry
 * rows. init only builds the remaining item list. check matches reason ids, records an error
 * naming the reason on each item that does not match, and returns false if any item failed.
 */
package kd.wtc.wtpm.business.signcard.validator;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.enums.SupSignCheckErrorMsgEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckContext;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/**
 * 原因检查
 *
 */
public class ReasonCheckService extends AbstractSupSignCheckService {

    public ReasonCheckService(AdCheckContext ctx) {
        super(ctx);
    }


    private boolean checkResult = true;

    @Override
    public void init() {
        if (remainAdCheckVoList != null) {
            return;
        }
        initRemainAdCheckVoList();
    }

    @Override
    public boolean check() {
        if (CollectionUtils.isEmpty(remainAdCheckVoList)) {
            return true;
        }
        for (AdCheckVo adCheckVo : remainAdCheckVoList) {
            DynamicObject adRuleDy = adCheckVo.getAdRuleDy();
            DynamicObjectCollection reasonPolicyColl = adRuleDy.getDynamicObjectCollection("entryentity");
            DynamicObject applyReason = adCheckVo.getReason();
            // Items with no reason pass this check.
            if (applyReason != null) {
                long applyReasonId = applyReason.getLong("id");
                // 申请原因需在规则的原因分录中
                Optional<DynamicObject> any = reasonPolicyColl.stream().filter(item -> SignCardCommonService.getObjectId(item, "reason") == applyReasonId).findAny();
                // Example: rule rows listing reason ids 11 and 12 and an item with reason id 13
                // give no match, so the item gets an error.
                if (!any.isPresent()) {
                    setErrorMsg(adCheckVo, SupSignCheckErrorMsgEnum.MachReasonCheck, applyReason.getString("name"));
                    checkResult = false;
                }
            }
        }

        return checkResult;
    }

}
