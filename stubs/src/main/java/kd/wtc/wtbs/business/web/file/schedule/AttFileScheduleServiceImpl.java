/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl,
 * written from this project's callers; not Kingdee's code. Answers from the store entity
 * "wtp_attfileschedule": one row per schedule version of a file, fields attfile (the file's boid),
 * scheduletype (the AttFileScheduleEnum constant's name: MODE, CARD, TZ, AD ...), bsed, bsled (validity, read
 * also as startdate, enddate, the names the plan callers use) and
 * the kind's own field, named by AttFileScheduleEnum.getKey() (e.g. the mode code, the card number, the time
 * zone reference "inte_timezone" with timedif/number, the plan reference).
 */
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.web.file.AttFileStore;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;

public class AttFileScheduleServiceImpl implements IAttFileScheduleSrevice {

    /** The store entity of the file schedules. */
    public static final String ENTITY = "wtp_attfileschedule";

    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The rows of that kind for the files the parameter names (fileBoIdSet and/or boId), in its date range. */
    public Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleEnum scheduleEnum,
                                                              AttFileScheduleQueryParam param) {
        Collection<Long> boIds = new HashSet<>();
        if (param.getFileBoIdSet() != null) {
            boIds.addAll(param.getFileBoIdSet());
        }
        Long boId = param.getBoId();
        if (boId != null && boId != 0L) {
            boIds.add(boId);
        }
        return query(boIds, scheduleEnum, param.getStartDate(), param.getEndDate());
    }

    @Override
    public Map<Long, List<DynamicObject>> queryAttFileSchedule(List<Long> attFileBoIds,
                                                              AttFileScheduleEnum scheduleEnum, boolean load) {
        return query(attFileBoIds, scheduleEnum, null, null);
    }

    @Override
    public Map<Long, List<DynamicObject>> queryFileScheduleByFileBoidAndDate(List<Long> attFileBoIds,
                                                                            AttFileScheduleEnum scheduleEnum,
                                                                            Date startDate, Date endDate) {
        return query(attFileBoIds, scheduleEnum, startDate, endDate);
    }

    private static Map<Long, List<DynamicObject>> query(Collection<Long> boIds, AttFileScheduleEnum scheduleEnum,
                                                        Date startDate, Date endDate) {
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>();
        if (boIds == null || boIds.isEmpty() || scheduleEnum == null) {
            return result;
        }
        QFilter filter = new QFilter("attfile", "in", new ArrayList<>(boIds))
                .and("scheduletype", "=", scheduleEnum.name());
        for (DynamicObject row : EntityStore.load(ENTITY, new QFilter[]{filter}, "bsed", -1)) {
            if (AttFileStore.overlaps(row, startDate, endDate)) {
                if (row.get("startdate") == null) {
                    row.set("startdate", row.getDate("bsed"));
                    row.set("enddate", row.getDate("bsled"));
                }
                result.computeIfAbsent(row.getLong("attfile"), k -> new ArrayList<>()).add(row);
            }
        }
        for (List<DynamicObject> rows : result.values()) {
            rows.sort(Comparator.comparing(row -> row.getDate("bsed") == null ? new Date(Long.MIN_VALUE)
                    : row.getDate("bsed")));
        }
        return result;
    }
}
