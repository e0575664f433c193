/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl, written from
 * this project's callers; not Kingdee's code. Answers attendance-file queries from the store entity
 * "wtp_attfilebase" (fields: see AttFileStore). Results are whole rows, so every property a caller reads is
 * there. Every user may see every file (plain permission stand-in).
 */
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl implements IAttFileQueryService {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static IAttFileQueryService getInstance() {
        return INSTANCE;
    }

    @Override
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        AttFileStore.Query query = new AttFileStore.Query();
        query.qFilter = param.getqFilter();
        query.boIds = boIds(param.getSetBoIds(), param.getBoId());
        query.excludedBoIds = param.getBoDelSetIds();
        query.attPersonId = param.getAttPersonId();
        query.startDate = param.getStartDate();
        query.endDate = param.getEndDate();
        query.attStatus = param.getAttStatus();
        query.usableStatus = param.getUsableStatus();
        query.current = Boolean.TRUE.equals(param.getBeCurrent());
        query.adminOrgIds = param.getAffiliateAdminOrgSetIds();
        return AttFileStore.query(query);
    }

    @Override
    public List<DynamicObject> queryAttFileByIds(String properties, List<?> attFileBoIds) {
        return AttFileStore.currentRows(attFileBoIds);
    }

    @Override
    public List<DynamicObject> queryAttFilesByCustomAuth(AttFileF7QueryParam param) {
        AttFileStore.Query query = new AttFileStore.Query();
        query.qFilter = param.getqFilter();
        query.boIds = param.getSetBoIds();
        query.excludedBoIds = param.getBoDelSetIds();
        query.startDate = param.getStartDate();
        query.endDate = param.getEndDate();
        query.attStatus = param.getAttStatus();
        query.usableStatus = param.getUsableStatus();
        query.adminOrgIds = param.getAffiliateAdminOrgSetIds();
        return AttFileStore.query(query);
    }

    @Override
    public Page<DynamicObject> queryAttFileF7WithPerm(AttFileF7QueryParam param, int pageIndex, int pageSize) {
        List<DynamicObject> all = queryAttFilesByCustomAuth(param);
        int size = pageSize <= 0 ? all.size() : pageSize;
        long from = Math.min((long) Math.max(pageIndex, 0) * size, all.size());
        long to = Math.min(from + size, all.size());
        List<DynamicObject> records = new ArrayList<>(all.subList((int) from, (int) to));
        Page<DynamicObject> page = new Page<>();
        page.setListRecords(records);
        page.setTotal(all.size());
        return page;
    }

    @Override
    public List<DynamicObject> filterAttFileByDateRange(List<DynamicObject> attFiles, Date startDate, Date endDate) {
        if (attFiles == null) {
            return Collections.emptyList();
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject attFile : attFiles) {
            if (AttFileStore.overlaps(attFile, startDate, endDate)) {
                result.add(attFile);
            }
        }
        return result;
    }

    @Override
    public void setFileF7OrgPerm(FormShowParameter showParameter, String formId, String appId) {
        // every org may be seen: the F7 keeps all its rows
    }

    private static Collection<Long> boIds(Collection<Long> boIds, Long boId) {
        if (boId == null || boId == 0L) {
            return boIds;
        }
        List<Long> all = new ArrayList<>();
        if (boIds != null) {
            all.addAll(boIds);
        }
        all.add(boId);
        return all;
    }
}
