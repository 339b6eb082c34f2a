/*
 * Stand-in for the host platform's form view: what a plug-in asks of the open form.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    void showTipNotification(String message);

    void setVisible(Boolean visible, String... keys);

    void returnDataToParent(Object data);

    void close();
}
