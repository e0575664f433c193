/*
 * Stand-in for the Cosmic platform interface kd.bos.form.mcontrol.mobtable.IMobTablePackageDataHandler,
 * written from this project's callers; not Kingdee's code. Gives a mobile table its rows.
 */
package kd.bos.form.mcontrol.mobtable;

import java.util.Map;

import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;

public interface IMobTablePackageDataHandler {

    MobTableHandleResult handleData(MobTablePackageDataHandlerArgs args);

    Map<String, Object> getFmtInfo(MobTablePackageDataHandlerArgs args);
}
