/*
 * Handles preset indexes, marked by field source "2", on the report designer page. Adding goes
 * through the hrptmc_preindex list with already added numbers filtered out, and each selected row
 * becomes an IndexFieldInfo on the cached analysis object. Deleting removes the index there, drops
 * its dimension mapping on the current sheet and sends the new index list to the custom control.
 * Mappings are read and written through PreIndexPageUtil, built or refreshed by
 * PresetIndexDimMapBoBuilder, and checked before a query so that every preset index on the sheet
 * has each parameter filled.
 */
package kd.hr.hrptmc.formplugin.web.preindex.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.opt.IdxOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.IdxOptInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.PresetIndexDimMapBo;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportCacheService;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;

/**
 * 报表设计页面的预置指标：添加、删除、维度对应关系，以及查询前的维度对应关系校验。预置指标是来源为"2"的指标，
 * 每个分析报表上的预置指标各有一份维度对应关系（DimMapBo）
 */
public class PreIndexReportPageHandler {

    /**
     * The field source value that marks a preset index, on both sheet fields and analysis object
     * index entries.
     */
    private static final String PRE_INDEX_SRC = "2";

    private final AbstractFormPlugin plugin;

    private final ReportCacheService rptCacheService;

    public PreIndexReportPageHandler(AbstractFormPlugin plugin) {
        this.plugin = plugin;
        // The cache service is keyed by the report id as it stands when the handler is built.
        this.rptCacheService = new ReportCacheService(plugin.getView().getModel().getDataEntity().getLong("id"), plugin);
    }

    public DimMapHandler getDimMapHandler() {
        // Returns a new inner handler on each call. It keeps no state of its own and works through
        // the outer plugin and its view.
        return new DimMapHandler();
    }

    /**
     * 查询前校验：当前分析报表上的每个预置指标都要有完整的维度对应关系（每个维度都对应了预置指标参数）
     */
    public boolean checkPreIdx(ReportManageConfigInfo reportManageConfigInfo) {
        WorkRptInfo curWorkRpt = reportManageConfigInfo.getCurWorkRpt();
        // A sheet without mappings is treated as having an empty list, so any preset index on it
        // then fails the check.
        List<DimMapBo> dimMaps = curWorkRpt.getDimMaps() == null ? new ArrayList<>() : curWorkRpt.getDimMaps();
        for (FieldInfo preIndex : getPreIndexFields(curWorkRpt)) {
            // Fields are matched by numberAlias against the mapping's preset index number, and the
            // first match is used.
            DimMapBo dimMap = dimMaps.stream().filter(map -> preIndex.getNumberAlias().equals(map.getPreIndexNumber())).findFirst().orElse(null);
            // A check fails when the mapping is missing or when any entry's parameter is null or
            // empty. The first failing index shows a tip, naming the index by its display name if
            // set and otherwise by its alias, and stops the check.
            if (dimMap == null || dimMap.getDimMapEntryBos().stream().anyMatch(entry -> entry.getPreIndexParam() == null || entry.getPreIndexParam().isEmpty())) {
                plugin.getView().showTipNotification(String.format(ResManager.loadKDString("预置指标“%s”的维度对应关系未配置完整，请先配置。",
                        "PreIndexReportPageHandler_0", "hrmp-hrptmc-formplugin"), preIndex.getDisplayName() == null ? preIndex.getNumberAlias() : preIndex.getDisplayName().getLocaleValue()));
                return false;
            }
        }
        return true;
    }

    /**
     * 去掉只被该分析报表引用的预置指标及引用预置指标的计算字段，返回分析对象
     */
    public AnObjDetailInfo removeRefPreIdxCalFields(ReportManageConfigInfo reportManageConfigInfo, String workRptId) {
        // Changes the configuration's own analysis object in place and returns that same object.
        AnObjDetailInfo anObjDetailInfo = reportManageConfigInfo.getAssignObj();
        Set<String> otherRefAliases = new HashSet<>(16);
        Set<String> refAliases = new HashSet<>(16);
        // Sorts aliases by sheet: fields on the given sheet go into refAliases, and fields on
        // every other sheet go into otherRefAliases.
        for (WorkRptInfo workRptInfo : reportManageConfigInfo.getWorkRpt()) {
            Set<String> aliases = workRptId.equals(workRptInfo.getWorkRptId()) ? refAliases : otherRefAliases;
            FieldInfoUtil.getAllFields(workRptInfo.getRows(), workRptInfo.getColumns()).forEach(field -> aliases.add(field.getNumberAlias()));
        }
        // What remains are aliases used only by this sheet. For example, if this sheet uses A and
        // B and another sheet uses B, only A stays removable.
        refAliases.removeAll(otherRefAliases);
        // A calculated field qualifies when it references at least one preset index and its number
        // is among those aliases.
        Set<String> removed = anObjDetailInfo.getReportCalFields().stream()
                .filter(calField -> !calField.getRefPreIndexes().isEmpty() && refAliases.contains(calField.getFieldNumber()))
                .map(calField -> calField.getFieldNumber()).collect(Collectors.toSet());
        anObjDetailInfo.getReportCalFields().removeIf(calField -> removed.contains(calField.getFieldNumber()));
        // Since && binds before ||, an index is removed when it is one of those calculated fields,
        // or when it is a preset index whose alias only this sheet used.
        anObjDetailInfo.getIndexList().removeIf(index -> removed.contains(index.getFieldAlias())
                || PRE_INDEX_SRC.equals(index.getFieldSrc()) && refAliases.contains(index.getFieldAlias()));
        return anObjDetailInfo;
    }

    /**
     * 已添加的预置指标编码
     */
    public List<String> getPresetIndexByPageCache() {
        // Falls back to an empty analysis object when the page cache has none, which gives an
        // empty list.
        AnObjDetailInfo anObjDetailInfo = rptCacheService.getPageCache("anObjDetailInfo", AnObjDetailInfo.class, new AnObjDetailInfo());
        return anObjDetailInfo.getIndexList().stream().filter(index -> PRE_INDEX_SRC.equals(index.getFieldSrc()))
                .map(IndexFieldInfo::getFieldAlias).collect(Collectors.toList());
    }

    /**
     * 选择预置指标（hrptmc_preindex），已添加的不再列出
     */
    public void openPreIndexF7(List<String> addedNumbers) {
        ListShowParameter parameter = ShowFormHelper.createShowListForm("hrptmc_preindex", true);
        parameter.setLookUp(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // Numbers already added are excluded by a not in filter on number.
        parameter.getListFilterParameter().getQFilters().add(new QFilter("number", "not in", addedNumbers));
        // Closing the list raises a callback whose id is the preset index operate type followed by
        // "_callBack".
        parameter.setCloseCallBack(new CloseCallBack(plugin, IdxOptInfo.OPERATE_TYPE_PRE_IDX + "_callBack"));
        plugin.getView().showForm(parameter);
    }

    /**
     * 选中的预置指标加入分析对象的指标，返回分析对象
     */
    public AnObjDetailInfo addPreIndex(ClosedCallBackEvent evt) {
        // The changed object is returned, and this method does not write it back to the page
        // cache.
        AnObjDetailInfo anObjDetailInfo = rptCacheService.getPageCache("anObjDetailInfo", AnObjDetailInfo.class, new AnObjDetailInfo());
        ListSelectedRowCollection rows = (ListSelectedRowCollection) evt.getReturnData();
        List<String> added = getPresetIndexByPageCache();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_preindex");
        // A null return, such as a list closed without a choice, is treated as no rows.
        for (ListSelectedRow row : rows == null ? new ListSelectedRowCollection() : rows) {
            // Rows are skipped by number against the list of added indexes read before the loop.
            if (added.contains(row.getNumber())) {
                continue;
            }
            // The record is loaded by primary key for its name and value type. The id is stored as
            // a string, and the number serves as both alias and field number.
            DynamicObject preIndex = helper.queryOne(row.getPrimaryKeyValue());
            IndexFieldInfo indexFieldInfo = new IndexFieldInfo();
            indexFieldInfo.setFieldId(String.valueOf(row.getPrimaryKeyValue()));
            indexFieldInfo.setFieldAlias(row.getNumber());
            indexFieldInfo.setFieldNumber(row.getNumber());
            indexFieldInfo.setFieldName(preIndex.getLocaleString("name"));
            indexFieldInfo.setValueType(preIndex.getString("valuetype"));
            indexFieldInfo.setFieldSrc(PRE_INDEX_SRC);
            anObjDetailInfo.addIndex(indexFieldInfo);
        }
        return anObjDetailInfo;
    }

    /**
     * 从分析对象的指标中删除预置指标及其维度对应关系
     */
    public void deletePreIdx(RowOrColClickOptInfo operateInfo) {
        AnObjDetailInfo anObjDetailInfo = rptCacheService.getPageCache("anObjDetailInfo", AnObjDetailInfo.class, new AnObjDetailInfo());
        // Only preset-source indexes with the clicked alias are removed. An ordinary index with
        // the same alias stays.
        anObjDetailInfo.getIndexList().removeIf(index -> PRE_INDEX_SRC.equals(index.getFieldSrc()) && index.getFieldAlias().equals(operateInfo.getFieldAlias()));
        rptCacheService.putPageCache("anObjDetailInfo", anObjDetailInfo);
        // The analysis object is cached first, then the sheet's mapping is dropped, then the
        // control receives the remaining index list.
        getDimMapHandler().updateDimMapCacheForRemovePreIndex(operateInfo.getFieldAlias());
        CustomControl customControl = plugin.getControl("customcontrolap");
        customControl.setData(new IdxOptCallBackInfo(IdxOptInfo.OPERATE_TYPE_PRE_IDX, anObjDetailInfo.getIndexList()));
    }

    /**
     * 新拖入的预置指标：当前分析报表还没有它的维度对应关系时，按页面的行列与筛选生成一份
     */
    public void dragNewPreIndexHandle(String param) {
        // param is the JSON of a RowOrColClickOptInfo that carries the dragged field's alias.
        RowOrColClickOptInfo operateInfo = SerializationUtils.fromJsonString(param, RowOrColClickOptInfo.class);
        List<DimMapBo> dimMaps = PreIndexPageUtil.getCurrentWorkSheetDimMaps(plugin.getView());
        // An existing mapping for this alias is kept as it is, so dragging the same index in again
        // does not reset it.
        if (dimMaps.stream().noneMatch(dimMap -> operateInfo.getFieldAlias().equals(dimMap.getPreIndexNumber()))) {
            dimMaps.add(new PresetIndexDimMapBoBuilder(plugin).buildDimMapBoByPageInfo(operateInfo.getFieldAlias(), plugin.getView()).getDimMapBo());
            PreIndexPageUtil.updateCurrentWorkSheetDimMaps(plugin.getView(), dimMaps);
        }
    }

    private static List<FieldInfo> getPreIndexFields(WorkRptInfo workRptInfo) {
        // Collects the preset-source fields from both the rows and the columns of the sheet.
        return FieldInfoUtil.getAllFields(workRptInfo.getRows(), workRptInfo.getColumns()).stream().filter(field -> PRE_INDEX_SRC.equals(field.getFieldSrc())).collect(Collectors.toList());
    }

    /**
     * 当前分析报表上预置指标的维度对应关系
     */
    public class DimMapHandler {

        /**
         * 删除预置指标时去掉它的维度对应关系
         */
        public void updateDimMapCacheForRemovePreIndex(String fieldAlias) {
            List<DimMapBo> dimMaps = PreIndexPageUtil.getCurrentWorkSheetDimMaps(plugin.getView());
            // Writes back only when something was removed, so an unknown alias leaves the cached
            // configuration untouched.
            if (dimMaps.removeIf(dimMap -> fieldAlias.equals(dimMap.getPreIndexNumber()))) {
                PreIndexPageUtil.updateCurrentWorkSheetDimMaps(plugin.getView(), dimMaps);
            }
        }

        /**
         * 打开维度对应关系：当前分析报表上的每个预置指标，已有的按页面的行列与筛选同步，没有的新生成
         */
        public void setDimMap(RowOrColClickOptInfo operateInfo) {
            PresetIndexDimMapBoBuilder builder = new PresetIndexDimMapBoBuilder(plugin);
            List<DimMapBo> dimMaps = PreIndexPageUtil.getCurrentWorkSheetDimMaps(plugin.getView());
            ReportManageConfigInfo reportManageConfigInfo = rptCacheService.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
            List<PresetIndexDimMapBo> presetIndexDimMapBos = new ArrayList<>(10);
            // Only preset indexes now on the sheet's rows and columns get an entry. Stored
            // mappings for indexes no longer on the sheet are not passed on.
            for (FieldInfo preIndex : getPreIndexFields(reportManageConfigInfo.getCurWorkRpt())) {
                DimMapBo dimMap = dimMaps.stream().filter(map -> preIndex.getNumberAlias().equals(map.getPreIndexNumber())).findFirst().orElse(null);
                // A missing mapping is built fresh from the page's layout, and an existing one is
                // rebuilt from the cached mapping.
                presetIndexDimMapBos.add(dimMap == null ? builder.buildDimMapBoByPageInfo(preIndex.getNumberAlias(), plugin.getView())
                        : builder.buildDimMapBoByCacheInfo(dimMap));
            }
            ReportManagePopUtil.openPreIndexDimMap(plugin, operateInfo.getFieldAlias(), presetIndexDimMapBos);
        }
    }
}
