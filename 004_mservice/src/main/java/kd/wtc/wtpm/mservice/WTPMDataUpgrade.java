/*
 * Runs a one-off data upgrade tied to an SQL script name. If the inherited isDeploy check finds
 * the script not yet recorded, it first backfills attendance-file version ids on three sign-card
 * tables, then executes the script line by line, and finally records it with addDeploy. The
 * backfill reads each table's bills whose version column is 0, looks up fsourcevid in
 * t_wtp_attfilebase for their fattfileid, and batch-updates the bills. The deploy check and the
 * record step each run in their own new transaction, and a failure in either is only logged.
 */
package kd.wtc.wtpm.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.upgrade.WTCUpgradeService;

/**
 * 升级服务
 */
public class WTPMDataUpgrade extends WTCUpgradeService {

    /**
     * Log output appears under the base class WTCUpgradeService, not under this class.
     */
    private static final Log LOG = LogFactory.getLog(WTCUpgradeService.class);

    private static final String T_WTPM_SUPSIGN_UPDATE =
        "update T_WTPM_SUPSIGN set FATTFILEBASEID = ? where fid = ?;";

    private static final String T_WTPM_SUPSIGN_QUERY =
        "select fid,fattfileid from t_wtpm_supsign where fattfilebaseid =0;";

    private static final String T_WTPM_SIGNCARDLIST_UPDATE =
        "update T_WTPM_SIGNCARDLIST set FATTFILEVID = ? where fid = ?;";

    private static final String T_WTPM_SIGNCARDLIST_QUERY =
        "select fid,fattfileid from  T_WTPM_SIGNCARDLIST where FATTFILEVID = 0;";

    private static final String T_WTPM_SUPSIGNLIST_UPDATE =
        "update T_WTPM_SUPSIGNLIST set FATTFILEVID = ? where fid = ?;";

    private static final String T_WTPM_SUPSIGNLIST_QUERY =
        "select fid,fattfileid from  T_WTPM_SUPSIGNLIST where FATTFILEVID = 0;";

    /**
     * The query ends at "where" on purpose; executeUpdate appends a fid IN clause through
     * SqlBuilder.
     */
    private static final String T_WTP_ATTFILEBASE_QUERY =
        "select fid,fsourcevid from t_wtp_attfilebase where";

    /**
     * 升级
     */

    @Override
    public void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {

        boolean isDeploy = true;
        try (TXHandle tx = TX.requiresNew()) {
            try {
                // If the check throws, isDeploy becomes false, so the upgrade runs anyway.
                isDeploy = isDeploy(sqlFileName);
            } catch (Exception e) {
                isDeploy = false;
                tx.markRollback();
                LOG.warn("WTPMDataUpgrade.upgradeAction.Exception:{}", e.getMessage());
            }
        }
        if (!isDeploy) {
            // The backfill runs before the script file, and neither runs inside the transactions
            // opened here.
            executeSqlByText(dbKey);
            executeSqlByFile(dbKey, sqlFileName);
            // A failed addDeploy is rolled back and only logged, so the same script can be run
            // again on the next upgrade.
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    addDeploy(sqlFileName);
                } catch (Exception e) {
                    tx.markRollback();
                    LOG.warn("WTPMDataUpgrade.upgradeAction.Exception:{}", e.getMessage());
                }
            }
        }
    }

    /**
     * 升级详情
     * @param dbKey 数据库的key
     */
    private void executeSqlByText(String dbKey) {
        executeUpdate(dbKey, T_WTPM_SUPSIGN_QUERY, T_WTPM_SUPSIGN_UPDATE);
        executeUpdate(dbKey, T_WTPM_SIGNCARDLIST_QUERY, T_WTPM_SIGNCARDLIST_UPDATE);
        executeUpdate(dbKey, T_WTPM_SUPSIGNLIST_QUERY, T_WTPM_SUPSIGNLIST_UPDATE);
    }

    // 按考勤档案id查出对应的fsourcevid，回填到未赋值的单据上
    private void executeUpdate(String dbKey,String selectQuery,String updateQuery){
        // The map holds bill fid to fattfileid, one entry per bill whose version column is still
        // 0.
        Map<Long, Long> billAttFileIdMap = new HashMap<>(16);
        HRDBUtil.query(DBRoute.of(dbKey), selectQuery, new Object[]{}, (rs) -> {
            while (rs.next()) {
                billAttFileIdMap.put(rs.getLong("fid"), rs.getLong("fattfileid"));
            }
            return null;
        });
        // With no unset bills there is nothing to look up or update.
        if (CollectionUtils.isEmpty(billAttFileIdMap)) {
            return;
        }
        Map<Long, Long> attFileVidMap = new HashMap<>(16);
        Collection<Long> attFileIds = billAttFileIdMap.values();
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(T_WTP_ATTFILEBASE_QUERY);
        // The attendance file ids are deduplicated through a set, so each file appears only once
        // in the IN list.
        sqlBuilder.appendIn("fid", Lists.newArrayList(Sets.newHashSet(attFileIds)));
        // The attendance file base is always read through the "wtc" route, whatever dbKey is.
        DB.query(DBRoute.of("wtc"), sqlBuilder, rs -> {
            while (rs.next()) {
                attFileVidMap.put(rs.getLong("fid"), rs.getLong("fsourcevid"));
            }
            return null;
        });
        List<Object[]> paramsList = new ArrayList<>(billAttFileIdMap.size());
        billAttFileIdMap.forEach((billId, attFileId) -> {
            Long vId = attFileVidMap.get(attFileId);
            // Bills whose attendance file is not found are skipped and keep 0, so a later upgrade
            // run selects them again.
            if (vId != null) {
                paramsList.add(new Object[]{vId, billId});
            }
        });
        if (!CollectionUtils.isEmpty(paramsList)) {
            HRDBUtil.executeBatch(DBRoute.of(dbKey), updateQuery, paramsList);
        }
    }


    /**
     * 执行sql脚本文件
     * @param dbKey 数据库的key
     * @param sqlFileName sql脚本文件名
     * */
    private void executeSqlByFile(String dbKey, String sqlFileName) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
            this.getClass().getResourceAsStream("/upgrade/" + sqlFileName)))) {
            String line = "";
            DBRoute dbRoute = new DBRoute(dbKey);
            while ((line = reader.readLine()) != null) {
                if (HRStringUtils.isEmpty(line)) {
                    continue;
                }
                // Each non-empty line runs as one statement, so a statement split over several
                // lines would be sent in pieces.
                HRDBUtil.execute(dbRoute, line, null);
            }
        } catch (IOException io) {
            String msg = "WTPMDataUpgrade exception";
            LOG.error(msg, io);
            // Read errors are logged and rethrown as a KDBizException, so the upgrade stops and
            // addDeploy is never reached.
            throw new KDBizException(io, new ErrorCode("WTPMDataUpgrade", msg));
        }
    }
}
