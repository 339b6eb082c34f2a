package kd.hr.hrptmc.business.anobj;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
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
        List<DynamicObject> configs = Store.query("hrptmc_anobjextract", List.of(new QFilter("anobj", "=", anObjId)));
        if (configs.isEmpty()) {
            return null;
        }
        AnObjExtractConfigBo configBo = new AnObjExtractConfigBo();
        configBo.setOpenExtract(configs.get(0).getBoolean("openextract"));
        configBo.setRunStatus(configs.get(0).getString("runstatus"));
        return configBo;
    }
}
