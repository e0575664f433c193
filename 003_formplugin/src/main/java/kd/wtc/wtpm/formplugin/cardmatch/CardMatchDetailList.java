/*
 * Lists the detail rows of one card-match task inside a tab of a parent detail form. setFilter
 * narrows the rows to the task id and tab key passed in as custom parameters. The data provider
 * adds a transient desc column and fills it with a link caption on failed and not-accounted rows.
 * Clicking that link opens a modal list of exception details. Each row click stores the selected
 * primary keys in the parent view's page cache under "idset", the key the detail plugin reads when
 * rerunning selected rows.
 */
package kd.wtc.wtpm.formplugin.cardmatch;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtpm.constants.sign.CardMatchConstants;

public class CardMatchDetailList extends HRDataBaseList implements CardMatchConstants {

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // 出错场景可以查看出错原因
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                final DynamicObjectCollection collection = super.getData(start, limit);
                // An empty page is returned unchanged, because the property below is attached
                // through the first row's entity type.
                if (collection.isEmpty()) {
                    return collection;
                }
                // The desc property is added to the entity type shared by the page's rows, so that
                // row.set("desc", ...) below has a property to write to.
                DynamicSimpleProperty descProperty = new DynamicSimpleProperty();
                descProperty.setName("desc");
                collection.get(0).getDataEntityType().getProperties().add(descProperty);
                collection.forEach(row -> {
                    // Only FAIL and NOT_ACCOUNT rows get the caption; every other row keeps desc
                    // empty and so shows no link.
                    if (HRStringUtils.equalsIgnoreCase(WTCTaskDetailStatus.FAIL.code, row.getString("taskdetailstate"))
                            || HRStringUtils.equalsIgnoreCase(WTCTaskDetailStatus.NOT_ACCOUNT.code, row.getString("taskdetailstate"))) {
                        row.set("desc", ResManager.loadKDString("查看详情", "CardMatchDetailList_0", "wtc-wtpm-formplugin"));
                    }
                });
                return collection;
            }
        });
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Both values arrive as custom parameters set by the parent form when it opens this list
        // inside a tab.
        Long taskId = (Long)this.getView().getFormShowParameter().getCustomParam("task");
        String tabKey = (String)this.getView().getFormShowParameter().getCustomParam("tabKey");
        // Without a task id no custom filter is added, so the list keeps only the filters from
        // super.setFilter.
        if (taskId == null) {
            return;
        }

        QFilter qFilter = new QFilter("taskid", "=", taskId);
        Set<String> statusSet = new HashSet(2);
        statusSet.add(WTCTaskDetailStatus.SUCCESS.code);
        statusSet.add(WTCTaskDetailStatus.FAIL.code);
        statusSet.add(WTCTaskDetailStatus.ACCOUNTING.code);
        // runtab covers SUCCESS, FAIL and ACCOUNTING. Any other key, such as totaltab or null,
        // leaves only the task filter, so every state is listed.
        if ("runtab".equals(tabKey)) {
            qFilter.and("taskdetailstate", "in", statusSet);
        } else if ("successtab".equals(tabKey)) {
            qFilter.and("taskdetailstate", "=", WTCTaskDetailStatus.SUCCESS.code);
        } else if ("failtab".equals(tabKey)) {
            qFilter.and("taskdetailstate", "=", WTCTaskDetailStatus.FAIL.code);
        } else if ("noruntab".equals(tabKey)) {
            qFilter.and("taskdetailstate", "=", WTCTaskDetailStatus.NOT_ACCOUNT.code);
        }
        event.addCustomQFilter(qFilter);
    }

    /**
     * 单击事件，用于查看异常详情
     * @param args args
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling before super stops the default hyperlink action on every column; only the
        // desc column gets handling below.
        args.setCancel(true);
        super.billListHyperLinkClick(args);
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) (Object) args.getHyperLinkClickEvent();
        Long rowId = (Long)clickEvent.getCurrentRow().getPrimaryKeyValue();
        String fieldName = args.getFieldName();
        if (HRStringUtils.equalsIgnoreCase(fieldName, "desc")) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtpm_matchtaskdetail");
            // The detail record is reloaded by its primary key to read the attendance file and
            // task ids, which the list row does not carry.
            DynamicObject data = helper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", rowId)});
            ListShowParameter parameter = new ListShowParameter();
            StyleCss style = new StyleCss();
            style.setWidth("1000");
            style.setHeight("600");
            parameter.getOpenStyle().setInlineStyleCss(style);
            parameter.setCaption(ResManager.loadKDString("异常详情", "CardMatchDetailList_1","wtc-wtpm-formplugin"));
            parameter.setFormId("wtpm_listborderless");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setBillFormId("wtpm_matchexdetail");
            // The exception list receives the row's attendance file and its task as custom
            // parameters.
            parameter.setCustomParam("attFile", data.getLong("attfileboid.id"));
            parameter.setCustomParam("taskId", data.getLong("taskid"));
            getView().showForm(parameter);
        }
    }
    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        // 缓存选中行id，用于重新执行选中行
        Object[] rows = this.getSelectedRows().getPrimaryKeyValues();
        List<Long> ids = Arrays.stream(rows).map(Long.class::cast).collect(Collectors.toList());
        // The ids are written as a JSON array, for example [101,102], and each click replaces the
        // previous value.
        getView().getParentView().getPageCache().put("idset", JSONObject.toJSONString(ids));
    }
}
