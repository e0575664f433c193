/*
 * Runs a fixed sequence of supplementary sign-in check services over one shared AdCheckContext and
 * reports whether all of them passed. The constructor fills the context with the check records,
 * the bill type, the app id and the earliest-to-latest shift date range. Each public entry point
 * passes one of four class lists to execute. For each class, resetCheckService builds an instance
 * through its AdCheckContext constructor, or reuses a cached one. init then runs that instance's
 * init at most once per toString key, and check runs it. Every service receives the same ctx, so
 * they share whatever state they write to it.
 */
package kd.wtc.wtpm.business.signcard.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtpm.enums.SignCardBillTypeEnum;
import kd.wtc.wtpm.vo.suppleapply.AdCheckContext;
import kd.wtc.wtpm.vo.suppleapply.AdCheckVo;

/**
 * @Description 补签检查服务处理类
 */
public class SupSignCheckServiceHandler {

    private static final Log LOG = LogFactory.getLog(SupSignCheckServiceHandler.class);

    private AdCheckContext ctx;
    private ISupSignCheckService checkService;
    /**
     * Caches check service instances by fully qualified class name, so a handler reuses one
     * instance when a class is needed again by another entry point.
     */
    private Map<String,ISupSignCheckService> checkserviceMap = Maps.newHashMapWithExpectedSize(10);
    /**
     * Records, keyed by the service's toString value, which instances have already run init.
     */
    private Map<String,Boolean> hasinitMap = Maps.newHashMapWithExpectedSize(10);

    /**
     * Checks run in this order for a single record.
     */
    private List<Class<? extends ISupSignCheckService>> singleBillCheck = Lists.newArrayList(
            SignDateCheckService.class,
            AttFileCheckService.class,
            FrozenDateCheckService.class,
            ShiftCheckService.class,
            AttFilePlanCheckService.class,
            PlanCheckService.class,
            RuleCheckService.class,
            AttPeriodCheckService.class,
            TimeSetCheckService.class,
            CountSetCheckService.class);
    /**
     * Starts as a copy of the single-bill list, so the edit-page save runs the same checks; as a
     * separate list it can change without affecting singleBillCheck.
     */
    private List<Class<? extends ISupSignCheckService>> singleBillCheckEdit = Lists.newArrayList(singleBillCheck);
    /**
     * Same as the single-bill list with ReasonCheckService added after RuleCheckService.
     */
    private List<Class<? extends ISupSignCheckService>> batchCheck = Lists.newArrayList(
            SignDateCheckService.class,
            AttFileCheckService.class,
            FrozenDateCheckService.class,
            ShiftCheckService.class,
            AttFilePlanCheckService.class,
            PlanCheckService.class,
            RuleCheckService.class,
            ReasonCheckService.class,
            AttPeriodCheckService.class,
            TimeSetCheckService.class,
            CountSetCheckService.class);
    /**
     * Only three checks run when a sign card bill is generated.
     */
    private List<Class<? extends ISupSignCheckService>> signcardCheck = Lists.newArrayList(
            AttFileCheckService.class,
            ShiftCheckService.class,
            FrozenDateCheckService.class
    );

    public SupSignCheckServiceHandler(List<AdCheckVo> adCheckVoList, SignCardBillTypeEnum billType){
        this(adCheckVoList, billType, null);
    }

    public SupSignCheckServiceHandler(List<AdCheckVo> adCheckVoList, SignCardBillTypeEnum billType, String appId){
        ctx = new AdCheckContext();
        ctx.setAdCheckVoList(adCheckVoList);
        ctx.setBillType(billType);

        // An explicit appId takes priority; otherwise the bill type's permission app number is
        // used.
        if(HRStringUtils.isNotEmpty(appId)){
            ctx.setAppId(appId);
        }else{
            ctx.setAppId(billType.getPermAppNumber());
        }

        // With a null or empty list, no date range is set on the context.
        if(!CollectionUtils.isEmpty(adCheckVoList)){
            // The set drops repeated shift dates before sorting.
            Set<Date> allDateSet = Sets.newHashSetWithExpectedSize(adCheckVoList.size());
            for(AdCheckVo adCheckVo : adCheckVoList){
                allDateSet.add(adCheckVo.getShiftBelongDate());
            }
            List<Date> sortedAllDateList = allDateSet.stream().sorted().collect(Collectors.toList());
            // The first and last of the ascending dates give the range; for example, shift dates
            // 3rd, 1st, 3rd give (1st, 3rd).
            Tuple<Date,Date> billMaxDateRange = new Tuple(sortedAllDateList.get(0),sortedAllDateList.get(sortedAllDateList.size()-1));
            ctx.setBillMaxDateRange(billMaxDateRange);
        }
    }

    private SupSignCheckServiceHandler resetCheckService(Class<? extends ISupSignCheckService> checkServiceClass){
        String className = checkServiceClass.getName();
        // computeIfAbsent builds an instance only on the first use of a class name; if
        // construction throws, the error is logged and the lambda returns null, so no mapping is
        // stored.
        this.checkService = checkserviceMap.computeIfAbsent(className,key -> {
            try {
                // Each service class needs a public constructor that takes an AdCheckContext.
                Constructor<? extends ISupSignCheckService> constructor = checkServiceClass.getConstructor(AdCheckContext.class);
                this.checkService = constructor.newInstance(ctx);
            } catch (Exception ex) {
                LOG.error("SupSignCheckServiceHandler.resetCheckService error.", ex);
                return null;
            }
            return this.checkService;
        });
        return this;
    }

    //进行单据检查
    //单条补签
    public boolean supSignCheck(){
        return execute(singleBillCheck);
    }

    //多条补签
    public boolean supSignBatchCheck(){
        return execute(batchCheck);
    }

    //生成补签单
    public boolean signCardApplyCheck(){
        return execute(signcardCheck);
    }

    //单条补签 编辑页面保存时的检查
    public boolean singleBillEditCheck(){
        return execute(singleBillCheckEdit);
    }

    /**
     * Every service in the list runs even after an earlier one fails, so each can attach its error
     * messages; the result is true only if every check returned true.
     */
    private boolean execute(List<Class<? extends ISupSignCheckService>> serviceList){
        boolean success = true;
        for(Class<? extends ISupSignCheckService> clazz : serviceList){
            boolean result = resetCheckService(clazz)
                    .init()
                    .check();
            // 某项检查失败后仍继续执行后续检查
            if(!result){
                success = false;
            }
        }
        return success;
    }

    private boolean check(){
        // A null or empty record list counts as a failure, so every entry point returns false for
        // it.
        if(CollectionUtils.isEmpty(ctx.getAdCheckVoList())){
            return false;
        }
        return checkService.check();
    }

    //每个检查服务实例只初始化一次
    private SupSignCheckServiceHandler init(){
        // Skips init for an empty list; in that case check returns false without calling the
        // service.
        if(CollectionUtils.isEmpty(ctx.getAdCheckVoList())){
            return this;
        }
        if(!hasinitMap.containsKey(checkService.toString())){
            checkService.init();
            hasinitMap.put(checkService.toString(),Boolean.TRUE);
        }
        return this;
    }
}
