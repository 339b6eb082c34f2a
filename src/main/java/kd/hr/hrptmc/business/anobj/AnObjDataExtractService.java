/*
 * Reads the data extraction settings of one analysis object from hrptmc_anobjextract and returns
 * them as a config object through a shared singleton.
 */
package kd.hr.hrptmc.business.anobj;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.dataextract.AnObjExtractConfigBo;

/**
 * 分析对象数据抽取配置：hrptmc_anobjextract 的记录（anobj、openextract、runstatus）
 */
public class AnObjDataExtractService {

    private static final AnObjDataExtractService INSTANCE = new AnObjDataExtractService();

    public static AnObjDataExtractService getInstance() {
        return INSTANCE;
    }

    /**
     * 分析对象的抽取配置，没有时为null
     */
    public AnObjExtractConfigBo getAnObjExtractConfig(long anObjId) {
        // Only openextract and runstatus are read; if several records match the analysis object,
        // the first row returned is used.
        DynamicObject[] configs = new HRBaseServiceHelper("hrptmc_anobjextract").query("openextract, runstatus", new QFilter[] {new QFilter("anobj", "=", anObjId)});
        if (configs.length == 0) {
            // Null, not an empty config, tells callers that no extraction is configured.
            return null;
        }
        AnObjExtractConfigBo configBo = new AnObjExtractConfigBo();
        configBo.setOpenExtract(configs[0].getBoolean("openextract"));
        configBo.setRunStatus(configs[0].getString("runstatus"));
        return configBo;
    }
}
