/*
 * Maintains the current user's saved query schemes for report preview in one entity. saveScheme
 * creates or updates a scheme, serializes its filter values as JSON and clears the admin-change
 * flag, then may call setDefault, which keeps at most one of the user's schemes on a report marked
 * default. querySchemeChangeChgByManageId and the clear methods read and reset the ischanged flag,
 * and every per-user query goes through userSchemes, which combines the current user and report
 * into one filter.
 */
package kd.hr.hrptmc.business.repdesign;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;

/**
 * 报表预览的查询方案服务（hrptmc_queryscheme：名称、报表 rptmanage、用户 user、发布类型 publishtype、默认 isdefault、
 * 已共享 isshared、管理员已调整报表 ischanged，各过滤项的值 content 为 JSON）
 */
public final class ReportPreViewService {

    private static final String QUERY_SCHEME = "hrptmc_queryscheme";

    private ReportPreViewService() {
    }

    /**
     * 记录查询方案是否已共享
     */
    public static void shareScheme(long schemeId, boolean isShared) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(QUERY_SCHEME);
        DynamicObject scheme = helper.queryOne(schemeId);
        if (scheme != null) {
            scheme.set("isshared", isShared);
            helper.updateOne(scheme);
        }
    }

    /**
     * 保存当前用户的查询方案（有id时更新），返回方案id
     */
    public static String saveScheme(QuerySchemeBo querySchemeBo, String publishType) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(QUERY_SCHEME);
        // A null id, or an id that no longer exists, both lead to a new record.
        DynamicObject scheme = querySchemeBo.getId() == null ? null : helper.queryOne(querySchemeBo.getId());
        if (scheme == null) {
            // Owner, report, publish type and the shared flag are set only on creation, so an
            // update keeps their stored values.
            scheme = helper.generateEmptyDynamicObject();
            scheme.set("user", RequestContext.get().getCurrUserId());
            scheme.set("rptmanage", querySchemeBo.getRptManageId());
            scheme.set("publishtype", publishType);
            scheme.set("isshared", false);
        }
        scheme.set("name", querySchemeBo.getName());
        // Saving counts as the user having seen the change, so this scheme stops showing in
        // querySchemeChangeChgByManageId.
        scheme.set("ischanged", false);
        scheme.set("content", SerializationUtils.toJsonString(querySchemeBo.getQuerySchemeList()));
        helper.saveOne(scheme);
        // Runs after saveOne so that the scheme is stored and among the user's schemes that
        // setDefault queries.
        if (querySchemeBo.getIsDefault()) {
            setDefault(scheme.getLong("id"), querySchemeBo.getRptManageId());
        }
        return scheme.getString("id");
    }

    /**
     * 设为（isDefault 为 false 时取消）当前用户在报表上的默认方案：{"id", "isDefault"}
     */
    public static void setDefaultScheme(Map<String, Object> dataMap, Long rptManageId) {
        // The id may arrive as a number or a string; String.valueOf then parseLong handles both,
        // e.g. 123L or "123" gives 123.
        long schemeId = Long.parseLong(String.valueOf(dataMap.get("id")));
        // Only an explicit Boolean.FALSE unsets; a missing or null value, or the string "false",
        // falls through to making the scheme the default.
        if (Boolean.FALSE.equals(dataMap.get("isDefault"))) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(QUERY_SCHEME);
            DynamicObject scheme = helper.queryOne(schemeId);
            // Only this scheme's flag changes; the user's other schemes are left as they are.
            scheme.set("isdefault", false);
            helper.updateOne(scheme);
            return;
        }
        setDefault(schemeId, rptManageId);
    }

    /**
     * Marks the given scheme default and all others of this user on this report not default,
     * writing only rows whose flag changes: with schemes 1 (default), 2, 3 and target 3, scheme 1
     * is set false, 3 true and 2 is not written.
     */
    private static void setDefault(long schemeId, Long rptManageId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(QUERY_SCHEME);
        for (DynamicObject scheme : helper.query(userSchemes(rptManageId))) {
            boolean isDefault = scheme.getLong("id") == schemeId;
            if (isDefault != scheme.getBoolean("isdefault")) {
                scheme.set("isdefault", isDefault);
                helper.updateOne(scheme);
            }
        }
    }

    public static void deleteScheme(long schemeId) {
        new HRBaseServiceHelper(QUERY_SCHEME).deleteOne(schemeId);
    }

    /**
     * 当前用户在报表上是否有管理员调整报表后未查看的查询方案
     */
    public static boolean querySchemeChangeChgByManageId(Long rptManageId) {
        // Reuses the combined user-and-report filter and adds the ischanged condition.
        return new HRBaseServiceHelper(QUERY_SCHEME).isExists(new QFilter[]{userSchemes(rptManageId)[0], new QFilter("ischanged", "=", true)});
    }

    public static void clearSchemeChangeChgByManageId(Long rptManageId) {
        // Clears each of the user's schemes on the report through clearSchemeChangeChg, which
        // re-reads the row and skips ones already false.
        for (DynamicObject scheme : new HRBaseServiceHelper(QUERY_SCHEME).query(userSchemes(rptManageId))) {
            clearSchemeChangeChg(scheme.getLong("id"));
        }
    }

    public static void clearSchemeChangeChg(long schemeId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(QUERY_SCHEME);
        DynamicObject scheme = helper.queryOne(schemeId);
        // A missing scheme or one already false is not written.
        if (scheme != null && scheme.getBoolean("ischanged")) {
            scheme.set("ischanged", false);
            helper.updateOne(scheme);
        }
    }

    private static QFilter[] userSchemes(Long rptManageId) {
        // One filter joining user and report with and, wrapped in an array so it fits both query
        // and isExists.
        return new QFilter[]{new QFilter("user", "=", RequestContext.get().getCurrUserId()).and(new QFilter("rptmanage", "=", rptManageId))};
    }
}
