/*
 * Stand-in for the Cosmic platform class kd.bos.servicehelper.basedata.BaseDataServiceHelper, written from
 * this project's callers; not Kingdee's code. Base data is not shared out by organisation here: the filter
 * lets through every enabled row.
 */
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return new QFilter("enable", "!=", "0");
    }
}
