package kd.hr.hrptmc.business.repdesign;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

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
        long userId = RequestContext.get().getCurrUserId();
        if (helper.queryOne("id", new QFilter[] {new QFilter("rptmanage", "=", reportId), new QFilter("user", "=", userId)}) == null) {
            DynamicObject chg = helper.generateEmptyDynamicObject();
            chg.set("rptmanage", reportId);
            chg.set("user", userId);
            helper.saveOne(chg);
        }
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
        return new HRBaseServiceHelper("hrptmc_workrpt").query("id", new QFilter[] {new QFilter("rptmanage", "=", rptManageId)});
    }
}
