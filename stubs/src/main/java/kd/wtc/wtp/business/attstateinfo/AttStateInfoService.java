/*
 * Stand-in for the wtp product class kd.wtc.wtp.business.attstateinfo.AttStateInfoService, written from this
 * project's callers; not Kingdee's code. The frozen date range of attendance files, from the files' current
 * rows in "wtp_attfilebase" (wtteinfo.frozenstartdate / wtteinfo.frozenenddate, as the card match reads them).
 */
package kd.wtc.wtp.business.attstateinfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.file.AttFileStore;
import kd.wtc.wtp.common.model.attstateinfo.FrozenBO;

public class AttStateInfoService {

    private static final AttStateInfoService INSTANCE = new AttStateInfoService();

    public static AttStateInfoService getInstance() {
        return INSTANCE;
    }

    /** The frozen range of each file (by boid) that has one. */
    public Map<Long, FrozenBO> queryFrozenRange(List<Long> attFileBoIds) {
        Map<Long, FrozenBO> result = new HashMap<>();
        for (DynamicObject attFile : AttFileStore.currentRows(attFileBoIds)) {
            if (attFile.get("wtteinfo") == null) {
                continue;
            }
            long boId = attFile.getLong("boid");
            FrozenBO frozen = new FrozenBO();
            frozen.setStart(attFile.getDate("wtteinfo.frozenstartdate"));
            frozen.setEnd(attFile.getDate("wtteinfo.frozenenddate"));
            result.put(boId, frozen);
        }
        return result;
    }
}
