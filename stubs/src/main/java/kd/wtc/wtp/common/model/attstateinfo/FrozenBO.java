/*
 * Stand-in for the wtbs product class kd.wtc.wtp.common.model.attstateinfo.FrozenBO, written from this project's
 * callers; not Kingdee's code. The frozen (locked) date range of an attendance file.
 */
package kd.wtc.wtp.common.model.attstateinfo;

import java.io.Serializable;
import java.util.Date;

public class FrozenBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date start;
    private Date end;

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }
}
