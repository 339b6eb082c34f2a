/*
 * Converts analysis-object query fields, calculated fields, pivot indexes and preset indexes into
 * the info types the report designer edits (DimensionFieldInfo, IndexFieldInfo, FieldInfo), and
 * converts those info types into the ReportField subclasses the dataset service consumes. The
 * routing runs on string codes. FieldInfo type "1" means dimension and "2" means index. fieldSrc
 * "0", "1" and "2" mean query field, calculated field and preset index. A preset index whose
 * get-way is "10" becomes the business-service variant. getDependFields follows the selected
 * calculated fields through their references and returns the referenced preset indexes, query
 * fields and calculated fields in that order, applying per-field aggregation overrides along the
 * way. Every method is static, and the only shared state is the fixed INDEX_TYPE_LIST.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseDimCountService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.preindex.PresetIndexServiceHelper;
import kd.hr.hrptmc.business.repdesign.datastore.ReportDataStoreServiceHelper;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.AnalysisObjectPresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.BizServicePresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPropField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.sort.RptSortService;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.calfield.PreIndexBo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.util.HRReportParamUtils;

public class TransformUtil {
    /**
     * Value-type keys treated as numeric indexes: integer, long and BigDecimal. Any other type,
     * such as dates, strings or base data, is handled as a dimension by the callers below.
     */
    private static final List<String> INDEX_TYPE_LIST = Arrays.asList(DataTypeEnum.INTEGER.getDataTypeKey(),
            DataTypeEnum.LONG.getDataTypeKey(), DataTypeEnum.BIGDECIMAL.getDataTypeKey());

    /**
     * Matches against the three keys in INDEX_TYPE_LIST only. A null or unknown value type returns
     * false, so the field falls through to the dimension branch.
     */
    public static boolean isIndex(String valueType) {
        return INDEX_TYPE_LIST.contains(valueType);
    }

    // 把日期字段的bo转成日期拆分字段的bo
    public static DimensionFieldInfo queryFieldBo2SplitData(QueryFieldBo queryFieldBo, String number) {
        // Passing true lets the base conversion look up the dimension count when the bo carries 0.
        // The count-based drag and transpose flags set there are kept unless the split type has
        // combo items.
        DimensionFieldInfo dimensionFieldInfo = queryFieldBo2DimensionFieldInfo(queryFieldBo, true);
        // The derived field is a sub-field of a split date, not the splittable date itself. The
        // original path is stored so the sub-field can be traced back to its source date field.
        dimensionFieldInfo.setSplitDate(false);
        dimensionFieldInfo.setSplitDateSub(true);
        dimensionFieldInfo.setSplitDateOriFieldPath(queryFieldBo.getFieldPath());
        dimensionFieldInfo.setSplitDateIndex(SplitDateTypeEnum.getEnum(number).getIndex());
        SplitDateTypeEnum splitDateTypeEnum = SplitDateTypeEnum.getEnum(number);
        dimensionFieldInfo.setSplitDateType(splitDateTypeEnum);
        // The display name becomes the split type's name followed by the original field name in
        // full-width parentheses.
        dimensionFieldInfo
            .setFieldName(new LocaleString(splitDateTypeEnum.getName() + "（" + queryFieldBo.getFieldName() + "）"));
        // Alias and path both get "!" plus the split number appended. For example, path "a.b" with
        // number "x" becomes "a.b!x", so each split part stays distinct from the source date field
        // and from the other parts.
        dimensionFieldInfo.setFieldAlias(dimensionFieldInfo.getFieldAlias() + "!" + number);
        dimensionFieldInfo.setFieldPath(dimensionFieldInfo.getFieldPath() + "!" + number);
        List<ValueMapItem> list = SplitDateUtil.getInstance().getComboItems(number);
        // When the split type has combo items, they replace the dimension data: the field is
        // always draggable and transposable, its quantity equals the item count, and its data
        // becomes the items' JSON. With no items, the values from the base conversion remain.
        if (list.size() > 0) {
            dimensionFieldInfo.setCanDrag(true);
            dimensionFieldInfo.setCanTrans(true);
            dimensionFieldInfo.setDimQuantity(list.size());
            dimensionFieldInfo.setData(SerializationUtils.toJsonString(list));
        }
        return dimensionFieldInfo;
    }

    /**
     * 分析对象查询字段转换为报表字段信息后，维度字段信息
     */
    public static DimensionFieldInfo queryFieldBo2DimensionFieldInfo(QueryFieldBo queryFieldBo,
        boolean queryDimCount) {
        // Copies the query field's identity and typing one to one. The only computed parts are the
        // dimension count and the drag/transpose flags derived from it.
        DimensionFieldInfo dimensionFieldInfo = new DimensionFieldInfo();
        dimensionFieldInfo.setFieldId(queryFieldBo.getId());
        dimensionFieldInfo.setFieldName(queryFieldBo.getFieldName());
        dimensionFieldInfo.setFieldAlias(queryFieldBo.getFieldAlias());
        dimensionFieldInfo.setFieldPath(queryFieldBo.getFieldPath());
        dimensionFieldInfo.setValueType(queryFieldBo.getValueType());
        dimensionFieldInfo.setControlType(queryFieldBo.getControlType());
        // Source "0" marks a query-field origin. fieldInfo2ReportField later reads it and turns
        // such a dimension into a LatitudeField.
        dimensionFieldInfo.setFieldSrc("0");
        dimensionFieldInfo.setEntityNumber(queryFieldBo.getEntityNumber());
        dimensionFieldInfo.setComplexType(queryFieldBo.getComplexType());
        dimensionFieldInfo.setFieldNumber(queryFieldBo.getFieldNumber());
        dimensionFieldInfo.setData(queryFieldBo.getData());
        dimensionFieldInfo.setTimeZoneInfo(queryFieldBo.getTimeZoneInfo());
        AnalyseDimCountService service = new AnalyseDimCountService();
        int dimCount = queryFieldBo.getDimCount();
        // The count service is called only when the caller asks for it and the bo has no stored
        // count. A non-zero count on the bo is reused as is, and the service object is created
        // either way.
        if (queryDimCount && dimCount == 0) {
            // A virtual entity field takes its entity from the first path segment, e.g.
            // "v.org.name" gives "v". An empty path leaves the count at 0.
            if (queryFieldBo.isVirtualEntityField()) {
                if (!HRStringUtils.isEmpty(dimensionFieldInfo.getFieldPath())) {
                    dimCount = service.getDimensionCount(dimensionFieldInfo.getFieldPath().split("\\.")[0],
                            dimensionFieldInfo.getFieldPath(), dimensionFieldInfo.getComplexType());
                }
            } else {
                dimCount = service.getDimensionCount(dimensionFieldInfo.getEntityNumber(),
                        dimensionFieldInfo.getFieldPath(), dimensionFieldInfo.getComplexType());
            }
        }
        // More than 500 members disables dragging: 501 gives false and 500 gives true. A count
        // left at 0 counts as small, so the field stays draggable.
        dimensionFieldInfo.setCanDrag(dimCount > 500 ? false : true);
        // Transposing uses the same comparison against the configurable pivot threshold instead of
        // the fixed 500.
        dimensionFieldInfo.setCanTrans(dimCount > HRReportParamUtils.getPivotDimCountThresh() ? false : true);
        dimensionFieldInfo.setDimQuantity(dimCount);
        dimensionFieldInfo.setBaseDataNum(queryFieldBo.getBaseDataNum());
        dimensionFieldInfo.setVirtualEntityField(queryFieldBo.isVirtualEntityField());
        return dimensionFieldInfo;
    }

    /**
     * 分析对象查询字段转化为报表字段信息后，指标字段信息
     */
    public static IndexFieldInfo queryFieldBo2IndexFieldInfo(QueryFieldBo queryFieldBo) {
        // Index counterpart of queryFieldBo2DimensionFieldInfo. It copies no complex type, data or
        // time zone and performs no count lookup, since indexes are aggregated rather than
        // enumerated.
        IndexFieldInfo indexFieldInfo = new IndexFieldInfo();
        indexFieldInfo.setFieldId(queryFieldBo.getId());
        indexFieldInfo.setFieldName(queryFieldBo.getFieldName());
        indexFieldInfo.setFieldAlias(queryFieldBo.getFieldAlias());
        indexFieldInfo.setFieldPath(queryFieldBo.getFieldPath());
        indexFieldInfo.setValueType(queryFieldBo.getValueType());
        indexFieldInfo.setControlType(queryFieldBo.getControlType());
        indexFieldInfo.setFieldNumber(queryFieldBo.getFieldNumber());
        indexFieldInfo.setFieldSrc("0");
        indexFieldInfo.setEntityNumber(queryFieldBo.getEntityNumber());
        indexFieldInfo.setBaseDataNum(queryFieldBo.getBaseDataNum());
        indexFieldInfo.setVirtualEntityField(queryFieldBo.isVirtualEntityField());
        return indexFieldInfo;
    }

    /**
     * 实体属性 转为 字段信息
     *
     * @param queryFieldBo
     *            实体属性
     */
    public static FieldInfo queryField2FieldInfo(QueryFieldBo queryFieldBo) {
        // Both number and numberAlias come from the query field's alias, and name and displayName
        // share the same field name. The converters below read number as the alias and numberAlias
        // as the unique key.
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldId(queryFieldBo.getId());
        fieldInfo.setNumber(queryFieldBo.getFieldAlias());
        fieldInfo.setNumberAlias(fieldInfo.getNumber());
        fieldInfo.setFieldPath(queryFieldBo.getFieldPath());
        fieldInfo.setBaseDataNum(queryFieldBo.getBaseDataNum());
        fieldInfo.setDisplayName(queryFieldBo.getFieldName());
        fieldInfo.setName(fieldInfo.getDisplayName());
        fieldInfo.setValueType(queryFieldBo.getValueType());
        fieldInfo.setComplexType(queryFieldBo.getComplexType());
        fieldInfo.setControlType(queryFieldBo.getControlType());
        fieldInfo.setEntityNumber(queryFieldBo.getEntityNumber());
        // Called after every attribute has been copied, so the helper sees the fully populated
        // FieldInfo.
        ReportDataStoreServiceHelper.setType(fieldInfo);
        return fieldInfo;
    }

    /**
     * 分析对象查询字段转化为报表字段信息后，指标字段信息【应用于获取指标算法弹窗】
     */
    public static IndexFieldInfo queryFieldBo2IndexFieldInfo(QueryFieldBo queryFieldBo, String algorithm) {
        // Builds the plain index info first, then turns it into a count-style index for the
        // algorithm picker.
        IndexFieldInfo indexFieldInfo = queryFieldBo2IndexFieldInfo(queryFieldBo);
        indexFieldInfo.setAlgorithm(algorithm);
        String displayName = queryFieldBo.getFieldName().getLocaleValue();
        // Only "count" gets the count suffix. Any other value, null included, gets the
        // distinct-count suffix.
        if ("count".equals(algorithm)) {
            displayName += ResManager
                .loadKDString("（计数）", "ReportManageEditPlugin_17", "hrmp-hrptmc-formplugin");
        } else {
            displayName += ResManager.loadKDString("（去重计数）", "ReportManageEditPlugin_18",
                "hrmp-hrptmc-formplugin");

        }
        indexFieldInfo.setFieldName(new LocaleString(displayName));
        // The original value type is kept as the source type. The result is always an integer,
        // because both algorithms produce counts whatever type the field has.
        indexFieldInfo.setSourceValueType(indexFieldInfo.getValueType());
        indexFieldInfo.setValueType(DataTypeEnum.INTEGER.getDataTypeKey());
        indexFieldInfo.setControlType(FieldControlType.INTEGER.getValue());
        indexFieldInfo.setEntityNumber(queryFieldBo.getEntityNumber());
        indexFieldInfo.setBaseDataNum(queryFieldBo.getBaseDataNum());
        return indexFieldInfo;
    }

    /**
     * 分析透视指标bo转为指标bo
     */
    public static IndexFieldInfo pivotIndexFieldBo2IndexFieldInfo(PivotIndexFieldBo analysePivotIndex) {
        // Pivot indexes have no field number of their own, so the alias doubles as the number. The
        // pivot dimension alias, name, value and index alias are carried over so the pivot can be
        // rebuilt later.
        IndexFieldInfo indexFieldInfo = new IndexFieldInfo();
        indexFieldInfo.setFieldId(analysePivotIndex.getId());
        indexFieldInfo.setFieldName(analysePivotIndex.getFieldName());
        indexFieldInfo.setFieldAlias(analysePivotIndex.getFieldAlias());
        indexFieldInfo.setFieldPath(analysePivotIndex.getFieldPath());
        indexFieldInfo.setValueType(analysePivotIndex.getValueType());
        indexFieldInfo.setControlType(analysePivotIndex.getControlType());
        indexFieldInfo.setFieldNumber(analysePivotIndex.getFieldAlias());
        indexFieldInfo.setFieldSrc("0");
        // 获取透视指标信息
        indexFieldInfo.setVirtualEntityField(false);
        indexFieldInfo.setPivotIndex(true);
        indexFieldInfo.setPivotDimAlias(analysePivotIndex.getPivotDimAlias());
        indexFieldInfo.setPivotDimName(analysePivotIndex.getPivotDimName());
        indexFieldInfo.setPivotDimVal(analysePivotIndex.getPivotDimVal());
        indexFieldInfo.setPivotIndexAlias(analysePivotIndex.getPivotIndexAlias());
        indexFieldInfo.setEntityNumber(analysePivotIndex.getEntityNumber());
        indexFieldInfo.setBaseDataNum(analysePivotIndex.getBaseDataNum());
        return indexFieldInfo;
    }

    /**
     * 分析对象计算字段转为指标字段信息
     * 
     * @param calculateFieldBos
     *            计算字段
     */
    public static List<IndexFieldInfo> calculateFieldBos2IndexFieldInfos(List<CalculateFieldBo> calculateFieldBos) {
        // Converts each bo in order with calculateFieldBo2IndexFieldInfo. The result has the same
        // size and order as the input, and a null list throws.
        List<IndexFieldInfo> indexFieldInfos = Lists.newArrayListWithCapacity(calculateFieldBos.size());
        for (CalculateFieldBo calculateFieldBo : calculateFieldBos) {
            indexFieldInfos.add(calculateFieldBo2IndexFieldInfo(calculateFieldBo));
        }
        return indexFieldInfos;
    }

    /**
     * 报表计算字段转为指标字段信息
     *
     * @param calculateFieldBo
     *            计算字段
     */
    public static IndexFieldInfo calculateFieldBo2IndexFieldInfo(CalculateFieldBo calculateFieldBo) {
        // Source "1" marks a calculated field. The alias comes from the field number, and no field
        // path is set because the value is computed, not read from an entity property.
        IndexFieldInfo indexFieldInfo = new IndexFieldInfo();
        indexFieldInfo.setFieldId(calculateFieldBo.getId());
        indexFieldInfo.setFieldName(calculateFieldBo.getFieldName());
        indexFieldInfo.setFieldAlias(calculateFieldBo.getFieldNumber());
        indexFieldInfo.setValueType(calculateFieldBo.getValueType());
        indexFieldInfo.setControlType(calculateFieldBo.getControlType());
        indexFieldInfo.setFieldSrc("1");
        indexFieldInfo.setCalcFieldSrc(calculateFieldBo.getSource());
        indexFieldInfo.setBaseDataNum(calculateFieldBo.getBaseDataNum());
        indexFieldInfo.setCalMethod(calculateFieldBo.getCalMethod());
        // "sum" is the default only when the field references no preset index. Fields that
        // reference one keep no algorithm, matching calculateFieldBo2ReportField, which turns them
        // into non-aggregate fields.
        if (CollectionUtils.isEmpty(calculateFieldBo.getRefPreIndexes())) {
            indexFieldInfo.setAlgorithm("sum");
        }
        indexFieldInfo.setCalculateField(true);
        return indexFieldInfo;
    }

    /**
     * Dimension form of a calculated field. Alias and path both use the field number, and the
     * count comes only from the bo, with no service lookup.
     */
    public static DimensionFieldInfo calculateFieldBo2DimensionFieldInfo(CalculateFieldBo calculateFieldBo) {
        DimensionFieldInfo dimensionFieldInfo = new DimensionFieldInfo();
        dimensionFieldInfo.setFieldId(calculateFieldBo.getId());
        dimensionFieldInfo.setFieldName(calculateFieldBo.getFieldName());
        dimensionFieldInfo.setFieldAlias(calculateFieldBo.getFieldNumber());
        dimensionFieldInfo.setFieldPath(calculateFieldBo.getFieldNumber());
        dimensionFieldInfo.setValueType(calculateFieldBo.getValueType());
        dimensionFieldInfo.setControlType(calculateFieldBo.getControlType());
        dimensionFieldInfo.setFieldSrc("1");
        // Same limits as for query-field dimensions: above 500 members the field cannot be
        // dragged, and above the pivot threshold it cannot be transposed.
        dimensionFieldInfo.setCanDrag(calculateFieldBo.getDimCount() > 500 ? false : true);
        dimensionFieldInfo.setCanTrans(
            calculateFieldBo.getDimCount() > HRReportParamUtils.getPivotDimCountThresh() ? false : true);
        dimensionFieldInfo.setDimQuantity(calculateFieldBo.getDimCount());
        dimensionFieldInfo.setCalculateField(true);
        dimensionFieldInfo.setGroupField(calculateFieldBo.getGroupField());
        dimensionFieldInfo.setGroupFieldId(calculateFieldBo.getGroupFieldId());
        return dimensionFieldInfo;
    }

    /**
     * 字段信息转为分析实体字段属性
     *
     * @param fieldInfo
     *            字段展示bo
     */
    public static EntityPropField fieldInfo2EntityPropField(FieldInfo fieldInfo) {
        // 分析实体 指标属性bo
        if (HRStringUtils.equals("2", fieldInfo.getType())) {
            // Type "2" is an index and goes to the primitive index field. Type "1" is a dimension
            // and goes to the latitude field.
            return fieldInfo2EntityPrimitiveIndexField(fieldInfo);
        } else if (HRStringUtils.equals("1", fieldInfo.getType())) {
            // 分析实体 数据属性bo
            return fieldInfo2LatitudeField(fieldInfo);
        }
        // Any other type, null included, returns null, so callers must check the result.
        return null;
    }

    /**
     * 字段信息转为 维度字段bo
     */
    public static LatitudeField fieldInfo2LatitudeField(FieldInfo fieldInfo) {
        LatitudeField latitudeField = new LatitudeField();
        // The row field id is kept as a string and parsed here. A non-numeric value throws
        // NumberFormatException, and null leaves the field id unset.
        if (fieldInfo.getRowFieldId() != null) {
            latitudeField.setFieldId(Long.parseLong(fieldInfo.getRowFieldId()));
        }
        latitudeField.setFieldAlias(fieldInfo.getNumber());
        latitudeField.setFieldType(fieldInfo.getValueType());
        latitudeField.setPropFullPath(fieldInfo.getFieldPath());
        // The alias comes from number and the unique key from numberAlias. They may differ when
        // one field appears more than once in a report.
        latitudeField.setUniqueKey(fieldInfo.getNumberAlias());
        // The name must be non-null, since only its locale value is copied.
        latitudeField.setPropName(fieldInfo.getName().getLocaleValue());
        latitudeField.setFieldComplexType(FieldComplexType.getEnum(fieldInfo.getComplexType()));
        latitudeField.setFieldControlType(FieldControlType.getFieldControlTypeByValue(fieldInfo.getControlType()));
        latitudeField.setShowAllColValue(fieldInfo.getShowEmptyCol());
        latitudeField.setBaseDataNumber(fieldInfo._getBaseDataNumber());
        latitudeField.setSortord(fieldInfo.getSort());
        latitudeField.setCustomSort(fieldInfo.getCustomSort());
        latitudeField.setFieldSort(fieldInfo.getFieldSortInfo());
        return latitudeField;
    }

    /**
     * 实体对象 指标信息转为 实体数据集字段bo
     *
     * @param fieldInfo
     *            字段显示bo
     */
    public static EntityPrimitiveIndexField fieldInfo2EntityPrimitiveIndexField(FieldInfo fieldInfo) {
        // Index form of a query field. The chosen algorithm becomes the calc function and vp the
        // vertical proportion. No field id, complex type or control type is carried over.
        EntityPrimitiveIndexField entityPrimitiveIndexField = new EntityPrimitiveIndexField();
        entityPrimitiveIndexField.setFieldAlias(fieldInfo.getNumber());
        entityPrimitiveIndexField.setFieldType(fieldInfo.getValueType());
        entityPrimitiveIndexField.setPropFullPath(fieldInfo.getFieldPath());
        entityPrimitiveIndexField.setPropName(fieldInfo.getName().getLocaleValue());
        entityPrimitiveIndexField.setCalcFunction(fieldInfo.getAlgorithm());
        entityPrimitiveIndexField.setUniqueKey(fieldInfo.getNumberAlias());
        entityPrimitiveIndexField.setFieldSort(fieldInfo.getFieldSortInfo());
        entityPrimitiveIndexField.setSortord(fieldInfo.getSort());
        entityPrimitiveIndexField.setVerticalProportion(fieldInfo.getVp());
        return entityPrimitiveIndexField;
    }

    public static PresetIndexField fieldInfo2PresetIndexField(FieldInfo fieldInfo) {
        PresetIndexServiceHelper helper = new PresetIndexServiceHelper();
        // The field id must parse as a long. Each call makes its own lookup of the preset index's
        // get-way.
        String preIndexFrom = helper.getGetWayById(Long.valueOf(fieldInfo.getFieldId()));
        // "10" selects the business-service variant. Any other result, null included, selects the
        // analysis-object variant. Both receive the same attributes, with number used as both
        // alias and preset index info.
        if ("10".equals(preIndexFrom)) {
            BizServicePresetIndexField bizServicePresetIndexField = new BizServicePresetIndexField();
            bizServicePresetIndexField.setFieldAlias(fieldInfo.getNumber());
            bizServicePresetIndexField.setFieldType(fieldInfo.getValueType());
            bizServicePresetIndexField.setUniqueKey(fieldInfo.getNumberAlias());
            bizServicePresetIndexField.setPresetIndexInfo(fieldInfo.getNumber());
            bizServicePresetIndexField.setVerticalProportion(fieldInfo.getVp());
            return bizServicePresetIndexField;
        } else {
            AnalysisObjectPresetIndexField analysisObjectPresetIndexField = new AnalysisObjectPresetIndexField();
            analysisObjectPresetIndexField.setFieldAlias(fieldInfo.getNumber());
            analysisObjectPresetIndexField.setFieldType(fieldInfo.getValueType());
            analysisObjectPresetIndexField.setUniqueKey(fieldInfo.getNumberAlias());
            analysisObjectPresetIndexField.setPresetIndexInfo(fieldInfo.getNumber());
            analysisObjectPresetIndexField.setVerticalProportion(fieldInfo.getVp());
            return analysisObjectPresetIndexField;
        }
    }

    /**
     * 字段信息转为 数据集字段提供的服务使用bo
     * 
     * @param fieldInfo
     *            字段展示bo
     */
    public static ReportField fieldInfo2ReportField(FieldInfo fieldInfo, CalculateFieldBo calculateFieldBo) {
        // Same as the three-argument form with no dimension mapping, so a preset index gets a null
        // dimMap.
        return fieldInfo2ReportField(fieldInfo, calculateFieldBo, null);
    }

    /**
     * 字段信息转为 数据集字段提供的服务使用bo
     *
     * @param fieldInfo
     *            字段展示bo
     */
    public static ReportField fieldInfo2ReportField(FieldInfo fieldInfo, CalculateFieldBo calculateFieldBo,
        DimMapBo dimMap) {
        // Dispatches on type first, then on source. Dimensions accept sources "0" and "1", and
        // indexes also accept "2" for preset indexes. Any other combination returns null.
        if ("1".equals(fieldInfo.getType())) {
            // 维度
            if ("0".equals(fieldInfo.getFieldSrc())) {
                return fieldInfo2LatitudeField(fieldInfo);
            } else if ("1".equals(fieldInfo.getFieldSrc())) {
                // The calculated-field bo must match this field info. The result depends only on
                // that bo, except for the unique key, algorithm, proportion and sort taken from
                // fieldInfo.
                return calculateFieldBo2ReportField(fieldInfo, calculateFieldBo);
            }
        } else if ("2".equals(fieldInfo.getType())) {
            // 指标
            if ("0".equals(fieldInfo.getFieldSrc())) {
                return fieldInfo2EntityPrimitiveIndexField(fieldInfo);
            } else if ("1".equals(fieldInfo.getFieldSrc())) {
                return calculateFieldBo2ReportField(fieldInfo, calculateFieldBo);
            } else if ("2".equals(fieldInfo.getFieldSrc())) {
                PresetIndexField presetIndexField = fieldInfo2PresetIndexField(fieldInfo);
                // Only preset indexes carry the dimension mapping, and a null dimMap is stored as
                // is.
                presetIndexField.setDimMap(dimMap);
                return presetIndexField;
            }
        }
        return null;
    }

    /**
     * 报表计算字段bo转为数据集服务的算术字段bo
     *
     * @param calculateFieldBo
     *            计算字段
     */
    public static ReportField calculateFieldBo2ReportField(FieldInfo fieldInfo, CalculateFieldBo calculateFieldBo) {
        // A calculated field that references a preset index, or whose method is "summary", is
        // computed row by row without aggregation. Everything else is aggregated.
        if (CollectionUtils.isNotEmpty(calculateFieldBo.getRefPreIndexes())
            || "summary".equals(calculateFieldBo.getCalMethod())) {
            return calculateFieldBo2NonAggregateIndexField(fieldInfo, calculateFieldBo);
        }
        return calculateFieldBo2AggregateIndexField(fieldInfo, calculateFieldBo);
    }

    public static NonAggregateIndexField calculateFieldBo2NonAggregateIndexField(FieldInfo fieldInfo,
        CalculateFieldBo calculateFieldBo) {
        // The formula and dependent fields always come from the bo. fieldInfo only contributes the
        // unique key.
        NonAggregateIndexField nonAggregateIndexField = new NonAggregateIndexField();
        nonAggregateIndexField.setFieldAlias(calculateFieldBo.getFieldNumber());
        nonAggregateIndexField.setFieldType(calculateFieldBo.getValueType());
        nonAggregateIndexField.setCalcFormulaInfo(calculateFieldBo.getExpr());
        // fieldInfo is null when called from calculateFieldBos2ReportFields for dependent fields,
        // and then the unique key stays unset.
        if (null != fieldInfo) {
            nonAggregateIndexField.setUniqueKey(fieldInfo.getNumberAlias());
        }
        // Dependencies are the union of referenced entity field names and the field numbers of
        // referenced calculated fields and preset indexes. The set drops names that repeat across
        // the three lists, and each list must be non-null.
        Set<String> dependentFieldSet = new HashSet<>(calculateFieldBo.getRefEntityFields());
        dependentFieldSet.addAll(calculateFieldBo.getRefCalculateFields().stream()
            .map(CalculateFieldBo::getFieldNumber).collect(Collectors.toList()));
        dependentFieldSet.addAll(calculateFieldBo.getRefPreIndexes().stream().map(PreIndexBo::getFieldNumber)
            .collect(Collectors.toList()));
        nonAggregateIndexField.setDependentFieldSet(dependentFieldSet);
        return nonAggregateIndexField;
    }

    public static AggregateIndexField calculateFieldBo2AggregateIndexField(FieldInfo fieldInfo,
        CalculateFieldBo calculateFieldBo) {
        AggregateIndexField aggregateIndexField = new AggregateIndexField();
        aggregateIndexField.setFieldAlias(calculateFieldBo.getFieldNumber());
        aggregateIndexField.setFieldType(calculateFieldBo.getValueType());
        aggregateIndexField.setCalcFormulaInfo(calculateFieldBo.getExpr());
        if (null != fieldInfo) {
            String algorithm = fieldInfo.getAlgorithm();
            // An empty algorithm falls back to "sum". Without fieldInfo, no calc function is set
            // here, and the caller may supply one from the aggregation map.
            aggregateIndexField.setCalcFunction(HRStringUtils.isEmpty(algorithm) ? "sum" : algorithm);
            aggregateIndexField.setUniqueKey(fieldInfo.getNumberAlias());
            aggregateIndexField.setVerticalProportion(fieldInfo.getVp());
            // Group-field sorting is copied from the field info only when one exists, so dependent
            // fields carry no sort.
            RptSortService.handlerGroupFieldSort(fieldInfo, aggregateIndexField);
        }
        Set<String> dependentFieldSet = new HashSet<>(calculateFieldBo.getRefEntityFields());
        dependentFieldSet.addAll(calculateFieldBo.getRefCalculateFields().stream()
            .map(CalculateFieldBo::getFieldNumber).collect(Collectors.toList()));
        dependentFieldSet.addAll(calculateFieldBo.getRefPreIndexes().stream().map(PreIndexBo::getFieldNumber)
            .collect(Collectors.toList()));
        aggregateIndexField.setDependentFieldSet(dependentFieldSet);
        return aggregateIndexField;
    }

    /**
     * 获取依赖字段
     */

    public static List<ReportField> getDependFields(AnObjDetailInfo anObjDetailInfo, List<FieldInfo> calcFields,
        boolean dataStore) {
        // Same as the four-argument form without dimension mappings, so referenced preset indexes
        // get no dimMap.
        return getDependFields(anObjDetailInfo, calcFields, dataStore, null);
    }

    /**
     * 获取依赖字段
     */
    public static List<ReportField> getDependFields(AnObjDetailInfo anObjDetailInfo, List<FieldInfo> calcFields,
        boolean dataStore, Map<String, DimMapBo> dimMapBoMap) {
        // These sets gather references across every selected calculated field. Sets drop repeated
        // preset indexes and query-field names, while the calculated-field lists may repeat and
        // are deduplicated later.
        Set<PreIndexBo> refPreIndexFields = new HashSet<>();
        Set<String> refQueryFieldNumbers = new HashSet<>();
        // 被引用的分析字段分为三部分，一部分是指标的可以用指标字段来表示，一部分是维度的可以用分析对象查询字段来表示，一部分是计算字段的。
        // 这里是被引用的计算字段，比如报表先定义了A字段，用A字段定义了B字段，最后定义C字段为A+B。则这里是A和B，反复迭代。
        List<CalculateFieldBo> refAnObjCalFields = new ArrayList<>();
        // Referenced calculated fields are tracked per origin (analysis object or report) so each
        // group can be sorted and emitted separately.
        List<CalculateFieldBo> refReportCalFields = new ArrayList<>();

        // 用于记录字段的计算方式
        Map<String, String> aggregationMap = Maps.newHashMapWithExpectedSize(16);

        // Keeps only the analysis-object calculated fields whose number matches a selected field.
        // Their references are collected, but the selected fields themselves are not added,
        // because they are already in the dataset.
        if (!CollectionUtils.isEmpty(anObjDetailInfo.getAnObjCalFields())) {
            List<CalculateFieldBo> anObjCalFields =
                anObjDetailInfo.getAnObjCalFields().stream()
                    .filter(
                        anObjCalField -> calcFields.stream()
                            .anyMatch(calcField -> calcField.getNumber().equals(anObjCalField.getFieldNumber())))
                    .collect(Collectors.toList());
            // 获取计算方式
            anObjCalFields.forEach(field -> aggregationMap.putAll(field.getAggregationMap()));

            // Collects referenced preset indexes, entity field names and calculated fields,
            // following nested calculated fields recursively.
            handleRefField(anObjCalFields, refPreIndexFields, refAnObjCalFields, refQueryFieldNumbers);
        }
        if (!CollectionUtils.isEmpty(anObjDetailInfo.getReportCalFields())) {
            List<CalculateFieldBo> reportCalFields =
                anObjDetailInfo.getReportCalFields().stream()
                    .filter(
                        anObjCalField -> calcFields.stream()
                            .anyMatch(calcField -> calcField.getNumber().equals(anObjCalField.getFieldNumber())))
                    .collect(Collectors.toList());
            // Report fields merge after analysis-object fields, so for the same key the report
            // field's aggregation overwrites the earlier one.
            reportCalFields.forEach(field -> aggregationMap.putAll(field.getAggregationMap()));
            handleRefField(reportCalFields, refPreIndexFields, refReportCalFields, refQueryFieldNumbers);
        }

        // 被引用的实体可能包含在查询字段/透视指标中
        // 这里是被引用的查询字段/透视指标，本质上是同一个东西，数据集查询接口中的queryFields统一了这两个
        List<QueryFieldBo> queryFields = anObjDetailInfo.getQueryFields();
        // When the detail has no query fields, they are loaded by the analysis object's id. This
        // requires the analysis object to be present here.
        if (queryFields == null) {
            queryFields = AnalyseObjectService.getInstance()
                .queryAndAssembleQueryFields(Long.parseLong(anObjDetailInfo.getAnObj().getId()));
        }
        // 以及透视指标
        if (anObjDetailInfo.getAnObj() != null && !HRStringUtils.isEmpty(anObjDetailInfo.getAnObj().getId())) {
            List<PivotIndexFieldBo> analysePivotIndexes =
                AnalyseObjectService.getInstance().getAnalysePivotIndexes(Long.valueOf(anObjDetailInfo.getAnObj().getId()),
                    queryFields, anObjDetailInfo.getAnObjCalFields(), false);
            for (PivotIndexFieldBo analysePivotIndex : analysePivotIndexes) {
                // A pivot index whose alias already matches a query field is skipped, so no alias
                // appears twice.
                if (queryFields.stream()
                    .anyMatch(field -> HRStringUtils.equals(field.getFieldAlias(), analysePivotIndex.getFieldAlias()))) {
                    continue;
                }
                QueryFieldBo pivotIndexFieldBo = new QueryFieldBo();
                pivotIndexFieldBo.setFieldName(analysePivotIndex.getFieldName());
                pivotIndexFieldBo.setFieldAlias(analysePivotIndex.getFieldAlias());
                // The path is the alias itself, because a pivot index has no entity property path.
                pivotIndexFieldBo.setFieldPath(analysePivotIndex.getFieldAlias());
                // The entity number is borrowed from the first query field, so that list must be
                // non-empty whenever a pivot index is added.
                pivotIndexFieldBo.setEntityNumber(queryFields.get(0).getEntityNumber());
                pivotIndexFieldBo.setValueType(analysePivotIndex.getValueType());
                queryFields.add(pivotIndexFieldBo);
            }
        }

        // Keeps only the query fields whose alias was referenced. Collecting into a set means
        // their output order is not fixed.
        Set<QueryFieldBo> refQueryFields = queryFields.stream()
            .filter(queryFieldBo -> refQueryFieldNumbers.contains(queryFieldBo.getFieldAlias()))
            .collect(Collectors.toSet());

        // 保证依赖字段的顺序，预置指标字段→查询字段→计算字段
        List<ReportField> rowFieldList = new ArrayList<>(16);
        // Preset indexes come first, then query fields, then calculated fields, so every field is
        // emitted after the fields it depends on.
        rowFieldList.addAll(preIndexBos2PreIdxFields(refPreIndexFields, dimMapBoMap));
        rowFieldList.addAll(queryFieldBos2EntityPropFields(refQueryFields, aggregationMap));

        // Sorting by order puts calculated fields that other calculated fields build on first. The
        // sort is stable, so ties keep their collection order.
        refAnObjCalFields =
            refAnObjCalFields.stream().sorted(Comparator.comparingInt(CalculateFieldBo::getOrder))
                .collect(Collectors.toList());
        // Duplicates from repeated references are removed after sorting, so the first occurrence
        // in sorted order is kept.
        rowFieldList.addAll(calculateFieldBos2ReportFields(distinctList(refAnObjCalFields), aggregationMap));

        refReportCalFields =
            refReportCalFields.stream().sorted(Comparator.comparingInt(CalculateFieldBo::getOrder))
                .collect(Collectors.toList());
        rowFieldList.addAll(calculateFieldBos2ReportFields(distinctList(refReportCalFields), aggregationMap));

        // 设置是否为依赖字段
        if (dataStore) {
            // In dataStore mode these fields are stored as regular dataset fields. Otherwise they
            // are marked as dependencies only.
            rowFieldList.forEach(reportField -> reportField.setDependField(false));
        } else {
            rowFieldList.forEach(reportField -> reportField.setDependField(true));
        }

        return rowFieldList;
    }

    /**
     * Deduplicates by field number and keeps the first occurrence in input order. The lookup uses
     * a list, so the cost grows quadratically with the number of fields.
     */
    private static List<CalculateFieldBo> distinctList(List<CalculateFieldBo> calFields) {
        List<String> filterCalFields = new ArrayList<>();
        List<CalculateFieldBo> distinctCalFields = new ArrayList<>();
        for (CalculateFieldBo calculateFieldBo : calFields) {
            if (!filterCalFields.contains(calculateFieldBo.getFieldNumber())) {
                filterCalFields.add(calculateFieldBo.getFieldNumber());
                distinctCalFields.add(calculateFieldBo);
            }
        }
        return distinctCalFields;
    }

    /**
     * Depth-first walk over calculated-field references that appends every nested reference to the
     * shared collections. Example: the selected field C is A+B and B uses A. Visiting C adds A and
     * B, visiting A adds nothing, and visiting B adds A again, giving [A, B, A], which
     * distinctList later reduces to [A, B].
     */
    private static void handleRefField(List<CalculateFieldBo> calculateFields, Set<PreIndexBo> refPreIndexBos,
        List<CalculateFieldBo> refCalFields, Set<String> refQueryFields) {
        for (CalculateFieldBo calculateFieldBo : calculateFields) {
            refQueryFields.addAll(calculateFieldBo.getRefEntityFields());
            refPreIndexBos.addAll(calculateFieldBo.getRefPreIndexes());
            refCalFields.addAll(calculateFieldBo.getRefCalculateFields());
            if (!CollectionUtils.isEmpty(calculateFieldBo.getRefCalculateFields())) {
                handleRefField(calculateFieldBo.getRefCalculateFields(), refPreIndexBos, refCalFields, refQueryFields);
            }
        }
    }

    private static List<EntityPropField> queryFieldBos2EntityPropFields(Collection<QueryFieldBo> refQueryFields, Map<String, String> aggregationMap) {
        List<EntityPropField> entityPropFields = new ArrayList<>(refQueryFields.size());
        for (QueryFieldBo queryFieldBo : refQueryFields) {
            // A numeric field becomes an index only if its alias does not end in ".id". A numeric
            // id such as "org.id" is grouped on as a dimension instead of being summed.
            if (isIndex(queryFieldBo.getValueType())
                && !queryFieldBo.getFieldAlias().endsWith(".id")) {
                EntityPrimitiveIndexField entityPrimitiveIndexField = queryFieldBo2EntityPrimitiveIndexField(queryFieldBo);
                // An aggregation recorded by a selected calculated field replaces the index's
                // default calc function. A missing or empty entry leaves it unset.
                String aggregation = aggregationMap.get(queryFieldBo.getFieldAlias());
                if (HRStringUtils.isNotEmpty(aggregation)) {
                    entityPrimitiveIndexField.setCalcFunction(aggregation);
                }
                entityPropFields.add(entityPrimitiveIndexField);
            } else {
                // 非数值类型或id字段作为维度字段
                entityPropFields.add(queryFieldBo2LatitudeField(queryFieldBo));
            }
        }
        return entityPropFields;
    }

    /**
     * Public single-field form. Unlike the dependency path, it applies no ".id" exclusion and no
     * aggregation override.
     */
    public static EntityPropField queryFieldBo2EntityPropField(QueryFieldBo queryFieldBo) {
        if (isIndex(queryFieldBo.getValueType())) {
            return queryFieldBo2EntityPrimitiveIndexField(queryFieldBo);
        } else {
            return queryFieldBo2LatitudeField(queryFieldBo);
        }
    }

    /**
     * Only alias, type, path and name are set, which is all a dependent entity index needs.
     */
    private static EntityPrimitiveIndexField queryFieldBo2EntityPrimitiveIndexField(QueryFieldBo queryFieldBo) {
        EntityPrimitiveIndexField entityPrimitiveIndexField = new EntityPrimitiveIndexField();
        entityPrimitiveIndexField.setFieldAlias(queryFieldBo.getFieldAlias());
        entityPrimitiveIndexField.setFieldType(queryFieldBo.getValueType());
        entityPrimitiveIndexField.setPropFullPath(queryFieldBo.getFieldPath());
        entityPrimitiveIndexField.setPropName(queryFieldBo.getFieldName().getLocaleValue());
        return entityPrimitiveIndexField;
    }

    /**
     * Dimension counterpart with the same four attributes.
     */
    private static LatitudeField queryFieldBo2LatitudeField(QueryFieldBo queryFieldBo) {
        LatitudeField latitudeField = new LatitudeField();
        latitudeField.setFieldAlias(queryFieldBo.getFieldAlias());
        latitudeField.setFieldType(queryFieldBo.getValueType());
        latitudeField.setPropFullPath(queryFieldBo.getFieldPath());
        latitudeField.setPropName(queryFieldBo.getFieldName().getLocaleValue());
        return latitudeField;
    }

    /**
     * 去重依赖字段
     */
    public static List<ReportField> removeDuplicateDependFields(List<ReportField> dependFields,
        List<ReportField> rowFieldList) {
        // 只排查数据集中的预置指标
        Set<String> rowPresetIndexUniqueKeys = rowFieldList.stream()
            .filter(field -> field instanceof PresetIndexField)
            .map(ReportField::getUniqueKey)
            .collect(Collectors.toSet());
        // Only preset indexes can be dropped. With none among the row fields, the same list
        // instance is returned. Otherwise a preset index in dependFields is removed when its
        // unique key is already a row field, and all other field kinds stay.
        if (rowPresetIndexUniqueKeys.isEmpty()) {
            return dependFields;
        }
        // 过滤掉数据集中已存在的
        return dependFields.stream()
            .filter(field -> !(field instanceof PresetIndexField) || !rowPresetIndexUniqueKeys.contains(field.getUniqueKey()))
            .collect(Collectors.toList());
    }

    private static List<PresetIndexField> preIndexBos2PreIdxFields(Collection<PreIndexBo> preIndexBos, Map<String, DimMapBo> dimMapBoMap) {
        List<PresetIndexField> presetIndexFields = new ArrayList<>(preIndexBos.size());
        PresetIndexServiceHelper helper = new PresetIndexServiceHelper();
        // 同一个预置指标可能会重复引用，但同一个预置指标只在数据集加一次
        Set<String> addedFieldNumbers = new HashSet<>(preIndexBos.size());
        for (PreIndexBo preIndexBo : preIndexBos) {
            // The first occurrence of a field number, in the set's iteration order, wins, and
            // later ones are skipped without a lookup.
            if (!addedFieldNumbers.add(preIndexBo.getFieldNumber())) {
                continue;
            }
            // Same get-way test as fieldInfo2PresetIndexField: "10" selects the business-service
            // variant and anything else the analysis-object variant. The id must parse as a long.
            String preIndexFrom = helper.getGetWayById(Long.valueOf(preIndexBo.getId()));

            PresetIndexField presetIndexField;
            if ("10".equals(preIndexFrom)) {
                presetIndexField = queryFieldBo2BizServicePreIdxField(preIndexBo);
            } else {
                presetIndexField = queryFieldBo2AnObjPreIdxField(preIndexBo);
            }

            // Mappings are keyed by the full field number. A missing key sets a null mapping, and
            // a null map leaves the field untouched.
            if (dimMapBoMap != null) {
                presetIndexField.setDimMap(dimMapBoMap.get(preIndexBo.getFieldNumber()));
            }
            presetIndexFields.add(presetIndexField);
        }
        return presetIndexFields;
    }

    private static BizServicePresetIndexField queryFieldBo2BizServicePreIdxField(PreIndexBo preIndexBo) {
        BizServicePresetIndexField field = new BizServicePresetIndexField();
        // FieldInfoUtil.getNumber derives the base number, which becomes the alias and preset
        // index info, while the unique key keeps the full field number.
        String baseNumber = FieldInfoUtil.getNumber(preIndexBo.getFieldNumber());
        field.setFieldAlias(baseNumber);
        field.setFieldType(preIndexBo.getValueType());
        field.setUniqueKey(preIndexBo.getFieldNumber());
        field.setPresetIndexInfo(baseNumber);
        return field;
    }

    private static AnalysisObjectPresetIndexField queryFieldBo2AnObjPreIdxField(PreIndexBo preIndexBo) {
        AnalysisObjectPresetIndexField field = new AnalysisObjectPresetIndexField();
        // Same mapping as the business-service variant, differing only in the resulting class.
        String baseNumber = FieldInfoUtil.getNumber(preIndexBo.getFieldNumber());
        field.setFieldAlias(baseNumber);
        field.setFieldType(preIndexBo.getValueType());
        field.setUniqueKey(preIndexBo.getFieldNumber());
        field.setPresetIndexInfo(baseNumber);
        return field;
    }

    private static List<ReportField> calculateFieldBos2ReportFields(Collection<CalculateFieldBo> refCalFields, Map<String, String> aggregationMap) {
        List<ReportField> reportFields = new ArrayList<>(refCalFields.size());
        // Same routing as calculateFieldBo2ReportField, but with no field info: preset-index
        // references or "summary" give a non-aggregate field.
        for (CalculateFieldBo calculateFieldBo : refCalFields) {
            if (CollectionUtils.isNotEmpty(calculateFieldBo.getRefPreIndexes())
                || HRStringUtils.equals(calculateFieldBo.getCalMethod(), "summary")) {
                reportFields.add(calculateFieldBo2NonAggregateIndexField(null, calculateFieldBo));
            } else {
                AggregateIndexField aggregateIndexField = calculateFieldBo2AggregateIndexField(null,
                    calculateFieldBo);
                // Without field info, an aggregate field's calc function comes only from this map.
                // When there is no entry, it stays unset.
                String aggregation = aggregationMap.get(calculateFieldBo.getFieldNumber());
                if (HRStringUtils.isNotEmpty(aggregation)) {
                    aggregateIndexField.setCalcFunction(aggregation);
                }
                reportFields.add(aggregateIndexField);
            }
        }
        return reportFields;
    }

    /**
     * Reverse mapping back to preset index bos: the id comes from the field id, the field number
     * from the alias, and the name from the field name's locale value. The field name must be
     * non-null.
     */
    public static List<PreIndexBo> indexFieldInfos2PreIdxBos(List<IndexFieldInfo> preIdxs) {
        List<PreIndexBo> preIndexBos = new ArrayList<>(preIdxs.size());
        for (IndexFieldInfo indexFieldInfo : preIdxs) {
            PreIndexBo preIndexBo = new PreIndexBo();
            preIndexBo.setId(indexFieldInfo.getFieldId());
            preIndexBo.setFieldName(indexFieldInfo.getFieldName().getLocaleValue());
            preIndexBo.setFieldNumber(indexFieldInfo.getFieldAlias());
            preIndexBos.add(preIndexBo);
        }
        return preIndexBos;
    }

}
