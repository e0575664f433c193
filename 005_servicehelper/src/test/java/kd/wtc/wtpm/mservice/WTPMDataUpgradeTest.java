/*
 * Checks the data upgrade through raw SQL on the wtc route. Bill rows in three tables get the
 * source version id of their file's base row where one exists, and 0 where none does. A second run
 * leaves newly added rows untouched.
 */
package kd.wtc.wtpm.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.EntityStore;
import kd.wtc.wtbs.business.upgrade.WTCUpgradeService;
import kd.wtc.wtpm.servicehelper.ServiceFactory;

/**
 * The upgrade service back-fills the file version ids of the bills and runs the script the host names
 * (upgrade/wtpm_attfilevid.sql, shipped with the service), once.
 */
class WTPMDataUpgradeTest {

    private static final DBRoute WTC = DBRoute.of("wtc");

    @BeforeEach
    void clear() {
        EntityStore.clear();
        // Tables written with raw SQL are emptied by hand before each test.
        for (String table : new String[]{"t_wtpm_supsign", "t_wtpm_signcardlist", "t_wtpm_supsignlist",
                "t_wtp_attfilebase"}) {
            sql("delete from " + table);
        }
    }

    private static void sql(String sql) {
        DB.execute(WTC, sql, null);
    }

    private static Long value(String sql) {
        // Returns the first column of the first row as a Long, or null when no row matches.
        return DB.query(WTC, sql, null, rs -> rs.next() ? (Long) rs.getObject(1) : null);
    }

    @Test
    void upgradeBackFillsFileVersionIdsAndRunsItsScriptOnce() {
        sql("insert into t_wtp_attfilebase (fid, fsourcevid) values (11, 111)");
        // Row 1 points at file 11, which has a base row; row 2 points at 12, which has none.
        sql("insert into t_wtpm_supsign (fid, fattfileid, fattfilebaseid) values (1, 11, 0), (2, 12, 0)");
        sql("insert into t_wtpm_signcardlist (fid, fattfileid, fattfilevid) values (3, 11, 0)");
        sql("insert into t_wtpm_supsignlist (fid, fattfileid, fattfilevid) values (4, 11, 0), (5, 12, null)");
        WTCUpgradeService upgrade = ServiceFactory.getService(WTPMDataUpgrade.class);

        // The script name is the one the host passes in.
        upgrade.upgradeAction("1.0", "1", "wtc", "wtpm_attfilevid.sql");

        assertEquals(111L, value("select fattfilebaseid from t_wtpm_supsign where fid = 1"));
        assertEquals(0L, value("select fattfilebaseid from t_wtpm_supsign where fid = 2"));
        assertEquals(111L, value("select fattfilevid from t_wtpm_signcardlist where fid = 3"));
        assertEquals(111L, value("select fattfilevid from t_wtpm_supsignlist where fid = 4"));
        // A null version with no base row ends as 0, not null.
        assertEquals(0L, value("select fattfilevid from t_wtpm_supsignlist where fid = 5"));

        sql("insert into t_wtpm_supsign (fid, fattfileid, fattfilebaseid) values (6, 11, 0)");
        upgrade.upgradeAction("1.0", "1", "wtc", "wtpm_attfilevid.sql");
        // Row 6 was added after the first run and stays 0, so the second call does no back-fill.
        assertEquals(0L, value("select fattfilebaseid from t_wtpm_supsign where fid = 6"));
    }
}
