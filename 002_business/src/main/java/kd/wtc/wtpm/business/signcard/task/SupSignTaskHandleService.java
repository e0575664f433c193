/*
 * Supplies the batch supplementary sign-card steps to the inherited task-handling flow. It loads
 * the batch bill, runs the batch validation on the task's check items, and replaces the batch
 * bill's detail rows. Within one transaction, a distributed lock and a cache flag keyed by the
 * bill's task cache key let only the first caller in the cache lifetime disable the batch bill and
 * delete its details. Every caller then saves its generated details with genBillDataList(true).
 * Any exception marks the rollback and is rethrown as a business exception.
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
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.business.signcard.validator.SupSignCheckServiceHandler;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 补卡批量处理服务
 */
public class SupSignTaskHandleService extends BillApplyTaskHandleService {


    @Override
    public void loadBillDataEntity() {
        // The batch bill kind is set here, and the loaded batch bill is stored on taskProcessVo
        // for the later save step.
        this.billType = SignCardBillTypeEnum.SUPSIGN_BATCHBILL;
        DynamicObject billInfoDy = SupSignHelper.queryBatchBillById(super.taskProcessVo.getBillId());
        taskProcessVo.setBillDataEntity(billInfoDy);
    }

    @Override
    public void beginCheckData() {
        //初步做参数校验
        List<AdCheckVo> adCheckVoList = this.taskProcessVo.getAdCheckVoList();
        // Using the batch bill kind with supSignBatchCheck applies the batch rules rather than the
        // single-application ones.
        SupSignCheckServiceHandler serviceHandler = new SupSignCheckServiceHandler(adCheckVoList, SignCardBillTypeEnum.SUPSIGN_BATCHBILL);
        serviceHandler.supSignBatchCheck();
    }

    @Override
    public void saveBillDetailData()  {
        // Unchanged data, meaning a flag of exactly "0", is skipped only when partial-success
        // submit is off; a null flag still rewrites.
        if (("0".equals(this.taskProcessVo.getDataChanged())) && !isPartSuccessSubmit()){
            //若表单未被修改且不是部分成功失败提交，则直接返回，无需重复保存
            return;
        }
        try (TXHandle tx = TX.required()) {
            try {
                DynamicObject billDataEntity = this.taskProcessVo.getBillDataEntity();
                long billId = billDataEntity.getLong("id");
                //删除原数据
                String cacheKey = WTCCacheUtils.getKey("wtpm", BillApplyTaskService.getTaskCacheKey(billId));
                try (DLock lock = DLock.create(cacheKey)) {
                    //加锁
                    if (lock.tryLock()) {
                        // A flag of "1" shows the old details were already removed in this cache
                        // window, and deleting again would drop rows other sub-tasks just saved.
                        String isDeleted = (String) WTCCacheUtils.getCache().get(cacheKey);
                        if (!"1".equals(isDeleted)) {
                            //先将单据子表禁用
                            billDataEntity.set("isvalid", Boolean.FALSE);
                            SupSignHelper.updateSupSignBatchBill(billDataEntity);
                            SupSignHelper.deleteSupSignDetail(Lists.newArrayList(billId));
                            SupSignTaskHandleService.LOG.info("SupSignTaskHandleService.afterProcess.deleteSupSign success");
                            // The flag is written only after deleting, for cacheTime, so later
                            // callers in that window skip straight to saving.
                            WTCCacheUtils.getCache().put(cacheKey, "1", super.cacheTime);
                        }
                    }
                }

                //保存数据
                List<DynamicObject> listDys = genBillDataList(true);
                // Only saveSupSignDetail is timed, and the duration is logged with the number of
                // saved rows.
                StopWatch watch = StopWatch.createStarted();
                SupSignHelper.saveSupSignDetail(listDys);
                watch.stop();

                SupSignTaskHandleService.LOG.info("SupSignTaskHandleService.afterProcess.saveSupSignDetail.size:{},time={}ms", listDys.size(), watch.getTime());
            } catch (Exception throwable) {
                // The rollback is marked first so the disable, delete and save steps in this
                // transaction are all reverted before the error is wrapped.
                tx.markRollback();
                String errorMsg = throwable.getMessage();
                SupSignTaskHandleService.LOG.error("SupSignTaskHandleService.afterProcess.Exception:{}", errorMsg);
                throw new KDBizException(throwable, new ErrorCode("", errorMsg));
            }
        }
    }

}
