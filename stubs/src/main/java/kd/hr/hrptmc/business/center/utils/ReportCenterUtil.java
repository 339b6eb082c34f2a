/*
 * Stand-in for the report center's side of a report page: how the page was opened (custom param
 * "openFrom": "reportcenter", "mysubscribe" or "share", with "mySubscribeId", "shareId" and
 * "versionTime") and the ES query parameters of such a page. There is no ES and no report-center
 * permission here: nothing is set for ES and no permission filter is added.
 */
package kd.hr.hrptmc.business.center.utils;

import java.util.Date;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;

public class ReportCenterUtil {

    public static void setEsQueryParam(ReportCalculateInfo reportCalculateInfo, String openFrom, Long mySubscribeId, Long shareId) {
    }

    public static boolean openFromReportCenter(Map<String, Object> customParams) {
        return customParams.get("openFrom") != null;
    }

    public static boolean openFromMySubscribeOrShare(Map<String, Object> customParams) {
        return "mysubscribe".equals(customParams.get("openFrom")) || isShareOpenReportPage(customParams);
    }

    public static boolean isShareOpenReportPage(Map<String, Object> customParams) {
        return "share".equals(customParams.get("openFrom"));
    }

    /** The date the page's data is seen at, or null for now. */
    public static Date getVersionTime(Map<String, Object> customParams) {
        Object versionTime = customParams.get("versionTime");
        return versionTime instanceof Number ? new Date(((Number) versionTime).longValue()) : (Date) versionTime;
    }

    public static void setReportCenterParamForQuery(ReportQueryParamInfo reportQueryParamInfo, Map<String, Object> customParams) {
        reportQueryParamInfo.setReportCenterOpenFrom((String) customParams.get("openFrom"));
        reportQueryParamInfo.setMySubscribeId(toLong(customParams.get("mySubscribeId")));
        reportQueryParamInfo.setShareId(toLong(customParams.get("shareId")));
    }

    public static QFilter getReportCenterPermissionQFilter(Map<String, Object> customParams) {
        return null;
    }

    private static Long toLong(Object value) {
        return value == null ? null : Long.valueOf(String.valueOf(value));
    }
}
