/*
 * Adds a report to the report center from a popup. On "enter" it first requires a report group. If
 * checkIsPublish says the report is not yet a menu, it publishes one and then disables the
 * report's linked permission scheme. It then saves the group-to-report link, marks the report
 * published, returns true to the parent and closes. The report's id, name and number come from the
 * custom parameters "rptmanageid", "rptmanagename" and "rptmanagenumber".
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.business.publish.HRReportPublishMenuService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.ReportPermissionService;

/**
 * 报表中心添加报表的插件
 *
 */
public final class ReportCenterPopPlugin extends AbstractFormPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("enter".equals(operateKey)) {
            // The parameter must arrive as a Long, because it is unboxed into a primitive long.
            long rptManageId = (long) this.getView().getFormShowParameter().getCustomParam("rptmanageid");

            // 校验是否选择了分组
            DynamicObject rptGroup = (DynamicObject) this.getModel().getValue("reportgroup");
            if (null == rptGroup) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择报表分组。", "ReportCenterPopPlugin_1",
                        "hrmp-hrptmc-formplugin", new Object[0]));
                // Cancelling stops the operation, so the popup stays open for the user to choose a
                // group.
                args.setCancel(true);
                return;
            }

            // 判断报表是否已经发布为菜单,是，跳过发布这一步
            if (!HRReportPublishMenuService.checkIsPublish(rptManageId)) {
                // 发布菜单
                Donothing donothing = new Donothing();
                // The operation carries the option variables from createOperateOption into menu
                // generation.
                donothing.setOption(this.createOperateOption());
                Map<String, Object> createMetaResult =
                        HRReportPublishMenuService.genDataMeta(this.getView(), null, donothing);
                // A null result from menu generation cancels everything after it. In that case the
                // permission scheme is left alone, no group link is saved and the status is not
                // changed.
                if (null == createMetaResult) {
                    args.setCancel(true);
                    return;
                }
                // 停用关联报表权限方案
                String rptManageNumber = (String) this.getView().getFormShowParameter().getCustomParam("rptmanagenumber");
                // Disabling the permission scheme happens only on the first-publish path. A report
                // that is already published skips it.
                ReportPermissionService.disablePermission(rptManageNumber);
            }
            // 保存报表中心字段
            ReportManageService.saveReportCenter(rptGroup.getLong("id"), rptManageId);
            // 更新报表状态为已发布
            HRReportPublishMenuService.updateReportStatusPublished(rptManageId);
            this.getView().returnDataToParent(true);
            this.getView().close();
        }
    }

    /**
     * Builds the publish options from a fixed app id plus the report's name and number, which are
     * read again from the popup's custom parameters.
     */
    public OperateOption createOperateOption() {
        OperateOption publishOperate = OperateOption.create();
        publishOperate.setVariableValue("appid", "2VKJ94YEM7AU");
        publishOperate.setVariableValue("name", (String) this.getView().getFormShowParameter().getCustomParam("rptmanagename"));
        publishOperate.setVariableValue("number",
                (String) this.getView().getFormShowParameter().getCustomParam("rptmanagenumber"));
        return publishOperate;
    }
}
