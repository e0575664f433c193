/*
 * After a sign-supplement bill or batch bill operation, generates attendance punch cards when
 * asked, then either updates the quota pool or starts card matching. executeTask first calls
 * handleOp, which loads the bill rows for the data ids, generates punch cards on audit or
 * submiteffect and turns the rows into AdCheckVo items; needCardMatch then picks the branch.
 * handleOp also stores the batch bill number in the billNo field, which the batch matching branch
 * puts into its description, so handleOp must run before that branch.
 */
package kd.wtc.wtpm.business.signcard.job;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtpm.business.cardmatch.SignCardService;
import kd.wtc.wtpm.business.signcard.AdCheckService;
import kd.wtc.wtpm.business.signcard.SignCardBatchService;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignHelper;
import kd.wtc.wtpm.business.supquotapool.SupQuotaPoolTaskService;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;
import kd.wtc.wtpm.vo.suppleapply.AdDispatchTaskParam;
import kd.wtc.wtpm.vo.suppleapply.AdTriggerMatch;

import org.apache.commons.lang3.time.StopWatch;

/**
 * @Description 补签单操作后生成考勤卡，再进行卡匹配或更新额度池
 */
public class AdUpdatePoolTask  extends  AdBillTask{

    private static final Log LOG = LogFactory.getLog(AdUpdatePoolTask.class);
    /**
     * Bill number of the first batch detail row, set by handleOp only for batch bills and read
     * into the card-match description.
     */
    private String billNo;

  @Override
  public void executeTask(RequestContext requestContext, AdDispatchTaskParam param) throws KDException {
    //生成考勤卡
    String opType = param.getOpType();
    // Runs before branching because both the quota pool branch and the match branch consume its
    // AdCheckVo list.
    List<AdCheckVo> adCheckVoList = handleOp(param);
    LOG.info("AdUpdatePoolTask.execute begin opType:{}",opType);
    boolean needCardMatch = needCardMatch(opType);
    StopWatch stopWatch = StopWatch.createStarted();
    if (!needCardMatch) {
      LOG.info("AdUpdatePoolTask.execute not need execute card match");
      // A card_match operation never needs matching here, since needCardMatch only accepts audit
      // and submiteffect, and handleOp returns an empty list for it, so only the card-match quota
      // pool update runs.
      if ("card_match".equals(opType)) {
        //卡匹配操作，只需要更新额度池
        SupQuotaPoolTaskService.updateQuotaPoolByCardMatch(param);
      } else {
        //初始化额度计算的入参
        AdCheckService
            .initCalcAdCheckVoQuotaPool(adCheckVoList, opType, SignCardBillTypeEnum.SUPSIGN_BATCHBILL);
      }
    } else {
      //未按考勤卡计算额度时，审核或提交生效后需要进行卡匹配
      LOG.info("AdUpdatePoolTask.execute need execute card match");
      // Turns the check items into match ranges carrying start date, end date, person ids and
      // attendance file ids; each range starts one match run below.
      List<AdTriggerMatch> adTriggerMatches =
          SupQuotaPoolTaskService.getSupInfoByAdjoinDate(adCheckVoList);
      SignCardService signCardService = new SignCardService();
      if (SignCardBillTypeEnum.SUPSIGN_BATCHBILL == param.getBillType()) {
        // For batch bills the description is the tag, a full-width colon and the bill number, e.g.
        // bill B01 gives tag followed by B01; matching runs by attendance file ids with the batch
        // source code.
        String desc = SupSignKDString.supSignInfoTag() + "：" + billNo;
        for (AdTriggerMatch adTriggerMatch : adTriggerMatches) {
          signCardService.startMatch(adTriggerMatch.getStartDate(), adTriggerMatch.getEndDate(),
              adTriggerMatch.getAttFileIds(), WTCSource.BATCH_AD.getCode(), desc);
        }
      } else {
        // Single bills match by person ids and file ids, passing the fixed value 2 as the last
        // argument.
        for (AdTriggerMatch adTriggerMatch : adTriggerMatches) {
          signCardService.startMatch(adTriggerMatch.getStartDate(), adTriggerMatch.getEndDate(),
              adTriggerMatch.getAttPersonIds(), adTriggerMatch.getAttFileIds(),
              2);
        }
      }
    }
    stopWatch.stop();
    LOG.info("AdUpdatePoolTask.execute end use time:{}",stopWatch.getTime());
    }

  /**
   * 生成考勤卡
   * @param param
   * @return
   */
  private List<AdCheckVo> handleOp(AdDispatchTaskParam param) {
    LOG.info("AdUpdatePoolTask.handleOp begin");
    Set<Long> dataIds = param.getDataIds();
    SignCardBillTypeEnum billType = param.getBillType();
    String opType = param.getOpType();
    List<AdCheckVo> allAdCheckVoList = new ArrayList<>(0);
    // No bill type or a card_match operation yields an empty list without any query, so no punch
    // cards are generated.
    if (billType == null || "card_match".equals(opType)) {
      return allAdCheckVoList;
    }
    // Punch cards are generated only when the operation is audit or submiteffect and the parameter
    // asks for it; e.g. submit with the flag set generates none.
    boolean genSignCard =
        ("audit".equals(opType) || "submiteffect".equals(opType)) && param.isNeedGenSignCard();
    if (SignCardBillTypeEnum.SUPSIGN_BATCHBILL == billType) {
      List<DynamicObject> billDetailList = SupSignHelper.queryBatchBillDetailCheckPass(dataIds);
      // Returns the empty list when no batch detail rows pass the check query, leaving billNo as
      // it was.
      if (CollectionUtils.isEmpty(billDetailList)) {
        return allAdCheckVoList;
      }

      //生成考勤卡
      if (genSignCard) {
        LOG.info("AdUpdatePoolTask.handleOp batch ad bill gen signcard");
        SignCardBatchService.genPunchCardByListDataList(billDetailList);
      }
      // Only the first detail row's bill number is kept.
      billNo = billDetailList.get(0).getString("billno");
      allAdCheckVoList = AdCheckService.genAdCheckVoList(billDetailList);
    } else {
      DynamicObject[] billList = SupSignHelper.querySupSignBillById(dataIds);
      // Treats a null or empty query result as no bills and returns the empty list.
      if (null == billList || billList.length <= 0) {
        return allAdCheckVoList;
      }
      //生成考勤卡
      if (genSignCard) {
        LOG.info("AdUpdatePoolTask.handleOp ad bill gen signcard");
        SignCardBatchService.genPunchCardByBillEntity(billList);
      }
      allAdCheckVoList =
          AdCheckService.genAdCheckVoListForSingleBill(Lists.newArrayList(billList));
    }
    return allAdCheckVoList;
    }

  /**
   * 是否需要进行考勤卡匹配
   *
   * @param opType
   * @return
   */
  private boolean needCardMatch(String opType) {
    // When quota counts are computed from attendance cards, matching is skipped for every
    // operation; otherwise only audit and submiteffect need it, e.g. audit with the setting off
    // returns true.
    boolean calcCountBySignCard = SignCardBatchService.isCalcCountBySignCard();
    if (calcCountBySignCard) {
      return false;
    }
    return "audit".equals(opType) || "submiteffect".equals(opType);
  }

}
