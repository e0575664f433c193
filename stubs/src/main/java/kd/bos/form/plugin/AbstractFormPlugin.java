/*
 * Stand-in for the Cosmic platform class kd.bos.form.plugin.AbstractFormPlugin, written from this project's
 * callers; not Kingdee's code. The base of form plug-ins: its view, model, page cache and controls, the
 * listeners it adds, and every event as an empty method.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.mvc.form.FormView;

public class AbstractFormPlugin implements IFormPlugin, ClickListener, ItemClickListener {

    private IFormView view;

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    /** Listens to clicks on the controls of these keys. */
    public void addClickListeners(String... keys) {
        for (String key : keys) {
            ((FormView) view).addClickListener(key, this);
        }
    }

    /** Listens to item clicks on the toolbars of these keys. */
    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            ((FormView) view).addItemClickListener(key, this);
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
    }

    @Override
    public void registerListener(EventObject event) {
    }

    @Override
    public void afterCreateNewData(EventObject event) {
    }

    @Override
    public void loadData(LoadDataEventArgs event) {
    }

    @Override
    public void beforeBindData(EventObject event) {
    }

    @Override
    public void afterBindData(EventObject event) {
    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs args) {
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs args) {
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs args) {
    }

    @Override
    public void click(EventObject event) {
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent event) {
    }

    @Override
    public void itemClick(ItemClickEvent event) {
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
    }

    @Override
    public void initImportData(InitImportDataEventArgs args) {
    }

    @Override
    public void afterImportData(ImportDataEventArgs args) {
    }
}
