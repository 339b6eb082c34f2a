/*
 * Static read and write helpers over the report-management entities, each building a
 * HRBaseServiceHelper for one entity and filtering by report, analysis-report or current-user id.
 * Several methods work as pairs: addUserDispScmChg creates the per-user display-scheme change row,
 * getUserDispScmChgState reads its state, and updateUserDispScmChg clears that state once the user
 * has confirmed. Analysis reports are always returned sorted by id, so getFirstWorkRpt and
 * getWorkRpt see the same order as getWorkRpts. The user-scoped methods read the current user from
 * RequestContext, so they act only for the calling user.
 */
package kd.hr.hrptmc.business.repdesign;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;

/**
 * 报表管理服务
 */
public final class ReportManageService {

    private ReportManageService() {
    }

    /**
     * 登记当前用户在该报表下保存过显示方案（hrptmc_userdispscmchg），管理员调整报表显示方案时据此提醒
     */
    public static void addUserDispScmChg(Long reportId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_userdispscmchg");
        // Taken from the request context, so the row registered always belongs to the calling
        // user.
        long userId = RequestContext.get().getCurrUserId();
        // Inserts only when no row exists for this report and user, so repeated saves keep a
        // single row per pair.
        if (helper.queryOne("id", new QFilter[] {new QFilter("rptmanage", "=", reportId), new QFilter("user", "=", userId)}) == null) {
            DynamicObject chg = helper.generateEmptyDynamicObject();
            chg.set("rptmanage", reportId);
            chg.set("user", userId);
            helper.saveOne(chg);
        }
    }

    /**
     * 跟踪报表（hrptmc_reportmanage）
     */
    public static DynamicObject getRptManage(Long rptManageId) {
        // Looked up by primary key rather than by a field filter.
        return new HRBaseServiceHelper("hrptmc_reportmanage").queryOne(rptManageId);
    }

    /**
     * 发布为页面的报表：页面编码即报表编码，没有时为null
     */
    public static DynamicObject getRptManage(String formId) {
        return first("hrptmc_reportmanage", new QFilter("number", "=", formId));
    }

    /**
     * 报表是否启用了查询方案（报表参数 hrptmc_reportparam 的 enablescheme）
     */
    public static boolean isEnableScheme(Long rptManageId) {
        DynamicObject param = first("hrptmc_reportparam", new QFilter("report", "=", rptManageId));
        // A report with no parameter row counts as not enabled.
        return param != null && param.getBoolean("enablescheme");
    }

    /**
     * 报表标记是否显示（hrptmc_reportmark 的 isshow 为"1"）
     */
    public static boolean isShowReportMark(long rptManageId) {
        DynamicObject reportMark = first("hrptmc_reportmark", new QFilter("rptmanage", "=", rptManageId));
        // isshow is compared as the string "1"; a missing row, null or any other value reads as
        // hidden.
        return reportMark != null && "1".equals(reportMark.getString("isshow"));
    }

    /**
     * 当前用户在该报表下是否有显示方案
     */
    public static boolean isExistUserDispScmByRptId(Long rptManageId) {
        return new HRBaseServiceHelper("hrptmc_userdispscm").isExists(new QFilter[] {new QFilter("rptmanage", "=", rptManageId),
            new QFilter("user", "=", RequestContext.get().getCurrUserId())});
    }

    /**
     * 管理员调整报表显示方案后，当前用户未确认的变更（hrptmc_userdispscmchg 的 state）："0"已取消显示方案、"1"已调整，没有时为null
     */
    public static String getUserDispScmChgState(Long rptManageId) {
        DynamicObject chg = getUserDispScmChg(rptManageId);
        return chg == null ? null : chg.getString("state");
    }

    /**
     * 当前用户已确认显示方案的变更
     */
    public static void updateUserDispScmChg(Long rptManageId) {
        DynamicObject chg = getUserDispScmChg(rptManageId);
        if (chg != null) {
            // Clears the state but keeps the row, so getUserDispScmChgState returns null
            // afterwards and addUserDispScmChg will not add a second row.
            chg.set("state", null);
            new HRBaseServiceHelper("hrptmc_userdispscmchg").updateOne(chg);
        }
    }

    private static DynamicObject getUserDispScmChg(Long rptManageId) {
        return new HRBaseServiceHelper("hrptmc_userdispscmchg").queryOne("", new QFilter[] {new QFilter("rptmanage", "=", rptManageId),
            new QFilter("user", "=", RequestContext.get().getCurrUserId())});
    }

    /**
     * 跟踪报表的第一个分析报表
     */
    public static DynamicObject getFirstWorkRpt(long rptManageId) {
        // Takes the lowest id, since getWorkRpts sorts ascending.
        return getWorkRpts(rptManageId).stream().findFirst().orElse(null);
    }

    /**
     * 分析报表（hrptmc_workrpt）
     */
    public static DynamicObject getWorkRptById(long workRptId) {
        return new HRBaseServiceHelper("hrptmc_workrpt").queryOne(workRptId);
    }

    /**
     * 跟踪报表（rptmanage）的分析报表，按id排序
     */
    public static List<DynamicObject> getWorkRpts(long rptManageId) {
        // Arrays.asList gives a fixed-size list backed by the query array; sorting in place is
        // allowed on it.
        List<DynamicObject> workRpts = Arrays.asList(new HRBaseServiceHelper("hrptmc_workrpt").query("", new QFilter[] {new QFilter("rptmanage", "=", rptManageId)}));
        // Ascending by id, e.g. rows with ids 30, 10, 20 come back as 10, 20, 30.
        workRpts.sort(Comparator.comparingLong(dy -> dy.getLong("id")));
        return workRpts;
    }

    /**
     * 分析报表的配置（hrptmc_rptconfig，workrpt 为分析报表id）
     */
    public static DynamicObject getRptConfig(Long workRptId) {
        return first("hrptmc_rptconfig", new QFilter("workrpt", "=", workRptId));
    }

    /**
     * 行字段（hrptmc_rptrowfield：numberalias、displayname）
     */
    public static DynamicObject[] getRowFields(List<Long> rowFieldIds) {
        return new HRBaseServiceHelper("hrptmc_rptrowfield").query("", new QFilter[] {new QFilter("id", "in", rowFieldIds)});
    }

    /**
     * 日期拆分（hrptmc_rptsplitdate：rptmanage、anobjfield、number）
     */
    public static DynamicObject[] getSplitDate(Long rptManageId) {
        return new HRBaseServiceHelper("hrptmc_rptsplitdate").query("", new QFilter[] {new QFilter("rptmanage", "=", rptManageId)});
    }

    /**
     * 报表的参数配置（hrptmc_rptparamconfig：report、enableextract、schedulestatus）
     */
    public static DynamicObject getParamConfigWithSchedule(Long reportId) {
        return first("hrptmc_rptparamconfig", new QFilter("report", "=", reportId));
    }

    /**
     * Walks the field tree by delegating straight to FieldInfoUtil.recursive; no logic of its own.
     */
    public static void recursive(List<FieldInfo> fields, Consumer<FieldInfo> consumer) {
        FieldInfoUtil.recursive(fields, consumer);
    }

    private static DynamicObject first(String entity, QFilter filter) {
        // Shared single-record lookup for the methods that filter on one field.
        return new HRBaseServiceHelper(entity).queryOne("", new QFilter[] {filter});
    }

    /**
     * 把报表加入报表中心的分组
     */
    public static void saveReportCenter(long groupId, long rptManageId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject report = helper.queryOne(rptManageId);
        report.set("reportgroup", groupId);
        helper.updateOne(report);
    }

    /**
     * 报表编码是否已存在
     */
    public static boolean isExistsRptNumber(String number) {
        return new HRBaseServiceHelper("hrptmc_reportmanage").isExists(new QFilter[] {new QFilter("number", "=", number)});
    }

    /**
     * 报表名称是否已存在
     */
    public static boolean isExistsRptName(String name) {
        return new HRBaseServiceHelper("hrptmc_reportmanage").isExists(new QFilter[] {new QFilter("name", "=", name)});
    }

    /**
     * 报表的分析报表（工作表，hrptmc_workrpt）
     */
    public static DynamicObject[] getWorkRpt(long rptManageId) {
        // Same rows and order as getWorkRpts, as an array.
        return getWorkRpts(rptManageId).toArray(new DynamicObject[0]);
    }

    /**
     * 报表标记（hrptmc_reportmark，rptmanage 为报表id）的id，没有时为0
     */
    public static long getReportMarkId(Long rptManageId) {
        DynamicObject reportMark = new HRBaseServiceHelper("hrptmc_reportmark").queryOne("id", new QFilter[] {new QFilter("rptmanage", "=", rptManageId)});
        // 0 is the marker for "no report mark".
        return reportMark == null ? 0L : reportMark.getLong("id");
    }
}
