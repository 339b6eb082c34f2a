package kd.hr.hrptmc.business.repdesign;

import java.util.Arrays;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;

/**
 * 报表显示方案服务
 */
public final class RptDisplaySchemeService {

    private RptDisplaySchemeService() {
    }

    /**
     * 报表的空显示方案：未选行列字段，非默认
     */
    public static RptDisplaySchemeEtyInfo genEmptyDisplaySchemeEty(ReportManageConfigInfo reportManageConfigInfo) {
        RptDisplaySchemeEtyInfo ety = new RptDisplaySchemeEtyInfo();
        ety.setDef("0");
        return ety;
    }

    /**
     * 分析报表的显示方案：hrptmc_rptdispscm 的记录（workrpt、config 显示方案JSON），没有时为null
     */
    public static RptDisplaySchemeInfo getRptDisplaySchemeInfo(Long workRptId) {
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_rptdispscm").query("config", new QFilter[] {new QFilter("workrpt", "=", workRptId)})).findFirst()
                .map(dy -> SerializationUtils.fromJsonString(dy.getString("config"), RptDisplaySchemeInfo.class)).orElse(null);
    }
}
