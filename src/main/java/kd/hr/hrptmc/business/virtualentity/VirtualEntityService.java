/*
 * Looks up the virtual-entity configuration stored for one analysis object and parses its JSON
 * text into a VirtualConfigInfo, falling back to a new default instance; the class holds no state
 * and is used only through its static method.
 */
package kd.hr.hrptmc.business.virtualentity;

import java.util.Arrays;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.virtulentity.VirtualConfigInfo;

/**
 * 虚拟实体分析对象的配置：hrptmc_virtualentity 的记录（anobj、config 配置JSON）
 */
public class VirtualEntityService {

    private VirtualEntityService() {
    }

    /**
     * 分析对象的虚拟实体配置，没有时为默认配置
     */
    public static VirtualConfigInfo getVirtualConfigInfo(long anObjId) {
        // Filters hrptmc_virtualentity on anobj equal to anObjId and reads only the config column;
        // if several rows match, only the first returned is parsed, and if none match, or parsing
        // yields null so that Optional.map gives an empty result, orElseGet supplies a new
        // default.
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_virtualentity").query("config", new QFilter[] {new QFilter("anobj", "=", anObjId)})).findFirst()
                .map(dy -> SerializationUtils.fromJsonString(dy.getString("config"), VirtualConfigInfo.class)).orElseGet(VirtualConfigInfo::new);
    }
}
