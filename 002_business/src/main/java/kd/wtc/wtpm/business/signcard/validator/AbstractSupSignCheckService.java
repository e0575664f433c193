/*
 * Base class for the supplementary sign-in checks; each subclass checks records taken from a
 * shared AdCheckContext. initRemainAdCheckVoList narrows the context's records to those still
 * passing, after any subclass filter, and gathers their distinct file and person ids for the bulk
 * queries that follow. setErrorMsg marks a record as failed and picks its message by bill type,
 * and date2Str formats dates for those messages.
 */
package kd.wtc.wtpm.business.signcard.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.signcard.SignCardCommonService;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.enums.SupSignCheckErrorMsgEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckContext;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/**
 * 补签校验基类
 */
public abstract class AbstractSupSignCheckService implements ISupSignCheckService {
    protected static final Log LOG = LogFactory.getLog(AbstractSupSignCheckService.class);
    /**
     * 补签校验上下文
     */
    protected AdCheckContext ctx;

    /**
     * 通过上一步校验剩余记录
     */
    protected List<AdCheckVo> remainAdCheckVoList;

    /**
     * 考勤档案BoID集合
     */
    protected List<Long> attFileBoIdList;


    /**
     * 人员ID集合
     */
    protected List<Long> attPersonIdList;


    /**
     * Keeps the shared context; subclasses read the bill type, the app id and the record list from
     * it, and may write results back into it.
     */
    protected AbstractSupSignCheckService(AdCheckContext adCheckContext) {
        this.ctx = adCheckContext;
    }

    /**
     * Delegates to SignCardCommonService to pick the row among dys that applies on date; isTimeHis
     * is passed through unchanged.
     */
    public DynamicObject getDyDate(List<DynamicObject> dys, Date date, boolean isTimeHis) {
        return SignCardCommonService.getDyDate(dys, date, isTimeHis);
    }

    /**
     * The record is failed before any message is chosen, so bill types outside the three branches
     * below still fail, only with no message.
     */
    public void setErrorMsg(AdCheckVo adCheckVo, SupSignCheckErrorMsgEnum msgEnum, Object... params) {
        adCheckVo.setCheckPass(false);
        if (ctx.getBillType() == SignCardBillTypeEnum.SELF_BILL || ctx.getBillType() == SignCardBillTypeEnum.OTHER_BILL) {
            // String.format, so these enum templates take %-style placeholders filled in argument
            // order.
            adCheckVo.setErrorMsg(String.format(Locale.ROOT, msgEnum.getSingleSupSign().get(), params));
        } else if (ctx.getBillType() == SignCardBillTypeEnum.SUPSIGN_BATCHBILL) {
            adCheckVo.setErrorMsg(String.format(Locale.ROOT, msgEnum.getBatchSupSign().get(), params));
        } else if (ctx.getBillType() == SignCardBillTypeEnum.SIGNCARD_BILL) {
            adCheckVo.setErrorMsg(String.format(Locale.ROOT, msgEnum.getSignCardApply().get(), params));
        }
        // Guarded so the message is only read for logging when debug output is on.
        if (LOG.isDebugEnabled()) {
            LOG.debug("AbstractSupSignCheckService setErrorMsg result:{}", adCheckVo.getErrorMsg());
        }
    }

    /**
     * Uses MessageFormat, so the templates passed here take {0}-style placeholders, and the bill
     * type plays no part.
     */
    protected void setErrorMsg(AdCheckVo adCheckVo, String format, Object... params) {
        adCheckVo.setCheckPass(false);
        adCheckVo.setErrorMsg(MessageFormat.format(format, params));
        if (LOG.isDebugEnabled()) {
            LOG.debug("AbstractSupSignCheckService setErrorMsg result:{}", adCheckVo.getErrorMsg());
        }
    }

    /**
     * Replaces the remaining list on every call, so init methods test it for null first to run
     * only once. Records that already failed or that busDiffCheck rejects are dropped and their
     * ids are not collected.
     */
    protected void initRemainAdCheckVoList() {
        this.remainAdCheckVoList = new ArrayList<>(10);
        // Sets remove repeated ids, so each file or person id is queried once even when several
        // records share it.
        Set<Long> attFileIdSet = Sets.newHashSetWithExpectedSize(10);
        Set<Long> attPersonIdSet = Sets.newHashSetWithExpectedSize(10);
        for (AdCheckVo adCheckVo : this.ctx.getAdCheckVoList()) {
            if (adCheckVo.isCheckPass() && busDiffCheck(adCheckVo)) {
                this.remainAdCheckVoList.add(adCheckVo);
                attFileIdSet.add(adCheckVo.getAttFileId());
                attPersonIdSet.add(adCheckVo.getPersonId());
            }
        }
        // Copied from hash sets, so the order of these lists does not follow the record order.
        this.attPersonIdList = Lists.newArrayList(attPersonIdSet);
        this.attFileBoIdList = Lists.newArrayList(attFileIdSet);
    }

    /**
     * 子类不同业务的校验 复写后可以用于判断是否需要执行后续校验
     */
    protected boolean busDiffCheck(AdCheckVo adCheckVo) {
        // The default admits every record; an override can exclude records from this check's
        // remaining list and id lists.
        return true;
    }

    public String date2Str(Date date) {
        // A null date becomes empty text, so message arguments are still filled.
        if (date == null) {
            return "";
        }
        return WTCDateUtils.date2Str(date, "yyyy-MM-dd");
    }
}
