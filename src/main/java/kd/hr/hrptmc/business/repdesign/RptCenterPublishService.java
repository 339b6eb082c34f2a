/*
 * Takes a report off the report center: it loads the report, disables the permission schemes
 * linked to its number, removes it from its group and sets its publish status.
 */
package kd.hr.hrptmc.business.repdesign;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 报表中心发布
 */
public final class RptCenterPublishService {

    private RptCenterPublishService() {
    }

    /**
     * 从报表中心下线：移出分组，停用报表的权限方案，报表中心发布状态为已下线
     */
    public static void offline(long rptManageId) throws Exception {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject report = helper.queryOne(rptManageId);
        if (report == null) {
            // A missing id throws before any scheme or report is changed.
            throw new IllegalStateException("report " + rptManageId + " does not exist");
        }
        // Schemes are found by the report's number and written in their own updates before the
        // report row is saved.
        ReportPermissionService.disablePermission(report.getString("number"));
        report.set("reportgroup", null);
        report.set("publishrptstatus", "B");
        helper.updateOne(report);
    }
}
