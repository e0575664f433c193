/*
 * Stand-in for the Cosmic platform class kd.bos.entity.datamodel.events.LoadDataEventArgs, written from this
 * project's callers; not Kingdee's code. A stored bill is being loaded into the form; a plug-in may hand its
 * own data entity instead.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class LoadDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private transient DynamicObject dataEntity;

    public LoadDataEventArgs(Object source, DynamicObject dataEntity) {
        super(source);
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }
}
