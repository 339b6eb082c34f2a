/*
 * Builds the analysis-object detail that the report designer works with. It reads an analysis
 * object's query fields, calculated fields, group fields and pivot indexes, either live from the
 * services or from a historical-version snapshot taken at a given time, and sorts them into
 * dimensions and indexes. The report-level overloads then add date-split dimensions and the
 * report's own calculated fields, and getAnObjDetailContainsPreIdx also merges in preset indexes.
 * collectCalFieldInfo turns a finished detail into a key/value map for calculated-field editing.
 * Every method is static and keeps no state, so each call loads its data again.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnObjHisVersionService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.preindex.PresetIndexServiceHelper;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.hisversion.ReportHisVersionConfigBo;
import kd.hr.hrptmc.business.repdesign.hisversion.ReportHisVersionService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.AnObjHisVersionConfigBo;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.util.LocaleStringUtils;

public class RptAnObjUtil {

    /**
     * Checks for either the single or the multi combo control value; equals is called on the enum
     * value, so a null controlType gives false.
     */
    private static boolean isComboControl(String controlType) {
        return FieldControlType.COMBO.getValue().equals(controlType) || FieldControlType.MUL_COMBO.getValue().equals(controlType);
    }

    /**
     * Returns a map from field alias to a JSON array of ValueMapItem, only for enum-typed query
     * fields; fields of any other type are left out, so callers can use containsKey to tell enum
     * fields apart.
     */
    private static Map<String, String> entityFieldMap(long anObjId, String objectType, List<QueryFieldBo> queryFields) {
        Map<String, String> entityFieldMap = new HashMap<>(16);
        // Collectors.toMap throws IllegalStateException if two query fields share an alias.
        Map<String, QueryFieldBo> queryFieldBoMap = queryFields.stream().collect(Collectors.toMap(QueryFieldBo::getFieldAlias, Function.identity()));
        // One handler is built per call and reused for every field of this analysis object.
        AnObjEnumFieldHandler anObjEnumFieldHandler = new AnObjEnumFieldHandler(anObjId, objectType, new MainEntityTypeUtil());
        queryFieldBoMap.forEach((fieldAlias, fieldBo) -> {
            if (AnalyseObjectUtil.isEnumType(fieldBo.getControlType())) {
                // 枚举
                List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = anObjEnumFieldHandler.getEnumItems(fieldBo);
                List<ValueMapItem> comboItems = Lists.newArrayListWithCapacity(enumItems.size());
                // Each enum item becomes one combo item holding its value and its name, in the
                // order the handler returns them.
                for (AnObjEnumFieldHandler.AnObjEnumItem enumItem : enumItems) {
                    ValueMapItem comboItem = new ValueMapItem("", enumItem.getValue(), enumItem.getName());
                    comboItems.add(comboItem);
                }
                entityFieldMap.put(fieldBo.getFieldAlias(), SerializationUtils.toJsonString(comboItems));
            }
        });
        return entityFieldMap;
    }

    /**
     * Loads the current state of the analysis object, with no version lookup.
     */
    public static AnObjDetailInfo getAnObjDetail(Long anObjId) {
        return getAnObjDetail(anObjId, false, null);
    }

    /**
     * When isVersion is set and a snapshot exists for versionTime, the snapshot's name, number,
     * type and field lists replace the live ones. If no snapshot is found, everything falls back
     * to live data.
     */
    public static AnObjDetailInfo getAnObjDetail(Long anObjId, boolean isVersion, Date versionTime) {
        AnObjDetailInfo anObjDetail = new AnObjDetailInfo();
        DynamicObject anObjDy = AnalyseObjectService.getInstance().getAnObjDy(anObjId);
        String anObjName = anObjDy.getString("name");
        String anObjNumber = anObjDy.getString("number");
        String objectType = anObjDy.getString("objecttype");
        AnObjHisVersionConfigBo anObjHisVersionConfigBo = null;
        if (isVersion) {
            // A null result is allowed; it sends both the header values and the field lists down
            // the live path.
            anObjHisVersionConfigBo = AnObjHisVersionService.getInstance().getAnObjHisVersionConfigBo(anObjId, versionTime);
            if (anObjHisVersionConfigBo != null) {
                objectType = anObjHisVersionConfigBo.getObjectType();
                anObjName = anObjHisVersionConfigBo.getAnObjName();
                anObjNumber = anObjHisVersionConfigBo.getAnObjNumber();
            }
        }
        anObjDetail.setAnObjType(objectType);
        anObjDetail.setAnObj(new AnObjInfo(String.valueOf(anObjId), anObjName, anObjNumber));
        // Uses objectType after any version override, so the virtual-entity flag matches the
        // versioned type.
        anObjDetail.setVirtualEntity(AnalyseObjectService.getInstance().isVirtualEntityAnObj(objectType));
        List<QueryFieldBo> queryFields;
        List<CalculateFieldBo> anObjCalFields;
        List<PivotIndexFieldBo> analysePivotIndexes;
        List<AnObjGroupField> groupFields;
        if (isVersion && anObjHisVersionConfigBo != null) {
            queryFields = anObjHisVersionConfigBo.getQueryFieldBos();
            anObjCalFields = anObjHisVersionConfigBo.getCalculateFieldBos();
            analysePivotIndexes = anObjHisVersionConfigBo.getPivotIndexes();
            groupFields = anObjHisVersionConfigBo.getGroupFields();
        } else {
            queryFields = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjId);
            anObjCalFields = CalculateFieldService.getInstance().loadCalFieldsByAnObjIdForBo(anObjId, true);
            // Pivot indexes are worked out from the query and calculated fields loaded just above,
            // so those must be loaded first.
            analysePivotIndexes = AnalyseObjectService.getInstance().getAnalysePivotIndexes(anObjId, queryFields, anObjCalFields, false);
            groupFields = AnObjGroupFieldService.getInstance().getGroupFields(anObjId, queryFields);
        }
        anObjDetail.setQueryFields(queryFields);
        anObjDetail.setAnObjGroupFields(groupFields);
        anObjDetail.setAnObjCalFields(anObjCalFields);
        // Runs after the setters because assembleAnObjDetail reads the query and calculated fields
        // back from anObjDetail.
        assembleAnObjDetail(anObjId, anObjDetail, groupFields, analysePivotIndexes);
        return anObjDetail;
    }

    /**
     * Sorts every field into either an index or a dimension. It changes its inputs: converted
     * group fields are appended to the detail's calculated-field list, and enum or boolean option
     * JSON is written into the query fields through setData. The resulting index order is query
     * fields, then selected calculated fields (including converted group fields), then pivot
     * indexes.
     */
    private static void assembleAnObjDetail(long anObjId, AnObjDetailInfo anObjDetail, List<AnObjGroupField> groupFields,
                                            List<PivotIndexFieldBo> analysePivotIndexes) {
        List<QueryFieldBo> queryFields = anObjDetail.getQueryFields();
        List<CalculateFieldBo> anObjCalFields = anObjDetail.getAnObjCalFields();
        // 分组字段转计算字段
        Map<String, List<ValueMapItem>> groupFieldEnumsMap = Maps.newHashMapWithExpectedSize(16);
        // The enums for all group fields are fetched in one call. Group ids must parse as long, or
        // NumberFormatException is thrown.
        if (!groupFields.isEmpty()) {
            List<Long> anObjGroupIds = groupFields.stream().map(field -> Long.parseLong(field.getId())).collect(Collectors.toList());
            groupFieldEnumsMap = AnObjGroupFieldService.getInstance().getGroupFieldEnumsForReport(anObjGroupIds, queryFields);
        }
        for (AnObjGroupField groupField : groupFields) {
            // transferGroupField receives the list that is still growing, so each conversion can
            // see the group fields converted before it.
            anObjCalFields.add(AnObjGroupFieldService.getInstance().transferGroupField(anObjCalFields, queryFields, groupField));
        }
        // Built once before the loop so the enum lookup is not repeated for each field.
        Map<String, String> entityFieldMap = entityFieldMap(anObjId, anObjDetail.getAnObjType(), queryFields);
        for (QueryFieldBo queryFieldBo : queryFields) {
            if (queryFieldBo.isBaseDataId()) {
                // Base-data id fields are skipped completely and become neither an index nor a
                // dimension.
                continue;
            }
            if (TransformUtil.isIndex(queryFieldBo.getValueType())) {
                anObjDetail.addIndex(TransformUtil.queryFieldBo2IndexFieldInfo(queryFieldBo));
            } else {
                // 枚举
                if (entityFieldMap.containsKey(queryFieldBo.getFieldAlias())) {
                    queryFieldBo.setData(entityFieldMap.get(queryFieldBo.getFieldAlias()));
                } else if (FieldControlType.CHECKBOX.getValue().equals(queryFieldBo.getControlType())
                        && DataTypeEnum.BOOLEAN.getDataTypeKey().equals(queryFieldBo.getValueType())) {
                    queryFieldBo.setData(getBooleanData());
                }
                // 分析维度
                anObjDetail.addDimension(TransformUtil.queryFieldBo2DimensionFieldInfo(queryFieldBo, true));
            }
        }
        for (CalculateFieldBo calculateFieldBo : anObjCalFields) {
            // A null selection counts as not selected, so only fields with selected == true
            // appear.
            if (calculateFieldBo.getSelected() == null || !calculateFieldBo.getSelected()) {
                continue;
            }
            if (TransformUtil.isIndex(calculateFieldBo.getValueType())) {
                anObjDetail.addIndex(TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
            } else {
                // The group-field enum map is keyed by field number. A missing or empty list
                // leaves the dimension's data unset.
                List<ValueMapItem> groupFieldEnumItems = groupFieldEnumsMap.get(calculateFieldBo.getFieldNumber());
                DimensionFieldInfo dimensionFieldInfo = TransformUtil.calculateFieldBo2DimensionFieldInfo(calculateFieldBo);
                if (groupFieldEnumItems != null && !groupFieldEnumItems.isEmpty()) {
                    dimensionFieldInfo.setData(SerializationUtils.toJsonString(groupFieldEnumItems));
                }
                anObjDetail.addDimension(dimensionFieldInfo);
            }
        }
        // Pivot indexes are always added as indexes, after all other fields.
        for (PivotIndexFieldBo analysePivotIndex : analysePivotIndexes) {
            anObjDetail.addIndex(TransformUtil.pivotIndexFieldBo2IndexFieldInfo(analysePivotIndex));
        }
    }

    /**
     * Returns a JSON array of two options, "1" and "0", with localized yes/no labels.
     * assembleAnObjDetail uses it for boolean checkbox dimensions.
     */
    public static String getBooleanData() {
        List<ValueMapItem> comboItems = new ArrayList<>();
        comboItems.add(new ValueMapItem("", "1", LocaleStringUtils.getLocaleString(ResManager.loadKDString("是", "ReportManageUtil_1", "hrmp-hrptmc-formplugin", new Object[0]))));
        comboItems.add(new ValueMapItem("", "0", LocaleStringUtils.getLocaleString(ResManager.loadKDString("否", "ReportManageUtil_2", "hrmp-hrptmc-formplugin", new Object[0]))));
        return SerializationUtils.toJsonString(comboItems);
    }

    /**
     * Same two-option layout as getBooleanData, but the labels are the true/false texts configured
     * on the filter.
     */
    public static String getBooleanDataForFilterBo(FilterBo filterBo) {
        List<ValueMapItem> comboItems = new ArrayList<>();
        comboItems.add(new ValueMapItem("", "1", filterBo.getBooleanTrueValue()));
        comboItems.add(new ValueMapItem("", "0", filterBo.getBooleanFalseValue()));
        return SerializationUtils.toJsonString(comboItems);
    }

    /**
     * Report-level detail built from live data only, with no version or report snapshot.
     */
    public static AnObjDetailInfo getAnObjDetail(Long anObjId, Long rptManageId) {
        return getAnObjDetail(anObjId, rptManageId, false, null, null);
    }

    /**
     * Builds the analysis-object detail first, then adds the report's date-split dimensions and
     * report calculated fields. isVersion and versionTime only affect the analysis-object part;
     * the report part comes from reportHisVersionConfigBo when it is non-null and from live report
     * data otherwise.
     */
    public static AnObjDetailInfo getAnObjDetail(Long anObjId, Long rptManageId,
                                                 boolean isVersion, Date versionTime, ReportHisVersionConfigBo reportHisVersionConfigBo) {
        AnObjDetailInfo anObjDetail = getAnObjDetail(anObjId, isVersion, versionTime);
        // Duplicate aliases make toMap throw. The map lets split-date records be resolved by
        // alias.
        Map<String, QueryFieldBo> queryFieldBoMap = anObjDetail.getQueryFields().stream().collect(Collectors.toMap(QueryFieldBo::getFieldAlias, bo -> bo));
        if (reportHisVersionConfigBo != null) {
            List<DimensionFieldInfo> dateSpiltFields = reportHisVersionConfigBo.getDateSpiltFields();
            // The snapshot's stored split dimensions are added directly, without looking up the
            // split-date records.
            dateSpiltFields.forEach(anObjDetail::addDimension);
        } else {
            DynamicObject[] dys = ReportManageService.getSplitDate(rptManageId);
            if (null != dys && dys.length > 0) {
                for (DynamicObject dy : dys) {
                    // Each split-date record points to an analysis-object field by alias. An alias
                    // that is not among the query fields passes null to queryFieldBo2SplitData.
                    String fieldAlias = dy.getDynamicObject("anobjfield").getString("fieldalias");
                    QueryFieldBo queryFieldBo = queryFieldBoMap.get(fieldAlias);
                    DimensionFieldInfo dimensionFieldInfo = TransformUtil.queryFieldBo2SplitData(queryFieldBo, dy.getString("number"));
                    anObjDetail.addDimension(dimensionFieldInfo);
                }
            }
        }
        List<CalculateFieldBo> reportCalFields;
        if (reportHisVersionConfigBo != null) {
            reportCalFields = reportHisVersionConfigBo.getCalculateFieldBos();
        } else {
            // Live report calculated fields are loaded against the query fields already in the
            // detail.
            reportCalFields = CalculateFieldService.getInstance().loadCalFieldsByReportIdForBo(anObjId, rptManageId, anObjDetail.getQueryFields());
        }
        anObjDetail.setReportCalFields(reportCalFields);
        // Every report calculated field that is not hidden becomes an index, whatever its value
        // type. Hidden ones stay in reportCalFields but are not shown.
        for (CalculateFieldBo calculateFieldBo : reportCalFields) {
            if (!calculateFieldBo.isHideField()) {
                anObjDetail.addIndex(TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
            }
        }
        return anObjDetail;
    }

    public static AnObjDetailInfo getAnObjDetailContainsPreIdx(long anObjId, long rptManageId) {
        return getAnObjDetailContainsPreIdx(anObjId, rptManageId, false, null);
    }

    /**
     * The report snapshot is fetched first so it can be passed into getAnObjDetail. If isVersion
     * is set but no report snapshot exists, the analysis object may still be versioned while the
     * report part comes from live data.
     */
    public static AnObjDetailInfo getAnObjDetailContainsPreIdx(long anObjId, long rptManageId, boolean isVersion, Date versionTime) {
        ReportHisVersionConfigBo reportHisVersionConfigBo = null;
        if (isVersion) {
            reportHisVersionConfigBo = ReportHisVersionService.getInstance().getReportHisVersionConfigBo(rptManageId, versionTime);
        }
        AnObjDetailInfo anObjDetail = getAnObjDetail(anObjId, rptManageId, isVersion, versionTime, reportHisVersionConfigBo);
        if (reportHisVersionConfigBo != null) {

            // On the snapshot path, the stored preset indexes are appended as they are, and the
            // live preset lookup and the fieldSrc filtering below are skipped.
            anObjDetail.getIndexList().addAll(reportHisVersionConfigBo.getPresetIndexes());
            return anObjDetail;
        }
        PresetIndexServiceHelper presetIndexHelper = new PresetIndexServiceHelper();
        List<IndexFieldInfo> allPreIndexS = presetIndexHelper.getPreIndexByReportId(rptManageId);
        List<IndexFieldInfo> allIndexS = anObjDetail.getIndexList();
        if (null == allIndexS) {
            allIndexS = new ArrayList<>(10);
        } else {
            // Entries whose field source is "2" are removed before the report's preset indexes are
            // appended.
            allIndexS.removeIf(currIndex -> "2".equals(currIndex.getFieldSrc()));
        }
        if (CollectionUtils.isEmpty(allIndexS)) {
            // When nothing is left, the helper's list is used as the index list itself rather than
            // being copied.
            allIndexS = allPreIndexS;
        } else {
            allIndexS.addAll(allPreIndexS);
        }
        // Needed because allIndexS may now be a different list object from the one the detail
        // held.
        anObjDetail.setIndexList(allIndexS);
        return anObjDetail;
    }

    /**
     * 构建计算字段需要的信息实体
     * <p>
     *     result.anObjId -- 分析对象ID
     *     result.anObjCalFieldBos -- List CalculateFieldBo
     *     result.queryFieldBos -- List QueryFieldBo
     *     result.hideFieldAliasSet -- Set String
     *     result.dimCountFields -- List Map(String - String)
     *     result.pivotFieldAliasSet -- Set String
     *  </p>
     * @param anObjDetailInfo 分析对象详情
     * @return 计算字段信息
     */
    public static Map<String, Object> collectCalFieldInfo(AnObjDetailInfo anObjDetailInfo) {
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
        // The id is stored as a string on AnObjInfo; a non-numeric value throws
        // NumberFormatException.
        long anObjId = Long.parseLong(anObjDetailInfo.getAnObj().getId());
        // 分析对象ID
        result.put("anObjId", anObjId);
        // 分析对象计算字段 + 自助报表计算字段
        List<CalculateFieldBo> allCalFields = Lists.newArrayListWithCapacity(10);
        List<CalculateFieldBo> anObjCalFieldBos = anObjDetailInfo.getAnObjCalFields();
        // The fully qualified orm CollectionUtils is used here because the kd.bos.util one is
        // already imported.
        if (!kd.bos.orm.util.CollectionUtils.isEmpty(anObjCalFieldBos)) {
            allCalFields.addAll(anObjCalFieldBos);
        }
        List<CalculateFieldBo> rptCalFieldBos = anObjDetailInfo.getReportCalFields();
        if (!kd.bos.orm.util.CollectionUtils.isEmpty(rptCalFieldBos)) {
            allCalFields.addAll(rptCalFieldBos);
        }
        result.put("anObjCalFieldBos", allCalFields);
        // 基础字段列表
        List<QueryFieldBo> queryFieldBos = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjId);
        queryFieldBos = queryFieldBos.stream().filter(queryFieldBo -> !queryFieldBo.isBaseDataId()).collect(Collectors.toList());
        result.put("queryFieldBos", queryFieldBos);
        // 透视表指标
        List<PivotIndexFieldBo> analysePivotIndexes = AnalyseObjectService.getInstance().getAnalysePivotIndexes(anObjId, queryFieldBos, anObjCalFieldBos, false);
        // 透视表字段别名
        Set<String> pivotFieldAliasSet = Sets.newHashSetWithExpectedSize(16);
        // 隐藏字段别名
        Set<String> hideFieldAliasSet = Sets.newHashSetWithExpectedSize(16);
        // Index-type base fields and index-type calculated fields whose source is "anobj" are
        // hidden only when at least one pivot index exists.
        if (!analysePivotIndexes.isEmpty()) {
            // 基础字段 - 指标
            hideFieldAliasSet.addAll(queryFieldBos.stream()
                    .filter(queryField -> AnalyseObjectService.getInstance().isIndexField(queryField.getValueType()))
                    .map(QueryFieldBo::getFieldAlias)
                    .collect(Collectors.toSet()));
            // 分析对象计算字段 - 指标
            hideFieldAliasSet.addAll(anObjCalFieldBos.stream()
                    .filter(calField -> AnalyseObjectService.getInstance().isIndexField(calField.getValueType()))
                    .filter(calField -> HRStringUtils.equals(calField.getSource(), "anobj"))
                    .map(CalculateFieldBo::getFieldNumber)
                    .collect(Collectors.toSet()));
        }
        // Each pivot index becomes a synthetic query field whose path is its alias. When pivot
        // indexes exist, queryFieldBos must be non-empty, because the entity number is copied from
        // its first element.
        for (PivotIndexFieldBo analysePivotIndex : analysePivotIndexes) {
            QueryFieldBo pivotIndexFieldBo = new QueryFieldBo();
            pivotIndexFieldBo.setFieldName(analysePivotIndex.getFieldName());
            pivotIndexFieldBo.setFieldAlias(analysePivotIndex.getFieldAlias());
            pivotIndexFieldBo.setFieldPath(analysePivotIndex.getFieldAlias());
            pivotIndexFieldBo.setEntityNumber(queryFieldBos.get(0).getEntityNumber());
            pivotIndexFieldBo.setValueType(analysePivotIndex.getValueType());
            // 透视表指标 -> queryFieldBos
            queryFieldBos.add(pivotIndexFieldBo);
            // 透视表字段：透视表指标、透视表字段
            pivotFieldAliasSet.add(analysePivotIndex.getPivotIndexAlias());
            // The pivot dimension alias is recorded both as a pivot field and as a hidden field.
            pivotFieldAliasSet.add(analysePivotIndex.getPivotDimAlias());
            // 隐藏基础字段：透视表字段对应基础字段
            hideFieldAliasSet.add(analysePivotIndex.getPivotDimAlias());
        }
        // 隐藏字段别名
        result.put("hideFieldAliasSet", hideFieldAliasSet);

        // 计数字段
        List<Map<String, String>> dimCountFields = new ArrayList<>();
        // Only count and deCount indexes become dimension-count entries, and each one is typed
        // INTEGER whatever the type of its source field.
        for (IndexFieldInfo indexFieldInfo : anObjDetailInfo.getIndexList()) {
            if (!"count".equals(indexFieldInfo.getAlgorithm()) && !"deCount".equals(indexFieldInfo.getAlgorithm())) {
                continue;
            }
            Map<String, String> dimCountMap = new HashMap<>(16);
            dimCountMap.put("fieldAlias", indexFieldInfo.getFieldAlias());
            dimCountMap.put("fieldName", indexFieldInfo.getFieldName().getLocaleValue());
            dimCountMap.put("valueType", DataTypeEnum.INTEGER.getDataTypeKey());
            dimCountFields.add(dimCountMap);
        }
        result.put("dimCountFields", dimCountFields);
        result.put("pivotFieldAliasSet", pivotFieldAliasSet);
        // 隐藏字段别名：报表计算字段
        hideFieldAliasSet.addAll(rptCalFieldBos.stream()
                .filter(CalculateFieldBo::isHideField)
                .map(CalculateFieldBo::getFieldNumber)
                .collect(Collectors.toSet()));
        return result;
    }

}
