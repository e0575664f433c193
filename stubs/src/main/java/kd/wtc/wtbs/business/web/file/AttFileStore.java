/*
 * Stand-in internals (not a Kingdee class; not Kingdee's code): the attendance files of the store, read by the
 * stand-ins of the wtbs attendance-file services (AttFileQueryServiceImpl, AttFileQueryHelper, the bill and
 * rule-engine services).
 *
 * Entity "wtp_attfilebase", one row per version of a file: boid (the file; a row without boid is its own
 * file), iscurrentversion (true: the file's current row; false: a history version valid from bsed to bsled),
 * attperson (person id or reference, entity "hrpi_person"), org, affiliateadminorg (admin org,
 * "haos_adminorghr"), startdate/enddate (the file's attendance period), atttag (reference with attendstatus,
 * "1" = normal attendance), usablestatus ("0" in use, "-1" discarded), wtteinfo (reference with
 * frozenstartdate/frozenenddate), number, name.
 * A file's versions are its rows with iscurrentversion = false; a file saved without such rows is its own
 * single version.
 */
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public final class AttFileStore {

    /** The store entity of the attendance files. */
    public static final String ENTITY = "wtp_attfilebase";

    private AttFileStore() {
    }

    /** What a query asks for; an empty field asks nothing. */
    public static final class Query {
        public QFilter qFilter;
        public Collection<Long> boIds;
        public Collection<Long> excludedBoIds;
        public Long attPersonId;
        public Date startDate;
        public Date endDate;
        public Collection<?> attStatus;
        public Collection<?> usableStatus;
        /** true: the files' current rows; otherwise their versions. */
        public boolean current;
        public Collection<Long> adminOrgIds;
    }

    /** All rows, each with its boid set (a row without one is its own file), grouped by file, in saving order. */
    private static Map<Long, List<DynamicObject>> rowsByFile() {
        Map<Long, List<DynamicObject>> files = new LinkedHashMap<>();
        for (DynamicObject row : EntityStore.load(ENTITY, new QFilter[0], null, -1)) {
            if (row.getLong("boid") == 0L) {
                row.set("boid", row.getLong("id"));
            }
            files.computeIfAbsent(row.getLong("boid"), k -> new ArrayList<>()).add(row);
        }
        return files;
    }

    private static boolean isCurrent(DynamicObject row) {
        return row.getBoolean("iscurrentversion");
    }

    /** The versions of one file's rows: its non-current rows, or all its rows when it has none. */
    private static List<DynamicObject> versionsOf(List<DynamicObject> rows) {
        List<DynamicObject> versions = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (!isCurrent(row)) {
                versions.add(row);
            }
        }
        if (versions.isEmpty()) {
            versions.addAll(rows);
        }
        versions.sort(Comparator.comparing(AttFileStore::bsedOf));
        return versions;
    }

    /** The current row of one file: the row marked current, else its latest version. */
    private static DynamicObject currentOf(List<DynamicObject> rows) {
        for (DynamicObject row : rows) {
            if (isCurrent(row)) {
                return row;
            }
        }
        List<DynamicObject> versions = versionsOf(rows);
        return versions.get(versions.size() - 1);
    }

    private static Date bsedOf(DynamicObject row) {
        Date bsed = row.getDate("bsed");
        return bsed == null ? new Date(Long.MIN_VALUE) : bsed;
    }

    /** Whether the row's validity (bsed..bsled, open where empty) meets the range (open where empty). */
    public static boolean overlaps(DynamicObject row, Date start, Date end) {
        Date bsed = row.getDate("bsed");
        Date bsled = row.getDate("bsled");
        return (end == null || bsed == null || !bsed.after(end)) && (start == null || bsled == null || !bsled.before(start));
    }

    /** The rows (versions, or current rows) that meet the query, ordered by file and bsed. */
    public static List<DynamicObject> query(Query query) {
        List<DynamicObject> result = new ArrayList<>();
        for (Map.Entry<Long, List<DynamicObject>> file : rowsByFile().entrySet()) {
            Long boId = file.getKey();
            if (query.boIds != null && !query.boIds.isEmpty() && !query.boIds.contains(boId)
                    || query.excludedBoIds != null && query.excludedBoIds.contains(boId)) {
                continue;
            }
            List<DynamicObject> candidates = new ArrayList<>();
            if (query.current) {
                candidates.add(currentOf(file.getValue()));
            } else {
                candidates.addAll(versionsOf(file.getValue()));
            }
            for (DynamicObject row : candidates) {
                if (meets(row, query)) {
                    result.add(row);
                }
            }
        }
        return result;
    }

    private static boolean meets(DynamicObject row, Query query) {
        if (query.attPersonId != null && query.attPersonId != 0L && row.getLong("attperson") != query.attPersonId) {
            return false;
        }
        if (!overlaps(row, query.startDate, query.endDate)) {
            return false;
        }
        if (query.attStatus != null && !query.attStatus.isEmpty()
                && !containsText(query.attStatus, row.getString("atttag.attendstatus"))) {
            return false;
        }
        if (query.usableStatus != null && !query.usableStatus.isEmpty()
                && !containsText(query.usableStatus, row.getString("usablestatus") == null ? "0"
                : row.getString("usablestatus"))) {
            return false;
        }
        if (query.adminOrgIds != null && !query.adminOrgIds.isEmpty()
                && !query.adminOrgIds.contains(row.getLong("affiliateadminorg"))) {
            return false;
        }
        return query.qFilter == null || query.qFilter.test(row);
    }

    private static boolean containsText(Collection<?> values, String value) {
        for (Object one : values) {
            if (one != null && String.valueOf(one).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The current rows of the files, in the order of the ids asked (a file's boid, or the id of one of its
     * rows).
     */
    public static List<DynamicObject> currentRows(Collection<?> boIds) {
        Map<Long, List<DynamicObject>> files = rowsByFile();
        List<DynamicObject> result = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        if (boIds == null) {
            return result;
        }
        for (Object boId : boIds) {
            Long id = fileOf(files, toLong(boId));
            if (id != null && seen.add(id)) {
                result.add(currentOf(files.get(id)));
            }
        }
        return result;
    }

    /** The versions of the files, ordered by file and bsed. */
    public static List<DynamicObject> versions(Collection<Long> boIds) {
        Query query = new Query();
        query.boIds = boIds;
        return query(query);
    }

    /** The file (boid) a row id belongs to: the id itself when it is a file, the file of a version row. */
    public static Long fileOf(Long rowId) {
        if (rowId == null) {
            return null;
        }
        return fileOf(rowsByFile(), rowId);
    }

    private static Long fileOf(Map<Long, List<DynamicObject>> files, Long rowId) {
        if (rowId == null) {
            return null;
        }
        if (files.containsKey(rowId)) {
            return rowId;
        }
        for (Map.Entry<Long, List<DynamicObject>> file : files.entrySet()) {
            for (DynamicObject row : file.getValue()) {
                if (row.getLong("id") == rowId) {
                    return file.getKey();
                }
            }
        }
        return null;
    }

    public static Long toLong(Object value) {
        Object plain = EntityStore.plain(value);
        if (plain instanceof Number) {
            return ((Number) plain).longValue();
        }
        if (plain instanceof String && ((String) plain).matches("-?\\d+")) {
            return Long.valueOf((String) plain);
        }
        return null;
    }
}
