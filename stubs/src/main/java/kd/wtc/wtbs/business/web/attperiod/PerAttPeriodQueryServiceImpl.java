/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl, written
 * from this project's callers; not Kingdee's code. Persons' attendance periods from the store entity
 * "wtp_perattperiod": one row per person and period, fields attperson (person id or reference), attfile (the
 * file's boid, optional), perattbegindate, perattenddate.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

public class PerAttPeriodQueryServiceImpl {

    /** The store entity of the persons' attendance periods. */
    public static final String ENTITY = "wtp_perattperiod";

    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The periods of the persons that meet the range (either end open when empty), by begin date. */
    public List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam param) {
        return query(param.getAttPersonIdSet(), param.getStartDate(), param.getEndDate());
    }

    static List<PerAttPeriod> query(Collection<Long> personIds, Date startDate, Date endDate) {
        List<PerAttPeriod> result = new ArrayList<>();
        if (personIds == null || personIds.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter("attperson", "in", new ArrayList<>(personIds));
        if (endDate != null) {
            filter.and("perattbegindate", "<=", endDate);
        }
        if (startDate != null) {
            filter.and("perattenddate", ">=", startDate);
        }
        for (DynamicObject row : EntityStore.load(ENTITY, new QFilter[]{filter}, "perattbegindate", -1)) {
            PerAttPeriod period = new PerAttPeriod();
            period.setId(row.getLong("id"));
            period.setAttPersonId(row.getLong("attperson"));
            period.setAttFileBoId(row.getLong("attfile"));
            period.setPerAttBeginDate(row.getDate("perattbegindate"));
            period.setPerAttEndDate(row.getDate("perattenddate"));
            result.add(period);
        }
        return result;
    }
}
