/*
 * Looks up form metadata in bos_formmeta by form number and returns its id as a String.
 */
package kd.hr.hrptmc.business.publish;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 报表页面元数据
 */
public final class GenMetaDataHelper {

    private GenMetaDataHelper() {
    }

    /**
     * 表单编码对应的元数据id，没有时为null
     */
    public static String getMetaIdByNumber(String number) {
        // Reads only the id column, filtered by exact number.
        DynamicObject meta = new HRBaseServiceHelper("bos_formmeta").queryOne("id", new QFilter[]{new QFilter("number", "=", number)});
        return meta == null ? null : meta.getString("id");
    }
}
