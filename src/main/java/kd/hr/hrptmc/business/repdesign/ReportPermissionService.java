/*
 * Manages the permission schemes tied to a report, which are linked by report number rather than
 * by id. disablePermission switches off every scheme for a number, and checkPermission first
 * resolves a report id to its number, then asks whether any enabled scheme exists for it.
 */
package kd.hr.hrptmc.business.repdesign;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 报表权限方案服务（hrptmc_rptpermscheme，按报表编码关联）
 */
public final class ReportPermissionService {

    private ReportPermissionService() {
    }

    /**
     * 停用报表关联的权限方案
     */
    public static void disablePermission(String rptManageNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_rptpermscheme");
        // Each scheme with this report number is set to "0" and saved one by one; with no match
        // nothing is written.
        for (DynamicObject scheme : helper.query("id,enable", new QFilter[] {new QFilter("rptnumber", "=", rptManageNumber)})) {
            scheme.set("enable", "0");
            helper.updateOne(scheme);
        }
    }

    /**
     * 报表是否已分配用户权限（有启用的权限方案）
     */
    public static boolean checkPermission(long rptManageId) {
        // Resolves the id to the report's number first, because schemes hold the number; a missing
        // report gives false without querying schemes.
        DynamicObject report = new HRBaseServiceHelper("hrptmc_reportmanage").queryOne(rptManageId);
        return report != null && new HRBaseServiceHelper("hrptmc_rptpermscheme")
                .isExists(new QFilter[] {new QFilter("rptnumber", "=", report.getString("number")), new QFilter("enable", "=", "1")});
    }
}
