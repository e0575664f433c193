/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.period.PeriodBillCheckResult, written from this
 * project's callers; not Kingdee's code. The attendance periods found for the persons a bill check asked about, by
 * person id.
 */
package kd.wtc.wtbs.common.model.period;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeriodBillCheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Long, List<PerAttPeriod>> periodMap = new HashMap<>();

    public Map<Long, List<PerAttPeriod>> getPeriodMap() {
        return periodMap;
    }

    public void setPeriodMap(Map<Long, List<PerAttPeriod>> periodMap) {
        this.periodMap = periodMap;
    }
}
