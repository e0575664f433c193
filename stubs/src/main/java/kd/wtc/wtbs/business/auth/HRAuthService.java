/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.auth.HRAuthService, written from this project's
 * callers; not Kingdee's code. A plain stand-in for the HR permission system: no data rule limits any user.
 */
package kd.wtc.wtbs.business.auth;

import java.util.HashMap;

import kd.bos.orm.query.QFilter;

public class HRAuthService {

    private static final HRAuthService INSTANCE = new HRAuthService();

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    /** The data rule of a base-data property for the user: none (null), every row may be seen. */
    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propKey,
                                        String permItemId, HashMap<String, Object> params) {
        return null;
    }
}
