/*
 * Stand-in for the report publishing service that adds a published report's control to the host's
 * menus and forms: the host records the change.
 */
package kd.hr.hrptmc.business.publish;

import kd.bos.host.Host;

public class HRReportPublishMenuService {

    public static void addDynamicFormControl(Long reportManageId) {
        Host.record("addDynamicFormControl", "report", reportManageId);
    }

    public static void removeDynamicFormControl(Long reportManageId) {
        Host.record("removeDynamicFormControl", "report", reportManageId);
    }
}
