package kd.hr.hrptmc.business.repdesign.hisversion;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/**
 * 报表历史版本：hrptmc_rpthisversion 的记录（rptmanage、versiontime、config 版本JSON）
 */
public class ReportHisVersionService {

    private static final ReportHisVersionService INSTANCE = new ReportHisVersionService();

    public static ReportHisVersionService getInstance() {
        return INSTANCE;
    }

    /**
     * 该时间有效的最新版本，没有时为null
     */
    public ReportHisVersionConfigBo getReportHisVersionConfigBo(long rptManageId, Date versionTime) {
        return Store.query("hrptmc_rpthisversion", List.of(new QFilter("rptmanage", "=", rptManageId), new QFilter("versiontime", "<=", versionTime)))
                .stream().max(Comparator.comparing(dy -> (Date) dy.get("versiontime")))
                .map(dy -> SerializationUtils.fromJsonString(dy.getString("config"), ReportHisVersionConfigBo.class)).orElse(null);
    }
}
