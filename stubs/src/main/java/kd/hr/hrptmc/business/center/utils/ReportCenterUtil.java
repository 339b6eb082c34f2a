/*
 * Stand-in for the report center's ES query parameters of a report opened from the report center
 * (subscription or share). There is no ES here: nothing is set.
 */
package kd.hr.hrptmc.business.center.utils;

import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

public class ReportCenterUtil {

    public static void setEsQueryParam(ReportCalculateInfo reportCalculateInfo, String openFrom, Long mySubscribeId, Long shareId) {
    }
}
