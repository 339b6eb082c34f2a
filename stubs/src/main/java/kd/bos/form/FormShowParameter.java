/*
 * Stand-in for the host platform's show parameter: the form id, page id, status, open style,
 * custom parameters and close callback a form is opened with. Its configuration's caption is the
 * one forms.json gives the form (else the form id); its app, whose rights are checked and whose
 * services it uses, is the app of the form's metadata (none for a form without).
 */
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.FormRegistry;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {

    private String formId;

    private String pageId;

    private String caption;

    private OperationStatus status = OperationStatus.ADDNEW;

    private final OpenStyle openStyle = new OpenStyle();

    private CloseCallBack closeCallBack;

    private final Map<String, Object> customParams = new HashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /** The form opens without the host's check of the user's right to it; the host here checks none. */
    public void setHasRight(boolean hasRight) {
    }

    public FormConfig getFormConfig() {
        return new FormConfig(new LocaleString(FormRegistry.getCaption(formId)));
    }

    public String getCheckRightAppId() {
        return BizAppServiceHelp.getAppIdByFormNum(formId);
    }

    public String getServiceAppId() {
        return BizAppServiceHelp.getAppIdByFormNum(formId);
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
