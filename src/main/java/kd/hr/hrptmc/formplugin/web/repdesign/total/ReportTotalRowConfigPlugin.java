/*
 * Keeps the user from switching on the total row when the form was opened with
 * virtualEntityEnableTotalRow set to false. In that case it shows a tip and sets showtotalrow back
 * to false. Other fields, and forms opened without that parameter, are handled only by the parent
 * class.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.total;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 行 总计配置
 */
public final class ReportTotalRowConfigPlugin extends ReportTotalConfigPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // The parent handler runs first for every property.
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        if (!HRStringUtils.equals(propName, "showtotalrow")) {
            return;
        }
        final Boolean virtualEntityEnableTotalRow = (Boolean) this.getView().getFormShowParameter().getCustomParam("virtualEntityEnableTotalRow");
        if (virtualEntityEnableTotalRow == null) {
            return;
        }
        ChangeData changeData = args.getChangeSet()[0];
        Boolean newValue = (Boolean) changeData.getNewValue();
        // Only a change to true is checked.
        if (newValue && !virtualEntityEnableTotalRow) {
            this.getView().showTipNotification(ResManager.loadKDString("当前分析对象不支持总计行。", "ReportTotalRowConfigPlugin_1", "hrmp-hrptmc-formplugin", new Object[0]));
            // Setting false fires this handler again, but with false the check above fails, so it
            // does not loop.
            this.getModel().setValue("showtotalrow", Boolean.FALSE);
        }
    }
}
