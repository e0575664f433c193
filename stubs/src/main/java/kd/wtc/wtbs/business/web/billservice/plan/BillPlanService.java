/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.billservice.plan.BillPlanService, written from
 * this project's callers; not Kingdee's code. The plan of an attendance file on a date: the file's schedule
 * row of that kind ("wtp_attfileschedule", see AttFileScheduleServiceImpl) names the plan's boid; the plan
 * version in force that day is read from the plan entity (history rows: boid, iscurrentversion, bsed, bsled).
 */
package kd.wtc.wtbs.business.web.billservice.plan;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.business.web.file.AttFileStore;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;

public class BillPlanService {

    private static final BillPlanService INSTANCE = new BillPlanService();

    public static BillPlanService getInstance() {
        return INSTANCE;
    }

    /** Sets on each question the plan version in force for its file on its date (null when there is none). */
    public void fillPlanByAttFileAndDate(List<BillDutyDatePlanInfo> infos, AttFileScheduleEnum scheduleEnum,
                                         String planEntity) {
        if (infos == null) {
            return;
        }
        for (BillDutyDatePlanInfo info : infos) {
            info.setPlanDy(null);
            if (info.getAttFileBoId() == null || info.getQueryDate() == null) {
                continue;
            }
            Map<Long, List<DynamicObject>> schedules = AttFileScheduleServiceImpl.getInstance()
                    .queryFileScheduleByFileBoidAndDate(Collections.singletonList(info.getAttFileBoId()),
                            scheduleEnum, info.getQueryDate(), info.getQueryDate());
            List<DynamicObject> rows = schedules.get(info.getAttFileBoId());
            if (rows == null || rows.isEmpty()) {
                continue;
            }
            DynamicObject row = rows.get(0);
            if (!AttFileStore.overlaps(row, info.getQueryDate(), info.getQueryDate())) {
                continue;
            }
            info.setPlanDy(ShiftService.versionOn(planEntity, row.getLong(scheduleEnum.getKey()),
                    info.getQueryDate()));
        }
    }
}
