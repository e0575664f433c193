/*
 * Stand-in for the Cosmic platform interface kd.bos.form.plugin.IFormPlugin, written from this project's
 * callers; not Kingdee's code. A form plug-in: the events the host (kd.bos.form.FormHost) fires on it.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;

public interface IFormPlugin {

    void setView(IFormView view);

    void preOpenForm(PreOpenFormEventArgs event);

    void registerListener(EventObject event);

    void afterCreateNewData(EventObject event);

    void loadData(LoadDataEventArgs event);

    void beforeBindData(EventObject event);

    void afterBindData(EventObject event);

    void beforePropertyChanged(PropertyChangedArgs args);

    void propertyChanged(PropertyChangedArgs args);

    void beforeDeleteRow(BeforeDeleteRowEventArgs args);

    void afterDeleteRow(AfterDeleteRowEventArgs args);

    void beforeDoOperation(BeforeDoOperationEventArgs args);

    void afterDoOperation(AfterDoOperationEventArgs args);

    void beforeClosed(BeforeClosedEvent event);

    void closedCallBack(ClosedCallBackEvent event);

    void confirmCallBack(MessageBoxClosedEvent event);

    void initImportData(InitImportDataEventArgs args);

    void afterImportData(ImportDataEventArgs args);
}
