/*
 * Applies report-designer configuration actions sent from the page as JSON. Each action reads the
 * config objects held in the page cache, changes them and writes them back with putPageCache;
 * where the page must redraw, it passes a callback object to invokeControl. setReportConfig
 * dispatches on the operate type, and some branches only open a popup or show a tip. Changing the
 * chart type takes two steps: changeChartType validates and either asks for confirmation under the
 * key "isChangeChartType_<type>" or calls changePageChartType directly. Paging and row-style
 * changes can also rebuild or restyle the rendered report data.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FreezeInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportLastStyleInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.SubtotalInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.business.repdesign.opt.HideLoadingCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.MergeOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowStyleCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowStyleInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptCfgOptInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptPaginationInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexReportPageHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.util.AdvanceSortUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportBodyUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportHeadUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.RptStyleFormulaUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;
import kd.hr.hrptmc.formplugin.web.util.AnObjPivotForReportUtil;
import kd.hr.hrptmc.formplugin.web.workbench.service.WorkBenchService;

/**
 * 报表服务，报表配置相关操作
 */
public class ReportConfigService extends ReportService {

    private static final Log LOGGER = LogFactory.getLog(ReportConfigService.class);

    /**
     * Built on the same plugin and cache service as this object, so the queries it runs for paging
     * and formula styles read the same cached state.
     */
    private final ReportQueryService rptQueryService;

    public ReportConfigService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
        this.rptQueryService = new ReportQueryService(plugin, rptCacheService);
    }

    /**
     * 根据操作类型更新报表配置缓存
     *
     * @param param 参数：RptCfgOptInfo
     */
    public void setReportConfig(String param) {
        // The one param string carries both the operate type and its value; setPage parses the
        // whole string again as RptPaginationInfo.
        RptCfgOptInfo rptCfgOptInfo = SerializationUtils.fromJsonString(param, RptCfgOptInfo.class);
        // If nothing is cached a fresh ReportConfigInfo is used, so every branch that changes it
        // must put it back into the cache.
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",
                ReportConfigInfo.class, new ReportConfigInfo());
        String value = rptCfgOptInfo.getValue();
        // An unknown operate type falls through to default and leaves the cache untouched.
        switch (rptCfgOptInfo.getOperateType()) {
            case "setType": //类型
                // Works on reportManageConfigInfo and not on the reportConfigInfo loaded above.
                changeChartType(value);
                break;
            case "setPage": //分页
                setPage(param, reportConfigInfo);
                break;
            case "setShowSeq"://显示序号
                // Boolean.parseBoolean returns true only for "true" in any letter case; null or
                // any other text gives false.
                reportConfigInfo.setShowSeq(Boolean.parseBoolean(value));
                putPageCache("reportConfigInfo", reportConfigInfo);
                break;
            case "setMergeCell":
                reportConfigInfo.setMergeCell(Boolean.parseBoolean(value));
                putPageCache("reportConfigInfo", reportConfigInfo);
                break;
            case "setMulHead": //多维表头
                ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
                List<RowFieldInfo> rows = SerializationUtils.fromJsonStringToList(value, RowFieldInfo.class);

                // With columns present, only rows whose group-name type is "1" are kept and the
                // incoming rows are added after them. Otherwise the incoming rows replace all
                // rows. Example: rows [A(type "1"), B(type "0")] with columns and incoming [C]
                // become [A, C].
                if (!CollectionUtils.isEmpty(rowAndColCfgInfo.getColumns())) {
                    rowAndColCfgInfo.getRows().removeIf(rowFieldInfo -> !"1".equals(rowFieldInfo.getGroupName().getType()));

                    rowAndColCfgInfo.getRows().addAll(rows);
                } else {
                    rowAndColCfgInfo.setRows(rows);
                }
                this.putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);

                // The header merge is rebuilt only from the incoming rows whose mergeType is "1",
                // and it replaces any earlier header merge.
                MergeInfo mergeInfo = new MergeInfo();
                mergeInfo.setHeaders(rows.stream().filter(rowFieldInfo -> "1".equals(rowFieldInfo.getMergeType())).collect(Collectors.toList()));
                reportConfigInfo.setHeaderMerge(mergeInfo);
                this.putPageCache("reportConfigInfo", reportConfigInfo);
                // The callback gets the combined row list from the cache object, not just the
                // incoming rows.
                invokeControl(new MergeOptCallBackInfo(reportConfigInfo, rowAndColCfgInfo.getRows()));
                break;
            case "setRowColTransposition": //行列转置
                MergeInfo rowColTransposition = SerializationUtils.fromJsonString(value, MergeInfo.class);
                reportConfigInfo.setRowColTransposition(rowColTransposition);
                // Order matters here. The jump config is updated first, then updateRowField
                // rewrites and caches the row config and adjusts advanced sort on
                // reportConfigInfo, and only then is reportConfigInfo saved.
                ReportJumpConfigService.getInstance().updateJumpConfigCache(rowColTransposition, reportConfigInfo);
                updateRowField(reportConfigInfo, rowColTransposition);
                putPageCache("reportConfigInfo", reportConfigInfo);
                // The row config is read again because updateRowField stored a new row list under
                // this key.
                ReportHeadRowAndColCfgInfo rowAndColCfgInfo2 = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
                invokeControl(new MergeOptCallBackInfo(reportConfigInfo, rowAndColCfgInfo2.getRows()));
                break;
            case "setFreezeCol":
                FreezeInfo freezeInfo = SerializationUtils.fromJsonString(value, FreezeInfo.class);
                reportConfigInfo.setFreezeCol(freezeInfo);
                putPageCache("reportConfigInfo", reportConfigInfo);
                break;
            case "setDisplayScheme":
                //判断是否设置行列转置，设置后不能设置
                if (checkRowColTransposition(reportConfigInfo)) {
                    plugin.getView().showTipNotification(ResManager.loadKDString("已配置行列转置，无法使用显示方案设置功能。", "ReportManageEditPlugin_13", "hrmp-hrptmc-formplugin"));
                    return;
                }
                ReportHeadRowAndColCfgInfo reportHeadRowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
                // Looks at row group names, their direct child fields and the column fields.
                if (checkHasPreIdx(reportHeadRowAndColCfgInfo)) { //判断表头或维度是否有预制指标
                    plugin.getView().showTipNotification(ResManager.loadKDString("已配置预置指标，无法使用显示方案设置功能。", "ReportManageEditPlugin_14", "hrmp-hrptmc-formplugin"));
                    return;
                }
                ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
                ReportManagePopUtil.openDisplaySchemePop(plugin, reportManageConfigInfo, reportConfigInfo.getRptDisplaySchemeInfo());
                break;
            case "setHeadStyle":

                // 获取表头样式配置
                ReportStyleInfo reportStyleInfo = SerializationUtils.fromJsonString(value, ReportStyleInfo.class);

                // 更新最新风格配置
                ReportLastStyleInfo reportLastStyleInfo = reportConfigInfo.getHls();
                reportLastStyleInfo.addBg(reportStyleInfo.getBg());
                reportLastStyleInfo.addCs(reportStyleInfo.getC());
                reportConfigInfo.setHls(reportLastStyleInfo);

                // 更新样式配置
                reportConfigInfo.setHs(reportStyleInfo);
                putPageCache("reportConfigInfo", reportConfigInfo);
                break;
            case "sumRow":
                // The sum actions only open the total-config popup and do not change the cache.
                showTotalConfigPage("row");
                break;
            case "sumCol":
                showTotalConfigPage("col");
                break;
            case "setTableConfig":
                // Table config is kept as the raw string sent by the page.
                reportConfigInfo.setTableConfig(value);
                this.putPageCache("reportConfigInfo", reportConfigInfo);
                break;
            default:
                break;
        }
    }


    /**
     * Splits the row fields into dimension and index lists before the summary popup opens. For
     * rows with mergeType "1", every nested child field is sorted into one list or the other. For
     * mergeType "2", only the index children are kept. Any other row is classified by its
     * group-name field. Example: plain rows [dept, salary], where salary has an index value type,
     * give dims [dept] and indexes [salary], so the row popup opens.
     */
    private void showTotalConfigPage(String rowOrCol) {
        // 获取行列配置
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());

        // 行维度指标
        List<FieldInfo> dimFields = Lists.newArrayListWithCapacity(10);
        List<FieldInfo> indexFields = Lists.newArrayListWithCapacity(10);
        rowAndColCfgInfo.getRows().forEach(row -> {
            if (HRStringUtils.equals(row.getMergeType(), "1")) {
                // 汇总维度
                FieldInfoUtil.recursive(row._getChildFields(), field -> {
                    // A field counts as an index if the analysis-object service treats its value
                    // type as an index, or if its fieldSrc is "2".
                    if (AnalyseObjectService.getInstance().isIndexField(field.getValueType()) || isPreIndex(field)) {
                        indexFields.add(field);
                    } else {
                        dimFields.add(field);
                    }
                });
            } else if (HRStringUtils.equals(row.getMergeType(), "2")) {
                //汇总指标
                FieldInfoUtil.recursive(row._getChildFields(), field -> {
                    if (AnalyseObjectService.getInstance().isIndexField(field.getValueType()) || isPreIndex(field)) {
                        indexFields.add(field);
                    }
                });
            } else {
                // 未汇总的行字段
                if (AnalyseObjectService.getInstance().isIndexField(row.getGroupName().getValueType()) || isPreIndex(row.getGroupName())) {
                    indexFields.add(row.getGroupName());
                } else {
                    dimFields.add(row.getGroupName());
                }
            }

        });

        String formId;
        // Row totals need at least one row dimension and one index. If either is missing, the user
        // gets a tip and no popup.
        if (HRStringUtils.equals(rowOrCol, "row")) {
            formId = "hrptmc_totalrow";
            if (dimFields.size() == 0 || indexFields.size() == 0) {
                plugin.getView().showTipNotification(ResManager.loadKDString("当前报表配置不支持配置汇总行，请补充行维度和指标后重试。", "ReportManageEditPlugin_22", "hrmp-hrptmc-formplugin"));
                return;
            }
        } else {
            formId = "hrptmc_totalcolumn";
            // Column totals use the column fields as dimensions and drop the dimensions taken from
            // rows; the indexes still come from the rows.
            dimFields.clear();
            dimFields.addAll(rowAndColCfgInfo.getColumns());
            if (dimFields.size() == 0 || indexFields.size() == 0) {
                plugin.getView().showTipNotification(ResManager.loadKDString("当前报表配置不支持配置汇总列，请补充列维度和指标后重试。", "ReportManageEditPlugin_23", "hrmp-hrptmc-formplugin"));
                return;
            }
        }
        ReportManageConfigInfo rptManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);

        // formId picks the popup ("hrptmc_totalrow" or "hrptmc_totalcolumn"), and rowOrCol is
        // passed along so the popup knows which total it configures.
        ReportManagePopUtil.openSummaryAlgorithm(plugin, formId, rptManageConfigInfo, dimFields, indexFields, rowOrCol);
    }

    private boolean isPreIndex(FieldInfo fieldInfo) {
        // A fieldSrc of "2" marks the field as a pre-set index.
        return HRStringUtils.equals(fieldInfo.getFieldSrc(), "2");
    }

    /**
     * 是否切换图表类型
     *
     * @param value
     */
    private void changeChartType(String value) {
        ReportManageConfigInfo cacheReportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());
        // The admin-org filter check runs only when the target type is "1" and filters exist.
        if ("1".equals(value)) {
            List<FilterBo> filters = cacheReportManageConfigInfo.getFilter();
            if (!CollectionUtils.isEmpty(filters)) {
                String currentWorkRptId = cacheReportManageConfigInfo.getCurWorkRpt().getWorkRptId();
                // 查看当前使用的其他工作表是否为汇总表
                boolean hasOtherSummaryWorkRpt = cacheReportManageConfigInfo.getWorkRpt().stream()
                    .filter(w -> !w.getWorkRptId().equals(currentWorkRptId))
                    .anyMatch(w -> !"1".equals(w.getReportConfig().getType()));

                for (FilterBo filterBo : filters) {
                    if (FilterType.ADMIN_ORG.getValue().equals(filterBo.getFilterType())) {
                        // 单选,或者不包含下级
                        boolean isSingle = !filterBo.getBaseDataMul();
                        boolean isContain = !"1".equals(filterBo.getContainSub());
                        if ((isSingle || isContain) && hasOtherSummaryWorkRpt) {
                            String filterName = filterBo.getFilterAlias() != null ? filterBo.getFilterAlias().getLocaleValue() : "";
                            plugin.getView().showErrorNotification(String.format(ResManager.loadKDString("行政组织筛选器【%1s】不为多选且不包含下级，无法切换。", "ReportConfigService_2", "hrmp-hrptmc-formplugin"), filterName));
                            return;
                        }
                    }
                }
            }
        }
        //校验工作表是否被工作台引用
        long rptManageId = (long) plugin.getView().getModel().getValue("id");
        String publishWorkStatus = (String) plugin.getView().getModel().getValue("publishworkstatus");
        // The workbench check runs only when the publish status is "A".
        if (HRStringUtils.equals(publishWorkStatus, "A")) {
            DynamicObject workRptDy = ReportManageService.getFirstWorkRpt(rptManageId); //报表的第一张工作表信息
            //当前正在编辑的是第一工作表,且当前工作表被工作台引用,则不能切换类型
            if (null != workRptDy && cacheReportManageConfigInfo.getCurWorkRpt().getWorkRptId().equals(workRptDy.getString("id")) && WorkBenchService.checkWorkBenchReference(rptManageId, Long.parseLong(cacheReportManageConfigInfo.getCurWorkRpt().getWorkRptId()))) {
                plugin.getView().showErrorNotification(ResManager.loadKDString("当前工作表已被工作台引用，不允许切换报表类型。", "ReportManageList_19", "hrmp-hrptmc-formplugin"));
                return;
            }
        }
        // If judgeRptConfig finds content that would be lost, the user is asked to confirm. The
        // target type follows the underscore in the callback key, for example
        // "isChangeChartType_1".
        if (judgeRptConfig(cacheReportManageConfigInfo)) {
            plugin.getView().showConfirm(ResManager.loadKDString("切换图表类型将清空当前已配置内容，是否确认切换？", "ReportManageEditPlugin_7", "hrmp-hrptmc-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("isChangeChartType_" + value, plugin));

        } else {
            //无需清空的配置，直接切换
            changePageChartType(value);
        }
    }

    /**
     * 切换图表需要清空的信息为true
     *
     * @param reportManageConfigInfo
     * @return
     */
    private boolean judgeRptConfig(ReportManageConfigInfo reportManageConfigInfo) {
        // Returns true when report calculated fields exist, or when rows or columns are
        // configured. With no rows and no columns it still returns true if total, subtotal,
        // paging, sequence numbers or merged cells are on, or if a header merge or transposition
        // object is set. Example: no calculated fields, no rows or columns, and paging on gives
        // true, so a confirmation is shown.
        if (!CollectionUtils.isEmpty(reportManageConfigInfo.getAssignObj().getReportCalFields())) {
            return true;
        } else if (CollectionUtils.isEmpty(reportManageConfigInfo.getRows()) && CollectionUtils.isEmpty(reportManageConfigInfo.getColumns())) {
            //配置信息
            ReportConfigInfo reportConfig = reportManageConfigInfo.getReportConfig();
            //是否显示求和行
            if (reportConfig.getTotal()) {
                return true;
            }
            //是否显示小计行
            SubtotalInfo subtotalInfo = reportConfig.getSubtotal();
            if (subtotalInfo.getSubtotal()) {
                return true;
            }
            //是否分页
            if (reportConfig.getPage()) {
                return true;
            }
            //是否序号
            if (reportConfig.getShowSeq()) {
                return true;
            }
            //是否合并单元格
            if (reportConfig.getMergeCell()) {
                return true;
            }
            //多维表头
            if (Objects.nonNull(reportConfig.getHeaderMerge())) {
                return true;
            }
            //行列是否转置
            if (Objects.nonNull(reportConfig.getRowColTransposition())) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 切换图表
     */
    public void changePageChartType(String value) {
        ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());
        PreIndexReportPageHandler preIndexReportPageHandler = new PreIndexReportPageHandler(getPlugin());
        //编辑页删除无引用的预制指标信息及计算指标
        AnObjDetailInfo anObjDetailInfo = preIndexReportPageHandler.removeRefPreIdxCalFields(reportManageConfigInfo, reportManageConfigInfo.getCurWorkRpt().getWorkRptId());

        this.putPageCache("anObjDetailInfo", anObjDetailInfo);
        //修改下工作表信息中的类型
        WorkRptInfo workRptInfo = WorkRptUtil.getCurWorkRptInfo(reportManageConfigInfo.getWorkRpt());
        // The current work report gets a fresh config of the new type, clear() is called on it,
        // and the whole work-report list is cached under "workRptInfo".
        workRptInfo.setReportConfig(new ReportConfigInfo(value));
        workRptInfo.clear();
        this.putPageCache("workRptInfo", reportManageConfigInfo.getWorkRpt());

        //行政组织筛选器处理，如果行政组织的是单选或不包含下级，那么设置成多选且包含下级
        if ("1".equals(value)) {
            List<FilterBo> filterBoList = reportManageConfigInfo.getFilter();
            if (!CollectionUtils.isEmpty(filterBoList)) {
                for (FilterBo filterBo : filterBoList) {
                    if (FilterType.ADMIN_ORG.getValue().equals(filterBo.getFilterType())) {
                        // 单选,或者不包含下级
                        boolean isSingle = !filterBo.getBaseDataMul();
                        boolean isContain = !"1".equals(filterBo.getContainSub());
                        if (isSingle || isContain) {
                            String filterName = filterBo.getFilterAlias() != null ? filterBo.getFilterAlias().getLocaleValue() : "";
                            filterBo.setBaseDataMul(true);
                            filterBo.setContainSub("1");
                            this.putPageCache("filter", filterBoList);
                            plugin.getView().showTipNotification(String.format(ResManager.loadKDString("行政组织筛选器【%1s】已改为多选且不包含下级。", "ReportConfigService_5", "hrmp-hrptmc-formplugin"), filterName));
                        }
                    }
                }
            }
        }

        //如果是分析对象透视表则先删除
        AnObjPivotForReportUtil.removeOriginFieldForAnObjPivot(reportManageConfigInfo);

        // The form's current status string goes with the config, so the page redraws in the
        // matching mode.
        invokeControl(new InitCallBackInfo(plugin.getView().getFormShowParameter().getStatus().toString(), reportManageConfigInfo));
    }

    /**
     * 分页配置：是否显示、当前页、给页面大小
     *
     * @param param 页面json参数
     */
    private void setPage(String param, ReportConfigInfo reportConfigInfo) {
        // 获取缓存、更新缓存
        RptPaginationInfo rptPaginationInfo = SerializationUtils.fromJsonString(param, RptPaginationInfo.class);

        // Only the exact string "true" turns paging on.
        boolean isShowPage = "true".equals(rptPaginationInfo.getIsShowPage());
        reportConfigInfo.setPage(isShowPage);

        if (isShowPage) {
            reportConfigInfo.setCurrentPage(rptPaginationInfo.getCurrentPage());
            reportConfigInfo.setPageSize(rptPaginationInfo.getPageSize());
        } else {
            // With paging off, the incoming values are ignored and the page is reset to 1 with
            // page size 100. Example: isShowPage "false" with currentPage 3 gives currentPage 1
            // and pageSize 100.
            reportConfigInfo.setCurrentPage(1);
            reportConfigInfo.setPageSize(100);
        }

        // The caller's reportConfigInfo is changed in place and then cached.
        this.putPageCache("reportConfigInfo", reportConfigInfo);
    }

    /**
     * 行列转置操作需要更新部分字段顺序
     *
     * @param mergeInfo
     */
    private void updateRowField(ReportConfigInfo reportConfigInfo, MergeInfo mergeInfo) {
        // Builds the new row order in three parts: the reference fields of the transposition that
        // are not merged, then the existing rows with mergeType "1", then the transposition
        // headers. Example: refFields [A(merged), B, C], merged rows [M] and headers [H] give [B,
        // C, M, H].
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
        List<RowFieldInfo> rowFieldInfos = Lists.newArrayListWithCapacity(10);

        for (RowFieldInfo rowFieldInfo : mergeInfo.getRefFields()) {
            if (!rowFieldInfo._isMerge()) {
                rowFieldInfos.add(rowFieldInfo);
            }
        }

        List<RowFieldInfo> otherMergeFields = rowAndColCfgInfo.getRows().stream().filter(rowFieldInfo1 -> "1".equals(rowFieldInfo1.getMergeType())).collect(Collectors.toList());

        rowFieldInfos.addAll(otherMergeFields);
        rowFieldInfos.addAll(mergeInfo.getHeaders());

        // Gets the new list and the old cached rows, so it runs before setRows replaces them.
        FieldInfoUtil.updateRowFieldId(rowFieldInfos, rowAndColCfgInfo.getRows());

        rowAndColCfgInfo.setRows(rowFieldInfos);
        this.putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);

        // Advanced sort is brought into line with the new rows on reportConfigInfo, which the
        // caller caches afterwards.
        AdvanceSortUtil.updateAdvanceSort(reportConfigInfo, rowAndColCfgInfo);
    }

    /**
     * 是否配置了行列转置
     *
     * @param reportConfigInfo
     * @return
     */
    private boolean checkRowColTransposition(ReportConfigInfo reportConfigInfo) {
        return null != reportConfigInfo.getRowColTransposition() && !CollectionUtils.isEmpty(reportConfigInfo.getRowColTransposition().getHeaders());
    }

    /**
     * 判断行分组和列分组中是否有预置指标
     *
     * @param reportHeadRowAndColCfgInfo
     */
    private boolean checkHasPreIdx(ReportHeadRowAndColCfgInfo reportHeadRowAndColCfgInfo) {
        if (!CollectionUtils.isEmpty(reportHeadRowAndColCfgInfo.getRows())) {
            for (RowFieldInfo rowFieldInfo : reportHeadRowAndColCfgInfo.getRows()) {
                // Only the group name and direct children are checked, not deeper levels; the
                // first pre-set index found returns true.
                if ("2".equals(rowFieldInfo.getGroupName().getFieldSrc())) {
                    return true;
                }
                if (!CollectionUtils.isEmpty(rowFieldInfo._getChildFields())) {
                    for (FieldInfo fieldInfo : rowFieldInfo._getChildFields()) {
                        if ("2".equals(fieldInfo.getFieldSrc())) {
                            return true;
                        }
                    }
                }
            }
        }
        if (!CollectionUtils.isEmpty(reportHeadRowAndColCfgInfo.getColumns())) {
            for (FieldInfo fieldInfo : reportHeadRowAndColCfgInfo.getColumns()) {
                if ("2".equals(fieldInfo.getFieldSrc())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置分页，设置完成更新报表数据
     *
     * @param param 页面json参数
     */
    public void setPageAndUpdateReport(String param) {
        try {
            ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
            setPage(param, reportConfigInfo);

            // The old config is the basis for the query. Only its page number and size are
            // overwritten, and it is not written back to the cache.
            ReportManageConfigInfo reportManageConfigInfo = getPageCache("oldReportManageConfigInfo", ReportManageConfigInfo.class, new ReportManageConfigInfo());

            reportManageConfigInfo.getReportConfig().setCurrentPage(reportConfigInfo.getCurrentPage());
            reportManageConfigInfo.getReportConfig().setPageSize(reportConfigInfo.getPageSize());
            ReportInfo reportInfo = rptQueryService.getReportInfo(reportManageConfigInfo);
            invokeControl(new RptDrawOptCallBackInfo(reportInfo, true));

        } catch (Exception e) {
            LOGGER.error("分页操作失败：", e);
            invokeControl(new HideLoadingCallBackInfo());
        }

    }

    /**
     * 设置行样式：
     * fieldStyleMap lastStyle
     *
     * @param rowStyleStr 参数
     */
    public void setRowStyle(String rowStyleStr) {

        // Each stage logs its elapsed milliseconds, measured from the previous timestamp.
        long startTime = System.currentTimeMillis();

        RowStyleInfo rowStyleInfo = SerializationUtils.fromJsonString(rowStyleStr, RowStyleInfo.class);
        long serializationTime = System.currentTimeMillis();
        LOGGER.info("SerializationUtils_cost:{}", serializationTime - startTime);

        AnObjDetailInfo anObjDetailInfo = getPageCache("anObjDetailInfo", AnObjDetailInfo.class, new AnObjDetailInfo());
        ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);

        // Calculated fields used by style formulas are carried into the report's calculated
        // fields. The updated detail info is cached and the style-formula cache is cleared.
        RptStyleFormulaUtil.setStyleCalFieldsToReportCalFields(anObjDetailInfo, reportManageConfigInfo, rowStyleInfo, plugin);

        this.putPageCache("anObjDetailInfo", anObjDetailInfo);
        RptStyleFormulaUtil.removeStyleFormulaCache(plugin);

        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        // The last row style is stored as bls in the config.
        reportConfigInfo.setBls(rowStyleInfo.getLastStyle());
        this.putPageCache("reportConfigInfo", reportConfigInfo);

        long updateRptConfigInfoTime = System.currentTimeMillis();
        LOGGER.info("updateRptConfigInfoTime_cost:{}", updateRptConfigInfoTime - serializationTime);

        Map<String, List<ReportStyleMapInfo>> fieldStyleMap = rowStyleInfo.getFieldStyleMap();
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());

        // The per-field style lists, keyed by number alias, are applied to the cached row fields.
        FieldInfoUtil.setStyleMap(rowAndColCfgInfo.getRows(), fieldStyleMap);

        this.putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);

        long updateRowAndColCfgInfoTime = System.currentTimeMillis();
        LOGGER.info("updateRowAndColCfgInfoTime_cost:{}", updateRowAndColCfgInfoTime - updateRptConfigInfoTime);

        ReportManageConfigInfo oldReportManageConfigInfo = getPageCache("oldReportManageConfigInfo", ReportManageConfigInfo.class);
        // When an old config exists it gets the same style changes, so later queries built from it
        // also carry the new styles.
        if (null != oldReportManageConfigInfo) {
            oldReportManageConfigInfo.getReportConfig().setBls(rowStyleInfo.getLastStyle());
            FieldInfoUtil.setStyleMap(oldReportManageConfigInfo.getRows(), fieldStyleMap);
            this.putPageCache("oldReportManageConfigInfo", oldReportManageConfigInfo);
        }

        ReportInfo reportInfo = getPageCache("reportInfo", ReportInfo.class);
        // Without a rendered report nothing is redrawn. Formula styles need a full data refresh.
        // Other styles are applied to the existing cells in place.
        if (null != reportInfo) {
            if (hasFormula(fieldStyleMap)) {
                rptQueryService.updateData();
            } else {
                List<String> numberAliasList = ReportHeadUtils.getNumberAliasList(reportInfo.getHead().getHf());
                for (ReportBodyRowInfo reportBodyRowInfo : reportInfo.getBody()) {
                    // Each body cell is an array: index 0 holds the value, 1 the mark or style,
                    // and 2 another value. The column's alias comes from the head alias list at
                    // the same position i.
                    for (int i = 0; i < reportBodyRowInfo.getNr().size(); i++) {
                        Object[] cellObj = reportBodyRowInfo.getNr().get(i);
                        String mark = (String) cellObj[1];
                        // Cells marked "s" or "t" are skipped and keep their mark.
                        if (!"s".equals(mark) && !"t".equals(mark)) {
                            String numberAlias = FieldInfoUtil.getNumberAlias(numberAliasList.get(i));
                            if (!CollectionUtils.isEmpty(fieldStyleMap.get(numberAlias))) {
                                // The style is worked out from slot 2 when it is non-null, else
                                // from slot 0, and it is written into slot 1. Example: the cell
                                // {10, "", null} whose alias has styles gets its style from 10.
                                Object val = null != cellObj[2] ? cellObj[2] : cellObj[0];
                                cellObj[1] = ReportBodyUtils.getStyle(val, fieldStyleMap, numberAlias, null);
                            }
                        }
                    }
                }

                long updateBodyStyleTime = System.currentTimeMillis();
                LOGGER.info("updateBodyStyleTime_cost:{}", updateBodyStyleTime - updateRowAndColCfgInfoTime);

                // Only the restyled body rows are sent to the control.
                invokeControl(new RowStyleCallBackInfo(reportInfo.getBody()));
                long invokeControlTime = System.currentTimeMillis();
                LOGGER.info("invokeControlTime_cost:{}", invokeControlTime - updateBodyStyleTime);
            }
        }
    }


    /**
     * 判断fieldStyleMap中是否有公式
     *
     * @param fieldStyleMap
     * @return
     */
    private boolean hasFormula(Map<String, List<ReportStyleMapInfo>> fieldStyleMap) {
        for (List<ReportStyleMapInfo> styleMapInfos : fieldStyleMap.values()) {
            // True as soon as any style entry has an R part whose T is "1".
            if (styleMapInfos.stream().anyMatch(reportStyleMapInfo -> "1".equals(reportStyleMapInfo.getR().getT()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加图例
     *
     * @param legendStr 图例字符串
     */
    public void addLegend(String legendStr) {
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        List<FieldInfo> legends = SerializationUtils.fromJsonStringToList(legendStr, FieldInfo.class);
        if (!CollectionUtils.isEmpty(legends)) {
            // One batch of global ids, one per legend, given out in list order.
            long[] longs = DB.genGlobalLongIds(legends.size());
            int i = 0;
            for (FieldInfo fieldInfo : legends) {
                fieldInfo.setRowFieldId(String.valueOf(longs[i++]));
            }
        }
        // The legend list is replaced as a whole; an empty or unparsed list is stored as it came.
        reportConfigInfo.setLegend(legends);
        this.putPageCache("reportConfigInfo", reportConfigInfo);
    }

    /**
     * 清空图例
     */
    public void delLegend() {
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class);
        // Clears the cached list in place and then stores the config back.
        reportConfigInfo.getLegend().clear();
        this.putPageCache("reportConfigInfo", reportConfigInfo);
    }
}
