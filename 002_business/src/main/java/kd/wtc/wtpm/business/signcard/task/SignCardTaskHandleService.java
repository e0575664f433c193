/*
 * Supplies the sign-card application steps to the inherited task-handling flow: it loads the bill,
 * validates the task's check items, and rewrites the bill's detail rows. The rewrite runs in one
 * transaction. A distributed lock and a cache flag, both keyed by the bill's task cache key, let
 * only the first caller within the cache lifetime invalidate the bill and delete its old rows.
 * Every caller, including one that fails to get the lock, then saves the rows it generated. Any
 * exception marks the transaction for rollback and is rethrown as a business exception.
 */
package kd.wtc.wtpm.business.signcard.task;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtpm.business.signcard.signcardapply.helper.SignCardApplyHelper;
import kd.wtc.wtpm.business.signcard.validator.SupSignCheckServiceHandler;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 补卡申请单处理服务
 */
public class SignCardTaskHandleService extends BillApplyTaskHandleService {


    @Override
    public void loadBillDataEntity() {
        // The bill kind is recorded on this handler, and the queried entity is stored on the
        // shared taskProcessVo so that later steps such as saveBillDetailData can read it.
        this.billType = SignCardBillTypeEnum.SIGNCARD_BILL;
        DynamicObject billInfoDy = SignCardApplyHelper.querySignCardApply(super.taskProcessVo.getBillId());
        taskProcessVo.setBillDataEntity(billInfoDy);
    }

    @Override
    public void beginCheckData() {
        //初步做参数校验
        List<AdCheckVo> adCheckVoList = this.taskProcessVo.getAdCheckVoList();
        // The validator is built over the task's check items with the sign-card bill kind, so the
        // sign-card application rules are applied rather than the batch ones.
        SupSignCheckServiceHandler serviceHandler = new SupSignCheckServiceHandler(adCheckVoList, SignCardBillTypeEnum.SIGNCARD_BILL);
        serviceHandler.signCardApplyCheck();
    }

    /**
     * 保存单据数据
     */
    @Override
    public void saveBillDetailData() {
        // Only the exact value "0" counts as unchanged, so a null or any other flag value goes on
        // to rewrite the rows.
        if (("0".equals(this.taskProcessVo.getDataChanged())) && !isPartSuccessSubmit()){
            //若表单未被修改且不是部分成功失败提交，则直接返回，无需重复保存
            return;
        }
        try (TXHandle tx = TX.required()) {
            try {
                //删除原数据
                DynamicObject billDataEntity = this.taskProcessVo.getBillDataEntity();
                long billId = billDataEntity.getLong("id");
                // The key is built from the same getTaskCacheKey used by BillApplyTaskService, so
                // every sub-task of one bill contends for the same lock and reads the same flag.
                String cacheKey = WTCCacheUtils.getKey("wtpm", BillApplyTaskService.getTaskCacheKey(billId));
                try (DLock lock = DLock.create(cacheKey)) {
                    //加锁
                    if (lock.tryLock()) {
                        // A flag of "1" means another caller already invalidated and deleted this
                        // bill's rows within cacheTime, so rows that sub-task saved are not wiped
                        // again.
                        String isDeleted = (String) WTCCacheUtils.getCache().get(cacheKey);
                        if (!"1".equals(isDeleted)) {
                            //先将单据子表禁用
                            billDataEntity.set("isvalid", Boolean.FALSE);
                            SignCardApplyHelper.updateSignCardBill(billDataEntity);
                            SignCardApplyHelper.deleteSignCardList(Lists.newArrayList(billId));
                            SignCardTaskHandleService.LOG.info("SignCardTaskHandleService.endProcess.deleteApplyBillInfos success");
                            //存缓存-主要用于表单验证锁
                            WTCCacheUtils.getCache().put(cacheKey, "1", super.cacheTime);
                        }
                    }
                }
                //保存数据
                List<DynamicObject> listDys = genBillDataList(false);
                // Only the save call is timed, and the elapsed milliseconds are logged together
                // with the row count.
                StopWatch watch = StopWatch.createStarted();
                SignCardApplyHelper.saveSignCardList(listDys);
                watch.stop();

                SignCardTaskHandleService.LOG.info("SignCardTaskHandleService.endProcess.saveSignCardList.size:{},time:{}ms", listDys.size(), watch.getTime());
            } catch (Exception throwable) {
                String errorMsg = throwable.getMessage();
                SignCardTaskHandleService.LOG.error("SignCardTaskHandleService.endProcess.Exception:{}", errorMsg);
                // The rollback is marked before rethrowing so the invalidation, deletion and
                // partial saves made in this transaction are undone together.
                tx.markRollback();
                // The original exception is kept as the cause, and its message is reused as the
                // error text.
                throw new KDBizException(throwable, new ErrorCode("", errorMsg));
            }
        }
    }

}
