/*
 * Keeps a page's whole report configuration and the pieces derived from it in step inside the
 * view's page cache. The whole ReportManageConfigInfo is stored as JSON under one key, and each
 * part also has its own key. Reading a part computes it from the whole whenever the whole is
 * cached. Writing a part patches a deserialized copy of the whole, writes that copy back, then
 * rewrites every part key from it. Other keys, and parts written while no whole is cached, behave
 * as plain text entries.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * 报表设计页面缓存：报表配置（reportManageConfigInfo）与其各部分的缓存保持一致。
 * 当前分析报表的配置（reportConfigInfo）、行列（rowAndColumnCfgInfo），分析对象（anObjDetailInfo）、过滤项（filter）、
 * 分析报表（workRptInfo）、数据过滤（dataFilterCondition）与下钻条件（drillingDrl）取自报表配置；
 * 写入任一部分即写回报表配置，写入报表配置即写出各部分
 */
public class ReportCacheService {

    private static final String REPORT_MANAGE_CONFIG_INFO = "reportManageConfigInfo";

    /**
     * 报表配置的各部分：取值与写回
     */
    private static final Map<String, Function<ReportManageConfigInfo, Object>> PART_GETTERS = ImmutableMap.<String, Function<ReportManageConfigInfo, Object>>builder()
            .put("reportConfigInfo", ReportManageConfigInfo::getReportConfig)
            .put("rowAndColumnCfgInfo", info -> info.getCurWorkRpt() == null ? null : new ReportHeadRowAndColCfgInfo(info.getRows(), info.getColumns()))
            .put("anObjDetailInfo", ReportManageConfigInfo::getAssignObj)
            .put("filter", ReportManageConfigInfo::getFilter)
            .put("workRptInfo", ReportManageConfigInfo::getWorkRpt)
            .put("dataFilterCondition", ReportManageConfigInfo::getDataFilter)
            .put("drillingDrl", ReportManageConfigInfo::getDrillingDrl)
            .build();

    /**
     * Setters receive the raw text. reportConfigInfo and rowAndColumnCfgInfo write into
     * getCurWorkRpt() and so need a current work report. dataFilterCondition is stored as the text
     * itself, without parsing. Both maps have the same seven keys, so any part written here can be
     * read back through PART_GETTERS.
     */
    private static final Map<String, BiConsumer<ReportManageConfigInfo, String>> PART_SETTERS = ImmutableMap.<String, BiConsumer<ReportManageConfigInfo, String>>builder()
            .put("reportConfigInfo", (info, json) -> info.getCurWorkRpt().setReportConfig(SerializationUtils.fromJsonString(json, ReportConfigInfo.class)))
            .put("rowAndColumnCfgInfo", (info, json) -> {
                ReportHeadRowAndColCfgInfo rowAndColCfgInfo = SerializationUtils.fromJsonString(json, ReportHeadRowAndColCfgInfo.class);
                info.getCurWorkRpt().setRows(rowAndColCfgInfo.getRows());
                info.getCurWorkRpt().setColumns(rowAndColCfgInfo.getColumns());
            })
            .put("anObjDetailInfo", (info, json) -> info.setAssignObj(SerializationUtils.fromJsonString(json, AnObjDetailInfo.class)))
            .put("filter", (info, json) -> info.setFilter(SerializationUtils.fromJsonStringToList(json, FilterBo.class)))
            .put("workRptInfo", (info, json) -> info.setWorkRpt(SerializationUtils.fromJsonStringToList(json, WorkRptInfo.class)))
            .put("dataFilterCondition", ReportManageConfigInfo::setDataFilter)
            .put("drillingDrl", (info, json) -> info.setDrillingDrl((Map<String, String>) SerializationUtils.fromJsonString(json, Map.class)))
            .build();

    /**
     * 缓存所属的报表
     */
    private final Long rptManageId;

    /**
     * Source of the page cache; the view is fetched through it on every access.
     */
    private final AbstractFormPlugin plugin;

    public ReportCacheService(Long rptManageId, AbstractFormPlugin plugin) {
        this.rptManageId = rptManageId;
        this.plugin = plugin;
    }

    public Long getRptManageId() {
        return rptManageId;
    }

    /**
     * 缓存的原文；报表配置的部分取自报表配置
     */
    public String getPageCache(String key) {
        String reportManageConfigStr = cache().get(REPORT_MANAGE_CONFIG_INFO);
        // Falls back to the plain entry for keys that are not parts, and also for parts while no
        // whole configuration is cached.
        if (reportManageConfigStr == null || !PART_GETTERS.containsKey(key)) {
            return cache().get(key);
        }
        // The whole configuration is parsed on every part read. A String part such as the data
        // filter comes back as is; any other object is serialized again.
        Object part = PART_GETTERS.get(key).apply(SerializationUtils.fromJsonString(reportManageConfigStr, ReportManageConfigInfo.class));
        return part == null || part instanceof String ? (String) part : SerializationUtils.toJsonString(part);
    }

    /**
     * 缓存的对象，没有时为null；JSON数组为该类型的列表，String类型为原文
     */
    @SuppressWarnings("unchecked")
    public <T> T getPageCache(String key, Class<?> type) {
        String value = getPageCache(key);
        // Null results and String requests skip parsing. A trimmed value starting with "[" is read
        // as a list of type, so a JSON array with type FilterBo yields a List<FilterBo>; anything
        // else is read as one object.
        if (value == null || type == String.class) {
            return (T) value;
        }
        return (T) (value.trim().startsWith("[") ? SerializationUtils.fromJsonStringToList(value, type) : SerializationUtils.fromJsonString(value, type));
    }

    public <T> T getPageCache(String key, Class<T> type, T defaultValue) {
        T value = getPageCache(key, type);
        // The default replaces only a null result.
        return value == null ? defaultValue : value;
    }

    /**
     * 字符串按原文缓存，其他对象缓存为JSON；报表配置与其各部分同时更新
     */
    public void putPageCache(String key, Object value) {
        // Strings are stored verbatim, so text that is already JSON is not quoted again.
        String text = value == null || value instanceof String ? (String) value : SerializationUtils.toJsonString(value);
        ReportManageConfigInfo reportManageConfigInfo = null;
        // Writing the whole configuration parses the text. Writing a part needs a cached whole to
        // patch; without one, the part falls through to a plain entry. Example:
        // putPageCache("filter", list) with a whole cached sets the filter on the parsed whole,
        // then rewrites all keys.
        if (REPORT_MANAGE_CONFIG_INFO.equals(key)) {
            reportManageConfigInfo = SerializationUtils.fromJsonString(text, ReportManageConfigInfo.class);
        } else if (PART_SETTERS.containsKey(key) && cache().get(REPORT_MANAGE_CONFIG_INFO) != null) {
            reportManageConfigInfo = SerializationUtils.fromJsonString(cache().get(REPORT_MANAGE_CONFIG_INFO), ReportManageConfigInfo.class);
            PART_SETTERS.get(key).accept(reportManageConfigInfo, text);
        }
        // Reached for keys outside the part maps, or for a part written while no whole
        // configuration is cached.
        if (reportManageConfigInfo == null) {
            cache().put(key, text);
            return;
        }
        // The whole is serialized first, then every part key is refreshed from it, so earlier part
        // writes stay in step. A part whose getter yields null has its key removed rather than
        // left stale.
        cache().put(REPORT_MANAGE_CONFIG_INFO, SerializationUtils.toJsonString(reportManageConfigInfo));
        for (Map.Entry<String, Function<ReportManageConfigInfo, Object>> part : PART_GETTERS.entrySet()) {
            Object partValue = part.getValue().apply(reportManageConfigInfo);
            if (partValue == null) {
                cache().remove(part.getKey());
            } else {
                cache().put(part.getKey(), partValue instanceof String ? (String) partValue : SerializationUtils.toJsonString(partValue));
            }
        }
    }

    public void removePageCache(String key) {
        // Removes only the named entry. Removing a part key leaves the whole untouched, so a later
        // read of that part derives it again from the whole.
        cache().remove(key);
    }

    private IPageCache cache() {
        return plugin.getView().getPageCache();
    }
}
