/*
 * Finds the entity property behind a report field alias by cutting off the alias's last segment
 * and handing the remaining path to the analyse-object lookup.
 */
package kd.hr.hrptmc.business.repcalculate.utils;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;

/**
 * 报表字段的实体属性
 */
public final class ReportFieldUtils {

    private ReportFieldUtils() {
    }

    /**
     * 字段别名（如 emp.org.name）所指基础资料字段（emp.org）在实体上的属性，没有时为null
     */
    public static DynamicProperty getFieldDynamicProperty(String entityNumber, String fieldAlias) {
        // Keeps everything before the last dot, so "emp.org.name" gives "emp.org"; an alias with
        // no dot gives an empty path, because lastIndexOf returns -1 and Math.max raises it to 0.
        String path = fieldAlias.substring(0, Math.max(fieldAlias.lastIndexOf('.'), 0));
        return (DynamicProperty) AnalyseObjectUtil.parseFieldAliasGetProperty(entityNumber, path, new MainEntityTypeUtil());
    }
}
