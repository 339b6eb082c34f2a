/*
 * Builds the dimension map of a preset index, a list of DimMapEntryBo records, from the row,
 * column and filter settings that the report design page keeps in its page cache. There are two
 * paths. buildDimMapBoByCacheInfo updates a DimMapBo the caller already has: it first drops stale
 * entries and seeds per-source "already handled" sets, then adds what is new.
 * buildDimMapBoByPageInfo builds a fresh DimMapBo from the cache alone. Both paths walk rows, then
 * columns, then filters, and both use the same source codes for each entry. dimFrom is "10" for
 * row/column, "20" for filter and "30" for both; dimRealFrom is "10" for row, "20" for column and
 * "30" for filter.
 */
package kd.hr.hrptmc.formplugin.web.preindex.util;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.constant.preindex.PresetIndexConstants;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;
import kd.hr.hrptmc.common.model.preindex.PresetIndexBo;
import kd.hr.hrptmc.common.model.preindex.PresetIndexDimMapBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportCacheService;

/**
 * 维度关系辅助类
 */
public class PresetIndexDimMapBoBuilder {

    /**
     * Form plugin whose view gives the report manage id and the page used for cache access.
     */
    private final AbstractFormPlugin plugin;
    /**
     * Reads the cached row/column and filter configuration of the report page bound to the id read
     * in the constructor.
     */
    private final ReportCacheService rptCacheService;

    /**
     * The plugin's view model must already hold a data entity, because its "id" is read here once
     * and fixed for the life of this builder.
     */
    public PresetIndexDimMapBoBuilder(AbstractFormPlugin plugin) {
        this.plugin = plugin;
        // Report manage id that scopes every later page cache read made through rptCacheService.
        Long rptManageId = plugin.getView().getModel().getDataEntity().getLong("id");
        rptCacheService = new ReportCacheService(rptManageId, this.plugin);
    }

    /**
     * 通过维度映射信息构建维度关系信息
     */
    @ExcludeFromJacocoGeneratedReport
    public PresetIndexDimMapBo buildDimMapBoByCacheInfo(DimMapBo dimMapBo) {

        // 1、获取报表管理配置页面的缓存信息
        IFormView view = this.plugin.getView();
        // 报表设计-行列信息
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = rptCacheService.getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class,
                new ReportHeadRowAndColCfgInfo());
        // 行维度字段列表
        List<RowFieldInfo> rows = rowAndColCfgInfo.getRows();
        // 列维度字段列表
        List<FieldInfo> columns = rowAndColCfgInfo.getColumns();
        // 报表设计-筛选设置信息
        ReportManageConfigInfo reportManageConfigInfo = rptCacheService.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class,
                new ReportManageConfigInfo());
        // 筛选维度字段列表
        List<FilterBo> filterBoList = reportManageConfigInfo.getFilter();
        // 2、构建维度关系信息，更新DimMapBo
        String reportPageId = view.getPageId();
        // Report id and page id are read from the live view and overwrite whatever the incoming
        // DimMapBo carried, so the result always points at the current page.
        Long reportId = view.getModel().getDataEntity().getLong("id");
        dimMapBo.setReportId(reportId);
        dimMapBo.setReportPageId(reportPageId);
        // 预置指标维度
        PresetIndexBo presetIndexBo = new PresetIndexBo();
        // The preset index identity is copied from the incoming map rather than looked up from the
        // rows; only the alias name below comes from the cached rows.
        presetIndexBo.setId(dimMapBo.getPreIndexId());
        presetIndexBo.setNumber(dimMapBo.getPreIndexNumber());
        presetIndexBo.setName(dimMapBo.getPreIndexName());
        // Finds the first row whose group field alias equals the preset index number and takes its
        // display name as the alias name; with no match, or an empty display name, the alias name
        // stays unset.
        for (RowFieldInfo rowFieldInfo : rows) {
            FieldInfo groupName = rowFieldInfo.getGroupName();
            if (!StringUtils.equals(groupName.getNumberAlias(), dimMapBo.getPreIndexNumber())) {
                continue;
            }
            LocaleString displayName = groupName.getDisplayName();
            if (null != displayName && StringUtils.isNotEmpty(displayName.getLocaleValue())) {
                presetIndexBo.setAliaName(displayName.getLocaleValue());
            }
            // Stops at the first matching row, so a later row with the same alias is never read.
            break;
        }
        // 通过行列以及筛选维度构建维度关系
        Set<String> dimRowDimNumber = Sets.newHashSetWithExpectedSize(16);
        Set<String> dimColDimNumber = Sets.newHashSetWithExpectedSize(16);
        Set<String> dimFilterDimNumber = Sets.newHashSetWithExpectedSize(16);
        // 先同步已有的维度关系
        updateDimMapBpFromAndSetDimNumber(dimMapBo, rows, columns, filterBoList, dimRowDimNumber, dimColDimNumber, dimFilterDimNumber);
        // 行字段-维度关系信息构建
        this.buildRowFields(dimRowDimNumber, rows, dimMapBo);
        // 列字段-维度关系信息构建
        this.buildColFields(dimColDimNumber, columns, dimMapBo);
        // 筛选字段-维度关系信息构建
        this.buildFilterFields(dimFilterDimNumber, filterBoList, dimMapBo);

        // The update order matters: sync runs before the three build steps, so stale entries are
        // gone and the skip sets are filled before new entries are matched against the list.
        PresetIndexDimMapBo presetIndexDimMapBo = new PresetIndexDimMapBo();
        presetIndexDimMapBo.setPresetIndexBo(presetIndexBo);
        presetIndexDimMapBo.setDimMapBo(dimMapBo);
        return presetIndexDimMapBo;
    }

    /**
     * 维度关系信息更新，移除已不存在的维度并收集已有维度标识
     */
    private void updateDimMapBpFromAndSetDimNumber(DimMapBo dimMapBo,
                                                   List<RowFieldInfo> rows,
                                                   List<FieldInfo> columns,
                                                   List<FilterBo> filterBoList,
                                                   Set<String> dimRowDimNumber,
                                                   Set<String> dimColDimNumber,
                                                   Set<String> dimFilterDimNumber) {
        // Aliases of every dimension the current layout still shows, one set per source; they
        // decide which existing entries survive.
        Set<String> rowDimAlias = Sets.newHashSetWithExpectedSize(16);
        Set<String> colDimAlias = Sets.newHashSetWithExpectedSize(16);
        Set<String> filterDimNumber = Sets.newHashSetWithExpectedSize(16);
        // A row with merge type "1" contributes the aliases of all its nested fields, reached
        // through FieldInfoUtil.recursive; any other row contributes only its group field's alias.
        for (RowFieldInfo rowFieldInfo : rows) {
            String mergeType = rowFieldInfo.getMergeType();
            if (HRStringUtils.equals(mergeType, "1")) {
                // 合并类型为1时递归取子字段
                FieldInfoUtil.recursive(rowFieldInfo.getFields(),
                        fieldInfo -> rowDimAlias.add(fieldInfo.getNumberAlias()));
            } else {
                rowDimAlias.add(rowFieldInfo.getGroupName().getNumberAlias());
            }
        }
        for (FieldInfo fieldInfo : columns) {
            colDimAlias.add(fieldInfo.getNumberAlias());
        }
        // Filter dimensions are keyed by the filter's field alias, which is the same key that
        // buildFilterFields stores as the dimension number.
        for (FilterBo value : filterBoList) {
            filterDimNumber.add(value.getFieldAlias());
        }
        // Uses an explicit iterator because entries are removed from the DimMapBo list while it is
        // walked; removing through a for-each loop would throw ConcurrentModificationException.
        Iterator<DimMapEntryBo> iterator = dimMapBo.getDimMapEntryBos().iterator();
        while (iterator.hasNext()) {
            DimMapEntryBo dimMapEntryBo = iterator.next();
            String dimNumber = dimMapEntryBo.getDimNumber();
            //没有这个维度了
            if (!rowDimAlias.contains(dimNumber)
                    && !colDimAlias.contains(dimNumber)
                    && !filterDimNumber.contains(dimNumber)
                    && !"isIncludeSubOrg".equals(dimNumber)) {
                // An entry whose number is in none of the three alias sets is dropped, except
                // "isIncludeSubOrg", which is kept even though no row, column or filter holds it.
                iterator.remove();
            }
            // 来源同时为行列和筛选时，按当前行列与筛选设置重新确定来源
            String dimRealFrom = dimMapEntryBo.getDimRealFrom();
            // dimFrom is read before the "30" branch may rewrite it, but the branch tests this
            // local copy, so the rewrite does not change which branch is taken in this pass.
            String dimFrom = dimMapEntryBo.getDimFrom();
            // A "both" entry is re-sorted against the current layout. For example, number "a" with
            // rows containing "a" and filters not containing it gets dimFrom "10"; if only filters
            // contain "a", it gets "20"; if rows and filters both contain it, it stays "30".
            if (StringUtils.equals(dimFrom, "30")) {
                if (rowDimAlias.contains(dimNumber)) {
                    dimRowDimNumber.add(dimNumber);
                }
                if (colDimAlias.contains(dimNumber)) {
                    dimColDimNumber.add(dimNumber);
                }
                if (filterDimNumber.contains(dimNumber)) {
                    dimFilterDimNumber.add(dimNumber);
                    // Filter-only presence turns the entry back into a pure filter source, while
                    // presence in rows or columns as well keeps it "30".
                    if (!rowDimAlias.contains(dimNumber)
                            && !colDimAlias.contains(dimNumber)) {
                        // 说明筛选展示了，所以来源From应该是筛选
                        dimMapEntryBo.setDimFrom("20");
                    }
                } else {
                    // 说明筛选取消展示了，所以来源From应该是行列
                    dimMapEntryBo.setDimFrom("10");
                }
            }
            // dimRealFrom says which build step first created the entry; its number goes into that
            // step's skip set so the step will not re-create it.
            if (StringUtils.equals(dimRealFrom, "10")) {
                dimRowDimNumber.add(dimNumber);
            } else if (StringUtils.equals(dimRealFrom, "20")) {
                dimColDimNumber.add(dimNumber);
            } else if (StringUtils.equals(dimRealFrom, "30")) {
                dimFilterDimNumber.add(dimNumber);
            }
        }
    }

    /**
     * 行字段-维度关系信息构建
     */
    private void buildRowFields(Set<String> rowDimNumber, List<RowFieldInfo> rows, DimMapBo dimMapBo) {

        // Applies the same merge type rule as the sync step, so every row alias collected there is
        // also offered here, nested fields first resolved through FieldInfoUtil.recursive.
        for (RowFieldInfo rowFieldInfo : rows) {
            String mergeType = rowFieldInfo.getMergeType();
            if (HRStringUtils.equals(mergeType, "1")) {
                // 合并类型为1时递归取子字段
                FieldInfoUtil.recursive(rowFieldInfo.getFields(),
                        fieldInfo -> buildRowFieldInfo(fieldInfo, rowDimNumber, dimMapBo));
            } else {
                buildRowFieldInfo(rowFieldInfo.getGroupName(), rowDimNumber, dimMapBo);
            }
        }
    }

    /**
     * Adds one row dimension to dimMapBo unless it is already known. numberAlias must be non-null
     * because it is split below.
     */
    private void buildRowFieldInfo(FieldInfo fieldInfo, Set<String> rowDimNumber, DimMapBo dimMapBo) {
        // 如果从行维度拉出来的来源只允许添加一次
        String numberAlias = fieldInfo.getNumberAlias();
        // Aliases seeded by the sync step from entries whose real source is row are skipped
        // without any further matching.
        if (rowDimNumber.contains(numberAlias)) {
            return;
        }
        // 只添加非目标值类型的字段
        String valueType = fieldInfo.getValueType();
        // Fields with no value type, or with a type listed in
        // PresetIndexConstants.TARGET_VALUE_TYPE, never become dimensions.
        if (null == valueType || PresetIndexConstants.TARGET_VALUE_TYPE.contains(valueType)) {
            return;
        }
        boolean isExists = false;
        // Looks for an existing entry with the same base alias; the first entry whose dimFrom is
        // "10" or "20" decides the outcome, and entries marked "30" are passed over.
        for (DimMapEntryBo mapEntryBo : dimMapBo.getDimMapEntryBos()) {
            String dimNumber = mapEntryBo.getDimNumber();
            if (StringUtils.equals(numberAlias.split("\u03b4")[0],
                    dimNumber.split("\u03b4")[0])
                    && HRStringUtils.equals(
                    mapEntryBo.getDimFrom(), "10")) {
                isExists = true;
                break;
            }
            // 如果来源为筛选，则来源更新为两者
            if (StringUtils.equals(numberAlias.split("\u03b4")[0],
                    dimNumber.split("\u03b4")[0])
                    && HRStringUtils.equals(
                    mapEntryBo.getDimFrom(), "20")) {
                // A filter-only entry matched by a row field is promoted to "both" ("30") in
                // place, and no separate row entry is added.
                isExists = true;
                mapEntryBo.setDimFrom("30");
                break;
            }
        }
        if (isExists) {
            return;
        }
        // A new row entry is created only when no row/column or filter entry shares the base
        // alias.
        DimMapEntryBo dimMapEntryBo = new DimMapEntryBo();
        // 维度标识
        dimMapEntryBo.setDimNumber(fieldInfo.getNumberAlias());
        // 原始维度
        if (null != fieldInfo.getName()) {
            dimMapEntryBo.setOriginalDim(fieldInfo.getName());
        }
        // 维度显示名
        if (null != fieldInfo.getDisplayName()) {
            dimMapEntryBo.setDim(fieldInfo.getDisplayName());
        }
        // Base data kinds, as judged by AnalyseObjectUtil.isBaseDataType, store their complex type
        // as the dimension type; all other fields store their plain value type, such as date or
        // text.
        if (AnalyseObjectUtil.isBaseDataType(fieldInfo.getComplexType())) {
            dimMapEntryBo.setDimType(fieldInfo.getComplexType());
        } else {
            // 维度类型，日期,文本
            dimMapEntryBo.setDimType(fieldInfo.getValueType());
        }
        // 维度来源：行列
        dimMapEntryBo.setDimFrom("10");
        // 维度实际来源：行
        dimMapEntryBo.setDimRealFrom("10");
        // Appends to the list the DimMapBo holds, so later column and filter steps see this entry
        // when they match.
        dimMapBo.getDimMapEntryBos().add(dimMapEntryBo);
    }

    /**
     * 列字段-维度关系信息构建
     */
    private void buildColFields(Set<String> colDimNumber, List<FieldInfo> columns, DimMapBo dimMapBo) {
        // 如果从列维度拉出来的来源只允许添加一次
        for (FieldInfo fieldInfo : columns) {
            // Unlike rows, columns have no value type filter, so every column field is a dimension
            // candidate.
            String numberAlias = fieldInfo.getNumberAlias();
            if (colDimNumber.contains(numberAlias)) {
                continue;
            }
            boolean isExists = false;
            // A matching row/column entry blocks the add; a matching filter-only entry ("20") is
            // promoted to "30".
            for (DimMapEntryBo mapEntryBo : dimMapBo.getDimMapEntryBos()) {
                String dimNumber = mapEntryBo.getDimNumber();
                if (StringUtils.equals(numberAlias.split("\u03b4")[0],
                        dimNumber.split("\u03b4")[0])
                        && HRStringUtils.equals(
                        mapEntryBo.getDimFrom(), "10")) {
                    isExists = true;
                    break;
                }
                // 如果来源为筛选，则来源更新为两者
                if (StringUtils.equals(numberAlias.split("\u03b4")[0],
                        dimNumber.split("\u03b4")[0])
                        && HRStringUtils.equals(
                        mapEntryBo.getDimFrom(), "20")) {
                    isExists = true;
                    mapEntryBo.setDimFrom("30");
                    break;
                }
            }

            if (isExists) {
                continue;
            }
            DimMapEntryBo dimMapEntryBo = new DimMapEntryBo();
            // 维度标识
            dimMapEntryBo.setDimNumber(numberAlias);
            // 原始维度
            if (null != fieldInfo.getName()) {
                dimMapEntryBo.setOriginalDim(fieldInfo.getName());
            }
            // 维度显示名
            if (null != fieldInfo.getDisplayName()) {
                dimMapEntryBo.setDim(fieldInfo.getDisplayName());
            }
            // 维度类型，日期,文本
            if (FieldComplexType.ADMIN_ORG.getValue().equals(fieldInfo.getComplexType())
                    || FieldComplexType.BASE_DATA.getValue().equals(fieldInfo.getComplexType())
                    || FieldComplexType.HIS_BASE_DATA.getValue().equals(fieldInfo.getComplexType())) {
                // 基础数据 行政组织 历史基础数据
                dimMapEntryBo.setDimType(fieldInfo.getComplexType());
            } else {
                // The dimension type is the complex type only for ADMIN_ORG, BASE_DATA and
                // HIS_BASE_DATA; every other column uses its value type.
                dimMapEntryBo.setDimType(fieldInfo.getValueType());
            }
            // 维度来源：行列
            dimMapEntryBo.setDimFrom("10");
            // 维度实际来源：列
            dimMapEntryBo.setDimRealFrom("20");
            // A column entry shares dimFrom "10" with row entries, so a later filter on the same
            // base alias will promote it to "30".
            dimMapBo.getDimMapEntryBos().add(dimMapEntryBo);
        }
    }

    /**
     * 筛选字段-维度关系信息构建
     */
    private void buildFilterFields(Set<String> filterDimNumber, List<FilterBo> filterBoList, DimMapBo dimMapBo) {
        // 如果从筛选维度拉出来的来源只允许添加一次
        if (!CollectionUtils.isEmpty(filterBoList)) {
            // An empty or null filter list adds nothing; each filter is keyed by its field alias,
            // which must be non-null because it is split below.
            for (FilterBo value : filterBoList) {
                String fieldAlias = value.getFieldAlias();
                // 筛选过了
                if (filterDimNumber.contains(fieldAlias)) {
                    continue;
                }
                LocaleString fieldName = value.getFieldName();
                LocaleString filterAlias = value.getFilterAlias();
                // The language name of the current request selects which translation of the
                // filter's field name and alias is copied.
                String currEnv = RequestContext.get().getLang().name();
                String name = ((String) fieldName.get(currEnv));
                String displayName = (String) filterAlias.get(currEnv);
                boolean isExists = false;
                // The first entry sharing the base alias with dimFrom "20" or "10" decides the
                // outcome; "30" entries do not match.
                for (DimMapEntryBo dimMapEntryBo : dimMapBo.getDimMapEntryBos()) {
                    String dimNumber = dimMapEntryBo.getDimNumber();
                    if (StringUtils.equals(fieldAlias.split("\u03b4")[0],
                            dimNumber.split("\u03b4")[0])
                            && HRStringUtils.equals(
                            dimMapEntryBo.getDimFrom(), "20")) {
                        isExists = true;
                        break;
                    }
                    // 如果从行列维度找到了，则更新至组合维度
                    if (StringUtils.equals(fieldAlias.split("\u03b4")[0],
                            dimNumber.split("\u03b4")[0])
                            && HRStringUtils.equals(
                            dimMapEntryBo.getDimFrom(), "10")) {
                        // A row/column entry that is also used as a filter becomes "both" ("30"),
                        // keeping its row or column real source.
                        dimMapEntryBo.setDimFrom("30");
                        isExists = true;
                        break;
                    }
                }
                if (isExists) {
                    continue;
                }

                // A filter entry stores single-value LocaleStrings built from the current
                // language's text; the name or display name is left unset when that language has
                // no value.
                DimMapEntryBo dimMapEntryBo = new DimMapEntryBo();
                // 维度标识
                dimMapEntryBo.setDimNumber(fieldAlias);
                // 原始维度
                if (null != name) {
                    dimMapEntryBo.setOriginalDim(new LocaleString(name));
                }
                // 维度显示名
                if (null != displayName) {
                    dimMapEntryBo.setDim(new LocaleString(displayName));
                }
                // 维度类型，日期,文本
                if (FieldComplexType.ADMIN_ORG.getValue().equals(value.getComplexType())
                        || FieldComplexType.BASE_DATA.getValue().equals(value.getComplexType())
                        || FieldComplexType.HIS_BASE_DATA.getValue().equals(value.getComplexType())) {
                    // 基础数据 行政组织 历史基础数据
                    dimMapEntryBo.setDimType(value.getComplexType());
                } else {
                    dimMapEntryBo.setDimType(value.getValueType());
                }
                // 维度来源：筛选
                dimMapEntryBo.setDimFrom("20");
                // 维度实际来源：筛选
                dimMapEntryBo.setDimRealFrom("30");
                // New filter entries get dimFrom "20" and dimRealFrom "30", which is how the sync
                // step later recognises them as filter-sourced.
                dimMapBo.getDimMapEntryBos().add(dimMapEntryBo);
            }
        }
    }

    /**
     * 通过页面信息构建维度关系信息
     */
    public PresetIndexDimMapBo buildDimMapBoByPageInfo(String currIndexNumber, IFormView view) {

        // Builds a fresh map with no skip sets, so duplicates are caught only by base-alias
        // matching against entries added earlier in this same call.
        PresetIndexBo presetIndexBo = new PresetIndexBo();
        // 1、获取报表管理配置页面的缓存信息
        // 报表设计-行列信息
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = rptCacheService.getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class,
                new ReportHeadRowAndColCfgInfo());
        // 行维度字段列表
        List<RowFieldInfo> rows = rowAndColCfgInfo.getRows();
        // 预置指标字段
        for (RowFieldInfo rowFieldInfo : rows) {
            // Takes the preset index identity from the first row whose group field alias equals
            // currIndexNumber; with no match, the id, number and names stay unset.
            FieldInfo groupName = rowFieldInfo.getGroupName();
            if (!StringUtils.equals(groupName.getNumberAlias(), currIndexNumber)) {
                continue;
            }
            // The group field's field id must parse as a long, or Long.parseLong throws
            // NumberFormatException and no map is built.
            presetIndexBo.setId(Long.parseLong(groupName.getFieldId()));
            presetIndexBo.setNumber(currIndexNumber);
            LocaleString name = groupName.getName();
            if (null != name && StringUtils.isNotEmpty(name.getLocaleValue())) {
                presetIndexBo.setName(name.getLocaleValue());
            }
            LocaleString displayName = groupName.getDisplayName();
            if (null != displayName && StringUtils.isNotEmpty(displayName.getLocaleValue())) {
                presetIndexBo.setAliaName(displayName.getLocaleValue());
            }
            // Only the first matching row is used, as in the cache-info path.
            break;
        }
        String reportPageId = view.getPageId();
        // Report id and page id come from the view passed in, not from the plugin the builder was
        // created with.
        Long reportId = view.getModel().getDataEntity().getLong("id");

        // The preset index id is copied from presetIndexBo, so it is null when no row matched
        // currIndexNumber.
        DimMapBo dimMapBo = new DimMapBo();
        dimMapBo.setReportId(reportId);
        dimMapBo.setReportPageId(reportPageId);
        dimMapBo.setPreIndexNumber(currIndexNumber);
        dimMapBo.setPreIndexId((presetIndexBo.getId()));
        // 行列和筛选维度映射信息
        List<DimMapEntryBo> dimMapEntryBos = new ArrayList<>(10);
        // Rows, then columns, then filters must run in this order, because each step matches
        // against the entries the earlier steps added to the shared list.
        this.handleRowFields(rows, dimMapEntryBos);
        this.handleColFields(rowAndColCfgInfo.getColumns(), dimMapEntryBos);
        // 报表设计-筛选设置信息
        ReportManageConfigInfo reportManageConfigInfo = rptCacheService.getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class,
                new ReportManageConfigInfo());
        // 筛选维度字段列表
        List<FilterBo> filterBoList = reportManageConfigInfo.getFilter();
        // Filters run last, so a filter on a row or column dimension promotes that entry to "30"
        // instead of adding a second entry.
        this.handleFilterFields(filterBoList, dimMapEntryBos);
        // The list is attached only after all three steps have filled it.
        dimMapBo.setDimMapEntryBos(dimMapEntryBos);

        PresetIndexDimMapBo presetIndexDimMapBo = new PresetIndexDimMapBo();
        presetIndexDimMapBo.setPresetIndexBo(presetIndexBo);
        presetIndexDimMapBo.setDimMapBo(dimMapBo);
        return presetIndexDimMapBo;
    }

    /**
     * Same merge type rule as buildRowFields; nested fields of merge type "1" rows are each
     * handled as a separate dimension.
     */
    private void handleRowFields(List<RowFieldInfo> rows, List<DimMapEntryBo> dimMapEntryBos) {

        for (RowFieldInfo rowFieldInfo : rows) {
            String mergeType = rowFieldInfo.getMergeType();
            if (HRStringUtils.equals(mergeType, "1")) {
                // 合并类型为1时递归取子字段
                FieldInfoUtil.recursive(rowFieldInfo.getFields(),
                        fieldInfo -> handleRowFieldInfo(fieldInfo, dimMapEntryBos));
            } else {
                this.handleRowFieldInfo(rowFieldInfo.getGroupName(), dimMapEntryBos);
            }
        }
    }

    /**
     * Same matching rule as buildRowFieldInfo, but without a skip set: the first list entry
     * sharing the base alias with dimFrom "10" blocks the add, and one with "20" is promoted to
     * "30".
     */
    private void handleRowFieldInfo(FieldInfo fieldInfo, List<DimMapEntryBo> dimMapEntryBos) {
        // 只添加非目标值类型的字段
        String valueType = fieldInfo.getValueType();
        // Fields with no value type, or with a type listed in
        // PresetIndexConstants.TARGET_VALUE_TYPE, are left out of the map.
        if (null == valueType || PresetIndexConstants.TARGET_VALUE_TYPE.contains(valueType)) {
            return;
        }
        DimMapEntryBo dimMapEntryBo = new DimMapEntryBo();
        String numberAlias = fieldInfo.getNumberAlias();
        boolean isExists = false;
        for (DimMapEntryBo mapEntryBo : dimMapEntryBos) {
            String dimNumber = mapEntryBo.getDimNumber();
            if (StringUtils.equals(numberAlias.split("\u03b4")[0],
                    dimNumber.split("\u03b4")[0])
                    && HRStringUtils.equals(
                    mapEntryBo.getDimFrom(), "10")) {
                isExists = true;
                break;
            }
            // 如果来源为筛选，则来源更新为两者
            if (StringUtils.equals(numberAlias.split("\u03b4")[0],
                    dimNumber.split("\u03b4")[0])
                    && HRStringUtils.equals(
                    mapEntryBo.getDimFrom(), "20")) {
                isExists = true;
                mapEntryBo.setDimFrom("30");
                break;
            }
        }
        if (isExists) {
            return;
        }
        // 维度标识
        dimMapEntryBo.setDimNumber(fieldInfo.getNumberAlias());
        // 原始维度
        if (null != fieldInfo.getName()) {
            dimMapEntryBo.setOriginalDim(fieldInfo.getName());
        }
        // 维度显示名
        if (null != fieldInfo.getDisplayName()) {
            dimMapEntryBo.setDim(fieldInfo.getDisplayName());
        }
        // 维度类型，日期,文本
        if (FieldComplexType.ADMIN_ORG.getValue().equals(fieldInfo.getComplexType())
                || FieldComplexType.BASE_DATA.getValue().equals(fieldInfo.getComplexType())
                || FieldComplexType.HIS_BASE_DATA.getValue().equals(fieldInfo.getComplexType())) {
            // 基础数据 行政组织 历史基础数据
            dimMapEntryBo.setDimType(fieldInfo.getComplexType());
        } else {
            dimMapEntryBo.setDimType(fieldInfo.getValueType());
        }
        // 维度来源：行列
        dimMapEntryBo.setDimFrom("10");
        // 维度实际来源：行
        dimMapEntryBo.setDimRealFrom("10");
        // A row entry is stored with dimFrom "10" and real source "10", and the column and filter
        // steps then match against it.
        dimMapEntryBos.add(dimMapEntryBo);
    }

    /**
     * Adds every column as a dimension unless an entry with the same base alias already exists in
     * the list.
     */
    private void handleColFields(List<FieldInfo> columns, List<DimMapEntryBo> dimMapEntryBos) {
        // 如果从列维度拉出来的来源只允许添加一次
        for (FieldInfo fieldInfo : columns) {
            String numberAlias = fieldInfo.getNumberAlias();
            boolean isExists = false;
            // A matching row/column entry blocks the add; a matching filter-only entry ("20") is
            // promoted to "30".
            for (DimMapEntryBo mapEntryBo : dimMapEntryBos) {
                String dimNumber = mapEntryBo.getDimNumber();
                if (StringUtils.equals(numberAlias.split("\u03b4")[0],
                        dimNumber.split("\u03b4")[0])
                        && HRStringUtils.equals(
                        mapEntryBo.getDimFrom(), "10")) {
                    isExists = true;
                    break;
                }
                // 如果来源为筛选，则来源更新为两者
                if (StringUtils.equals(numberAlias.split("\u03b4")[0],
                        dimNumber.split("\u03b4")[0])
                        && HRStringUtils.equals(
                        mapEntryBo.getDimFrom(), "20")) {
                    isExists = true;
                    mapEntryBo.setDimFrom("30");
                    break;
                }
            }

            if (isExists) {
                continue;
            }
            DimMapEntryBo dimMapEntryBo = new DimMapEntryBo();
            // 维度标识
            dimMapEntryBo.setDimNumber(fieldInfo.getNumberAlias());
            // 原始维度
            if (null != fieldInfo.getName()) {
                dimMapEntryBo.setOriginalDim(fieldInfo.getName());
            }
            // 维度显示名
            if (null != fieldInfo.getDisplayName()) {
                dimMapEntryBo.setDim(fieldInfo.getDisplayName());
            }
            // 维度类型，日期,文本
            if (FieldComplexType.ADMIN_ORG.getValue().equals(fieldInfo.getComplexType())
                    || FieldComplexType.BASE_DATA.getValue().equals(fieldInfo.getComplexType())
                    || FieldComplexType.HIS_BASE_DATA.getValue().equals(fieldInfo.getComplexType())) {
                // 基础数据 行政组织 历史基础数据
                dimMapEntryBo.setDimType(fieldInfo.getComplexType());
            } else {
                dimMapEntryBo.setDimType(fieldInfo.getValueType());
            }
            // 维度来源：行列
            dimMapEntryBo.setDimFrom("10");
            // 维度实际来源：列
            dimMapEntryBo.setDimRealFrom("20");
            // Column entries carry real source "20", which the cache-info sync step later uses to
            // seed its column skip set.
            dimMapEntryBos.add(dimMapEntryBo);
        }
    }
    
    /**
     * Adds each filter as a filter dimension, or marks an existing row/column entry as shared; a
     * null or empty filter list leaves the list unchanged.
     */
    private void handleFilterFields(List<FilterBo> filterBoList, List<DimMapEntryBo> dimMapEntryBos) {
        // 如果从筛选维度拉出来的来源只允许添加一次
        if (!CollectionUtils.isEmpty(filterBoList)) {
            for (FilterBo value : filterBoList) {
                LocaleString fieldName = value.getFieldName();
                LocaleString filterAlias = value.getFilterAlias();
                // The current request language selects which translation of the field name and
                // filter alias is copied into the entry.
                String currEnv = RequestContext.get().getLang().name();
                String name = ((String) fieldName.get(currEnv));
                String displayName = (String) filterAlias.get(currEnv);
                String numberAlias = value.getFieldAlias();
                boolean isExists = false;
                // The first entry sharing the base alias with dimFrom "20" blocks the add, and one
                // with "10" is promoted to "30"; a filter repeated with the same base alias
                // therefore adds only one entry.
                for (DimMapEntryBo mapEntryBo : dimMapEntryBos) {
                    String dimNumber = mapEntryBo.getDimNumber();
                    if (StringUtils.equals(numberAlias.split("\u03b4")[0],
                            dimNumber.split("\u03b4")[0])
                            && HRStringUtils.equals(
                            mapEntryBo.getDimFrom(), "20")) {
                        isExists = true;
                        break;
                    }
                    // 如果从行列维度找到了，则更新至组合维度
                    if (StringUtils.equals(numberAlias.split("\u03b4")[0],
                            dimNumber.split("\u03b4")[0])
                            && HRStringUtils.equals(
                            mapEntryBo.getDimFrom(), "10")) {
                        // The entry keeps its row or column real source, and only its dimFrom
                        // changes to "both".
                        mapEntryBo.setDimFrom("30");
                        isExists = true;
                        break;
                    }
                }

                if (isExists) {
                    continue;
                }
                DimMapEntryBo dimMapEntryBo = new DimMapEntryBo();
                // 维度标识
                dimMapEntryBo.setDimNumber(value.getFieldAlias());
                // 原始维度
                if (null != name) {
                    dimMapEntryBo.setOriginalDim(new LocaleString(name));
                }
                // 维度显示名
                if (null != displayName) {
                    dimMapEntryBo.setDim(new LocaleString(displayName));
                }
                // 维度类型，日期,文本
                if (FieldComplexType.ADMIN_ORG.getValue().equals(value.getComplexType())
                        || FieldComplexType.BASE_DATA.getValue().equals(value.getComplexType())
                        || FieldComplexType.HIS_BASE_DATA.getValue().equals(value.getComplexType())) {
                    // 基础数据 行政组织 历史基础数据
                    dimMapEntryBo.setDimType(value.getComplexType());
                } else {
                    dimMapEntryBo.setDimType(value.getValueType());
                }
                // 维度来源：筛选
                dimMapEntryBo.setDimFrom("20");
                // 维度实际来源：筛选
                dimMapEntryBo.setDimRealFrom("30");
                // The new filter entry is appended with dimFrom "20" and real source "30", the
                // same codes buildFilterFields uses.
                dimMapEntryBos.add(dimMapEntryBo);
            }
        }
    }
}
