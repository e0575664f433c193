/*
 * Fills and reads the state of supplementary-sign application forms, mobile and PC, on a given
 * IFormView: it sets the applicant, time zone, abnormal-handling data, card-row visibility, reason
 * lists and remaining sign counts, and reads or releases the "modify" data lock. Applicant setup
 * (initOverworkPerson, setPersonName or initAbnormal) writes personid and attfile to the model and
 * puts "canChoosePerson" and "cacheTimeZone" into the page cache. accessTagIsMustInput puts
 * "cacheMustInput" there. showInitEntryCard later reads both cache keys to shape each card row.
 * Per-form state lives only in the model and page cache, while one shared instance serves every
 * form.
 */
package kd.wtc.wtpm.business.sign.mobile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TimeEdit;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.signcard.PointTagEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.mobile.AbnormalDealModel;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.mobile.suppleapply.MobileSupSignServiceImpl;
import kd.wtc.wtpm.constants.sign.mobile.SupSignConstants;
import kd.wtc.wtpm.vo.mobile.suppleapply.MultipleCountLimitVo;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 移动端补签申请单通用业务处理类（抽取共有的业务方法）
 *
 */
public class MobSupSignBusiness {

    /**
     * Operation key used both to look up and to release the lock, so both methods refer to the
     * same lock entry.
     */
    private static final String OPERATE_KEY = "modify"; // 单据修改操作

    /**
     * Field names of bos_datalock rows, used as filter keys in currentUserHasMutex.
     */
    private static final String MUTEX_OPERATE_KEY = "operationkey";       // 互斥锁操作
    private static final String MUTEX_ENTITY_ID = "entitykey";       // 互斥锁实体Id
    private static final String MUTEX_PK_ID = "objectid";         // 互斥锁数据id
    private static final String MUTEX_DATA_LOCK_USER = "user";       // 互斥锁持有用户

    private static final Log logger = LogFactory.getLog(MobSupSignBusiness.class);
    /**
     * Every caller of the shared instance reaches plan, count-limit, reason and must-input lookups
     * through this one service object.
     */
    private MobileSupSignServiceImpl mobileSupSignService = new MobileSupSignServiceImpl();

    /**
     * Private so that the holder class below creates the only instance.
     */
    private MobSupSignBusiness() {
    }

    public static MobSupSignBusiness getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Holder idiom: the JVM runs this class's initializer on the first getInstance call, so
     * INSTANCE is built lazily and only once.
     */
    private static class Instance {
        private static final MobSupSignBusiness INSTANCE = new MobSupSignBusiness();
    }

    /**
     * 初始化补签登记人信息
     *
     * @param iFormView
     * @param isInit    是否在初始化
     */
    public void initOverworkPerson(IFormView iFormView, boolean isInit) {
        // The entity id picks the branch. Self-apply forms derive the applicant from the current
        // user, while other-person forms let the user pick anyone. Any other entity id leaves the
        // view unchanged.
        String entityId = iFormView.getEntityId();
        if ("wtpm_supsignself_m".equals(entityId) ||
                "wtpm_supsignself".equals(entityId)) {//补签申请
            logger.info("mobsupsign initOverworkPerson self begin...");

            // The applicant is resolved first, then the sign point picker is capped at the end of
            // today.
            setApplyName(iFormView);
            DateTimeEdit dateEdit = (DateTimeEdit) iFormView.getControl("signpoint");
            dateEdit.setMaxDate(getMaxDate());
        } else if ("wtpm_supsignpc_addm".equals(entityId) ||
                "wtpm_supsignpc".equals(entityId)) {
            logger.info("mobsupsign initOverworkPerson other begin...");
            // On other-person forms the applicant selector is always clickable.
            iFormView.setEnable(Boolean.TRUE, "flexsignmantext");

            DynamicObject person = (DynamicObject) iFormView.getModel().getDataEntity().get("personid");
            Label signMan = iFormView.getControl("labelsignman");
            // An existing person is kept only during initial load. Any call with isInit false
            // clears personid and attfile and shows the choose button again, which resets the
            // selection.
            if (person != null && isInit) {
                signMan.setText(person.getString("name"));
                iFormView.setVisible(Boolean.FALSE, "labelchoose");
            } else {
                signMan.setText("");
                iFormView.getModel().setValue("personid", null);
                iFormView.getModel().setValue("attfile", null);
                iFormView.setVisible(Boolean.TRUE, "labelchoose");//按钮
                iFormView.setVisible(Boolean.TRUE, "vectorchoose");//图标
                iFormView.getPageCache().put("canChoosePerson", Boolean.TRUE.toString());
            }

            // The other-person forms cap suppletime rather than signpoint.
            DateTimeEdit dateEdit = (DateTimeEdit) iFormView.getControl("suppletime");
            dateEdit.setMaxDate(getMaxDate());
        }
    }

    /**
     * 设置申请人（当前时间点人员信息）
     *
     * @param iFormView
     */
    private void setApplyName(IFormView iFormView) {
        IPageCache pageCache = iFormView.getPageCache();
        //获取用户ID
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        FormShowParameter formShowParameter = iFormView.getFormShowParameter();
        //获取授权应用ID
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(iFormView);
        String entityTypeId = formShowParameter.getFormConfig().getEntityTypeId();
        //获取当前用户的考勤档案信息
        int boCount = getCurrUserAttFileTop1Ver(iFormView, userId, appId, entityTypeId, null);
        if (boCount > 0) {
            IDataModel model = iFormView.getModel();
            //为默认人员赋值
            DynamicObject dataEntity = model.getDataEntity();
            String personName = ((DynamicObject) dataEntity.get("personid")).getString("name");
            logger.info("mobsupsign setApplyName person:{}", personName);
            Label signMan = iFormView.getControl("labelsignman");
            signMan.setText(personName);
            // Switching is offered only with several files. With 2 files the icon stays visible
            // and the selector enabled; with 1 the icon is hidden and the selector disabled. The
            // cache flag is set to true in both cases.
            boolean canChoosePerson = boCount > 1;
            iFormView.setVisible(canChoosePerson, "vectorchoose");//图标
            pageCache.put("canChoosePerson", Boolean.TRUE.toString());
            if (!canChoosePerson) {
                iFormView.setEnable(Boolean.FALSE, "flexsignmantext");
            }
            logger.info("mobsupsign setApplyName setFlexEnable...");

            long boAttFileId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfile");
            // The time zone valid today is cached as text so that showInitEntryCard can default
            // each row's timezone from it.
            long tzid = getAttfileTimeZone(boAttFileId, WTCDateUtils.toDate(LocalDate.now()));
            pageCache.put("cacheTimeZone", String.valueOf(tzid));
            iFormView.setVisible(Boolean.FALSE, "labelchoose");//按钮
        }

    }

    /**
     * 设置申请人（选择移动端的申请人触发）
     *
     * @param iFormView
     * @param returnData
     */
    public void setPersonName(IFormView iFormView, Map<String, String> returnData) {
        // Values arrive as strings from the person picker. The branch runs only when personid and
        // attfile are both present, and id must then also be a parseable number.
        String personId = returnData.get("personid");
        String attFile = returnData.get("attfile");
        String id = returnData.get("id");//baseData的id
        logger.info("mobsupsign MobSupSignBusiness.setPersonName.personId:{}", personId);
        logger.info("mobsupsign MobSupSignBusiness.setPersonName.attFile:{}", attFile);
        if (personId != null && attFile != null) {
            //给对应单据体的人员赋值
            iFormView.getModel().setValue("attfile", Long.parseLong(attFile));
            iFormView.getModel().setValue("personid", Long.parseLong(personId));
            iFormView.getModel().setValue("attfilebasef7", Long.parseLong(id));
            Label signMan = iFormView.getControl("labelsignman");
            DynamicObject person = (DynamicObject) iFormView.getModel().getDataEntity().get("personid");
            signMan.setText(person.getString("name"));
            iFormView.setVisible(Boolean.FALSE, "labelchoose");//按钮

            // The time zone is resolved again for the newly chosen file, at today's date.
            long tzid = getAttfileTimeZone(Long.parseLong(attFile), WTCDateUtils.toDate(LocalDate.now()));
            iFormView.getPageCache().put("cacheTimeZone", String.valueOf(tzid));
        }
    }

    /**
     * 异常处理界面跳转，初始化异常（申请人）
     *
     * @param iFormView
     */
    public void initAbnormal(IFormView iFormView, AbnormalDealModel abnormalDealModel) {
        //获取用户ID
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        FormShowParameter formShowParameter = iFormView.getFormShowParameter();
        //获取授权应用ID
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(iFormView);
        String entityTypeId = formShowParameter.getFormConfig().getEntityTypeId();
        // The abnormal date is parsed as yyyy-MM-dd, and the file lookup uses that date instead of
        // the latest version.
        Date chooseDate = WTCDateUtils.str2Date(abnormalDealModel.getAbnormalDate(), "yyyy-MM-dd");
        //获取异常日期当前用户的考勤档案信息
        int boCount = getCurrUserAttFileTop1Ver(iFormView, userId, appId, entityTypeId, chooseDate);
        // With no file on that date the method returns before anything is cached.
        if (boCount <= 0) {
            return;
        }
        IDataModel model = iFormView.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        long boAttFileId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfile");
        //缓存异常时段信息
        initAbnormalDealList(iFormView, abnormalDealModel);
        //判断是否有补签规则
        boolean isHavePlan = isHavePlan(boAttFileId, chooseDate);
        // Without a plan the user sees a message, and the applicant label, detail fields and time
        // zone are left unset.
        if (!isHavePlan) {
            iFormView.showMessage(ResManager.loadKDString("当前日期不存在补签方案。",
                    "MobSupSignBusiness_0", "wtc-wtpm-business", new Object[]{}));
            return;
        }
        //为默认人员赋值
        String personName = ((DynamicObject) dataEntity.get("personid")).getString("name");
        logger.info("mobsupsign setApplyName person:{}", personName);
        Label signMan = iFormView.getControl("labelsignman");
        signMan.setText(personName);
        iFormView.setVisible(Boolean.FALSE, "labelchoose");//按钮
        // Always false on this path: the applicant comes from the abnormal record and cannot be
        // changed. The icon is hidden and the selector disabled, while the cache flag is still
        // written as true.
        boolean canChoosePerson = false;
        iFormView.setVisible(canChoosePerson, "vectorchoose");//图标
        iFormView.getPageCache().put("canChoosePerson", Boolean.TRUE.toString());
        if (!canChoosePerson) {
            iFormView.setEnable(Boolean.FALSE, "flexsignmantext");
        }
        //点击跳转给明细界面赋值
        int focusRow = 0;
        AbnormalDealModel.AbnormalDetail selectedAbnormal = abnormalDealModel.getSelectedAbnormal();
        if (selectedAbnormal != null) {
            //获取浮点时间赋值签卡时间
            Date shouldCardTime = getShouldCardTime(selectedAbnormal);
            // If the expected punch time is missing or fails to parse, signpoint and signdate stay
            // empty, while the type and tags below are still filled.
            if (shouldCardTime != null) {
                //签卡时间
                iFormView.getModel().setValue("signpoint", shouldCardTime, focusRow);
                //取日期
                Date signDate = WTCDateUtils.date2date(shouldCardTime, "yyyy-MM-dd");
                model.setValue("signdate", signDate, focusRow);
            }
            //签卡类型
            model.setValue("onoffwork", selectedAbnormal.getCardTypePointName(), focusRow);
            //日期标记
            String pointTag = getPointTag(abnormalDealModel.getAbnormalDate(), selectedAbnormal.getShouldCardTime());
            model.setValue("pointtag", pointTag, focusRow);
            //出勤标记
            model.setValue("accesstag", selectedAbnormal.getCardType(), focusRow);
        }
        // The zone valid on the abnormal date is cached and written to row 0, replacing any
        // earlier value there.
        long tzid = getAttfileTimeZone(boAttFileId, chooseDate);
        iFormView.getPageCache().put("cacheTimeZone", String.valueOf(tzid));//缓存
        model.setValue("timezone", tzid, focusRow);

    }

    /**
     * Returns null when there is no selected detail, when its time string is empty, or when
     * parsing with yyyy-MM-dd HH:mm:ss fails; a parse failure is only logged as a warning.
     */
    private Date getShouldCardTime(AbnormalDealModel.AbnormalDetail selectedAbnormal) {

        Date shouldCardTime = null;
        if (selectedAbnormal != null) {
            //签卡时间
            String shouldCardTimeStr = selectedAbnormal.getShouldCardTime();
            //获取浮点时间赋值签卡时间
            if (HRStringUtils.isNotEmpty(shouldCardTimeStr)) {
                try {
                    shouldCardTime = WTCDateUtils.parseDate(shouldCardTimeStr, "yyyy-MM-dd HH:mm:ss");
                } catch (ParseException e) {
                    logger.warn("MobSupSignBusiness.initAbnormal.parseDate error,shouldCardTime:{}", shouldCardTimeStr);
                }
            }
        }
        return shouldCardTime;
    }

    /**
     * 获取当前用户的申请人
     *
     * @param view     view
     * @param userId   用户ID
     * @param appId
     * @param chooseDate
     * @return
     */
    private int getCurrUserAttFileTop1Ver(IFormView view, Long userId, String appId, String entityTypeId, Date chooseDate) {
        // Both lookups target the attfilebasef7 field. They differ only in taking the latest
        // version or the version valid on chooseDate.
        if (chooseDate == null) {
            return BillUnifyService.initAttFileTopVersion(view, userId, appId, entityTypeId, "attfilebasef7");
        } else {
            return BillUnifyService.initAttFileByDate(view, userId, appId, entityTypeId, "attfilebasef7", chooseDate);
        }
    }

    /**
     * unify界面创建打开，初始化单据体信息
     *
     * @param iFormView
     */
    public void showInitEntryCard(IFormView iFormView, boolean isAbnormal) {
        // Reads cache entries written earlier by the applicant setup and by accessTagIsMustInput.
        // A missing cacheMustInput parses as false, and a missing cacheTimeZone leaves timezone
        // untouched.
        CardEntry entryGrid = iFormView.getControl("entryentity");
        DynamicObject[] items = entryGrid.getEntryData().getDataEntitys();
        IPageCache pageCache = iFormView.getPageCache();

        String mustInput = pageCache.get("cacheMustInput");
        String timezone = pageCache.get("cacheTimeZone");
        Boolean moreThanOne;
        moreThanOne = Boolean.TRUE;
        // The row header is hidden only when there is exactly one row. An empty entry still counts
        // as more than one, and row 0 is still initialized.
        if (ArrayUtils.isNotEmpty(items) && items.length == 1) {
            moreThanOne = Boolean.FALSE;
        }
        entryGrid.setChildVisible(moreThanOne, 0, "cardentryheadflex");
        //默认时区
        if (!StringUtils.isEmpty(timezone) && iFormView.getModel().getValue("timezone", 0) == null) {
            iFormView.getModel().setValue("timezone", Long.parseLong(timezone), 0);
        }

        // Row 0 is shaped here and, when there are several rows, again in the second loop below.
        cardEntryInitWithAbnormal(iFormView, entryGrid, 0, isAbnormal, Boolean.parseBoolean(mustInput));
        if (moreThanOne) {
            IDataModel model = iFormView.getModel();
            //赋值顺序
            for (int index = 0; index < items.length; index++) {
                // The format takes index + 1, so the row at index 2 is titled with number 3.
                String billEntryName = String.format(Locale.ROOT, ResManager.loadKDString("补签明细%d", "MobSupSignBusiness_2", "wtc-wtpm-business", new Object[0]), index + 1);
                model.setValue("billentryname", billEntryName, index);
                //默认时区
                Object value = model.getValue("timezone", index);
                if (!StringUtils.isEmpty(timezone) && value == null) {
                    model.setValue("timezone", Long.parseLong(timezone), index);
                }
            }

            // Runs after the titles and zones are set, because cardEntryInitWithAbnormal reads
            // signtimestip from each row's model value.
            for (int index = 0; index < items.length; index++) {
                cardEntryInitWithAbnormal(iFormView, entryGrid, index, isAbnormal, Boolean.parseBoolean(mustInput));
            }
        }

        // The time picker focuses on the current time with seconds and nanos dropped. For example,
        // 08:30:45 becomes 08:30:00, which is second 30600 of the day, applied to every row.
        TimeEdit edit = iFormView.getControl("suppleworktime");
        if (edit != null) {
            LocalTime localTime = LocalTime.now();
            localTime = localTime.withSecond(0);
            localTime = localTime.withNano(0);
            int secondOfDay = localTime.toSecondOfDay();
            for (int index = 0; index < items.length; index++) {
                edit.setEntryTimeFocusValue(secondOfDay, index);
            }
        }
    }

    /**
     * 删除单据体
     *
     * @param iFormView
     */
    public void deleteEntry(IFormView iFormView) {
        CardEntry entryGrid = iFormView.getControl("entryentity");
        iFormView.getPageCache();
        // The focused row is selected first so that the deleteentry operation acts on it.
        int focusRow = entryGrid.getEntryState().getFocusRow();
        entryGrid.getEntryState().selectRow(focusRow);
        iFormView.invokeOperation("deleteentry");
    }

    /**
     * 初始化卡片内容
     *
     * @param iFormView
     */
    public void cardEntryInitWithAbnormal(IFormView iFormView, CardEntry entryGrid, int rowindex, boolean isAbnormal, boolean isMustInput) {

        // Abnormal rows show the punch-point block, suppleworktime and signdate. Manual rows show
        // the date-time block, access flag and point tag instead. signdate is disabled in both
        // cases.
        entryGrid.setChildVisible(isAbnormal, rowindex, "cardentrypointflex");
        entryGrid.setChildVisible(!isAbnormal, rowindex, "supsigndatetimeflex");
        entryGrid.setChildVisible(isAbnormal, rowindex, "suppleworktime");
        entryGrid.setChildVisible(!isAbnormal, rowindex, "flexaccessflag");
        entryGrid.setChildVisible(!isAbnormal, rowindex, "pointtag");

        Object timesValue = iFormView.getModel().getValue("signtimestip", rowindex);
        // The remaining-count tip block is shown only when the row's signtimestip value is
        // non-blank.
        boolean isShowSupTimes = timesValue != null && !StringUtils.isEmpty(timesValue.toString());
        entryGrid.setChildVisible(isShowSupTimes, rowindex, "suptimestipflex");
        entryGrid.setChildVisible(isMustInput, rowindex, "labelmustinput");
        entryGrid.setChildVisible(isAbnormal, rowindex, "signdate");
        entryGrid.setChildEnable(Boolean.FALSE, rowindex, "signdate");

    }

    public void pageInitWithAbnormal(IFormView view, boolean isAbnormal) {
    }

    /**
     * 根据状态，初始化界面信息
     *
     * @param view
     */
    public void initViewWithStatus(IFormView view) {
        // Applies only to mobile bill views in EDIT status; other show parameters and statuses are
        // left as they are.
        if (view.getFormShowParameter() instanceof MobileBillShowParameter) {
            BillOperationStatus billStatus = ((MobileBillShowParameter) view.getFormShowParameter()).getBillStatus();
            if (BillOperationStatus.EDIT.equals(billStatus)) {
                //手机端申请类型锁定
                view.setEnable(Boolean.FALSE, "applytyperadio");
                view.setEnable(Boolean.FALSE, "applytyperadio");
                //通过工作流点击关联单据，变更申请人，不可修改
                boolean sourceWF = BillCommonService.getInstance().sourceWF(view);
                if (sourceWF) {
                    view.setEnable(Boolean.FALSE, "flexsignmantext");
                    view.setVisible(Boolean.FALSE, "vectorchoose");//图标
                }
            }
        }
    }

    /**
     * 是否有补卡方案
     *
     * @param attFileBoId
     * @param signDate
     * @return
     */
    public boolean isHavePlan(long attFileBoId, Date signDate) {
        // signDate must not be null, because the log call invokes toString on it.
        logger.info("mobsupsign isHavePlan attFileBoId:{} signDate:{}", attFileBoId, signDate.toString());
        Optional<DynamicObject> plan = mobileSupSignService.getPlan(attFileBoId, signDate);
        return plan.isPresent();
    }

    /**
     * 查询补签剩余次数并赋值
     *
     * @param iFormView 界面
     * @param personId  人员id
     * @param reasonDy  原因
     * @param signDate  签卡时间
     */
    public Optional<String> getSupTimes(IFormView iFormView, long personId, long attFileBoId, DynamicObject reasonDy, Date signDate) {
        // signDate must not be null here either, for the same logging reason.
        logger.info("mobsupsign getSupTimes personId:{} attFileBoId:{} signDate:{}", personId, attFileBoId, signDate.toString());
        Optional<MultipleCountLimitVo> countLimit = mobileSupSignService.getCountLimit(personId, attFileBoId, reasonDy, signDate);
        //获得次数限制信息
        Optional<String> limitDescOptional = Optional.empty();
        if (countLimit.isPresent()) {
            MultipleCountLimitVo countLimitVo = countLimit.get();
            int leftTimes = countLimitVo.getRemainCount();
            // A negative remaining count is clamped, so -2 is cached as "0".
            leftTimes = Math.max(leftTimes, 0);
            //缓存剩余次数 初始化提示语
            iFormView.getPageCache().put("supTimes", String.valueOf(leftTimes));
            // When no limit exists the result is empty and any earlier supTimes cache value is
            // left in place.
            limitDescOptional = Optional.of(countLimitVo.getCountLimitDesc());
            logger.info("mobsupsign getSupTimes countLimit tip:{}", SerializationUtils.toJsonString(countLimitVo));
        }
        return limitDescOptional;
    }

    /**
     * 初始化异常处理信息
     *
     * @param iFormView
     * @param abnormalDealModel
     */
    private void initAbnormalDealList(IFormView iFormView, AbnormalDealModel abnormalDealModel) {
        // The selected detail is wrapped in a one-element list, so readers of abnormalDeal and
        // abnormalAdd handle both as lists.
        List<AbnormalDealModel.AbnormalDetail> abnormalDeal = new ArrayList<>(1);
        List<AbnormalDealModel.AbnormalDetail> abnormalAdd = abnormalDealModel.getOtherAbnormal();
        abnormalDeal.add(abnormalDealModel.getSelectedAbnormal());

        IPageCache pageCache = iFormView.getPageCache();
        pageCache.put("abnormalDeal", SerializationUtils.serializeToBase64(abnormalDeal));
        pageCache.put("abnormalAdd", SerializationUtils.serializeToBase64(abnormalAdd));
        pageCache.put("abnormalDate", abnormalDealModel.getAbnormalDate());
        // Stores the ordered time ranges that getShiftIndex later reads back.
        pageCache.put("abnormalAllTimeRange", SerializationUtils.serializeToBase64(abnormalDealModel.getAllTimeRange()));
    }

    /**
     * 根据人员方案对象和时间在界面赋值考勤原因
     *
     * @param iFormView
     * @param rowId
     * @param attFileBoId
     * @param signDate
     * @return
     */
    public List<Map<String, String>> getReasonByFile(IFormView iFormView, int rowId, long attFileBoId, Date signDate) {
        // Returns null, not an empty list, when the service finds no reasons.
        Optional<List<DynamicObject>> reasonByFileFromUnify = mobileSupSignService.getReasonByFile(attFileBoId, signDate);
        if (reasonByFileFromUnify.isPresent() && reasonByFileFromUnify.get().size() > 0) {
            logger.info("mobsupsign getReasonByFile reasonByFile:{}", SerializationUtils.toJsonString(reasonByFileFromUnify.get()));
            Set<Long> ids = reasonByFileFromUnify.get().stream().map(re -> re.getLong("id")).collect(Collectors.toSet());
            // Reasons are reloaded by id and narrowed to valid-status records and to those the
            // form's org may use.
            QFilter qFilter = new QFilter("id", "in", ids);
            qFilter.and(WTCHisServiceHelper.statusValidQFilter());
            DynamicObject orgDy = (DynamicObject) iFormView.getModel().getValue("org");
            // The org must be chosen first; otherwise a business exception asks the user to select
            // the attendance management org.
            if (orgDy != null) {
                QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_reason", orgDy.getLong("id"));
                if (baseDataFilter != null) {
                    qFilter.and(baseDataFilter);
                }
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_reason");
                DynamicObject[] reasonDyArr = serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
                List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(reasonDyArr.length);
                //初始化open参数
                DynamicObject selectedReason = (DynamicObject) iFormView.getModel().getValue("applyreason", rowId);
                for (DynamicObject reasonDy : reasonDyArr) {
                    Map<String, String> param = Maps.newHashMapWithExpectedSize(5);
                    long id = reasonDy.getLong("id");
                    //初始化select
                    if (selectedReason != null && id == selectedReason.getLong("id")) {
                        param.put("select", "1");
                    }
                    param.put("id", String.valueOf(id));
                    param.put("text", reasonDy.getString("name"));

                    //传递人员方案和日期
                    param.put("attFileBoId", String.valueOf(attFileBoId));
                    param.put("chooseDate", WTCDateUtils.date2Str(signDate, "yyyy-MM-dd"));
                    result.add(param);
                }
                logger.info("mobsupsign getReasonByFile rowId:{} attFileBoId:{} result:{}", rowId, attFileBoId, SerializationUtils.toJsonString(result));
                return result;
            } else {
                throw new KDBizException(ResManager.loadKDString("请先选择考勤管理组织。",
                        "MobSupSignBusiness_6", "wtc-wtpm-business", new Object[]{}));
            }
        }
        return null;
    }

    /**
     * 根据时间返回时分秒
     *
     * @param chooseDate
     * @return
     */
    public int getSeconds(Date chooseDate) {

        // Returns seconds since midnight, so 09:15:30 gives 9*3600 + 15*60 + 30 = 33330.
        LocalDateTime localDateTime = WTCDateUtils.toLocalDateTime(chooseDate);
        LocalTime localTime = localDateTime.toLocalTime();
        int secondOfDay = localTime.toSecondOfDay();
        return secondOfDay;
    }

    /**
     * 考勤原因选择之后赋值
     *
     * @param iFormView
     * @param returnData
     */
    public void setReason(IFormView iFormView, Map<String, String> returnData) {
        // A null or empty picker result is ignored.
        if (MapUtils.isEmpty(returnData)) {
            return;
        }
        CardEntry entryGrid = iFormView.getControl("entryentity");
        int focusRow = entryGrid.getEntryState().getFocusRow();
        logger.info("mobsupsign setReason focusRow:{} returnData:{}", focusRow, SerializationUtils.toJsonString(returnData));
        // Both id and supsignexpid must be present and numeric. They are written to the currently
        // focused card row.
        long id = Long.parseLong(returnData.get("id"));
        long policyId = Long.parseLong(returnData.get("supsignexpid"));
        iFormView.getModel().setValue("applyreason", id, focusRow);
        iFormView.getModel().setValue("attpolicy", policyId, focusRow);
    }

    /**
     * 异常处理界面跳转，选中行
     *
     * @param iFormView
     * @return
     */
    public int getShiftIndex(IFormView iFormView, String timeRange) {
        // Returns the 1-based position of timeRange in the cached list, or 0 when the cache is
        // empty or the range is absent. For example, list [a, b] with "b" gives 2.
        String allStr = iFormView.getPageCache().get("abnormalAllTimeRange");
        if (!StringUtils.isEmpty(allStr)) {
            List<String> allTimeRanges = (List<String>) SerializationUtils.deSerializeFromBase64(allStr);
            for (int index = 0; index < allTimeRanges.size(); index++) {
                if (StringUtils.equals(allTimeRanges.get(index), timeRange)) {
                    return index + 1;
                }
            }
        }
        return 0;
    }

    /**
     * 设置出勤标记
     *
     */
    public void accessTagIsMustInput(IFormView iFormView) {
        // Must run before showInitEntryCard, which reads cacheMustInput to show or hide each row's
        // mandatory label.
        boolean isMustInput = mobileSupSignService.accessTagIsMustInput();
        Control control = iFormView.getControl("accesstag");
        FieldEdit fieldEdit = (FieldEdit) control;
        fieldEdit.setMustInput(isMustInput);
        iFormView.getPageCache().put("cacheMustInput", String.valueOf(isMustInput));
    }

    /**
     * 赋予默认时区数据
     *
     * @param iFormView  界面
     * @param attfileid  人员方案
     * @param chooseDate 当前日期
     * @param index      表体索引
     */
    public void setDefaltTimeZone(IFormView iFormView, long attfileid, Date chooseDate, int index) {
        // The lookup always runs, but the zone is written to row index only when the
        // single-argument getValue returns null for timezone.
        long tzid = getAttfileTimeZone(attfileid, chooseDate);
        Object tz = iFormView.getModel().getValue("timezone");
        if (tz == null) {
            iFormView.getModel().setValue("timezone", tzid, index);
        }
    }

    /**
     * 根据时间，获取时区信息
     *
     * @param attfileid  人员方案
     * @param chooseDate 时间
     * @return 时区id
     */
    public long getAttfileTimeZone(long attfileid, Date chooseDate) {
        // Queries the file's time-zone schedule for a one-day range, with start and end both set
        // to chooseDate.
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setBoId(attfileid);
        attFileScheduleQueryParam.setStartDate(chooseDate);
        attFileScheduleQueryParam.setEndDate(chooseDate);
        Map<Long, List<DynamicObject>> longListMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.TZ, attFileScheduleQueryParam);
        // Falls back to the default zone when the map is null, has no entry for the file, or the
        // entry list is empty. Otherwise the first row's tz.id is used.
        long tzid = SupSignConstants.DEFAULT_TIME_ZONE;
        if (longListMap != null && longListMap.get(attfileid) != null) {
            List<DynamicObject> timeZone = longListMap.get(attfileid);
            if (!CollectionUtils.isEmpty(timeZone)) {
                tzid = timeZone.get(0).getLong("tz.id");
            }
        }
        return tzid;
    }

    /**
     * 判断当前用户是否拥有互斥锁
     *
     * @param supsignId
     * @param formId
     * @return
     */
    public boolean currentUserHasMutex(Long supsignId, String formId) {
        // Matches lock rows on object id as text, the modify key, the form id and the current
        // user. Any row found means the current user holds the lock.
        QFilter operateKeyFilter = new QFilter(MUTEX_OPERATE_KEY, "=", OPERATE_KEY);
        QFilter entityKeyFilter = new QFilter(MUTEX_ENTITY_ID, "=", formId);
        QFilter objectIdFilter = new QFilter(MUTEX_PK_ID, "=", String.valueOf(supsignId));
        QFilter userFilter = new QFilter(MUTEX_DATA_LOCK_USER, "=", RequestContext.get().getCurrUserId());
        HRBaseServiceHelper dataLockHelper = new HRBaseServiceHelper("bos_datalock");
        DynamicObject[] dynamicObjects = dataLockHelper.query("id", new QFilter[]{objectIdFilter, operateKeyFilter, entityKeyFilter, userFilter});

        return dynamicObjects != null && dynamicObjects.length > 0;
    }

    /**
     * 释放互斥锁
     *
     * @param supsignId
     * @param formId
     */
    public void releaseMutex(Long supsignId, String formId) {
        // Releases regardless of who holds the lock; the result is only logged.
        boolean release = MutexHelper.release(formId, OPERATE_KEY,
                String.valueOf(supsignId));
        logger.info("mobsupsign releaseMutex entityId:{},pkId:{},operateKey:{},result:{}",
                formId, supsignId, OPERATE_KEY, release);
    }

    /**
     * 释放互斥锁,当前用户拥有才释放
     *
     * @param supsignId
     * @param formId
     */
    public void releaseMutexIfIsCurrentUser(Long supsignId, String formId) {
        // Only locks held by the current user are released, so another user's lock is left in
        // place.
        if (currentUserHasMutex(supsignId, formId)) {
            releaseMutex(supsignId, formId);
        }
    }

    /**
     * 初始化展示异常信息
     *
     * @param stringBuilder
     * @param abnormalDeal
     * @param index
     */
    public void initStringBuilder(StringBuilder stringBuilder, List<AbnormalDealModel.AbnormalDetail> abnormalDeal, int index) {
        // Appends ": type time status" for the item at index, which must be in range. A null
        // abnormal time appends nothing, leaving two spaces between type and status.
        stringBuilder.append(": ");
        stringBuilder.append(abnormalDeal.get(index).getCardTypeName());
        stringBuilder.append(' ');
        stringBuilder.append(abnormalDeal.get(index).getAbnormalTime() == null ? "" : abnormalDeal.get(index).getAbnormalTime());
        stringBuilder.append(' ');
        stringBuilder.append(abnormalDeal.get(index).getAbnormalStatusName());
    }

    /**
     * 获取移动端申请界面最大日期
     *
     * @return
     */
    private Date getMaxDate() {
        // Built by formatting today's date and appending 23:59:59, so the cap is the last second
        // of the current day.
        String todayStr = WTCDateUtils.date2Str(new Date(), "yyyy-MM-dd");
        todayStr = todayStr + " 23:59:59";
        Date maxDate = WTCDateUtils.str2Date(todayStr, "yyyy-MM-dd HH:mm:ss");
        return maxDate;
    }

    /**
     * 日期标记：默认本日，根据日期和处理状态的日期，判断是否赋值
     *
     * @param dateDeal
     * @param datePoint
     * @return
     */
    public String getPointTag(String dateDeal, String datePoint) {

        // Either value blank, or both strings equal, yields the current-day tag. Otherwise both
        // are parsed as yyyy-MM-dd and compared by day.
        if (StringUtils.isEmpty(dateDeal) || StringUtils.isEmpty(datePoint) || StringUtils.equals(dateDeal, datePoint)) {
            return PointTagEnum.MANUAL_CURRENT.getCode();
        } else {
            Date dealDate = WTCDateUtils.str2Date(dateDeal, "yyyy-MM-dd");
            Date pointDate = WTCDateUtils.str2Date(datePoint, "yyyy-MM-dd");
            // An abnormal day later than the punch day means the punch belongs to the next day,
            // and an earlier one means the previous day.
            if (dealDate.after(pointDate)) {
                return PointTagEnum.MANUAL_NEXT.getCode();
            } else if (dealDate.before(pointDate)) {
                return PointTagEnum.MANUAL_PREVIOUS.getCode();
            } else {
                return PointTagEnum.MANUAL_CURRENT.getCode();
            }
        }
    }

    /**
     * 表体中签卡时间字段有值不处理；没有值，使用签卡日期和补签时间组合赋值签卡时间字段。
     * 入参是单据，处理单据体
     * 对象转换：model->单据dy->单据体dym
     * @param model 数据模型
     */
    public void setMobileSignPoint(IDataModel model) {

        DynamicObject billDy = model.getDataEntity();
        DynamicObjectCollection dynamicObjectCollection = billDy.getDynamicObjectCollection("entryentity");
        // Only rows without a signpoint are changed, and rows that also lack a signdate are
        // skipped.
        for (DynamicObject entryEntity : dynamicObjectCollection) {
            Date signPoint = entryEntity.getDate("signpoint");
            if (signPoint == null) {
                Date signDate = entryEntity.getDate("signdate");
                if (signDate == null) {
                    continue;
                }
                int suppleTime = entryEntity.getInt("suppleworktime");
                // A negative time keeps signpoint at signdate itself. Other values must stay below
                // 86400, because LocalTime.ofSecondOfDay rejects larger ones.
                if (suppleTime < 0) {
                    entryEntity.set("signpoint", signDate);
                    continue;
                }
                // Combines the day of signdate with the stored seconds, so 30600 yields 08:30:00
                // on that day.
                LocalTime localTime = LocalTime.ofSecondOfDay(suppleTime);
                LocalDate localDate = WTCDateUtils.toLocalDate(signDate);
                LocalDateTime localDateTime = LocalDateTime.of(localDate, localTime);
                signPoint = WTCDateUtils.toDate(localDateTime);
                entryEntity.set("signpoint", signPoint);
            }
        }
    }
}
