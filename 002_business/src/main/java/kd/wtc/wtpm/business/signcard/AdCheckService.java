/*
 * Builds AdCheckVo check records and then runs them through a fixed chain of supplementary-sign
 * check services. The generator overloads differ in where the person and attendance-file data come
 * from: the batch detail row's own references, every pairing of current files with sign entries,
 * or a lookup of the main card's file by boid. initCalcAdCheckVoQuotaPool puts the record list,
 * operation key, bill type and the span of shift-belong dates into one AdCheckContext. It then
 * calls init and then check on six services in order: file, file plan, plan, rule, attendance
 * period and count set. All six receive that same context object.
 */
package kd.wtc.wtpm.business.signcard;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtpm.business.signcard.validator.AttFileCheckService;
import kd.wtc.wtpm.business.signcard.validator.AttFilePlanCheckService;
import kd.wtc.wtpm.business.signcard.validator.AttPeriodCheckService;
import kd.wtc.wtpm.business.signcard.validator.CountSetCheckService;
import kd.wtc.wtpm.business.signcard.validator.ISupSignCheckService;
import kd.wtc.wtpm.business.signcard.validator.PlanCheckService;
import kd.wtc.wtpm.business.signcard.validator.RuleCheckService;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckContext;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

import org.apache.commons.lang3.time.StopWatch;

/**
 *
 * 补卡验证服务
 *
 */
public class AdCheckService {

    private final static Log LOG = LogFactory.getLog(AdCheckService.class);

    /**
     * Private, so the class is used only through its static methods.
     */
    private AdCheckService() {
    }

    /**
     * 批量操作生成checkVo
     *
     * @param batchBillDetailList 批量操作补卡明细
     * @return 验证对象
     */
    public static List<AdCheckVo> genAdCheckVoList(List<DynamicObject> batchBillDetailList) {
        // An empty input gives a new empty list, so callers can iterate the result without a null
        // check.
        if (CollectionUtils.isEmpty(batchBillDetailList)) {
            return new ArrayList<>(0);
        }
        List<AdCheckVo> adCheckVoList = new ArrayList<>(batchBillDetailList.size());
        for (DynamicObject listData : batchBillDetailList) {
            // Each detail row must carry a supsigninfo object, because genAdCheckVo reads the sign
            // fields from it without a null check.
            DynamicObject signInfoDy = listData.getDynamicObject("supsigninfo");
            AdCheckVo adCheckVo = genAdCheckVo(listData, signInfoDy);
            // The id is the detail row's own id, while the sign-info row's id goes to
            // supSignInfoId inside genAdCheckVo.
            adCheckVo.setId(listData.getLong("id"));
            adCheckVoList.add(adCheckVo);
        }

        return adCheckVoList;
    }

    /**
     * Person and file fields stay unset when the row has no attperson or attfile reference. The
     * sign fields always come from signInfoDy, which must not be null.
     */
    private static AdCheckVo genAdCheckVo(DynamicObject listDataDy, DynamicObject signInfoDy) {
        AdCheckVo adCheckVo = new AdCheckVo();
        DynamicObject attPerson = listDataDy.getDynamicObject("attperson");
        if (attPerson != null) {
            adCheckVo.setPersonId(attPerson.getLong("id"));
            adCheckVo.setPersonName(attPerson.getString("name"));
        }
        DynamicObject attFileBo = listDataDy.getDynamicObject("attfile");
        if (attFileBo != null) {
            adCheckVo.setAttFileId(attFileBo.getLong("id"));
            adCheckVo.setAttFile(attFileBo);
        }
        adCheckVo.setSignDate(signInfoDy.getDate("signdate"));
        // The belong date is the sign date moved by the pointtag: one day earlier for E, one day
        // later for F, and unchanged otherwise.
        adCheckVo.setShiftBelongDate(SignCardCommonService.getShiftBelongDate(signInfoDy));
        adCheckVo.setSuppleWorkTime(signInfoDy.getInt("suppleworktime"));
        adCheckVo.setReason(signInfoDy.getDynamicObject("applyreason"));
        adCheckVo.setSupSignInfoId(signInfoDy.getLong("id"));
        return adCheckVo;
    }

    /**
     * 系统及表单校验生成校验对象
     *
     * @param billId             单据Id
     * @param currAttFileList    人员当前档案
     * @param supSignInfoEntries 补卡信息
     * @return 校验对象
     */
    public static List<AdCheckVo> genAdCheckVoList(long billId,
                                                   List<DynamicObject> currAttFileList,
                                                   List<DynamicObject> supSignInfoEntries) {
        // The capacity is files times entries, but entries without a sign date are skipped. For
        // example, 2 files and 3 entries of which one has no date give 4 records, not 6.
        int size = currAttFileList.size() * supSignInfoEntries.size();
        List<AdCheckVo> adCheckVoList = new ArrayList<>(size);
        for (DynamicObject attFileDy : currAttFileList) {
            for (DynamicObject signInfoDy : supSignInfoEntries) {
                // Skipping undated entries keeps every produced record's shift-belong date
                // non-null, which getAdCheckMaxTimeRange needs in order to sort the dates.
                if (signInfoDy.getDate("signdate") == null) {
                    continue;
                }
                AdCheckVo adCheckVo = new AdCheckVo();
                adCheckVo.setId(billId);
                // A current-file object holds the person under the dotted path attperson and the
                // file id in boid, not in id.
                adCheckVo.setPersonId(attFileDy.getLong("attperson.id"));
                adCheckVo.setPersonName(attFileDy.getString("attperson.name"));
                adCheckVo.setAttFileId(attFileDy.getLong("boid"));
                adCheckVo.setAttFile(attFileDy);
                adCheckVo.setSignDate(signInfoDy.getDate("signdate"));
                adCheckVo.setShiftBelongDate(SignCardCommonService.getShiftBelongDate(signInfoDy));
                adCheckVo.setSuppleWorkTime(signInfoDy.getInt("suppleworktime"));
                adCheckVo.setReason(signInfoDy.getDynamicObject("applyreason"));
                adCheckVo.setSupSignInfoId(signInfoDy.getLong("id"));
                adCheckVoList.add(adCheckVo);
            }
        }
        return adCheckVoList;
    }

    /**
     * 系统及表单校验生成校验对象
     *
     * @param currAttFileList    人员当前档案
     * @param supSignInfoEntries 补卡信息
     * @return 校验对象
     */
    public static List<AdCheckVo> genAdCheckVoList(List<DynamicObject> currAttFileList,
                                                   List<DynamicObject> supSignInfoEntries) {
        // Passes 0 as the bill id, so every produced record has id 0.
        return genAdCheckVoList(0L, currAttFileList, supSignInfoEntries);
    }

    /**
     * 多次上下班-生成补卡验证vo-主副卡层级
     *
     * @param currentAttFileList 人员当前档案
     * @param cardInfoList       主卡信息
     * @return 校验对象
     */
    public static List<AdCheckVo> genAdCheckVoListByMulPriSup(List<DynamicObject> currentAttFileList, List<DynamicObject> cardInfoList) {
        // Current files are indexed by boid. If two files share a boid, the first one is kept.
        Map<Long, DynamicObject> currentAttFileMap = currentAttFileList.stream().collect(Collectors.toMap(item -> item.getLong("boid"), Function.identity(), (k1, k2) -> k1));
        List<AdCheckVo> adCheckVoList = new ArrayList<>(cardInfoList.size());
        for (DynamicObject cardInfo : cardInfoList) {
            AdCheckVo adCheckVo = new AdCheckVo();
            DynamicObject priAttFile = cardInfo.getDynamicObject("multipriattfile");
            // A card row without a main-card file is skipped. So is a row whose file boid is not
            // among the current files (see the null check below).
            if (priAttFile == null) {
                continue;
            }
            long attFileBoId = priAttFile.getLong("boid");
            DynamicObject currAttFile = currentAttFileMap.get(attFileBoId);
            if (currAttFile != null) {
                adCheckVo.setPersonId(currAttFile.getLong("attperson.id"));
                adCheckVo.setPersonName(currAttFile.getString("attperson.name"));
                adCheckVo.setAttFileId(currAttFile.getLong("boid"));
                adCheckVo.setAttFile(currAttFile);
                // Main-card data lives in the pri-prefixed fields. The belong date uses
                // pripointtag with the same one-day shift rule as the single-card case.
                adCheckVo.setSignDate(cardInfo.getDate("prisigndate"));
                adCheckVo.setShiftBelongDate(SignCardCommonService.getMulPriShiftBelongDate(cardInfo));
                adCheckVo.setSuppleWorkTime(cardInfo.getInt("prisuppleworktime"));
                adCheckVo.setReason(cardInfo.getDynamicObject("priapplyreason"));
                // Here supSignInfoId is the card row's id.
                adCheckVo.setSupSignInfoId(cardInfo.getLong("id"));
                adCheckVoList.add(adCheckVo);
            }
        }
        return adCheckVoList;
    }

    /**
     * 生成checkVo结构， 人员信息
     *
     * @param billDataEntityList 补卡信息
     * @return 校验对象
     */
    public static List<AdCheckVo> genAdCheckVoListForSingleBill(List<DynamicObject> billDataEntityList) {
        List<AdCheckVo> adCheckVoList = new ArrayList<>(16);
        for (DynamicObject dataEntity : billDataEntityList) {
            long billId = dataEntity.getLong("id");
            DynamicObject attFileDy = dataEntity.getDynamicObject("attfile");
            DynamicObjectCollection supSignColl = dataEntity.getDynamicObjectCollection("entryentity");
            // Each bill has one attfile, which is wrapped in a one-element list so the
            // file-times-entries builder can be reused. The resulting records carry the bill's id.
            adCheckVoList.addAll(genAdCheckVoList(billId, Lists.newArrayList(attFileDy), supSignColl));
        }
        return adCheckVoList;
    }

    /**
     * Runs the check chain with the count-set flag off and logs the elapsed milliseconds.
     */
    public static void initCalcAdCheckVoQuotaPool(List<AdCheckVo> adCheckVoList, String opKey, SignCardBillTypeEnum signCardBillTypeEnum) {
        StopWatch stopWatch = StopWatch.createStarted();
        initCalcAdCheckVoQuotaPool(adCheckVoList, opKey, signCardBillTypeEnum, false);
        stopWatch.stop();
        LOG.info("AdCheckService.initCalcAdCheckVoQuotaPool use time:{}", stopWatch.getTime());
    }

    public static void initCalcAdCheckVoQuotaPool(List<AdCheckVo> adCheckVoList, String opKey, SignCardBillTypeEnum signCardBillTypeEnum, boolean countSetCheck) {
        // size() is called before the empty check, so the list must not be null.
        LOG.info("AdCheckService.initCalcAdCheckVoQuotaPool adCheckVoList.size :{}", adCheckVoList.size());
        if (CollectionUtils.isEmpty(adCheckVoList)) {
            return;
        }
        AdCheckContext ctx = new AdCheckContext();
        ctx.setAdCheckVoList(adCheckVoList);
        ctx.setOpKey(opKey);
        ctx.setBillType(signCardBillTypeEnum);
        // The context range spans from the earliest to the latest shift-belong date in the batch.
        ctx.setBillMaxDateRange(getAdCheckMaxTimeRange(adCheckVoList));
        ISupSignCheckService attFileCheckService = new AttFileCheckService(ctx, false);
        attFileCheckService.init();
        attFileCheckService.check();

        ISupSignCheckService attFilePlanCheckService = new AttFilePlanCheckService(ctx);
        attFilePlanCheckService.init();
        attFilePlanCheckService.check();

        ISupSignCheckService planCheckService = new PlanCheckService(ctx);
        planCheckService.init();
        planCheckService.check();

        ISupSignCheckService ruleCheckService = new RuleCheckService(ctx, false);
        ruleCheckService.init();
        ruleCheckService.check();

        ISupSignCheckService attPeriodCheckService = new AttPeriodCheckService(ctx, false, true);
        attPeriodCheckService.init();
        attPeriodCheckService.check();

        //额度是否超限
        ISupSignCheckService countSetCheckService = new CountSetCheckService(ctx, countSetCheck);
        // countSetCheck is passed only to this last service. The other five get fixed flags.
        countSetCheckService.init();
        countSetCheckService.check();
    }

    /**
     * Collects the distinct shift-belong dates, sorts them ascending and returns the first and
     * last. For example, belong dates of day 3, day 1 and day 3 give (day 1, day 3). An empty list
     * would fail on get(0), and a null date would fail on sorting.
     */
    public static Tuple<Date, Date> getAdCheckMaxTimeRange(List<AdCheckVo> adCheckVoList) {
        Set<Date> allDateSet = Sets.newHashSetWithExpectedSize(adCheckVoList.size());
        for (AdCheckVo adCheckVo : adCheckVoList) {
            allDateSet.add(adCheckVo.getShiftBelongDate());
        }
        List<Date> sortedAllDateList = allDateSet.stream().sorted().collect(Collectors.toList());
        return new Tuple<>(sortedAllDateList.get(0), sortedAllDateList.get(sortedAllDateList.size() - 1));
    }

}
