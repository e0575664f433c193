/*
 * Stand-in for the wtbs product class kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl, written from this
 * project's callers; not Kingdee's code. A plain stand-in for the HR data rules: no rule limits any user.
 */
package kd.wtc.wtbs.business.web.mservice;

import java.util.HashMap;

import kd.bos.orm.query.QFilter;

public class HRCSMServiceImpl implements IHRCSMService {

    @Override
    public QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId,
                               HashMap<String, Object> params) {
        return null;
    }
}
