/*
 * Form plugin for the report-mark popup. Before binding, it fills the isshow and content fields
 * from a ReportMarkInfo JSON passed by the opener. On the enter operation it builds a new
 * ReportMarkInfo from those two fields, returns its JSON to the parent view and closes.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.StringUtils;
import kd.hr.hrptmc.business.repdesign.info.ReportMarkInfo;
import kd.hr.hrptmc.common.util.LocaleStringUtils;

/**
 * 报表标记设置（hrptmc_reportmark）：打开时显示未保存的报表标记（参数 reportMarkInfo）或已保存的报表标记（pkId），
 * 确定时把是否显示（isshow）与标记内容（content）作为 ReportMarkInfo JSON 回传报表设计页
 */
public class SetReportMarkPlugin extends AbstractFormPlugin {

    /**
     * 未保存的报表标记（ReportMarkInfo JSON）的页面参数
     */
    public static final String REPORT_MARK = "reportMarkInfo";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String reportMarkStr = (String) getView().getFormShowParameter().getCustomParam(REPORT_MARK);
        // When the parameter is null or empty, the model fields are not touched, so the popup
        // opens with whatever the form gives them.
        if (StringUtils.isNotEmpty(reportMarkStr)) {
            ReportMarkInfo reportMarkInfo = SerializationUtils.fromJsonString(reportMarkStr, ReportMarkInfo.class);
            getModel().setValue("isshow", reportMarkInfo.getIsShow());
            getModel().setValue("content", reportMarkInfo.getContent());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the enter operation returns data; any other operation passes on unchanged. The
        // event source is cast to FormOperate before its key is read.
        if ("enter".equals(((FormOperate) args.getSource()).getOperateKey())) {
            ReportMarkInfo reportMarkInfo = new ReportMarkInfo();
            // The model value is cast to String, so the isshow field must hold text.
            reportMarkInfo.setIsShow((String) getModel().getValue("isshow"));
            reportMarkInfo.setContent(LocaleStringUtils.getLocaleString(getModel().getValue("content")));
            // Data is handed to the parent before the view closes, so the parent's close handling
            // receives this JSON.
            getView().returnDataToParent(SerializationUtils.toJsonString(reportMarkInfo));
            getView().close();
        }
    }
}
