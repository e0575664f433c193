/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.common.model.sign.SignCardDTO, written from this project's
 * callers; not Kingdee's code. A punch handed to the trial card matching.
 */
package kd.wtc.wtbs.common.model.sign;

import java.io.Serializable;
import java.util.Date;

public class SignCardDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date signDateTimeUtc;

    public Date getSignDateTimeUtc() {
        return signDateTimeUtc;
    }

    public void setSignDateTimeUtc(Date signDateTimeUtc) {
        this.signDateTimeUtc = signDateTimeUtc;
    }
}
