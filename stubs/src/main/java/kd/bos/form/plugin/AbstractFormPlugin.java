/*
 * Stand-in for the host platform's form plug-in base: the host gives it a view and calls its
 * event methods; each does nothing unless a plug-in overrides it.
 */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;

public class AbstractFormPlugin implements ClickListener {

    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    /** The plug-in's class name, as the host registers it. */
    public String getPluginName() {
        return getClass().getName();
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

    /** Makes this plug-in hear the clicks on the controls of these keys. */
    public void addClickListeners(String... keys) {
        for (String key : keys) {
            view.getControl(key).addClickListener(this);
        }
    }

    /** Before the form is built: control metadata the plug-in adds to it. */
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
    }

    /** Before the model is made: another entity type for the form. */
    public void getEntityType(GetEntityTypeEventArgs args) {
    }

    /** The control of a key, when the plug-in supplies it. */
    public void onGetControl(OnGetControlArgs args) {
    }

    public void registerListener(EventObject evt) {
    }

    public void afterCreateNewData(EventObject evt) {
    }

    public void beforeBindData(EventObject evt) {
    }

    public void afterBindData(EventObject evt) {
    }

    public void propertyChanged(PropertyChangedArgs args) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    public void customEvent(CustomEventArgs args) {
    }

    @Override
    public void click(EventObject evt) {
    }

    public void closedCallBack(ClosedCallBackEvent evt) {
    }

    public void confirmCallBack(MessageBoxClosedEvent evt) {
    }

    public void beforeClosed(BeforeClosedEvent evt) {
    }

    public void pageRelease(EventObject evt) {
    }
}
