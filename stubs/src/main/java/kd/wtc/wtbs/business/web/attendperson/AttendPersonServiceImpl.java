/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl, written
 * from this project's callers; not Kingdee's code. Attendance persons from the store entity "hrpi_person"
 * (fields number, name, user = the user id of the person, hirestartdate, lastworkdate).
 */
package kd.wtc.wtbs.business.web.attendperson;

import java.util.ArrayList;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class AttendPersonServiceImpl {

    /** The store entity of the attendance persons. */
    public static final String ENTITY = "hrpi_person";

    private static final AttendPersonServiceImpl INSTANCE = new AttendPersonServiceImpl();

    public static AttendPersonServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The persons of the ids that meet the filter (none without ids). */
    public DynamicObject[] batchQueryAttendPersonByPersonIds(Set<Long> personIds, QFilter filter) {
        if (personIds == null || personIds.isEmpty()) {
            return new DynamicObject[0];
        }
        QFilter byId = new QFilter("id", "in", new ArrayList<>(personIds));
        return EntityStore.load(ENTITY, new QFilter[]{byId, filter}, "id", -1);
    }
}
