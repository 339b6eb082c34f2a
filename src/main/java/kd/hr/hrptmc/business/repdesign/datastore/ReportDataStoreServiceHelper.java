/*
 * Classifies a field as index or dimension from its value type and fills in a missing field
 * source.
 */
package kd.hr.hrptmc.business.repdesign.datastore;

import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;

/**
 * 报表数据存储
 */
public class ReportDataStoreServiceHelper {

    private ReportDataStoreServiceHelper() {
    }

    /**
     * 按值类型定字段类型：数值为指标（"2"），其余为维度（"1"）；来源为查询字段
     */
    public static void setType(FieldInfo fieldInfo) {
        boolean index = AnalyseObjectService.getInstance().isIndexField(fieldInfo.getValueType());
        // An index value type on a number ending in ".id", for example "org.id", still yields "1".
        fieldInfo.setType(index && !fieldInfo.getNumber().endsWith(".id") ? "2" : "1");
        if (fieldInfo.getFieldSrc() == null) {
            fieldInfo.setFieldSrc("0");
        }
    }
}
