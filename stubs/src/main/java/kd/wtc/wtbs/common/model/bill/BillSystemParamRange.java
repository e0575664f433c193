/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.bill.BillSystemParamRange, written from this
 * project's callers; not Kingdee's code. A date-range limit of a bill query: so many years, months or days (unit).
 */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;

public class BillSystemParamRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private int range;
    private String unit;

    public BillSystemParamRange() {
    }

    public BillSystemParamRange(int range, String unit) {
        this.range = range;
        this.unit = unit;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
