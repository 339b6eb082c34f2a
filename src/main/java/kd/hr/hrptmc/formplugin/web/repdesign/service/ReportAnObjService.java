/*
 * Handles index actions raised from the report preview and designer pages by opening the matching
 * pop-up forms. indexOperate parses a JSON request and either opens the calculated-field form in
 * add or edit mode, or opens the preset-index F7 through PreIndexReportPageHandler. The
 * calculated-field form is fed with field data built from the cached AnObjDetailInfo and with the
 * preset indices already used on report rows. Its close callbacks use the keys
 * "calcIdx_new_callBack" and "calcIdx_edit_callBack", which the plugin has to handle. The other
 * methods open the date split setting and cache drilling settings, all sharing state through the
 * inherited page cache.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.opt.IdxOptInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.calfield.PreIndexBo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexReportPageHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.RptAnObjUtil;
import kd.hr.hrptmc.formplugin.web.util.CalculateFieldPageUtil;

/**
 * 报表预览、设计器 - 分析对象指标操作
 */
public class ReportAnObjService extends ReportService {

    private final PreIndexReportPageHandler preIndexHandler;

    public ReportAnObjService(final AbstractFormPlugin plugin, final ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
        // Built once per service over the same plugin, so the preset-index F7 works on that
        // plugin's view and cache.
        preIndexHandler = new PreIndexReportPageHandler(plugin);
    }

    public void indexOperate(final String param) {
        final IdxOptInfo idxOptInfo = (IdxOptInfo) SerializationUtils.fromJsonString(param, IdxOptInfo.class);
        // Operation types other than the calculated-index and preset-index constants do nothing.
        if (IdxOptInfo.OPERATE_TYPE_CALC_IDX.equals(idxOptInfo.getOperateType())) {
            // 拼装分析对象、对象查询字段、对象计算字段、隐藏字段
            Map<String, Object> dataMap = collectCalFieldInfo();

            // 缓存透视字段别名
            Set<String> pivotFieldAliasSet = (Set<String>) dataMap.get("pivotFieldAliasSet");
            // Pivot aliases are cached only when present, so an earlier anObjPivotFields entry is
            // left unchanged when the set is empty or absent.
            if (pivotFieldAliasSet != null && !pivotFieldAliasSet.isEmpty()) {
                putPageCache("anObjPivotFields", SerializationUtils.toJsonString(pivotFieldAliasSet));
            }

            // These keys must match what RptAnObjUtil.collectCalFieldInfo fills; anObjId is
            // unboxed to long, so it has to be present in the map.
            long anObjId = (Long) dataMap.get("anObjId");
            List<CalculateFieldBo> anObjCalFieldBos = (List<CalculateFieldBo>) dataMap.get("anObjCalFieldBos");
            List<QueryFieldBo> queryFieldBos = (List<QueryFieldBo>) dataMap.get("queryFieldBos");
            Set<String> hideFieldAliasSet = (Set<String>) dataMap.get("hideFieldAliasSet");
            List<Map<String, String>> dimCountFields = (List<Map<String, String>>) dataMap.get("dimCountFields");

            // Opt values other than "new" and "edit" open nothing.
            if ("new".equals(idxOptInfo.getOpt())) {
                CalculateFieldPageUtil.showFormForAddNew(plugin.getView(), true, anObjId, queryFieldBos, anObjCalFieldBos, getPreIndexOnRow(), dimCountFields, hideFieldAliasSet, new CloseCallBack(plugin, "calcIdx_new_callBack"));
            } else if ("edit".equals(idxOptInfo.getOpt())) {
                // The edited field is found by matching its field number to the request's field
                // alias; if none matches, null is passed to the edit form.
                CalculateFieldBo curCalcFieldBo = anObjCalFieldBos.stream().filter(calculateFieldBo -> calculateFieldBo.getFieldNumber().equals(idxOptInfo.getFieldAlias())).findAny().orElse(null);
                CalculateFieldPageUtil.showFormForEdit(plugin.getView(), true, anObjId, curCalcFieldBo, queryFieldBos, anObjCalFieldBos, getPreIndexOnRow(), dimCountFields, hideFieldAliasSet, new CloseCallBack(plugin, "calcIdx_edit_callBack"));
            }
        } else if (IdxOptInfo.OPERATE_TYPE_PRE_IDX.equals(idxOptInfo.getOperateType())) {
            preIndexHandler.openPreIndexF7(preIndexHandler.getPresetIndexByPageCache());
        }
    }

    /**
     * 拼装分析对象、对象查询字段、对象计算字段、隐藏字段
     */
    public Map<String, Object> collectCalFieldInfo() {
        // With no cached detail, an empty AnObjDetailInfo is used, so the map is built from an
        // empty object.
        final AnObjDetailInfo anObjDetailInfo = getPageCache("anObjDetailInfo", AnObjDetailInfo.class, new AnObjDetailInfo());
        return RptAnObjUtil.collectCalFieldInfo(anObjDetailInfo);
    }

    /**
     * 获取报表中用于行的预置指标
     */
    private List<PreIndexBo> getPreIndexOnRow() {
        // The capacity of 10 is only an initial size; the list grows as needed.
        final List<PreIndexBo> preIndexes = Lists.newArrayListWithCapacity(10);
        // Reads the configuration cached under reportManageConfigInfo and walks every row of every
        // work sheet.
        ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo) getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
        for (WorkRptInfo workRptInfo : reportManageConfigInfo.getWorkRpt()) {
            final List<RowFieldInfo> rows = workRptInfo.getRows();
            for (RowFieldInfo rowFieldInfo : rows) {
                // Merge type "1" rows are searched through all nested child fields, and merge type
                // "0" rows check only their group-name field; fields with source "2" become preset
                // indices, and other merge types add nothing.
                if ("1".equals(rowFieldInfo.getMergeType())) {
                    FieldInfoUtil.recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                        if ("2".equals(fieldInfo.getFieldSrc())) {
                            preIndexes.add(fieldInfo2PreIndexBo(fieldInfo));
                        }
                    });
                } else if ("0".equals(rowFieldInfo.getMergeType())) {
                    if ("2".equals(rowFieldInfo.getGroupName().getFieldSrc())) {
                        preIndexes.add(fieldInfo2PreIndexBo(rowFieldInfo.getGroupName()));
                    }
                }
            }
        }
        return preIndexes;
    }

    /**
     * fieldInfo转变为PreIndexBo
     *
     * @param fieldInfo 字段信息
     * @return preIndexBo
     */
    @ExcludeFromJacocoGeneratedReport
    private PreIndexBo fieldInfo2PreIndexBo(final FieldInfo fieldInfo) {
        // Copies only the id, the display name in the current locale and the number alias.
        final PreIndexBo preIndexBo = new PreIndexBo();
        preIndexBo.setId(fieldInfo.getFieldId());
        preIndexBo.setFieldName(fieldInfo.getDisplayName().getLocaleValue());
        preIndexBo.setFieldNumber(fieldInfo.getNumberAlias());
        return preIndexBo;
    }

    /**
     * 打开日期分列设置
     *
     * @param splitDate 分列参数json
     */
    public void openSplitDate(final String splitDate) {
        Map<String, Object> dataMap = (Map<String, Object>) SerializationUtils.fromJsonString(splitDate, Map.class);
        // 分列字段别名
        String fieldAlias = (String) dataMap.get("fieldAlias");
        // The configuration is passed on as the raw cached JSON string, not deserialised.
        ReportManagePopUtil.openSplitDate(this.plugin, fieldAlias, getPageCache("reportManageConfigInfo"));
    }


    public void setDrillingDrl(String drillingDrlStr) {
        // Replaces any previous drilling setting with the parsed map under the key drillingDrl.
        Map<String, Object> drillingDrl = (Map<String, Object>) SerializationUtils.fromJsonString(drillingDrlStr, Map.class);
        putPageCache("drillingDrl", drillingDrl);
    }
}
