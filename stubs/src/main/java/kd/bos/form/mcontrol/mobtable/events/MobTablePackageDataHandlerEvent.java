/*
 * Stand-in for the Cosmic platform class kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerEvent,
 * written from this project's callers; not Kingdee's code. A mobile table is about to be filled; the listener
 * hands it a data handler.
 */
package kd.bos.form.mcontrol.mobtable.events;

import java.util.EventObject;

import kd.bos.form.mcontrol.mobtable.IMobTablePackageDataHandler;

public class MobTablePackageDataHandlerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private transient IMobTablePackageDataHandler mobTablePackageDataHandler;

    public MobTablePackageDataHandlerEvent(Object source) {
        super(source);
    }

    public IMobTablePackageDataHandler getMobTablePackageDataHandler() {
        return mobTablePackageDataHandler;
    }

    public void setMobTablePackageDataHandler(IMobTablePackageDataHandler handler) {
        this.mobTablePackageDataHandler = handler;
    }
}
