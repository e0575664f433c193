/*
 * Stand-in for the Cosmic platform interface kd.bos.form.mcontrol.mobtable.MobTablePackageDataHandlerListener,
 * written from this project's callers; not Kingdee's code. Told when a mobile table is about to be filled, so
 * it can hand the table its data handler.
 */
package kd.bos.form.mcontrol.mobtable;

import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerEvent;

public interface MobTablePackageDataHandlerListener {

    void beforePackageData(MobTablePackageDataHandlerEvent event);
}
