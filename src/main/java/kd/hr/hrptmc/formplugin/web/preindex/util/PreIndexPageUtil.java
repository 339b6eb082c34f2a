/*
 * Static helpers for the dimension mappings of preset indexes. The mappings live on the current
 * work sheet inside the report configuration that the report page keeps as JSON in its page cache.
 * Reads parse that JSON, and a write parses it, replaces the sheet's list and re-serializes the
 * whole configuration. Two converters turn form data into DimMapEntryBo and DimMapBo objects.
 */
package kd.hr.hrptmc.formplugin.web.preindex.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;

/**
 * 预置指标的维度对应关系：存于报表页面缓存的报表配置（reportManageConfigInfo）中当前分析报表上
 */
public final class PreIndexPageUtil {

    private static final String REPORT_MANAGE_CONFIG_INFO = "reportManageConfigInfo";

    private PreIndexPageUtil() {
    }

    /**
     * 报表页面当前分析报表的维度对应关系，没有时为新的空列表
     */
    public static List<DimMapBo> getCurrentWorkSheetDimMaps(IFormView reportView) {
        // Each call parses the cache afresh, so the list returned is a detached object. Changes to
        // it reach the page only through updateCurrentWorkSheetDimMaps.
        List<DimMapBo> dimMaps = getCurWorkRpt(reportView).getDimMaps();
        return dimMaps == null ? new ArrayList<>() : dimMaps;
    }

    /**
     * 写回报表页面当前分析报表的维度对应关系
     */
    public static void updateCurrentWorkSheetDimMaps(IFormView reportView, List<DimMapBo> dimMaps) {
        // The cached configuration is reparsed here rather than taken from the caller. Only the
        // current sheet's mappings change; everything else is written back as it was read.
        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo(reportView);
        reportManageConfigInfo.getCurWorkRpt().setDimMaps(dimMaps);
        // The full configuration replaces the previous JSON under the same page cache key.
        reportView.getPageCache().put(REPORT_MANAGE_CONFIG_INFO, SerializationUtils.toJsonString(reportManageConfigInfo));
    }

    private static WorkRptInfo getCurWorkRpt(IFormView reportView) {
        return getReportManageConfigInfo(reportView).getCurWorkRpt();
    }

    private static ReportManageConfigInfo getReportManageConfigInfo(IFormView reportView) {
        return SerializationUtils.fromJsonString(reportView.getPageCache().get(REPORT_MANAGE_CONFIG_INFO), ReportManageConfigInfo.class);
    }

    /**
     * 维度对应关系分录行转为分录对象
     */
    public static List<DimMapEntryBo> transferToDimMapEntry(DynamicObjectCollection entries) {
        // Keeps the entry order and sizes the list to the entry count. An empty collection gives
        // an empty list.
        List<DimMapEntryBo> dimMapEntryBos = new ArrayList<>(entries.size());
        for (DynamicObject entry : entries) {
            DimMapEntryBo dimMapEntryBo = new DimMapEntryBo();
            dimMapEntryBo.setDimNumber(entry.getString("dimnumber"));
            // dim is read as a locale string, unlike the other fields, which are plain strings.
            dimMapEntryBo.setDim(entry.getLocaleString("dim"));
            dimMapEntryBo.setDimType(entry.getString("dimtype"));
            dimMapEntryBo.setDimFrom(entry.getString("dimfrom"));
            dimMapEntryBo.setDimRealFrom(entry.getString("dimrealfrom"));
            dimMapEntryBo.setParamRule(entry.getString("paramrule"));
            dimMapEntryBo.setPreIndexParam(entry.getString("preindexparam"));
            dimMapEntryBos.add(dimMapEntryBo);
        }
        return dimMapEntryBos;
    }

    /**
     * 维度对应关系表单数据（报表、预置指标及其编码、分录）转为维度对应关系
     */
    public static DimMapBo transferToDimMapBo(DynamicObject dimMap) {
        DimMapBo dimMapBo = new DimMapBo();
        dimMapBo.setReportId(dimMap.getLong("report"));
        dimMapBo.setPreIndexId(dimMap.getLong("preindex"));
        // The preset index's name is read through the preindex reference's name property path,
        // while the number comes from the form's own preindexnumber field.
        dimMapBo.setPreIndexName(dimMap.getString("preindex.name"));
        dimMapBo.setPreIndexNumber(dimMap.getString("preindexnumber"));
        dimMapBo.setDimMapEntryBos(transferToDimMapEntry(dimMap.getDynamicObjectCollection("entryentity")));
        return dimMapBo;
    }
}
