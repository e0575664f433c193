/*
 * Checks and formats shared data for the supplementary-sign list and edit views. The helpers are
 * stateless static methods that act on the view, model or event passed in. The form checks here
 * are: selection of org and person scope, whether a bill's background task is still running, and
 * whether a date filter's range fits the configured maximum. On the display side, the helpers turn
 * a seconds value into HH:mm:ss text and build the tab parameters that SupSignListViewHelper uses
 * to open bills. The date filter path runs handleSupSignDateFilterRange, then
 * handleSignDateFilter, then getAllNestFilter to collect the bounds, then dateCheckSuccess.
 */
package kd.wtc.wtpm.formplugin.suppleapply.helper;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtpm.business.signcard.supplyapply.helper.SupSignTaskHelper;
import kd.wtc.wtpm.business.signcard.task.BillApplyTaskFactoryService;
import kd.wtc.wtpm.business.signcard.task.BillApplyTaskService;
import kd.wtc.wtpm.constants.suppleapply.SupSignKDString;

import org.apache.commons.lang3.StringUtils;

/**
 * 补签列表/编辑视图公共类
 */
public class SupSignCommonViewHelper {

    /**
     * List column key whose display value packageSuppleWorkTime replaces with formatted text.
     */
    private static final String FIELD_SUPPLEWORKTIMESHOW = "suppleworktimeshow";

    private SupSignCommonViewHelper() {
    }

    /**
     * 校验选择的人员与组织数据
     *
     * @param view IView
     * @return 校验结果，true-通过，false-不通过
     */
    public static boolean checkSelectData(IFormView view) {

        IDataModel dataModel = view.getModel();

        DynamicObject dataEntity = dataModel.getDataEntity();
        // At least one of the two scope flags must be set, or the method shows a tip and returns
        // false before any entry is read.
        boolean withOrg = dataEntity.getBoolean("withorg");
        boolean withPerson = dataEntity.getBoolean("withperson");
        if (!withPerson && !withOrg) {
            view.showTipNotification(SupSignKDString.inputAttPerson());
            return false;
        }

        // 行政组织是否处理选择的行政组织数
        boolean isSuccess = true;
        // The org entries are read even when withorg is false, because the final emptiness check
        // below uses their count.
        DynamicObjectCollection orgEntryColl = dataModel.getEntryEntity("entryentityorg");
        if (withOrg) {
            // Stops at the first org row that lacks an org type or org class, so only one tip is
            // shown even if several rows are incomplete.
            for (int index = 0; index < orgEntryColl.size(); index++) {
                DynamicObject orgEntryDy = orgEntryColl.get(index);
                String orgType = orgEntryDy.getString("orgtype");
                DynamicObject orgClass = orgEntryDy.getDynamicObject("orgclass");
                if (HRStringUtils.isEmpty(orgType) || Objects.isNull(orgClass)) {
                    //请在组织选项卡先输入行政组织。
                    view.showTipNotification(SupSignKDString.inputAdminOrg());
                    isSuccess = false;
                    break;
                }
            }
        }

        // 考勤员工是否处理选择的员工
        DynamicObjectCollection personEntryColl = dataModel.getEntryEntity("entryentityperson");
        // Runs only if the org rows passed, so at most one tip is raised per call.
        if (withPerson && isSuccess && CollectionUtils.isEmpty(personEntryColl)) {
            //请在员工选项卡先输入员工。
            view.showTipNotification(SupSignKDString.inputAttPerson());
            isSuccess = false;
        }

        // 是否有要处理的档案
        if (isSuccess && orgEntryColl.size() <= 0 && personEntryColl.size() <= 0) {
            //请在应用范围先输入考勤档案。
            view.showTipNotification(SupSignKDString.noAttFile());
            // This check is reached, for example, when withorg is true with zero org rows and
            // withperson is false: the loop finds nothing wrong, but both collections are empty.
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 格式化补签时长
     *
     * @param args PackageDataEvent
     */
    public static void packageSuppleWorkTime(PackageDataEvent args) {

        DynamicObject rowData = args.getRowData();
        AbstractColumnDesc source = (AbstractColumnDesc) args.getSource();
        String fieldKey = source.getFieldKey();
        // Other columns keep their default formatting; only this key is rewritten.
        if (HRStringUtils.equals(FIELD_SUPPLEWORKTIMESHOW, fieldKey)) {
            // Treated as seconds within one day, so 5400 becomes 01:30:00; LocalTime.ofSecondOfDay
            // throws DateTimeException for values outside 0..86399.
            int suppleWorkTime = rowData.getInt("supsigninfo.suppleworktime");
            args.setFormatValue(LocalTime.ofSecondOfDay(suppleWorkTime)
                    .format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        }
    }

    /**
     * 获取表单参数
     *
     * @param formId FormId
     * @param caption Caption
     * @param pkId PkId
     * @return FormShowParameter
     */
    public static FormShowParameter showFrom(String formId, String caption, long pkId) {

        // Opens in a new main tab with the caption shown.
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.setShowTitle(true);
        formShowParameter.setCaption(caption);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // A pkId of 0 means no bill is bound, which is how callers open a blank new bill.
        if (pkId != 0) {
            formShowParameter.setPkId(pkId);
        }
        return formShowParameter;
    }

    /**
     * 校验单据任务是否已结束
     *
     * @param billId       单据id
     * @param view         view
     * @param taskCategory 任务类型
     * @return true-可以操作，false-已经在任务记录
     */
    public static boolean checkBillTaskIsFinished(long billId, IFormView view, String taskCategory) {
        // An id of 0 is treated as an unsaved bill with no task, so it passes without any lookup
        // or caching.
        if (billId == 0L) {
            return true;
        }
        // 判断是否已经在任务记录
        boolean taskIsRun = BillApplyTaskService.taskStatusIsRun(billId);
        String taskLogEntityId = BillApplyTaskFactoryService.getTaskLogEntityId(taskCategory);
        DynamicObject taskLog = SupSignTaskHelper.getTaskLogByBillIdInProcess(
            billId, taskLogEntityId);
        // Either signal blocks the operation: the cached running flag, or a task log for this bill
        // in process for the task category's log entity.
        boolean taskCanNotRun = taskLog != null || taskIsRun;
        if (taskCanNotRun) {
            String billNo = "";
            // The bill number for the message comes from the first selected row in a list view, or
            // from the billno field of the form's data entity otherwise; it stays empty if a list
            // has no selection.
            if (view instanceof IListView) {
                IListView listView = (IListView) view;
                ListSelectedRowCollection selectedRows = listView.getSelectedRows();
                if (!CollectionUtils.isEmpty(selectedRows)) {
                    billNo = selectedRows.get(0).getBillNo();
                }
            } else {
                billNo = view.getModel().getDataEntity().getString("billno");
            }
            String msg = String.format(Locale.ROOT, SupSignKDString.billIsInTask(), billNo);
            view.showTipNotification(msg);
            return false;
        } else {
            // 缓存任务状态
            BillApplyTaskService.cacheTaskStatus(billId);
            return true;
        }

    }

    /**
     * 补签申请单/更正申请单过滤时间范围查询，返回过滤结果
     *
     * @param view      表单view
     * @param args      FilterContainerSearchClickArgs
     * @param configEnum 参数设置系统参数配置类型枚举
     * @param filterKey 过滤字段
     */
    public static void handleSupSignDateFilterRange(IFormView view, FilterContainerSearchClickArgs args,
                                                     BillSystemParamConfigEnum configEnum, String filterKey) {
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        if (currentCommonFilter == null) {
            return;
        }
        // Only acts when the common filter contains the given date field key.
        for (Object fieldName : currentCommonFilter.get("FieldName")) {
            if (filterKey.equals(fieldName)) {
                handleSignDateFilter(view, args, currentCommonFilter, configEnum, filterKey);
            }
        }
    }

    private static void handleSignDateFilter(IFormView view, FilterContainerSearchClickArgs args, Map<String,
            List<Object>> currentCommonFilter, BillSystemParamConfigEnum configEnum, String filterKey) {

        Date startDate = null;
        Date endDate = null;
        List<QFilter> qFilters = args.getFilterModel()
                .getFilterObject()
                .getFilterResult()
                .getQFilters();
        // Top-level filters are followed, each in turn, by their nested filters depth-first, so
        // bounds combined with AND/OR are also found.
        List<QFilter> allFilter = new ArrayList<>(qFilters.size());
        for (QFilter qFilter : qFilters) {
            allFilter.add(qFilter);
            getAllNestFilter(qFilter, allFilter);
        }
        for (QFilter qFilter : allFilter) {
            // A lower comparison (> or >=) supplies the start, and an upper one (< or <=) supplies
            // the end; the value is cast to Date, so it must be a Date.
            if (StringUtils.equals(filterKey, qFilter.getProperty())) {
                if (">=".equals(qFilter.getCP()) || ">".equals(qFilter.getCP())) {
                    startDate = (Date) qFilter.getValue();
                }
                if ("<=".equals(qFilter.getCP()) || "<".equals(qFilter.getCP())) {
                    endDate = (Date) qFilter.getValue();
                }
            }
            // Scanning stops once both bounds are known; if a bound appears more than once, the
            // later one seen before that point wins.
            if (startDate != null && endDate != null) {
                break;
            }
        }
        List<Object> values = currentCommonFilter.get("Value");
        // The range check runs only when the filter's Value list holds more than one entry.
        if (values != null && values.size() > 1) {
            BillSystemParamRange range = SystemParamQueryUtil.getBillSystemParamRange(
                    configEnum);
            Tuple<Boolean, String> result = dateCheckSuccess(range, startDate, endDate);
            boolean checkResult = result.getKey();
            if (!checkResult) {
                view.showTipNotification(result.getValue());
                // On failure the tip is shown and the Value list is replaced in place with the
                // single entry "63", which changes the filter the search then uses.
                values.clear();
                values.add("63");
            }
        }
    }

    /**
     * Recursively appends every nested filter of qFilter, and their nests in turn, to allFilter in
     * depth-first order; it stops at filters with no nests.
     */
    private static void getAllNestFilter(QFilter qFilter, List<QFilter> allFilter) {
        List<QFilter.QFilterNest> nests = qFilter.getNests(true);
        if (CollectionUtils.isEmpty(nests)) {
            return;
        }
        for (QFilter.QFilterNest nestFilter : nests) {
            QFilter filter = nestFilter.getFilter();
            allFilter.add(filter);
            getAllNestFilter(filter, allFilter);
        }
    }

    /**
     * 校验查询日期范围是否超出参数设置的范围
     *
     * @param range     BillSystemParamRange
     * @param startDate Date
     * @param endDate   Date
     * @return Tuple<Boolean, String>
     * Boolean,true-未超出参数设置的范围，false-已超出
     * String,提示信息
     */
    public static Tuple<Boolean, String> dateCheckSuccess(BillSystemParamRange range, Date startDate,
                                                         Date endDate) {
        // If there is no configured range or either bound is missing, the check passes with an
        // empty message.
        if (range != null && startDate != null && endDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);

            String rangeUnit;
            rangeUnit = range.getUnit();
            // The limit is the start date plus the configured amount in the unit. For example,
            // with a unit of month and a range of 3, a start on day 10 gives a limit of day 10
            // three months later. An unknown unit leaves the limit equal to the start.
            switch (rangeUnit) {
                case "year":
                    calendar.add(Calendar.YEAR, range.getRange());
                    break;
                case "month":
                    calendar.add(Calendar.MONTH, range.getRange());
                    break;
                case "day":
                    calendar.add(Calendar.DAY_OF_YEAR, range.getRange());
                    break;
                default:
                    break;
            }

            // The end may equal the limit but not fall after it; in the example, an end one day
            // past the limit fails.
            boolean success = !WTCDateUtils.addDays(endDate, 0).after(calendar.getTime());
            String unit = null;
            if (!success) {
                switch (rangeUnit) {
                    case "year":
                        unit = ResManager.loadKDString("年",
                                "WTCBillViewUtils_0",
                                "wtc-wtpm-formplugin", new Object[0]);
                        break;
                    case "month":
                        unit = ResManager.loadKDString("个月",
                                "WTCBillViewUtils_1",
                                "wtc-wtpm-formplugin", new Object[0]);
                        break;
                    case "day":
                        unit = ResManager.loadKDString("日",
                                "WTCBillViewUtils_2",
                                "wtc-wtpm-formplugin", new Object[0]);
                        break;
                    default:
                        unit = "";
                        break;
                }
            }

            // The message joins the range number with the localized unit word, e.g. "3" plus the
            // month word.
            return new Tuple<>(success,
                    success ? "" : String.format(Locale.ROOT,
                            ResManager.loadKDString("最大可查询日期范围为%1$s。", "WTCBillViewUtils_3",
                                    "wtc-wtpm-formplugin", new Object[0]), range.getRange() + unit));
        } else {
            return new Tuple<>(Boolean.TRUE, "");
        }
    }
}
