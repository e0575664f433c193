/*
 * Stand-in for the Cosmic platform interface kd.bos.entity.datamodel.IDataModelChangeListener, written from
 * this project's callers; not Kingdee's code. Told of the data model's changes (the form view, which passes
 * them on to its plug-ins).
 */
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public interface IDataModelChangeListener {

    void beforePropertyChanged(PropertyChangedArgs args);

    void propertyChanged(PropertyChangedArgs args);

    void beforeDeleteRow(BeforeDeleteRowEventArgs args);

    void afterDeleteRow(AfterDeleteRowEventArgs args);
}
