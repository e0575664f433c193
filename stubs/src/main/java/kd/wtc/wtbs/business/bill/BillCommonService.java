/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.bill.BillCommonService, written from this project's
 * callers; not Kingdee's code. Shared checks of the bill forms. No attendance file is hidden from a user by
 * its level (plain permission stand-in); files are read from "wtp_attfilebase" (see AttFileStore).
 */
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileStore;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;

public class BillCommonService {

    /** The app of the bill forms when the form names none. */
    public static final String DEFAULT_APP_ID = "wtpm";

    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** The files (boids) the user may not see by their level: none. */
    public Set<Long> getAttFileLevelBoIds(Long userId) {
        return new HashSet<>();
    }

    /** A filter that leaves out the files the user may not see by their level (on the given boid property). */
    public QFilter getExcludeAttFileLevelFilter(IFormView view, Long userId, String boIdProp) {
        return new QFilter(boIdProp, "not in", getAttFileLevelBoIds(userId));
    }

    /** The app the form's permissions are checked in: the form's app, else the default one. */
    public String getAuthAppIdForFormPlugin(IFormView view) {
        String appId = view == null || view.getFormShowParameter() == null ? null
                : view.getFormShowParameter().getAppId();
        return appId == null || appId.isEmpty() ? DEFAULT_APP_ID : appId;
    }

    /** Whether the form was opened from a workflow (custom parameter "flagWorkFlow" true). */
    public boolean sourceWF(IFormView view) {
        if (view == null || view.getFormShowParameter() == null) {
            return false;
        }
        Object flag = view.getFormShowParameter().getCustomParams().get("flagWorkFlow");
        return Boolean.TRUE.equals(flag) || "true".equalsIgnoreCase(String.valueOf(flag));
    }

    /**
     * Before an import: for each imported row's attendance file (property "attfilebasef7", its number), finds
     * the file and fills the maps by that number: the file's newest version, its person and the file (current
     * row).
     */
    public void initBillImportData(IFormView view, Object sourceDataList, Map<String, DynamicObject> numberTop1Map,
                                   Map<String, DynamicObject> numberPersonMap,
                                   Map<String, DynamicObject> numberAttFileBoMap) {
        if (!(sourceDataList instanceof List)) {
            return;
        }
        for (Object row : (List<?>) sourceDataList) {
            String number = attFileNumber(row);
            if (number == null || numberAttFileBoMap.containsKey(number)) {
                continue;
            }
            DynamicObject[] files = EntityStore.load(AttFileStore.ENTITY,
                    new QFilter[]{new QFilter("number", "=", number)}, "id", 1);
            if (files.length == 0) {
                continue;
            }
            long boId = files[0].getLong("boid") == 0L ? files[0].getLong("id") : files[0].getLong("boid");
            List<DynamicObject> current = AttFileStore.currentRows(Collections.singletonList(boId));
            List<DynamicObject> versions = AttFileStore.versions(Collections.singletonList(boId));
            if (current.isEmpty() || versions.isEmpty()) {
                continue;
            }
            numberAttFileBoMap.put(number, current.get(0));
            numberTop1Map.put(number, versions.get(versions.size() - 1));
            DynamicObject person = EntityStore.loadReference(AttendPersonServiceImpl.ENTITY,
                    current.get(0).getLong("attperson"));
            if (person != null) {
                numberPersonMap.put(number, person);
            }
        }
    }

    private static String attFileNumber(Object row) {
        if (!(row instanceof Map)) {
            return null;
        }
        Object attFile = ((Map<?, ?>) row).get("attfilebasef7");
        if (attFile instanceof Map) {
            Object number = ((Map<?, ?>) attFile).get("number");
            return number == null ? null : number.toString();
        }
        if (attFile instanceof DynamicObject) {
            return ((DynamicObject) attFile).getString("number");
        }
        return attFile == null ? null : attFile.toString();
    }

    /** Why a bill may not be made for the file (null when it may): no file, or a discarded one. */
    public String judgeAttFile(DynamicObject attFile, String billName) {
        if (attFile == null) {
            return ResManager.loadKDString("考勤档案不存在，无法生成{0}。", "BillCommonService_0",
                    "wtc-wtbs-business", billName);
        }
        if ("-1".equals(attFile.getString("usablestatus"))) {
            return ResManager.loadKDString("考勤档案已废弃，无法生成{0}。", "BillCommonService_1",
                    "wtc-wtbs-business", billName);
        }
        return null;
    }

    /**
     * Of the bills of one change chain (same originalid), those on the way from the leaf bill back to the
     * original (each bill's "parent" is the bill it changed), in the order given.
     */
    public List<DynamicObject> leafFilter(Long leafId, List<DynamicObject> bills, WTCBillChangeEnum changeEnum) {
        if (bills == null || leafId == null) {
            return bills;
        }
        Map<Long, DynamicObject> byId = new HashMap<>();
        for (DynamicObject bill : bills) {
            byId.put(bill.getLong("id"), bill);
        }
        Set<Long> chain = new HashSet<>();
        Long current = leafId;
        while (current != null && current != 0L && byId.containsKey(current) && chain.add(current)) {
            current = byId.get(current).getLong("parent");
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject bill : bills) {
            if (chain.contains(bill.getLong("id"))) {
                result.add(bill);
            }
        }
        return result;
    }
}
