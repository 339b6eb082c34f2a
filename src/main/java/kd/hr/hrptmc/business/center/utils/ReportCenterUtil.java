/*
 * Reads report-center page parameters from a custom-parameter map and turns them into query
 * settings and a permission filter. The openFrom checks look only at that key's value,
 * getVersionTime accepts epoch milliseconds or a Date, and setReportCenterParamForQuery copies
 * openFrom and the two ids onto the query info. setEsQueryParam does nothing, and the permission
 * filter is read from the current user's hrptmc_rptperm row.
 */
package kd.hr.hrptmc.business.center.utils;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;

/**
 * 报表中心打开的报表页面：打开方式（参数 openFrom："reportcenter"、"mysubscribe"、"share"，及 mySubscribeId、shareId、
 * versionTime）与报表中心对报表的权限。没有ES：不设置ES查询参数
 */
public class ReportCenterUtil {

    public static void setEsQueryParam(ReportCalculateInfo reportCalculateInfo, String openFrom, Long mySubscribeId, Long shareId) {
    }

    public static boolean openFromReportCenter(Map<String, Object> customParams) {
        // Any non-null openFrom counts, including values other than the three known ones.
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
        // A Number is read as milliseconds since the epoch; a missing key gives null, and any
        // other non-Date value such as a String throws ClassCastException.
        return versionTime instanceof Number ? new Date(((Number) versionTime).longValue()) : (Date) versionTime;
    }

    public static void setReportCenterParamForQuery(ReportQueryParamInfo reportQueryParamInfo, Map<String, Object> customParams) {
        // openFrom must be a String or null; the ids go through toLong, so missing keys leave null
        // ids.
        reportQueryParamInfo.setReportCenterOpenFrom((String) customParams.get("openFrom"));
        reportQueryParamInfo.setMySubscribeId(toLong(customParams.get("mySubscribeId")));
        reportQueryParamInfo.setShareId(toLong(customParams.get("shareId")));
    }

    /**
     * The rows of the page's report ("reportId") that the current user may see: the filter of the user's
     * hrptmc_rptperm row for the report (none when the row has none); without a row, no row passes.
     */
    public static QFilter getReportCenterPermissionQFilter(Map<String, Object> customParams) {
        // Only the user and report columns narrow the query; when several rows match, only the
        // first one returned is used.
        DynamicObject[] perms = new HRBaseServiceHelper("hrptmc_rptperm").query("filter", new QFilter[] {
            new QFilter("user", "=", RequestContext.get().getCurrUserId()), new QFilter("rptmanage", "=", customParams.get("reportId"))});
        if (perms.length == 0) {
            // An always-false condition, so the caller's query returns no rows instead of
            // unrestricted data.
            return QFilter.of("1!=1");
        }
        String filter = perms[0].getString("filter");
        // Null here means no extra restriction, unlike the always-false filter used when the row
        // is missing.
        return filter == null || filter.isEmpty() ? null : QFilter.fromSerializedString(filter);
    }

    private static Long toLong(Object value) {
        // Parsing through String accepts Long, Integer or numeric text; other text throws
        // NumberFormatException.
        return value == null ? null : Long.valueOf(String.valueOf(value));
    }
}
