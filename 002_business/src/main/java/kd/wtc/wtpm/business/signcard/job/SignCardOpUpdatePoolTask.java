/*
 * Updates sign-supplement quota pools after sign cards are made effective or ineffective, but only
 * when quota counts are computed from attendance cards. The sign card ids are first matched
 * against the entries of the single bills that own them; matched ids are removed from the id set
 * and their entries are pooled with the other-bill type. The ids left over are then looked up as
 * batch bill detail rows and pooled with the batch-bill type, so each id is handled at most once.
 */
package kd.wtc.wtpm.business.signcard.job;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtpm.business.signcard.AdCheckService;
import kd.wtc.wtpm.business.signcard.SignCardBatchService;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;
import kd.wtc.wtpm.vo.suppleapply.AdDispatchTaskParam;

/**
 * @Description 补签卡生效/失效操作后的卡计算方式配置为“考勤卡”时，更新额度
 */
public class SignCardOpUpdatePoolTask extends AdBillTask {

  private static final Log LOG = LogFactory.getLog(SignCardOpUpdatePoolTask.class);

  @Override
  public void executeTask(RequestContext requestContext, AdDispatchTaskParam param)
      throws KDException {
          boolean calcCountBySignCard = SignCardBatchService.isCalcCountBySignCard();
          // When counts are not taken from attendance cards, the task does nothing.
          if (!calcCountBySignCard) {
            return;
          }
          Set<Long> signCardIds = param.getDataIds();
          String opType = param.getOpType();
          // Operation type "0" means the cards went out of effect; any other value, including
          // null, is treated as in_effective.
          String opKey = "0".equals(opType) ? "out_effective" : "in_effective";
          LOG.info("SignCardValidOpUpdateSupQuotaPoolTask.execute,opType:{}", opType);
          //获取补签卡所属补签单据
          List<DynamicObject> supSignBillList =
              SupSignHelper.querySupSignBillByEntryIds(signCardIds);
          List<AdCheckVo> singleBillAdCheckVoList = new ArrayList<>(16);
          for (DynamicObject dataEntity : supSignBillList) {
            long billId = dataEntity.getLong("id");
            DynamicObject attFileDy = dataEntity.getDynamicObject("attfile");
            DynamicObjectCollection supSignColl =
                dataEntity.getDynamicObjectCollection("entryentity");
            List<DynamicObject> supSignInfoList = new ArrayList<>(supSignColl.size());
            for (DynamicObject supSignInfo : supSignColl) {
              long entryId = supSignInfo.getLong("id");
              // remove both tests membership and consumes the id, e.g. ids {1,2,3} with bill
              // entries 1 and 2 keep those two entries here and leave {3} for the batch lookup.
              if (signCardIds.remove(entryId)) {
                supSignInfoList.add(supSignInfo);
              }
            }
            // A bill whose entries match no id still calls genAdCheckVoList, with an empty entry
            // list.
            singleBillAdCheckVoList.addAll(AdCheckService
                .genAdCheckVoList(billId, Lists.newArrayList(attFileDy), supSignInfoList));
          }

          //单据内补签卡执行额度池更新
          if (!CollectionUtils.isEmpty(singleBillAdCheckVoList)) {
            // Single-bill items are pooled in one call after all bills are collected.
            AdCheckService.initCalcAdCheckVoQuotaPool(singleBillAdCheckVoList, opKey, SignCardBillTypeEnum.OTHER_BILL);
            LOG.info("SignCardValidOpUpdateSupQuotaPoolTask.singleBillAdCheckVoList size:{}",
                singleBillAdCheckVoList.size());
          }

          // Only ids not consumed by a single bill reach the batch detail query; an emptied set
          // skips it.
          if (!CollectionUtils.isEmpty(signCardIds)) {
            //单据外
            List<DynamicObject> batchBillDetailList =
                SupSignHelper.queryBatchBillDetailByDetailId(signCardIds);
            if (!CollectionUtils.isEmpty(batchBillDetailList)) {
              List<AdCheckVo> batchBillAdCheckVoList =
                  AdCheckService.genAdCheckVoList(batchBillDetailList);
              AdCheckService.initCalcAdCheckVoQuotaPool(batchBillAdCheckVoList, opKey,
                  SignCardBillTypeEnum.SUPSIGN_BATCHBILL);
              LOG.info("SignCardValidOpUpdateSupQuotaPoolTask.batchBillAdCheckVoList size:{}",
                  batchBillAdCheckVoList.size());
            }
          }

  }
}
