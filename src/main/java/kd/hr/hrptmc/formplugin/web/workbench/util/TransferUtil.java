/*
 * Static converters from the report designer's filter, field, row and admin-org models to the
 * workbench models, and from the workbench admin-org selection back to an AdminOrgSummaryInfo.
 * Filters, dimension fields of type "1" and index fields of type "2" are mapped entry by entry
 * into workbench objects. Their field type comes from the shared private getDimFieldType rules.
 * Query rows become one [value, related id] pair per requested field. No state is kept between
 * calls.
 */
package kd.hr.hrptmc.formplugin.web.workbench.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.utils.ParamsUtil;
import kd.hr.hbp.common.workbench.model.WorkBenchAdminOrgInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDimFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchFilterInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchIdxFieldInfo;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.DrillingUtil;

/**
 * 工作台转移辅助类
 */
public class TransferUtil {

    /**
     * 过滤器转换
     *
     * @param filter 过滤字段前端传入过滤
     * @return 过滤字段工作台接口需要的过滤
     */
    public static List<WorkBenchFilterInfo> filterBo2WorkBenchFilterInfo(List<FilterBo> filter) {
        // One WorkBenchFilterInfo per FilterBo, in input order.
        List<WorkBenchFilterInfo> workBenchFilterInfos = new ArrayList<>(filter.size());
        for (FilterBo filterBo : filter) {
            WorkBenchFilterInfo filterInfo = new WorkBenchFilterInfo();
            filterInfo.setIndex(filterBo.getIndex());
            filterInfo.setFilterKey(filterBo.getFieldAlias());
            filterInfo.setFilterFullKey(filterBo.getFieldPath());
            filterInfo.setFilterName(filterBo.getFieldName());
            filterInfo.setFilterShowName(filterBo.getFilterAlias());
            filterInfo.setFilterType(filterBo.getFilterType());
            // Filters on base data "bos_org" are typed "org"; all others reuse their filter type
            // as the field type.
            if ("bos_org".equals(filterBo.getBaseDataNum())) {
                filterInfo.setFilterFieldType("org");
            } else {
                filterInfo.setFilterFieldType(filterBo.getFilterType());
            }
            filterInfo.setFilterBDField(filterBo.getBaseDataNum());
            // The check reads the value just set, so only an enum filter with an empty base data
            // number falls back to its entity number.
            if (StringUtils.isEmpty(filterInfo.getFilterBDField())
                && FilterType.ENUM.getValue().equals(filterBo.getFilterType())) {
                filterInfo.setFilterBDField(filterBo.getEntityNumber());
            }
            filterInfo.setFilterMustSelect(filterBo.getMustInput());
            filterInfo.setDateType(filterBo.getDateType());
            filterInfo.setDateScope(filterBo.getDateScope());
            filterInfo.setQuickScope(filterBo.getQuickScope());
            filterInfo.setContainSub(filterBo.getContainSub());
            filterInfo.setBaseDataMul(filterBo.getBaseDataMul());
            filterInfo.setGroupField(filterBo.getGroupField());
            filterInfo.setGroupFieldId(filterBo.getGroupFieldId());
            workBenchFilterInfos.add(filterInfo);
        }
        return workBenchFilterInfos;
    }

    /**
     * 维度字段转换
     *
     * @param fieldInfos 字段前端传入过滤
     * @return 维度字段工作台接口需要的过滤
     */
    public static List<WorkBenchDimFieldInfo> dimensionField2WorkBenchDimFieldInfo(List<FieldInfo> fieldInfos,
        Map<String, String> drillingDrl) {
        List<WorkBenchDimFieldInfo> workBenchDimFieldInfos = new ArrayList<>(fieldInfos.size());
        for (FieldInfo fieldInfo : fieldInfos) {
            // Only type "1" entries become dimensions, so the result can be shorter than the
            // input; the initial capacity is only a sizing hint.
            if ("1".equals(fieldInfo.getType())) {
                WorkBenchDimFieldInfo workBenchDimFieldInfo = new WorkBenchDimFieldInfo();
                workBenchDimFieldInfo.setDimKey(fieldInfo.getNumberAlias());
                workBenchDimFieldInfo.setDimName(fieldInfo.getName());
                workBenchDimFieldInfo.setDimShowName(fieldInfo.getDisplayName());
                workBenchDimFieldInfo.setDimFieldType(getDimFieldType(fieldInfo));
                workBenchDimFieldInfo.setDimBDField(fieldInfo._getBaseDataNumber());
                workBenchDimFieldInfo.setDimType(fieldInfo.getFieldSrc());
                // Same fallback as for filters: an enum parameter with no base data number takes
                // the entity number.
                if (StringUtils.isEmpty(workBenchDimFieldInfo.getDimBDField())
                        && ParamTypeEnum.ENUM.getType().equals(fieldInfo.getParamType())) {
                    workBenchDimFieldInfo.setDimBDField(fieldInfo.getEntityNumber());
                }
                // Runs after the fallback above, so a group field always ends with the enum type
                // and its group field id, overriding both earlier values.
                if (fieldInfo.getGroupField()) {
                    workBenchDimFieldInfo.setDimFieldType(ParamTypeEnum.ENUM.getType());
                    workBenchDimFieldInfo.setDimBDField(fieldInfo.getGroupFieldId());
                }
                // The drilling flag is looked up by field number, not by alias, in the map
                // supplied by the caller.
                workBenchDimFieldInfo.setDimDrillingDrl(DrillingUtil.isDrillingField(fieldInfo.getNumber(), drillingDrl));
                workBenchDimFieldInfos.add(workBenchDimFieldInfo);
            }
        }
        return workBenchDimFieldInfos;
    }

    /**
     * 获取维度字段类型
     *
     * @param fieldInfo 维度字段
     * @return 维度字段类型
     */
    protected static String getDimFieldType(FieldInfo fieldInfo) {
        // Uses the field's own param type; the AnObjFieldInfo overload below takes it from the
        // caller instead.
        return getDimFieldType(fieldInfo._isBaseData(), fieldInfo.getBaseDataNum(), fieldInfo.getParamType());
    }

    /**
     * 获取维度字段类型
     *
     * @param fieldInfo 维度字段
     * @return 维度字段类型
     */
    public static String getDimFieldType(AnObjFieldInfo fieldInfo, String paramType) {
        return getDimFieldType(fieldInfo._isBaseData(), fieldInfo.getBaseDataNum(), paramType);
    }

    /**
     * 获取维度字段类型
     *
     * @param isBaseData    是否是基础资料
     * @param baseDataNumber 基础资料编码
     * @param paramType     维度类型
     * @return 维度字段类型
     */
    private static String getDimFieldType(boolean isBaseData, String baseDataNumber, String paramType) {
        // Base data fields are classified only by base data number and paramType is ignored:
        // "bos_org" gives "org", numbers ParamsUtil.isAdminOrg accepts give "adminorg", and
        // anything else gives "basedata".
        if (isBaseData) {
            if ("bos_org".equals(baseDataNumber)) {
                return "org";
            }
            if (ParamsUtil.isAdminOrg(baseDataNumber)) {
                return "adminorg";
            }
            return "basedata";
        }
        // For other fields "text" is renamed "string", and every other param type, null included,
        // passes through unchanged; for example "date" stays "date".
        if ("text".equals(paramType)) {
            return "string";
        }
        return paramType;
    }

    /**
     * 指标字段转换
     *
     * @param fieldInfos 字段前端传入过滤
     * @return 指标字段工作台接口需要的过滤
     */
    public static List<WorkBenchIdxFieldInfo> indexField2WorkBenchIdxFieldInfo(List<FieldInfo> fieldInfos) {
        List<WorkBenchIdxFieldInfo> workBenchIdxFieldInfos = new ArrayList<>(fieldInfos.size());
        for (FieldInfo fieldInfo : fieldInfos) {
            // Only type "2" entries become indexes; every other entry is skipped.
            if ("2".equals(fieldInfo.getType())) {
                WorkBenchIdxFieldInfo workBenchIdxFieldInfo = new WorkBenchIdxFieldInfo();
                workBenchIdxFieldInfo.setIndexKey(fieldInfo.getNumberAlias());
                workBenchIdxFieldInfo.setIndexName(fieldInfo.getName());
                workBenchIdxFieldInfo.setIndexShowName(fieldInfo.getDisplayName());
                workBenchIdxFieldInfo.setIndexFieldType(getDimFieldType(fieldInfo));
                workBenchIdxFieldInfo.setIdxType(fieldInfo.getFieldSrc());
                // Fields whose source is "2" get an empty, mutable dependFields map; others keep
                // whatever the new object holds.
                if ("2".equals(fieldInfo.getFieldSrc())) {
                    workBenchIdxFieldInfo.setDependFields(new HashMap<>());
                }
                workBenchIdxFieldInfos.add(workBenchIdxFieldInfo);
            }
        }
        return workBenchIdxFieldInfos;
    }

    /**
     * Row转换为工作台行数据（每个字段为[值, 关联id]）
     *
     * @param row 数据行
     * @param fieldNumbers 输出字段
     * @param fields 数据行包含的字段
     * @return 工作台行数据
     */
    public static List<Object[]> row2WorkBenchDataInfo (Row row, List<String> fieldNumbers, List<String> fields) {
        // One two-element cell per requested field number, in that order; cell 0 always holds the
        // row's value for that field.
        List<Object[]> workBenchDataInfos = new ArrayList<>(fieldNumbers.size());
        for (String fieldNumber : fieldNumbers) {
            Object[] workBenchDataInfo = new Object[2];
            workBenchDataInfo[0] = row.get(fieldNumber);
            // For a dotted number such as "a.b.name" the prefix is "a.b.". The related id is read
            // from "a.b.boid" when fields lists it, else from "a.b.id", else cell 1 stays null.
            // Numbers without a dot never get an id.
            if(fieldNumber.contains(".")){
                String prefix = fieldNumber.substring(0, fieldNumber.lastIndexOf(".") + 1);
                if (fields.contains(prefix + "boid")) {
                    workBenchDataInfo[1] = row.get(prefix + "boid");
                }else if (fields.contains(prefix + "id")) {
                    workBenchDataInfo[1] = row.get(prefix + "id");
                }
            }
            workBenchDataInfos.add(workBenchDataInfo);
        }
        return workBenchDataInfos;
    }

    /**
     * 管理组织收集信息工作台转换
     *
     * @param adminOrgInfo 工作台管理组织信息
     * @return 管理组织汇总信息，入参为空时返回null
     */
    public static AdminOrgSummaryInfo workBenchAdminOrgInfo2adminOrgSummaryInfo (WorkBenchAdminOrgInfo adminOrgInfo) {
        if (null != adminOrgInfo) {
            AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
            adminOrgSummaryInfo.setAdminOrgIds(adminOrgInfo.getAdminOrgIds());
            adminOrgSummaryInfo.setIncludeSubOrg(adminOrgInfo.isIncludeSubOrg());
            adminOrgSummaryInfo.setAdminOrgFieldAlias(adminOrgInfo.getAdminOrgFieldAlias());
            adminOrgSummaryInfo.setAdminOrgFieldFullPath(adminOrgInfo.getAdminOrgFieldFullPath());
            adminOrgSummaryInfo.setAdmOrgArchitectureId(adminOrgInfo.getAdmOrgArchitectureId());
            adminOrgSummaryInfo.setShowDisable(adminOrgInfo.getShowDisable());
            // The sub-level is copied into both querySubLevel and summaryLevel only when positive;
            // null, 0 or a negative value leaves both as AdminOrgSummaryInfo initializes them.
            if (adminOrgInfo.getQuerySubLevel() != null && adminOrgInfo.getQuerySubLevel() > 0) {
                //设置下级汇总层级
                adminOrgSummaryInfo.setQuerySubLevel(adminOrgInfo.getQuerySubLevel());
                adminOrgSummaryInfo.setSummaryLevel(adminOrgInfo.getQuerySubLevel());
            }
            return adminOrgSummaryInfo;
        }
        return null;
    }
}
