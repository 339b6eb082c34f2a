package kd.hr.hrptmc.business.repdesign;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 报表预览的查询方案服务
 */
public final class ReportPreViewService {

    private ReportPreViewService() {
    }

    /**
     * 记录查询方案是否已共享
     */
    public static void shareScheme(long schemeId, boolean isShared) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_queryscheme");
        DynamicObject scheme = helper.queryOne(schemeId);
        if (scheme != null) {
            scheme.set("isshared", isShared);
            helper.updateOne(scheme);
        }
    }
}
