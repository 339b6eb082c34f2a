/*
 * Central read access to an analysis object and its child records, all found by the anobj
 * reference. Joined entities, entity relations with their join conditions, and query fields are
 * each mapped into business objects. The pivot path runs in two steps. getAnObjPivotConfigMsg
 * expands the pivot columns into one config per dimension value and index alias.
 * getAnalysePivotIndexes then resolves each config against the supplied query fields to build a
 * derived index field. Also answers small questions: object type, the owning analysis object of a
 * query field, the main entity number and whether a report caches results.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.common.constant.preindex.PresetIndexConstants;
import kd.hr.hrptmc.common.model.anobj.AnObjPivotBo;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 分析对象服务：读取分析对象（hrptmc_analyseobject）及其关联实体（hrptmc_anobjjoinentity）、
 * 实体关联（hrptmc_anobjentityrel）与查询字段（hrptmc_anobjqueryfield）
 */
public final class AnalyseObjectService {

    private static final AnalyseObjectService INSTANCE = new AnalyseObjectService();

    /**
     * Private constructor; the shared instance from getInstance is the only one created here.
     */
    private AnalyseObjectService() {
    }

    public static AnalyseObjectService getInstance() {
        return INSTANCE;
    }

    public DynamicObject getAnObjDy(Long anObjId) {
        return new HRBaseServiceHelper("hrptmc_analyseobject").queryOne(anObjId);
    }

    public DynamicObject loadAnObjDy(Long anObjId) {
        return new HRBaseServiceHelper("hrptmc_analyseobject").loadSingle(anObjId);
    }

    /**
     * 文件数据源与虚拟实体的分析对象
     */
    public boolean isVirtualEntityAnObj(String objectType) {
        // Both virtualentity and filesource count; any other type, null included, does not.
        return "virtualentity".equals(objectType) || "filesource".equals(objectType);
    }

    public boolean isVirtualEntityAnObj(long anObjId) {
        DynamicObject anObjDy = getAnObjDy(anObjId);
        // An unknown id reads as not virtual instead of failing.
        return anObjDy != null && isVirtualEntityAnObj(anObjDy.getString("objecttype"));
    }

    /**
     * 数值类型（整数、长整数、小数）的字段是指标
     */
    public boolean isIndexField(String valueType) {
        return PresetIndexConstants.TARGET_VALUE_TYPE.contains(valueType);
    }

    /**
     * 查询字段所属的分析对象
     */
    public Long getAnObjId(long queryFieldId) {
        DynamicObject field = new HRBaseServiceHelper("hrptmc_anobjqueryfield").queryOne(queryFieldId);
        // Null for an unknown query field id; otherwise the anobj reference read as a long.
        return field == null ? null : field.getLong("anobj");
    }

    public String getMainEntityNumber(long anObjId) {
        // Reloads all joined entities on each call and returns the first one of type main; null
        // when none is marked main.
        return queryAndAssembleJoinEntities(anObjId).stream().filter(entity -> "main".equals(entity.getType()))
                .map(JoinEntityBo::getEntityNumber).findFirst().orElse(null);
    }

    public List<JoinEntityBo> queryAndAssembleJoinEntities(Long anObjId) {
        return Arrays.stream(query("hrptmc_anobjjoinentity", anObjId)).map(dy -> {
            JoinEntityBo bo = new JoinEntityBo();
            bo.setId(dy.getString("id"));
            bo.setEntityNumber(dy.getString("entitynumber"));
            bo.setEntityAlias(dy.getString("entityalias"));
            bo.setType(dy.getString("type"));
            return bo;
        }).collect(Collectors.toList());
    }

    public List<EntityRelationBo> queryAndAssembleEntityRelations(Long anObjId) {
        return Arrays.stream(query("hrptmc_anobjentityrel", anObjId)).map(dy -> {
            EntityRelationBo bo = new EntityRelationBo();
            bo.setId(dy.getString("id"));
            // The joined entity's id, alias and number are read through the joinentityid reference
            // by dotted path.
            bo.setJoinEntityId(dy.getString("joinentityid.id"));
            bo.setJoinEntityAlias(dy.getString("joinentityid.entityalias"));
            bo.setJoinEntityNumber(dy.getString("joinentityid.entitynumber"));
            bo.setJoinType(dy.getString("jointype"));
            // Each row of the conditions collection becomes one left/right field pair, appended in
            // row order.
            dy.getDynamicObjectCollection("conditions").forEach(entry -> {
                EntityRelationBo.JoinCondition condition = new EntityRelationBo.JoinCondition();
                condition.setLeftField(entry.getString("leftfield"));
                condition.setRightField(entry.getString("rightfield"));
                bo.getConditions().add(condition);
            });
            return bo;
        }).collect(Collectors.toList());
    }

    public List<QueryFieldBo> queryAndAssembleQueryFields(Long anObjId) {
        return Arrays.stream(query("hrptmc_anobjqueryfield", anObjId)).map(dy -> {
            QueryFieldBo bo = new QueryFieldBo();
            bo.setId(dy.getString("id"));
            bo.setFieldAlias(dy.getString("fieldalias"));
            bo.setFieldPath(dy.getString("fieldpath"));
            bo.setFieldName(dy.getLocaleString("fieldname"));
            String fieldNumber = dy.getString("fieldnumber");
            // An empty field number falls back to the field alias, so a query field with an alias
            // always has a number.
            bo.setFieldNumber(HRStringUtils.isEmpty(fieldNumber) ? bo.getFieldAlias() : fieldNumber);
            bo.setValueType(dy.getString("valuetype"));
            bo.setControlType(dy.getString("controltype"));
            bo.setComplexType(dy.getString("complextype"));
            bo.setEntityNumber(dy.getString("entitynumber"));
            bo.setEntityName(dy.getString("entityname"));
            bo.setBaseDataNum(dy.getString("basedatanum"));
            bo.setData(dy.getString("data"));
            bo.setDimCount((int) dy.getLong("dimcount"));
            // Time zone info is parsed only when the column holds text; otherwise it stays unset.
            if (HRStringUtils.isNotEmpty(dy.getString("timezoneinfo"))) {
                bo.setTimeZoneInfo(SerializationUtils.fromJsonString(dy.getString("timezoneinfo"), TimeZoneInfo.class));
            }
            // Marks the field as holding a base data id only when _isBaseData holds and the alias
            // ends with .id, e.g. alias dept.id.
            bo.setBaseDataId(bo._isBaseData() && bo.getFieldAlias().endsWith(".id"));
            // Collected into an ArrayList so callers receive a mutable list.
            return bo;
        }).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * 分析对象的透视指标：透视维度（pivotdim，查询字段别名）的每个取值（pivotdimval，逗号分隔）与每个指标
     * （pivotindex，逗号分隔的查询字段别名）组成一个指标，别名为 指标别名_维度值；未配置透视时为空
     */
    public List<PivotIndexFieldBo> getAnalysePivotIndexes(Long anObjId, List<QueryFieldBo> queryFields,
            List<CalculateFieldBo> calculateFields, boolean withCalField) {
        List<PivotIndexFieldBo> pivotIndexes = new ArrayList<>();
        // A null id or null query field list gives an empty list without any query.
        if (anObjId == null || queryFields == null) {
            return pivotIndexes;
        }
        for (AnObjPivotBo pivot : getAnObjPivotConfigMsg(anObjId)) {
            // Dimension and index are matched by exact field alias against the supplied query
            // fields, taking the first match.
            QueryFieldBo dim = queryFields.stream().filter(field -> field.getFieldAlias().equals(pivot.getPivotDim()))
                    .findFirst().orElse(null);
            QueryFieldBo index = queryFields.stream().filter(field -> field.getFieldAlias().equals(pivot.getPivotIndex()))
                    .findFirst().orElse(null);
            // Configs naming a field that is not among the query fields are skipped.
            if (dim == null || index == null) {
                continue;
            }
            String dimVal = pivot.getPivotDimVal();
            PivotIndexFieldBo bo = new PivotIndexFieldBo();
            // Id and alias are suffixed with the dimension value and the name is prefixed with it.
            // For example, index alias salary, id 10, value A and name Pay give id 10_A, alias
            // salary_A and name A-Pay; the path equals that alias.
            bo.setId(index.getId() + "_" + dimVal);
            bo.setFieldAlias(index.getFieldAlias() + "_" + dimVal);
            bo.setFieldPath(bo.getFieldAlias());
            bo.setFieldName(new LocaleString(dimVal + "-" + index.getFieldName().getLocaleValue()));
            bo.setValueType(index.getValueType());
            bo.setControlType(index.getControlType());
            bo.setPivotDimAlias(dim.getFieldAlias());
            bo.setPivotDimName(dim.getFieldName());
            bo.setPivotDimVal(dimVal);
            bo.setPivotIndexAlias(index.getFieldAlias());
            bo.setEntityNumber(index.getEntityNumber());
            pivotIndexes.add(bo);
        }
        return pivotIndexes;
    }

    /**
     * 分析对象的透视配置：透视维度的每个取值与每个指标各为一项；未配置透视时为空
     */
    public List<AnObjPivotBo> getAnObjPivotConfigMsg(Long anObjId) {
        List<AnObjPivotBo> pivotConfigs = new ArrayList<>();
        DynamicObject anObjDy = getAnObjDy(anObjId);
        // Pivoting is off when the object is missing or pivotdim is empty; pivotdimval and
        // pivotindex are read only after this check.
        if (anObjDy == null || HRStringUtils.isEmpty(anObjDy.getString("pivotdim"))) {
            return pivotConfigs;
        }
        // Builds the cross product of values and index aliases, value first, e.g. values A,B and
        // indexes x,y give four configs: A-x, A-y, B-x, B-y.
        for (String dimVal : anObjDy.getString("pivotdimval").split(",")) {
            for (String indexAlias : anObjDy.getString("pivotindex").split(",")) {
                AnObjPivotBo pivotBo = new AnObjPivotBo();
                pivotBo.setPivotDim(anObjDy.getString("pivotdim"));
                pivotBo.setPivotDimVal(dimVal);
                pivotBo.setPivotIndex(indexAlias);
                pivotConfigs.add(pivotBo);
            }
        }
        return pivotConfigs;
    }

    /**
     * 报表的查询配置：报表（hrptmc_reportmanage）的 enablecache 为真时分页结果走缓存
     */
    public RepQueryConfigBo queryRepQueryConfigBo(Long reportId, PageCache pageCache) {
        RepQueryConfigBo configBo = new RepQueryConfigBo();
        // A null report id or a missing report leaves caching off.
        DynamicObject report = reportId == null ? null : new HRBaseServiceHelper("hrptmc_reportmanage").queryOne(reportId);
        configBo.setEnableCache(report != null && report.getBoolean("enablecache"));
        return configBo;
    }

    private static DynamicObject[] query(String entity, Long anObjId) {
        // Shared lookup of all child rows that point at the analysis object; the empty select
        // string is passed straight to the helper.
        return new HRBaseServiceHelper(entity).query("", new QFilter[]{new QFilter("anobj", "=", anObjId)});
    }
}
