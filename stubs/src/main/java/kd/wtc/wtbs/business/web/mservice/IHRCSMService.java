/*
 * Stand-in for the wtbs product interface kd.wtc.wtbs.business.web.mservice.IHRCSMService, written from this
 * project's callers; not Kingdee's code. The HR common-service look-ups the project uses.
 */
package kd.wtc.wtbs.business.web.mservice;

import java.util.HashMap;

import kd.bos.orm.query.QFilter;

public interface IHRCSMService {

    /** The data rule that limits what the user sees of the entity (null: no limit). */
    QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId,
                        HashMap<String, Object> params);
}
