/*
 * Keeps user display scheme records. The list and default queries filter by the current request
 * user, the report and the publish type, while the methods that take a primary key act on that
 * record directly. Adding and renaming share setNameAndDesc. New schemes are stored as not
 * default, and cancelOtherDefaultScheme clears the flag on the user's other schemes of the same
 * report and publish type.
 */
package kd.hr.hrptmc.business.repdesign.display;

import java.util.Arrays;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;
import kd.hr.hrptmc.common.util.LocaleStringUtils;

/**
 * 用户显示方案（hrptmc_userdispscm）的查询与维护：每个方案属于一个用户、一张报表和一种发布方式
 */
public final class ReportDisplayHelper {

    private static final String USER_DISPLAY_SCHEME = "hrptmc_userdispscm";

    private ReportDisplayHelper() {
    }

    /**
     * 当前用户在该报表、该发布方式下的显示方案
     */
    public static DynamicObject[] queryPersonalScheme(Long reportId, String publishType) {
        // Selects only id, name, schemedesc and defaultscheme, so schemeinfo is not loaded here.
        return new HRBaseServiceHelper(USER_DISPLAY_SCHEME).query("id, name, schemedesc, defaultscheme", new QFilter[] {
            new QFilter("user", "=", RequestContext.get().getCurrUserId()), new QFilter("rptmanage", "=", reportId),
            new QFilter("publishtype", "=", publishType)});
    }

    /**
     * 报表启用了显示方案且有方案
     */
    public static boolean isShowDisplayScheme(RptDisplaySchemeInfo rptDisplaySchemeInfo) {
        // A null info counts as having no scheme.
        return rptDisplaySchemeInfo != null && !rptDisplaySchemeInfo.isEmpty();
    }

    /**
     * 当前用户在该报表、该发布方式下的默认显示方案，没有时为null
     */
    public static DynamicObject queryDefaultScheme(Long reportId, String publishType) {
        // If several schemes carry the flag, the first one in query order is returned.
        return Arrays.stream(queryPersonalScheme(reportId, publishType)).filter(scheme -> scheme.getBoolean("defaultscheme")).findFirst().orElse(null);
    }

    /**
     * 取消当前用户同一报表、同一发布方式下其他方案的默认标记
     */
    public static void cancelOtherDefaultScheme(String entity, String publishType, Long keepId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        // The kept record is loaded first because its rptmanage value decides which other schemes
        // are cleared.
        DynamicObject keep = helper.loadSingle(keepId);
        // Excludes keepId and reads only records still flagged, so records that are already false
        // are not rewritten.
        DynamicObject[] others = helper.query("id, defaultscheme", new QFilter[] {
            new QFilter("user", "=", RequestContext.get().getCurrUserId()), new QFilter("rptmanage", "=", keep.get("rptmanage")),
            new QFilter("publishtype", "=", publishType), new QFilter("id", "!=", keepId), new QFilter("defaultscheme", "=", true)});
        for (DynamicObject other : others) {
            other.set("defaultscheme", false);
            // Each record is saved with its own call.
            helper.saveOne(other);
        }
    }

    /**
     * 以返回的名称与描述新增当前用户的显示方案
     */
    public static DynamicObject addDisplayScheme(String entity, Long reportId, String publishType, Map<String, Object> nameAndDesc) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject scheme = helper.generateEmptyDynamicObject();
        scheme.set("user", RequestContext.get().getCurrUserId());
        scheme.set("rptmanage", reportId);
        scheme.set("publishtype", publishType);
        // A new scheme is never the default; making one the default is a separate step.
        scheme.set("defaultscheme", false);
        setNameAndDesc(scheme, nameAndDesc);
        return helper.saveOne(scheme);
    }

    /**
     * 修改显示方案的名称与描述
     */
    public static DynamicObject updateDisplayScheme(String pkId, Map<String, Object> nameAndDesc) {
        // Uses the fixed hrptmc_userdispscm entity, unlike addDisplayScheme and
        // cancelOtherDefaultScheme, which take the entity name from the caller.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(USER_DISPLAY_SCHEME);
        DynamicObject scheme = helper.loadSingle(pkId);
        setNameAndDesc(scheme, nameAndDesc);
        return helper.saveOne(scheme);
    }

    private static void setNameAndDesc(DynamicObject scheme, Map<String, Object> nameAndDesc) {
        // Both values go through LocaleStringUtils.getLocaleString before being stored in name and
        // schemedesc.
        scheme.set("name", LocaleStringUtils.getLocaleString(nameAndDesc.get("name")));
        scheme.set("schemedesc", LocaleStringUtils.getLocaleString(nameAndDesc.get("schemedesc")));
    }

    public static DynamicObject queryUserDisplaySchemeObj(long pkId) {
        return new HRBaseServiceHelper(USER_DISPLAY_SCHEME).loadSingle(pkId);
    }

    public static void deleteRptDisplaySchemeById(Long pkId) {
        new HRBaseServiceHelper(USER_DISPLAY_SCHEME).deleteOne(pkId);
    }
}
