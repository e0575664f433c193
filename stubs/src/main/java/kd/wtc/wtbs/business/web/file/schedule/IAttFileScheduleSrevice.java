/*
 * Stand-in for the wtbs product interface kd.wtc.wtbs.business.web.file.schedule.IAttFileScheduleSrevice
 * (sic), written from this project's callers; not Kingdee's code. The schedules of attendance files (mode,
 * card number, time zone, plans) by file.
 */
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;

public interface IAttFileScheduleSrevice {

    /** All schedule rows of that kind of the files, by file boid, ordered by bsed. */
    Map<Long, List<DynamicObject>> queryAttFileSchedule(List<Long> attFileBoIds, AttFileScheduleEnum scheduleEnum,
                                                       boolean load);

    /** The schedule rows of that kind of the files valid in the range, by file boid, ordered by bsed. */
    Map<Long, List<DynamicObject>> queryFileScheduleByFileBoidAndDate(List<Long> attFileBoIds,
                                                                     AttFileScheduleEnum scheduleEnum,
                                                                     Date startDate, Date endDate);
}
