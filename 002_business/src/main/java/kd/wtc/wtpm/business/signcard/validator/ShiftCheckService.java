/*
 * Loads the duty shift for each remaining sign-card item and fails any item that has none on its
 * shift belong date. init fetches the shifts for every att file in one call over the bill's date
 * range and stores each shift on its item. check then marks every item left without a shift and
 * returns false if any exist.
 */
package kd.wtc.wtpm.business.signcard.validator;

import java.util.Date;
import java.util.Optional;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtpm.enums.SupSignCheckErrorMsgEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckContext;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/**
 * 班次校验
 */
public class ShiftCheckService extends AbstractSupSignCheckService {

    public ShiftCheckService(AdCheckContext ctx){
        super(ctx);
    }

    private static final Log LOG = LogFactory.getLog(ShiftCheckService.class);
    private boolean checkResult = true;

    @Override
    public void init(){
        LOG.info("ShiftCheckService.init");
        // A non-null list means init has already run, so the shift query is not repeated.
        if(remainAdCheckVoList != null){
            return;
        }
        initRemainAdCheckVoList();
        if(CollectionUtils.isEmpty(remainAdCheckVoList)){
            return;
        }

        Date rangeBeginDate = ctx.getBillMaxDateRange().item1;
        Date rangeEndDate = ctx.getBillMaxDateRange().item2;

        DutyShiftResponse dutyShiftResponse = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(attFileBoIdList,rangeBeginDate, rangeEndDate);

        for(AdCheckVo adCheckVo:remainAdCheckVoList){
            // If no shift is found, the item keeps whatever shift it already had, which check
            // treats as missing when it is null.
            Optional<Shift> optionalShift = dutyShiftResponse.getCurrShiftHis(adCheckVo.getAttFileId(), adCheckVo.getShiftBelongDate());
            if(optionalShift.isPresent()){
                Shift shift = optionalShift.get();
                adCheckVo.setShift(shift);
            }
        }
        LOG.info("ShiftCheckService.init.end");
    }

    @Override
    public boolean check(){
        if(CollectionUtils.isEmpty(remainAdCheckVoList)) {
            return true;
        }
        LOG.info("ShiftCheckService.check");
        for(AdCheckVo adCheckVo:remainAdCheckVoList){
            checkShift(adCheckVo);
        }
        LOG.info("ShiftCheckService.check.end{}",checkResult);
        return checkResult;
    }

    private void checkShift(AdCheckVo adCheckVo) {
        Shift shift = adCheckVo.getShift();
        if(shift == null){
            setErrorMsg(adCheckVo,SupSignCheckErrorMsgEnum.ShiftCheckNoShift,date2Str(adCheckVo.getSignDate()));
            checkResult = false;
        }
    }
}
