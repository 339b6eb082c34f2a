/*
 * Stand-in for the HR rule engine's parameter utilities.
 */
package kd.bos.ext.hr.ruleengine.utils;

public class ParamsUtil {

    /** Whether the base data is an HR administrative organization. */
    public static boolean isAdminOrg(String baseDataNumber) {
        return baseDataNumber != null && baseDataNumber.startsWith("haos_adminorg");
    }
}
