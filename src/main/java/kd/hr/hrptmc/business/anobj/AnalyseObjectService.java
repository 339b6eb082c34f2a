package kd.hr.hrptmc.business.anobj;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 分析对象服务
 */
public final class AnalyseObjectService {

    private static final AnalyseObjectService INSTANCE = new AnalyseObjectService();

    private AnalyseObjectService() {
    }

    public static AnalyseObjectService getInstance() {
        return INSTANCE;
    }

    /**
     * 分析对象（hrptmc_analyseobject）
     */
    public DynamicObject getAnObjDy(Long anObjId) {
        return new HRBaseServiceHelper("hrptmc_analyseobject").loadSingle(anObjId);
    }
}
