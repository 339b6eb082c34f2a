/*
 * Drives a chart-notes popup in both directions. Before binding, it reads the opener's JSON
 * "chartNotes" parameter and, if one is given, fills the "shownotes" and "notes" fields from it.
 * On "enter" it reads the two fields back into a ChartNotesInfo, returns that to the parent view
 * and closes. "shownotes" holds the string "1" or "0" rather than a boolean.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.StringUtils;
import kd.hr.hrptmc.business.repdesign.info.ChartNotesInfo;
import kd.hr.hrptmc.common.util.LocaleStringUtils;

/**
 * 图表附注弹窗的插件
 *
 */
public final class ChartNotesPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String chartNotesInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("chartNotes");
        // The literal text "null" is treated the same as an empty parameter, so a parent that
        // serialized a null object still gets a form with default values.
        if (!StringUtils.isEmpty(chartNotesInfoStr) && !"null".equals(chartNotesInfoStr)) {
            // 1.已配置过图表附注，显示字段赋值
            ChartNotesInfo chartNotesInfo = SerializationUtils.fromJsonString(chartNotesInfoStr, ChartNotesInfo.class);
            this.getModel().setValue("shownotes", chartNotesInfo.getSn() ? "1" : "0");
            this.getModel().setValue("notes", chartNotesInfo.getNt());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("enter".equals(operateKey)) {
            // 点击确定，回传配置的图表附注数据
            String showNotes = (String) this.getModel().getValue("shownotes");
            LocaleString notes = LocaleStringUtils.getLocaleString(this.getModel().getValue("notes"));
            ChartNotesInfo chartNotesInfo = new ChartNotesInfo("1".equals(showNotes), notes);
            // The data is handed to the parent before the view closes, so the parent's close
            // callback can read it.
            this.getView().returnDataToParent(chartNotesInfo);
            this.getView().close();
        }
    }
}
