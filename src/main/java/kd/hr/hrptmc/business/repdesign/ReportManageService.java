package kd.hr.hrptmc.business.repdesign;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import java.util.function.Consumer;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;

/**
 * 报表方案的记录：跟踪报表（hrptmc_reportmanage）、分析报表（hrptmc_workrpt，按id排序）、
 * 分析报表配置（hrptmc_rptconfig，workrpt为分析报表id）、行字段（hrptmc_rptrowfield）、
 * 日期拆分（hrptmc_rptsplitdate）与参数配置（hrptmc_rptparamconfig）
 */
public class ReportManageService {

    private ReportManageService() {
    }

    public static DynamicObject getRptManage(Long rptManageId) {
        return new HRBaseServiceHelper("hrptmc_reportmanage").queryOne(rptManageId);
    }

    public static DynamicObject getFirstWorkRpt(long rptManageId) {
        return getWorkRpts(rptManageId).stream().findFirst().orElse(null);
    }

    public static DynamicObject getWorkRptById(long workRptId) {
        return new HRBaseServiceHelper("hrptmc_workrpt").queryOne(workRptId);
    }

    /**
     * 跟踪报表的分析报表，按id排序
     */
    public static List<DynamicObject> getWorkRpts(long rptManageId) {
        List<DynamicObject> workRpts = Store.query("hrptmc_workrpt", List.of(new QFilter("rptmanage", "=", rptManageId)));
        workRpts.sort(Comparator.comparingLong(dy -> dy.getLong("id")));
        return workRpts;
    }

    public static DynamicObject getRptConfig(Long workRptId) {
        return first("hrptmc_rptconfig", new QFilter("workrpt", "=", workRptId));
    }

    public static DynamicObject[] getRowFields(List<Long> rowFieldIds) {
        return Store.query("hrptmc_rptrowfield", List.of(new QFilter("id", "in", rowFieldIds))).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] getSplitDate(Long rptManageId) {
        return Store.query("hrptmc_rptsplitdate", List.of(new QFilter("rptmanage", "=", rptManageId))).toArray(new DynamicObject[0]);
    }

    public static DynamicObject getParamConfigWithSchedule(Long reportId) {
        return first("hrptmc_rptparamconfig", new QFilter("report", "=", reportId));
    }

    private static DynamicObject first(String entity, QFilter filter) {
        return Store.query(entity, List.of(filter)).stream().findFirst().orElse(null);
    }

    public static void recursive(List<FieldInfo> fields, Consumer<FieldInfo> consumer) {
        FieldInfoUtil.recursive(fields, consumer);
    }
}
