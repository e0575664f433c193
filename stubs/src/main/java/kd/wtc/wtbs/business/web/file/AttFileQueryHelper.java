/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.file.AttFileQueryHelper, written from this
 * project's callers; not Kingdee's code. Date filters over history rows and files by boid.
 */
package kd.wtc.wtbs.business.web.file;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class AttFileQueryHelper {

    private AttFileQueryHelper() {
    }

    /**
     * Rows whose validity meets the range: bsed <= end and bsled >= start (with {@code includeBoundary}
     * false the boundary days themselves do not count).
     */
    public static QFilter getDateQFilter(Date startDate, Date endDate, boolean includeBoundary) {
        String before = includeBoundary ? "<=" : "<";
        String after = includeBoundary ? ">=" : ">";
        return new QFilter("bsed", before, endDate).and("bsled", after, startDate);
    }

    /** The current rows of the files (by boid). */
    public static List<DynamicObject> queryAttFileByIds(String properties, List<Long> attFileBoIds) {
        return AttFileStore.currentRows(attFileBoIds);
    }
}
