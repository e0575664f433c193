/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.bill.BillUnifyService, written from this project's
 * callers; not Kingdee's code. Shared steps of the bill forms and lists: the current user's attendance person
 * ("hrpi_person" row whose user is the signed-in user; without one the user id itself), the applicant's
 * attendance file on a form ("wtp_attfilebase", see AttFileStore), operations on the bills of a list and list
 * refreshes.
 */
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileStore;
import kd.wtc.wtbs.common.util.Tuple;

public class BillUnifyService {

    /** The page-cache key of the current user's person id. */
    public static final String CACHE_USER_ID = "billunify_userid";

    /** The list control of the bill lists. */
    public static final String BILL_LIST = "billlistap";

    private static final Map<String, String> OP_NAMES = new HashMap<>();

    static {
        OP_NAMES.put("save", "保存");
        OP_NAMES.put("submit", "提交");
        OP_NAMES.put("unsubmit", "撤销");
        OP_NAMES.put("submiteffect", "提交并生效");
        OP_NAMES.put("audit", "审核");
        OP_NAMES.put("unaudit", "反审核");
        OP_NAMES.put("delete", "删除");
        OP_NAMES.put("discard", "废弃");
        OP_NAMES.put("change", "变更");
    }

    private BillUnifyService() {
    }

    /** The attendance person of the signed-in user. */
    public static Long getUserId() {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject[] persons = EntityStore.load(AttendPersonServiceImpl.ENTITY,
                new QFilter[]{new QFilter("user", "=", userId)}, "id", 1);
        return persons.length > 0 ? persons[0].getLong("id") : userId;
    }

    /** As {@link #getUserId()}, kept in the page cache. */
    public static Long getUserId(IPageCache pageCache) {
        String cached = pageCache == null ? null : pageCache.get(CACHE_USER_ID);
        if (cached != null && cached.matches("-?\\d+")) {
            return Long.valueOf(cached);
        }
        Long userId = getUserId();
        if (pageCache != null) {
            pageCache.put(CACHE_USER_ID, String.valueOf(userId));
        }
        return userId;
    }

    /** The tip after an operation succeeded, e.g. "提交成功". */
    public static String getOpSuccessTip(String formId, String opKey) {
        String name = OP_NAMES.get(opKey);
        return (name == null ? opKey : name) + "成功";
    }

    /**
     * Puts the person's attendance file on the form: person, file (boid) and the file's newest version in the
     * F7 property, org. Returns how many files the person has (0: nothing put).
     */
    public static int initAttFileTopVersion(IFormView view, Long userId, String appId, String entityTypeId,
                                            String f7Prop) {
        return initAttFile(view, userId, f7Prop, null);
    }

    /** As {@link #initAttFileTopVersion}, with the version valid on the date. */
    public static int initAttFileByDate(IFormView view, Long userId, String appId, String entityTypeId,
                                        String f7Prop, Date date) {
        return initAttFile(view, userId, f7Prop, date);
    }

    private static int initAttFile(IFormView view, Long personId, String f7Prop, Date date) {
        AttFileStore.Query query = new AttFileStore.Query();
        query.attPersonId = personId;
        query.startDate = date;
        query.endDate = date;
        query.usableStatus = Collections.singleton("0");
        List<DynamicObject> versions = AttFileStore.query(query);
        if (versions.isEmpty() || personId == null) {
            return 0;
        }
        List<Long> boIds = new ArrayList<>();
        for (DynamicObject version : versions) {
            if (!boIds.contains(version.getLong("boid"))) {
                boIds.add(version.getLong("boid"));
            }
        }
        DynamicObject version = versions.get(versions.size() - 1);
        for (DynamicObject one : versions) {
            if (one.getLong("boid") == boIds.get(0)) {
                version = one;
            }
        }
        DynamicObject person = EntityStore.loadReference(AttendPersonServiceImpl.ENTITY, personId);
        DynamicObject bo = AttFileStore.currentRows(Collections.singletonList(boIds.get(0))).get(0);
        view.getModel().setValue("personid", person == null ? personId : person);
        view.getModel().setValue("attfile", bo);
        view.getModel().setValue(f7Prop, version);
        if (version.get("org") != null) {
            view.getModel().setValue("org", version.get("org"));
        }
        return boIds.size();
    }

    /**
     * Runs the operation on the bills of the target form (for every operation but the flow chart, which the
     * list shows itself): (true, the result), or (false, null) when the list is to run it.
     */
    public static Tuple<Boolean, OperationResult> opTargetBillForm(String formId, String opKey, OperateOption option,
                                                                   IListView listView, DynamicObject[] bills) {
        if ("viewflowchart".equals(opKey) || bills == null) {
            return new Tuple<>(Boolean.FALSE, null);
        }
        OperationResult result = OperationServiceHelper.executeOperate(opKey, formId, bills, option);
        return new Tuple<>(Boolean.TRUE, result);
    }

    /** Refreshes the bill list of the view. */
    public static void refreshListData(IFormView view) {
        BillList list = billList(view);
        if (list != null) {
            list.refresh();
        }
    }

    /** Refreshes the bill list of the view (a form or a list view) after an operation. */
    public static void refreshListData(Object view, OperationResult result) {
        if (view instanceof IFormView) {
            refreshListData((IFormView) view);
        }
    }

    /** Clears the selection of the bill list of the view and refreshes it. */
    public static void refreshAndCleanSelectListData(IFormView view) {
        BillList list = billList(view);
        if (list != null) {
            list.clearSelection();
            list.refresh();
        }
    }

    /** Whether one of the bills belongs to the signed-in user's attendance person. */
    public static boolean verifyAttFileContainsCurrentUser(DynamicObject[] bills) {
        if (bills == null) {
            return false;
        }
        long personId = getUserId();
        for (DynamicObject bill : bills) {
            long billPerson = bill.getLong("personid") != 0L ? bill.getLong("personid")
                    : bill.get("attfile") == null ? 0L : bill.getLong("attfile.attperson");
            if (billPerson == personId) {
                return true;
            }
        }
        return false;
    }

    private static BillList billList(IFormView view) {
        if (view == null) {
            return null;
        }
        Object control = view.getControl(BILL_LIST);
        return control instanceof BillList ? (BillList) control : null;
    }
}
