/*
 * Singleton that empties the temporary table of a file data source when a new report is closed
 * without confirmation.
 */
package kd.hr.hrptmc.business.filesource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 文件数据源服务：上传文件的数据先落在临时表中
 */
public final class ReportFileSourceService {

    private static final ReportFileSourceService INSTANCE = new ReportFileSourceService();

    private ReportFileSourceService() {
    }

    public static ReportFileSourceService getInstance() {
        return INSTANCE;
    }

    /**
     * 新建报表未确认（option不为"ok"）就关闭时，清除临时表的数据
     */
    public void clearFileSourceDataForNewReport(String tableName, boolean isNewReport, String option) {
        // An existing report, an empty table name, or option "ok" each skip the clearing.
        if (isNewReport && HRStringUtils.isNotEmpty(tableName) && !"ok".equals(option)) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(tableName);
            // Rows are read by id and deleted one at a time, so the cost grows with the table
            // size.
            for (DynamicObject row : helper.query("id", new QFilter[0])) {
                helper.deleteOne(row.getPkValue());
            }
        }
    }
}
