/*
 * Builds the configuration objects that report design screens need from stored records.
 * getReportConfig reads one work-report configuration record and turns its flags, locale strings
 * and JSON text columns into a ReportConfigInfo; it uses setSubTotalInfo, which calls
 * queryRowFieldDyMap to look up the subtotal row fields in one batch. The three
 * ReportManageConfigInfo builders combine analysis-object detail, work reports, virtual-entity
 * settings, data filters and drill conditions, for a new scheme or for a stored one. isExtField
 * and isExtFieldNoId classify field numbers by suffix or exact name. The deprecated methods only
 * forward to ReportQueryUtil and HRReportPublishMenuService.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.publish.HRReportPublishMenuService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.RptDisplaySchemeService;
import kd.hr.hrptmc.business.repdesign.RptReferenceLineService;
import kd.hr.hrptmc.business.repdesign.info.AdvanceSortInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.ChartNotesInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FreezeInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeOtherInfo;
import kd.hr.hrptmc.business.repdesign.info.ReferenceLineInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleInfo;
import kd.hr.hrptmc.business.repdesign.info.SubtotalInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.business.repdesign.util.FilterConfigUtil;
import kd.hr.hrptmc.business.virtualentity.VirtualEntityService;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.common.util.LocaleStringUtils;
import kd.hr.hrptmc.formplugin.web.util.AnObjPivotForReportUtil;

/**
 * description: 报表管理工具类
 */
public class ReportManageUtil implements ReportManageConstants {

    private static final Log log = LogFactory.getLog(ReportManageUtil.class);

    /***** 获取报表配置开始 */
    public static ReportConfigInfo getReportConfig(Long workRptId) {

        // 获取报表配置DY
        DynamicObject dy = ReportManageService.getRptConfig(workRptId);

        // When no configuration record is found, an empty ReportConfigInfo is returned instead of
        // null, so none of the settings below are filled.
        if (null == dy) {
            return new ReportConfigInfo();
        }

        ReportConfigInfo reportConfigInfo = new ReportConfigInfo();
        // 报表类型
        reportConfigInfo.setType(dy.getString("type"));
        //表头合并信息
        String headerMerge = dy.getString("headermerge");
        // Each JSON column is parsed only when it is non-empty; otherwise the matching property
        // keeps the default set by the ReportConfigInfo constructor.
        if (StringUtils.isNotEmpty(headerMerge)) {
            MergeInfo headerMergeInfo = SerializationUtils.fromJsonString(headerMerge, MergeInfo.class);
            reportConfigInfo.setHeaderMerge(headerMergeInfo);
        }
        //行列转置信息
        String rowColTransposition = dy.getString("rowcoltransposition");
        if (StringUtils.isNotEmpty(rowColTransposition)) {
            MergeInfo rowColTranspositionInfo = SerializationUtils.fromJsonString(rowColTransposition, MergeInfo.class);
            reportConfigInfo.setRowColTransposition(rowColTranspositionInfo);
        }
        // 是否合并单元格
        reportConfigInfo.setMergeCell(dy.getBoolean("mergecell"));
        /* 是否分页 */
		boolean isShowPage = dy.getBoolean("page");
        reportConfigInfo.setPage(isShowPage);
        // The page size is fixed at 50 and is set only when paging is on; with paging off it is
        // left at the object's default.
        if (isShowPage) {
			reportConfigInfo.setPageSize(50);
        }
        //小计信息
        setSubTotalInfo(dy, reportConfigInfo);
        //是否设置总计
        reportConfigInfo.setTotal(dy.getBoolean("total"));
        //总计别名
        reportConfigInfo.setTotalName(LocaleStringUtils.getLocaleString(dy.getLocaleString("totalname")));
        // 取汇总列和行索引列
        DynamicObjectCollection rowAlgorithmColl = dy.getDynamicObjectCollection("entryentity1");
        // Index algorithms come from the entryentity1 rows of this record, while the algorithm
        // column is looked up separately by the record's own id.
        reportConfigInfo.setIndexAlgorithmList(SummaryAlgorithmUtil.getIndexAlgorithmList(rowAlgorithmColl));
        reportConfigInfo.setAlgorithmCol(SummaryAlgorithmUtil.getAlgorithmCol(dy.getLong("id")));
        reportConfigInfo.setShowSeq(dy.getBoolean("showseq"));
        // The stored freeze setting is an int and is wrapped in a FreezeInfo.
        reportConfigInfo.setFreezeCol(new FreezeInfo(dy.getInt("freeze")));

        //报表显示方案
        reportConfigInfo.setRptDisplaySchemeInfo(RptDisplaySchemeService.getRptDisplaySchemeInfo(workRptId));

        if (StringUtils.isNotEmpty(dy.getString("headstyle"))) {
            reportConfigInfo.setHs(SerializationUtils.fromJsonString(dy.getString("headstyle"), ReportStyleInfo.class));
        }
        //隔行样式
        DynamicObjectCollection colls = dy.getDynamicObjectCollection("entryentity");
        // Each entryentity row carries a JSON list of colors plus a styletype. "0" goes to
        // getHls().setCs, "1" to getHls().setBgs and "2" to getBls().setCs. Any other value,
        // including a missing one, goes to getBls().setBgs. If two rows share a type, the later
        // row overwrites the earlier one.
        for (DynamicObject lastStyleDy : colls) {
            List<String> colors = (List<String>) SerializationUtils.fromJsonString(lastStyleDy.getString("laststyle"), List.class);
            if ("0".equals(lastStyleDy.get("styletype"))) {
                reportConfigInfo.getHls().setCs(colors);
            } else if ("1".equals(lastStyleDy.get("styletype"))) {
                reportConfigInfo.getHls().setBgs(colors);
            } else if ("2".equals(lastStyleDy.get("styletype"))) {
                reportConfigInfo.getBls().setCs(colors);
            } else {
                reportConfigInfo.getBls().setBgs(colors);
            }
        }
        //跳转配置
        List<ReportJumpConfigBo> reportJumpConfigBos = ReportJumpConfigService.getInstance().queryReportJumpConfig(workRptId);
        // Jump settings and reference lines are read by the work-report id from their own
        // services, not from this record.
        reportConfigInfo.setReportJumpConfigList(reportJumpConfigBos);

        //参考线配置
        List<ReferenceLineInfo> referenceLineInfoList = RptReferenceLineService.getInstance().queryRefLineConfig(workRptId);
        reportConfigInfo.setReferenceLine(referenceLineInfoList);

        //高级排序信息
        String rowAdvanceSortStr = dy.getString("rowadvancesort");
        if (StringUtils.isNotEmpty(rowAdvanceSortStr)) {
            // Row and column advanced sorting are stored as separate JSON arrays, and each is
            // parsed into its own list of AdvanceSortInfo.
            reportConfigInfo.setAdvanceSortRowList(SerializationUtils.fromJsonStringToList(rowAdvanceSortStr, AdvanceSortInfo.class));
        }
        String colAdvanceSortStr = dy.getString("coladvancesort");
        if (StringUtils.isNotEmpty(colAdvanceSortStr)) {
            reportConfigInfo.setAdvanceSortColList(SerializationUtils.fromJsonStringToList(colAdvanceSortStr, AdvanceSortInfo.class));
        }

        /* 图形设置  start*/
        //是否显示数据标签
        reportConfigInfo.setShowDataLabel(dy.getBoolean("showdatalabel"));
        //分类轴标题
        reportConfigInfo.setCategoryName(LocaleStringUtils.getLocaleString(dy.getLocaleString("categoryname")));
        //分类轴单位
        reportConfigInfo.setCategoryUnit(LocaleStringUtils.getLocaleString(dy.getLocaleString("categoryunit")));
        //值轴名称
        reportConfigInfo.setValueName(LocaleStringUtils.getLocaleString(dy.getLocaleString("valuename")));
        //值轴单位
        reportConfigInfo.setValueUnit(LocaleStringUtils.getLocaleString(dy.getLocaleString("valueunit")));
        // 其他和其他分段，得一个对象，有值时才给
        if (0 != dy.getInt("sectors")) {
            // MergeOtherInfo is created only when sectors is non-zero. With 0 the property stays
            // unset, and othername is then ignored even if it has a value.
            reportConfigInfo.setMo(new MergeOtherInfo(LocaleStringUtils.getLocaleString(dy.getLocaleString("othername")), dy.getInt("sectors")));
        }
        // 是否环形
        reportConfigInfo.setAc(dy.getBoolean("annularchart"));
        // 是否标签重叠
        reportConfigInfo.setTo(dy.getBoolean("tagoverlap"));
        //图形名称
        reportConfigInfo.setCn(LocaleStringUtils.getLocaleString(dy.getLocaleString("chartname")));
        // 图形注释信息
        reportConfigInfo.setCr(new ChartNotesInfo(dy.getBoolean("shownote"), LocaleStringUtils.getLocaleString(dy.getLocaleString("note"))));
        // 图例配置
        String legendStr = dy.getString("legend");
        if (StringUtils.isNotEmpty(legendStr)) {
            reportConfigInfo.setLegend(SerializationUtils.fromJsonStringToList(legendStr, FieldInfo.class));
        }
        /* 图形设置  end*/
        // 表格设置
        reportConfigInfo.setTableConfig(dy.getString("tableconfig"));

        return reportConfigInfo;
    }

    /**
     * A SubtotalInfo is always attached, and it always carries the flag and the name. Its fields
     * are filled only when the subtotal flag is true. All row-field ids are collected first and
     * fetched in one query, and the loop then keeps the order of the subtotalfield rows. For
     * example, with rows pointing to ids 11, 12 and 13, where only 11 and 13 still exist, the
     * fields list holds 11 and then 13, and 12 is silently skipped.
     */
    private static void setSubTotalInfo(DynamicObject dy, ReportConfigInfo reportConfigInfo) {
        SubtotalInfo subtotalInfo = new SubtotalInfo();
        subtotalInfo.setSubtotal(dy.getBoolean("subtotal"));
        subtotalInfo.setName(LocaleStringUtils.getLocaleString(dy.getLocaleString("subtotalname")));
        if (subtotalInfo.getSubtotal()) {
            List<FieldInfo> fields = subtotalInfo.getFields();
            // This guards against getFields returning null on a new SubtotalInfo, so the add calls
            // below always have a list to work on.
            if (fields == null) {
                fields = new ArrayList<>(10);
            }
            DynamicObjectCollection subtotalColl = dy.getDynamicObjectCollection("subtotalfield");
            List<Long> rowIds = subtotalColl.stream().map(subtotalDy -> subtotalDy.getLong("fbasedataid_id"))
                    .collect(Collectors.toCollection(() -> new ArrayList<>(subtotalColl.size())));
            Map<Long, DynamicObject> rowIdDyObjMap = queryRowFieldDyMap(rowIds);
            for (DynamicObject subtotalDy : subtotalColl) {
                FieldInfo fieldInfo = new FieldInfo();
                long rowId = subtotalDy.getLong("fbasedataid_id");
                DynamicObject rowFieldDy = rowIdDyObjMap.get(rowId);
                if (rowFieldDy != null) {
                    fieldInfo.setNumberAlias(rowFieldDy.getString("numberalias"));
                    // The display name is wrapped from a plain string into a LocaleString, and the
                    // row id is stored as a string.
                    fieldInfo.setDisplayName(new LocaleString(rowFieldDy.getString("displayname")));
                    fieldInfo.setRowFieldId(String.valueOf(rowId));
                    fields.add(fieldInfo);
                }
            }
            subtotalInfo.setFields(fields);
        }

        reportConfigInfo.setSubtotal(subtotalInfo);
    }

    /**
     * A null or empty id list returns an empty map without querying. Otherwise the fetched row
     * fields are keyed by their id, and if two records share an id the later one wins.
     */
    private static Map<Long, DynamicObject> queryRowFieldDyMap(List<Long> rowIds) {
        if (rowIds == null || rowIds.size() == 0) {
            return new HashMap<>(16);
        }
        DynamicObject[] rowFieldDys = ReportManageService.getRowFields(rowIds);
        return Arrays.stream(rowFieldDys).collect(Collectors.toMap(rowFieldDy -> rowFieldDy.getLong("id"), rowFieldDy -> rowFieldDy,
                (x1, x2) -> x2, () -> new HashMap<>(rowIds.size())));
    }

    /*** 获取报表配置结束 */

    /*** 获取报表配置信息 */
    public static ReportManageConfigInfo genEmptyRptMngCfgInfo(long rptManageId, long anObjId) {

        // Assembles the configuration for a new report scheme. The analysis-object detail is
        // loaded without stored preset indexes, one default work report is added, and no filters
        // or drill conditions are set.
        ReportManageConfigInfo reportManageConfigInfo = new ReportManageConfigInfo();
        reportManageConfigInfo.setId(rptManageId);

        // 获取分析对象信息
        AnObjDetailInfo anObjDetail = RptAnObjUtil.getAnObjDetail(anObjId);
        reportManageConfigInfo.setAssignObj(anObjDetail);

        // 获取默认个性化报表
        reportManageConfigInfo.addWorkRpt(WorkRptUtil.genWorkRptInfo());
        // 虚拟实体配置信息，如果是虚拟实体的话
        if (anObjDetail.getVirtualEntity()) {
            // The analysis object's id is held as a string and parsed to a long here, so a
            // non-numeric id throws NumberFormatException.
            reportManageConfigInfo.setVirtualConfigInfo(VirtualEntityService.getVirtualConfigInfo(Long.parseLong(anObjDetail.getAnObj().getId())));
        }
        // The pivot origin-field removal is applied to the fully assembled object, after the
        // assign object and work reports are set.
        AnObjPivotForReportUtil.removeOriginFieldForAnObjPivot(reportManageConfigInfo);
        return reportManageConfigInfo;
    }

    /**
     * Like genEmptyRptMngCfgInfo, but for a saved scheme. The analysis-object detail includes the
     * stored preset indexes for rptManageId, and the work reports are those saved for the scheme.
     * The data filter, drill conditions and filter configuration are then read from the scheme
     * record.
     */
    public static ReportManageConfigInfo genRptMngCfgInfo(Long rptManageId, long anObjId) {

        ReportManageConfigInfo reportManageConfigInfo = new ReportManageConfigInfo();
        reportManageConfigInfo.setId(rptManageId);

        // 获取分析对象信息
        AnObjDetailInfo anObjDetail = RptAnObjUtil.getAnObjDetailContainsPreIdx(anObjId, rptManageId);
        reportManageConfigInfo.setAssignObj(anObjDetail);

        // 获取个性化报表
        List<WorkRptInfo> workRptInfoList = WorkRptUtil.getWorkRpt(rptManageId,anObjDetail);
        reportManageConfigInfo.setWorkRpt(workRptInfoList);
        // 虚拟实体配置信息，如果是虚拟实体的话
        if (anObjDetail.getVirtualEntity()) {
            reportManageConfigInfo.setVirtualConfigInfo(VirtualEntityService.getVirtualConfigInfo(Long.parseLong(anObjDetail.getAnObj().getId())));
        }

        // The scheme record is read after the virtual-entity step, and its fields are used
        // directly for the data filter and drill conditions.
        DynamicObject rptManageDy = ReportManageService.getRptManage(rptManageId);

        // 数据过滤条件
        String dataFilterStr = rptManageDy.getString("datafilter");
        if (HRStringUtils.isNotEmpty(dataFilterStr)) {
            reportManageConfigInfo.setDataFilter(dataFilterStr);
        }

        // 下钻条件
        String drillingDrlStr = rptManageDy.getString("drillingdrl");
        if (HRStringUtils.isNotEmpty(drillingDrlStr)) {
            // The drill conditions are stored as JSON and cast unchecked to a map from string keys
            // to comma-joined field aliases.
            reportManageConfigInfo.setDrillingDrl(((Map<String, String>) SerializationUtils.fromJsonString(drillingDrlStr, Map.class)));
        }

        // 过滤信息
        List<FilterBo> filter = FilterConfigUtil.getFilterConfig(rptManageId, anObjDetail.getQueryFields());
        if (!CollectionUtils.isEmpty(filter)) {
            reportManageConfigInfo.setFilter(filter);
        }
        AnObjPivotForReportUtil.removeOriginFieldForAnObjPivot(reportManageConfigInfo);
        return reportManageConfigInfo;
    }

    /**
     * Builds the same structure from a record the caller already holds. A null record returns an
     * empty ReportManageConfigInfo with no id. Unlike genRptMngCfgInfo, it does not load the
     * virtual-entity configuration and does not call removeOriginFieldForAnObjPivot.
     */
    public static ReportManageConfigInfo getReportManageConfigInfo(DynamicObject reportManageDy) {

        ReportManageConfigInfo reportManageConfigInfo = new ReportManageConfigInfo();

        if (null == reportManageDy) {
            return reportManageConfigInfo;
        }
        long rptManageId = reportManageDy.getLong("id");
        reportManageConfigInfo.setId(rptManageId);

        // 分析对象相关信息
        long anObjId = reportManageDy.getLong("anobjid.id");
        AnObjDetailInfo anObjDetail = RptAnObjUtil.getAnObjDetailContainsPreIdx(anObjId, rptManageId);
        reportManageConfigInfo.setAssignObj(anObjDetail);

        // 个性化报表
        List<WorkRptInfo> workRptInfo = WorkRptUtil.getWorkRpt(rptManageId,anObjDetail);
        reportManageConfigInfo.setWorkRpt(workRptInfo);

        // 数据过滤条件
        String dataFilterStr = reportManageDy.getString("datafilter");
        if (HRStringUtils.isNotEmpty(dataFilterStr)) {
            reportManageConfigInfo.setDataFilter(dataFilterStr);
        }

        // 过滤信息
        List<FilterBo> filter = FilterConfigUtil.getFilterConfig(rptManageId, anObjDetail.getQueryFields());
        if (kd.bos.util.CollectionUtils.isNotEmpty(filter)) {
            reportManageConfigInfo.setFilter(filter);
        }

        // 下钻条件
        if (StringUtils.isNotEmpty(reportManageDy.getString("drillingdrl"))) {
            reportManageConfigInfo.setDrillingDrl(((Map<String, String>) SerializationUtils.fromJsonString(reportManageDy.getString("drillingdrl"), Map.class)));
        }

        return reportManageConfigInfo;
    }

    /**
     * 判断字段名是否为扩展字段
     */
    public static boolean isExtField(String fieldNumber) {
        if (null != fieldNumber) {
            return fieldNumber.endsWith(".id") || fieldNumber.endsWith("#df") || fieldNumber.endsWith("\u03b1avgsum") || fieldNumber.endsWith("\u03b1avgcount") || "keyMap".equals(fieldNumber) || "keyMapRe".equals(fieldNumber) || "s".equals(fieldNumber) || "f".equals(fieldNumber);
        } else {
            return false;
        }
    }

    public static boolean isExtFieldNoId(String fieldNumber) {
        if (null != fieldNumber) {
            // Checks the same rules as isExtField except the ".id" suffix, so "dept.id" is false
            // here while "price#df" is still true.
            return fieldNumber.endsWith("#df") || fieldNumber.endsWith("\u03b1avgsum") || fieldNumber.endsWith("\u03b1avgcount") || "keyMap".equals(fieldNumber) || "keyMapRe".equals(fieldNumber) || "s".equals(fieldNumber) || "f".equals(fieldNumber);
        } else {
            return false;
        }
    }

    /*** 获取报表信息 */

    /**
     * 组织报表查询信息
     *
     * @param reportManageConfigInfo 配置信息
     * @param start                  开始行号
     * @param limit                  查询行数
     * @return 查询信息
     * @deprecated
     */
    @Deprecated
    public static ReportQueryParamInfo getReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, int start, int limit, String pageId) {
        // Pure delegation with identical arguments. The deprecated methods below likewise add no
        // logic of their own.
        return ReportQueryUtil.getReportQueryParamInfo(reportManageConfigInfo, start, limit, pageId);
    }

    /**
     * 查询报表数据
     *
     * @param reportQueryParamInfo 查询信息
     * @return 查询结果
     * @deprecated
     */
    @Deprecated
    public static ReportInfo getReportInfo(ReportQueryParamInfo reportQueryParamInfo) {
        return ReportQueryUtil.getReportInfo(reportQueryParamInfo);
    }

    /*** 获取树形报表表格子行数据 */

    /**
     * 获取子行数据
     *
     * @param reportQueryParamInfo 查询信息
     * @param parentId             父级唯一标志
     * @return 子行信息
     * @deprecated
     */
    @Deprecated
    public static List<ReportBodyRowInfo> getReportTreeChildrenInfo(ReportQueryParamInfo reportQueryParamInfo, String parentId) {
        return ReportQueryUtil.getReportTreeChildrenInfo(reportQueryParamInfo, parentId);
    }

    /**
     * 汇总数据查询
     *
     * @param reportQueryParamInfo 查询参数
     * @return 汇总数据信息
     * @deprecated
     */
    @Deprecated
    public static ReportResult queryData4Summary(ReportQueryParamInfo reportQueryParamInfo) {
        return ReportQueryUtil.queryData4Summary(reportQueryParamInfo);
    }

    /**
     * 获取报表总数
     *
     * @param reportQueryParamInfo 查询信息
     * @return 总数
     * @deprecated
     */
    @Deprecated
    public static long getReportTotal(ReportQueryParamInfo reportQueryParamInfo) {
        // Returns whatever count ReportQueryUtil computes for the same query parameters.
        return ReportQueryUtil.getReportTotal(reportQueryParamInfo);
    }

    /**
     * 查询报表总计行信息
     *
     * @param reportQueryParamInfo 查询信息
     * @return 总计信息
     * @deprecated
     */
    @Deprecated
    public static ReportInfo getReportTotalRows(ReportQueryParamInfo reportQueryParamInfo) {
        return ReportQueryUtil.getReportTotalRows(reportQueryParamInfo);
    }

    /*** 以下查询明细数据相关 */

    /**
     * 查询明细数据
     *
     * @param reportQueryParamInfo 查询信息
     * @return 查询到的明细数据信息
     * @deprecated
     */
    @Deprecated
    public static ReportResult queryData4Detail(ReportQueryParamInfo reportQueryParamInfo) {
        return ReportQueryUtil.queryData4Detail(reportQueryParamInfo);
    }

    /**
     * 查询报表明细数据
     *
     * @param reportQueryParamInfo 查询条件
     * @return 报表数据
     */
    @Deprecated
    public static ReportCalculateInfo getReportCalculateInfo4Detail(ReportQueryParamInfo reportQueryParamInfo) {
        return ReportQueryUtil.getReportCalculateInfo4Detail(reportQueryParamInfo);
    }

    /**
     * 删除自定义报表控件
     *
     * @param reportManageId 报表管理方案id
     * @deprecated
     */
    @Deprecated
    public static void removeDynamicFormControl(Long reportManageId) {
        // Forwards the scheme id unchanged to the publish-menu service. addDynamicFormControl
        // below does the same for adding the control.
        HRReportPublishMenuService.removeDynamicFormControl(reportManageId);
    }

    /**
     * 构造自定义报表控件
     *
     * @param reportManageId 报表管理方案id
     * @deprecated
     */
    @Deprecated
    public static void addDynamicFormControl(Long reportManageId) {
        HRReportPublishMenuService.addDynamicFormControl(reportManageId);
    }
}
