/*
 * Fails every sign-card item whose sign date is later than today's date as produced by
 * WTCDateUtils.toDate. init only prepares the item list, and check needs it already built.
 */
package kd.wtc.wtpm.business.signcard.validator;

import java.time.LocalDate;
import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.vo.suppleapply.AdCheckContext;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/**
 * 签卡日期校验
 */
public class SignDateCheckService extends AbstractSupSignCheckService {
    public SignDateCheckService(AdCheckContext adCheckContext) {
        super(adCheckContext);
    }

    private boolean checkResult = true;

    @Override
    public void init(){
        if(remainAdCheckVoList != null){
            return;
        }
        initRemainAdCheckVoList();
    }
    @Override
    public boolean check() {
        // Today's date is read once, so every item in the batch is compared with the same value.
        Date nowDate=WTCDateUtils.toDate(LocalDate.now());
        String errMsg = SupSignKDString.cannotFuture();
        for(AdCheckVo adCheckVo:remainAdCheckVoList){
            Date signDate = adCheckVo.getSignDate();
            // Marks the item and its message directly; items dated on or before today are left
            // untouched.
            if(signDate.compareTo(nowDate)>0){
                adCheckVo.setCheckPass(false);
                adCheckVo.setErrorMsg(errMsg);
                checkResult = false;
            }
        }
        return checkResult;
    }
}
