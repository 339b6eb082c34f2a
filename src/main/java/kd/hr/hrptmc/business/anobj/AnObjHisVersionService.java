/*
 * Finds the historical version of an analysis object that was in effect at a given time, reading
 * rows of hrptmc_anobjhisversion and deserializing the chosen row's config JSON.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.anobj.AnObjHisVersionConfigBo;

/**
 * 分析对象历史版本：hrptmc_anobjhisversion 的记录（anobj、versiontime、config 版本JSON）
 */
public class AnObjHisVersionService {

    private static final AnObjHisVersionService INSTANCE = new AnObjHisVersionService();

    public static AnObjHisVersionService getInstance() {
        return INSTANCE;
    }

    /**
     * 该时间有效的最新版本，没有时为null
     */
    public AnObjHisVersionConfigBo getAnObjHisVersionConfigBo(Long anObjId, Date versionTime) {
        // Takes every version at or before the time and keeps the one with the latest versiontime,
        // e.g. versions at times 1 and 5 queried at 3 give the one at 1; with no earlier version
        // the result is null.
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_anobjhisversion").query("versiontime, config",
                new QFilter[] {new QFilter("anobj", "=", anObjId), new QFilter("versiontime", "<=", versionTime)})).max(Comparator.comparing(dy -> (Date) dy.get("versiontime")))
                .map(dy -> SerializationUtils.fromJsonString(dy.getString("config"), AnObjHisVersionConfigBo.class)).orElse(null);
    }
}
