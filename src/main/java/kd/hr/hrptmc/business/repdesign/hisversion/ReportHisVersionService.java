/*
 * Finds the report history version in force at a given time.
 */
package kd.hr.hrptmc.business.repdesign.hisversion;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 报表历史版本：hrptmc_rpthisversion 的记录（rptmanage、versiontime、config 版本JSON）
 */
public class ReportHisVersionService {

    /**
     * Shared instance; the class keeps no other state.
     */
    private static final ReportHisVersionService INSTANCE = new ReportHisVersionService();

    public static ReportHisVersionService getInstance() {
        return INSTANCE;
    }

    /**
     * 该时间有效的最新版本，没有时为null
     */
    public ReportHisVersionConfigBo getReportHisVersionConfigBo(long rptManageId, Date versionTime) {
        // Takes the report's versions at or before versionTime and keeps the latest. With versions
        // at T1 < T2, a time between them returns T1, and a time equal to T2 returns T2. Only
        // versiontime and config are selected.
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_rpthisversion").query("versiontime, config",
                new QFilter[] {new QFilter("rptmanage", "=", rptManageId), new QFilter("versiontime", "<=", versionTime)})).max(Comparator.comparing(dy -> (Date) dy.get("versiontime")))
                .map(dy -> SerializationUtils.fromJsonString(dy.getString("config"), ReportHisVersionConfigBo.class)).orElse(null);
    }
}
