/*
 * Rejects sign-card items whose shift belong date falls inside the attendance frozen range of the
 * person's file. init reads the frozen-period system parameter that applies to the bill type. Only
 * when that parameter says to block does it load frozen ranges for the attendance files; otherwise
 * the map stays empty and check passes everything. check tests each item against its file's range
 * and records an error message on each item inside it.
 */
package kd.wtc.wtpm.business.signcard.validator;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTTESystemParamQueryUtil;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.FrozenBO;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.enums.SupSignCheckErrorMsgEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckContext;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/**
 * 锁定日期检查
 *
 */
public class FrozenDateCheckService  extends AbstractSupSignCheckService {

    public FrozenDateCheckService(AdCheckContext ctx) {
        super(ctx);
    }

    /**
     * Keyed by attendance file id; an empty map means no blocking applies.
     */
    private Map<Long, FrozenBO> wtteInfoMap = new HashMap<>(16);

    private boolean checkResult = true;

    @Override
    public void init() {
        if (remainAdCheckVoList != null) {
            return;
        }
        initRemainAdCheckVoList();
        if (CollectionUtils.isEmpty(remainAdCheckVoList)) return;

        // 查询系统参数，判断考勤锁定时是否拦截补签
        if (ctx.getBillType()  == SignCardBillTypeEnum.SIGNCARD_BILL) {
            boolean frozenAddSignCard = SystemParamQueryUtil.isFrozenAddSignCard();
            if (!frozenAddSignCard){
                return;
            }
        }
        else {
            boolean inFrozen = WTTESystemParamQueryUtil.getBillTypeSystemParam(BillTypeEnum.SUPPLEMENTBILL.getFrozenBillTypeId());
            if (!inFrozen) return;
        }

        wtteInfoMap = AttStateInfoService.getInstance().queryFrozenRange(attFileBoIdList);

    }

    @Override
    public boolean check() {
        // The map is empty when the parameter is off, when no items remain, or when no file has a
        // frozen range.
        if (CollectionUtils.isEmpty(wtteInfoMap)) {
            return true;
        }
        for (AdCheckVo adCheckVo : remainAdCheckVoList) {
            FrozenBO wtteInfoDy = wtteInfoMap.get(adCheckVo.getAttFileId());
            if (wtteInfoDy == null) {
                continue;
            }
            checkFrozenDate(adCheckVo, wtteInfoDy);
        }
        return checkResult;
    }

    private void checkFrozenDate(AdCheckVo adCheckVo, FrozenBO wtteInfoDy) {
        Date frozenStartDate = wtteInfoDy.getStart();
        Date frozenEndDate = wtteInfoDy.getEnd();
        // A range with either end missing is treated as not frozen.
        if (frozenStartDate == null || frozenEndDate == null) {
            return;
        }
        Date shiftBelongDate = adCheckVo.getShiftBelongDate();
        // Both ends are inclusive. With a frozen range from the 1st to the 10th, a shift belong
        // date on the 10th is blocked.
        if (shiftBelongDate.compareTo(frozenStartDate) >= 0 && shiftBelongDate.compareTo(frozenEndDate) <= 0) {
            String signDate = "";
            // The sign date appears in the message only for self and other bills; other bill types
            // pass an empty string.
            if (ctx.getBillType() == SignCardBillTypeEnum.SELF_BILL || ctx.getBillType() == SignCardBillTypeEnum.OTHER_BILL) {
                signDate = date2Str(adCheckVo.getSignDate());
            }

            setErrorMsg(adCheckVo, SupSignCheckErrorMsgEnum.FrozenDateCheck,
                    signDate, date2Str(frozenStartDate), date2Str(frozenEndDate));
            checkResult = false;
        }
    }
}
