/*
 * Hosts a custom control that edits one display-scheme entry. beforeBindData seeds the control
 * with the entry parsed from the rptDisplaySchemeEtyInfo parameter, together with the reportStatus
 * and freeze parameters. customEvent then closes the window on "saveData", after returning the
 * entry parsed from the event's JSON, or on "cancelEdit".
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDispScmEtyInitInfo;
import kd.hr.hrptmc.common.constant.display.DisplayConstants;

/**
 * 展示方案分录编辑界面插件
 */
public final class RptDisplaySchemeEntryFormPlugin extends AbstractFormPlugin implements DisplayConstants {

    private static final String CUSTOM_CONTROL_KEY = "customcontrolap";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        CustomControl customControl = this.getView().getControl(CUSTOM_CONTROL_KEY);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String status = (String) showParameter.getCustomParam("reportStatus");
        // The freeze parameter is cast directly to a fastjson JSONObject and passed to the control
        // unchanged.
        JSONObject freezeCol = (JSONObject) showParameter.getCustomParam("freeze");
        RptDisplaySchemeEtyInfo rptDispScmEtyInfo = this.getRptDisplaySchemeEtyInfo();
        customControl.setData(new RptDispScmEtyInitInfo(rptDispScmEtyInfo, status, freezeCol));
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        if (HRStringUtils.equals(e.getEventName(), "saveData")) {
            // Data is returned to the parent before the window closes; event names other than
            // saveData and cancelEdit are ignored.
            this.getView().returnDataToParent(SerializationUtils.fromJsonString(e.getEventArgs(), RptDisplaySchemeEtyInfo.class));
            this.getView().close();
        } else if (HRStringUtils.equals(e.getEventName(), "cancelEdit")) {
            this.getView().close();
        }
    }

    private RptDisplaySchemeEtyInfo getRptDisplaySchemeEtyInfo() {
        // The entry arrives as a JSON string in the show parameter and is rebuilt as
        // RptDisplaySchemeEtyInfo each time this is called.
        String rptDisplaySchemeEtyInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("rptDisplaySchemeEtyInfo");
        return  (RptDisplaySchemeEtyInfo)SerializationUtils.fromJsonString(rptDisplaySchemeEtyInfoStr, RptDisplaySchemeEtyInfo.class);
    }

}
