/*
 * Loads every reference line stored for one work report from hrptmc_rptrefline. It deserializes
 * each record's config JSON into a ReferenceLineInfo, giving one list element per record in query
 * order.
 */
package kd.hr.hrptmc.business.repdesign;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.ReferenceLineInfo;

/**
 * 图形的参考线：hrptmc_rptrefline 的记录（workrpt、config 参考线JSON）
 */
public class RptReferenceLineService {

    /**
     * Shared single instance; the class keeps no other state.
     */
    private static final RptReferenceLineService INSTANCE = new RptReferenceLineService();

    public static RptReferenceLineService getInstance() {
        return INSTANCE;
    }

    public List<ReferenceLineInfo> queryRefLineConfig(Long workRptId) {
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_rptrefline").query("config", new QFilter[] {new QFilter("workrpt", "=", workRptId)}))
                .map(dy -> SerializationUtils.fromJsonString(dy.getString("config"), ReferenceLineInfo.class)).collect(Collectors.toList());
    }
}
