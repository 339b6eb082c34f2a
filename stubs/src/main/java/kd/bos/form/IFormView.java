/*
 * Stand-in for the host platform's form view: what a plug-in asks of the open form.
 */
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    String getPageId();

    IFormView getParentView();

    /** The entity of the form's data. */
    String getEntityId();

    /** Another open form, by its page id, or null. */
    IFormView getView(String pageId);

    /** A message box with an OK button. */
    void showMessage(String message);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer delay);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    /** Covers the form with a loading mask showing the text, until hideLoading. */
    void showLoading(LocaleString text);

    void hideLoading();

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    default void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, type, listener, null);
    }

    default void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null);
    }

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    /** Enables or locks fields of one entry row. */
    void setEnable(Boolean enable, int row, String... keys);

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void cacheFormShowParameter();

    /** Makes controls built at run time (and those they hold) reachable by their keys. */
    void createControlIndex(List<Control> controls);

    default OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /** Runs the operation of this key with these options. */
    OperationResult invokeOperation(String operateKey, OperateOption option);

    void returnDataToParent(Object data);

    void close();
}
