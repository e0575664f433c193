/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.history.service.WTCHisServiceHelper, written from
 * this project's callers; not Kingdee's code. Filters over history entities: a business object (boid) has a
 * current row (iscurrentversion = true) and version rows (iscurrentversion = false) valid from bsed to bsled;
 * datastatus "0", "1" and "2" are valid versions (as the project's own queries take them).
 */
package kd.wtc.wtbs.business.history.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class WTCHisServiceHelper {

    /** The data statuses of valid versions. */
    public static final List<String> VALID_DATA_STATUS = Arrays.asList("0", "1", "2");

    private WTCHisServiceHelper() {
    }

    /** datastatus in the valid statuses. */
    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "in", VALID_DATA_STATUS);
    }

    /** iscurrentversion = the given value (false: the version rows). */
    public static QFilter isCurrentVersion(boolean currentVersion) {
        return new QFilter("iscurrentversion", "=", currentVersion);
    }

    /** Audited base data that is not disabled: status = "C" and enable != "0". */
    public static QFilter statusValidQFilter() {
        return new QFilter("status", "=", "C").and("enable", "!=", "0");
    }

    /** The valid version rows of the business objects, whatever their audit status. */
    public static QFilter validQFilterByBoNoStatus(Set<Long> boIds) {
        return new QFilter("boid", "in", boIds).and(isCurrentVersion(false)).and(dataStatusValidQFilter());
    }

    /** The version valid on the date (bsed <= date <= bsled), or null. */
    public static DynamicObject getHisVersionDy(Date date, List<DynamicObject> versions) {
        if (date == null || versions == null) {
            return null;
        }
        for (DynamicObject version : versions) {
            Date bsed = version.getDate("bsed");
            Date bsled = version.getDate("bsled");
            if ((bsed == null || !date.before(bsed)) && (bsled == null || !date.after(bsled))) {
                return version;
            }
        }
        return null;
    }
}
