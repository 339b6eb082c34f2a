package kd.hr.hrptmc.business.repdesign;

import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;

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
}
