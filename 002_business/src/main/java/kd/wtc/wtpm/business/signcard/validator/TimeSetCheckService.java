/*
 * Checks that the shift belong date of each remaining record with a time set lies within that
 * record's begin and end dates, and marks failing records with a TimeSetCheck error message. init
 * builds the inherited remaining list only once. check walks that list and calls checkTimeSet for
 * each record, with checkResult gathering the outcome across all records.
 */
package kd.wtc.wtpm.business.signcard.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.enums.SupSignCheckErrorMsgEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckContext;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/**
 * @Description 时间段检查服务
 */
public class TimeSetCheckService extends AbstractSupSignCheckService {
    public TimeSetCheckService(AdCheckContext ctx) {
        super(ctx);
    }

    private static final Log LOG = LogFactory.getLog(TimeSetCheckService.class);
    /**
     * Starts true and is only ever set to false, so one failing record makes check return false.
     */
    private boolean checkResult = true;

    @Override
    public void init() {
        LOG.info("TimeSetCheckService.init");
        // A non-null list means it was already built, so repeated init calls leave it as it is.
        if(remainAdCheckVoList != null){
            return;
        }
        initRemainAdCheckVoList();
    }

    @Override
    public boolean check(){
        // Having no records to check counts as a pass.
        if(CollectionUtils.isEmpty(remainAdCheckVoList)){
            return true;
        }
        LOG.info("TimeSetCheckService.start");
        for(int index=0;index<remainAdCheckVoList.size();index++){
            AdCheckVo adCheckVo = remainAdCheckVoList.get(index);

            //时间段检查
            checkTimeSet(adCheckVo);
        }
        LOG.info("TimeSetCheckService.end.checkResult:{}",checkResult);
        return checkResult;
    }

    /**
     * 时间段检查
     * @param adCheckVo
     */
    private void checkTimeSet(AdCheckVo adCheckVo){
        DynamicObject timeSetDy = adCheckVo.getTimeSetDy();
        // A record with no time set, or missing any of the three dates, is skipped and passes.
        if(timeSetDy == null){
            return;
        }
        Date signDate = adCheckVo.getShiftBelongDate();
        Date timeRangeStart = adCheckVo.getTimeBeginDate();
        Date timeRangeEnd = adCheckVo.getTimeEndDate();
        if(timeRangeStart == null || timeRangeEnd == null || signDate == null){
            return;
        }
        // Both bounds are inclusive: with a range from the 1st to the 31st, a date on the 31st
        // passes and one on the following day fails.
        boolean isOutRange = signDate.compareTo(timeRangeStart) < 0 || signDate.compareTo(timeRangeEnd) > 0;
        if(isOutRange){
            checkResult = false;
            // Self and other bill types report the record's sign date; every other type reports
            // the range bounds instead.
            if(ctx.getBillType() == SignCardBillTypeEnum.SELF_BILL ||
                    ctx.getBillType() == SignCardBillTypeEnum.OTHER_BILL){
                setErrorMsg(adCheckVo, SupSignCheckErrorMsgEnum.TimeSetCheck, date2Str(adCheckVo.getSignDate()));
            }else{
                setErrorMsg(adCheckVo, SupSignCheckErrorMsgEnum.TimeSetCheck, date2Str(timeRangeStart), date2Str(timeRangeEnd));
            }
        }
    }

}
