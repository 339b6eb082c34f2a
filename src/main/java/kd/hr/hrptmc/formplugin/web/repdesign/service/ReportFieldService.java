/*
 * Handles field operations in the report designer page: menu clicks on row, column and legend
 * fields, drag-and-drop of header fields, and the check run before a field is deleted. Each
 * operation reads the shared configuration objects from the page cache under fixed keys
 * ("rowAndColumnCfgInfo", "reportConfigInfo", "reportManageConfigInfo", "anObjDetailInfo",
 * "filter"), changes them in memory and writes them back under the same key. Where the client must
 * redraw, a callback object is sent with invokeControl after the cache is written, so the client
 * sees the saved state. Operations that touch several objects write each one back, because a later
 * reader in the same call may read the cache again rather than reuse the local object.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.google.common.collect.Lists;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.repdesign.RptDisplaySchemeService;
import kd.hr.hrptmc.business.repdesign.enums.RowOrColOperateEnum;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.business.repdesign.opt.DimCountCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.MergeOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptCfgCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDragFieldCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptFieldCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptFieldDeleteCallBackInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexReportPageHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.subtotal.ReportSubTotalHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.util.AdvanceSortUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ChartTopNUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportFieldSetVpUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.SummaryAlgorithmUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.TransformUtil;
import kd.hr.hrptmc.formplugin.web.workbench.service.WorkBenchService;

public class ReportFieldService extends ReportService {

    /**
     * Shared logger; clickMenuItem sends any exception from a menu action here instead of passing
     * it to the caller.
     */
    private static final Log LOGGER = LogFactory.getLog(ReportFieldService.class);
    /**
     * Handles pre-index fields and the dimension map; used by the delete, pre-index delete and
     * dimension-map menu actions.
     */
    private final PreIndexReportPageHandler preIndexHandler;


    /**
     * The plugin supplies the view and model used for tips and loading masks; the cache service is
     * passed on to the parent, which owns the page-cache access methods.
     */
    public ReportFieldService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
        preIndexHandler = new PreIndexReportPageHandler(plugin);
    }

    /**
     * 菜单项点击操作
     */
    public void clickMenuItem(String param) {
        try {
            // The JSON parameter carries the operate type, the field alias, the operate area
            // ("row", "legend" or column), the method value and optional extra data.
            RowOrColClickOptInfo operateInfo = SerializationUtils.fromJsonString(param, RowOrColClickOptInfo.class);
            // If the operate type matches no enum value, requireNonNull throws; the catch block
            // below logs it, so an unknown menu item does nothing.
            switch (Objects.requireNonNull(RowOrColOperateEnum.of(operateInfo.getOperateType()))) {
                case SETDISPLAYNAME:
                    ReportManagePopUtil.openSetDisplayNamePop(this.plugin, operateInfo,
                            getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class));
                    break;
                case SETDISPLAYMODE:
                    ReportManagePopUtil.openSetDisplayModePop(this.plugin, operateInfo,
                            getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class));
                    break;
                case SETDATAFORMAT:
                    ReportManagePopUtil.openSetDataFormatPop(this.plugin, operateInfo,
                            getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class));
                    break;
                case AGGREGATION:
                    aggregationField(operateInfo);
                    break;
                case SETSORT:
                    setSort(operateInfo);
                    break;
                case SHOWEMPTYCOL:
                    showEmptyCol(operateInfo);
                    break;
                case DELETEFIELD: {
                    // The order matters here: deleteField writes "reportConfigInfo" to the cache
                    // first, so the copy read two lines below already has the field removed before
                    // the jump configuration for that alias is updated and saved again.
                    deleteField(operateInfo);
                    preIndexHandler.getDimMapHandler().updateDimMapCacheForRemovePreIndex(operateInfo.getFieldAlias());
                    ReportConfigInfo reportConfigInfo =
                            getPageCache("reportConfigInfo", ReportConfigInfo.class);
                    ReportJumpConfigService.getInstance().updateJumpConfigCache(operateInfo.getFieldAlias(),
                            reportConfigInfo);
                    putPageCache("reportConfigInfo", reportConfigInfo);
                    break;
                }
                case DELETEPREIDX:
                    preIndexHandler.deletePreIdx(operateInfo);
                    break;
                case SPLITMERGEFIELD:
                    splitMergeField(operateInfo);
                    break;
                case SETDIMMAP:
                    // The raw parameter goes to the pre-index handler first, and the dimension map
                    // is set only after that step.
                    preIndexHandler.dragNewPreIndexHandle(param);
                    preIndexHandler.getDimMapHandler().setDimMap(operateInfo);
                    break;
                case CONVERTIDX:
                    dimCount(operateInfo);
                    break;
                case SETROWALIGN:
                    setRowAlign(operateInfo);
                    break;
                case ADVANCESORT:
                    advanceSort(operateInfo);
                    break;
                case VSCALE:
                    setVp(operateInfo);
                    break;
                case SETTOPN: {
                    ReportHeadRowAndColCfgInfo rowAndColCfgInfo =
                            getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
                    ChartTopNUtil.showTopNConfigForm(plugin, param, rowAndColCfgInfo);
                    putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
                    break;
                }
                case HIDECOL:
                    setHideCol(operateInfo);
                    break;
                case ORGDRILLING:
                    orgDrilling(operateInfo);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    /**
     * Switches "display as vertical proportion" on or off for one row field; the method string is
     * parsed as a boolean, so any value other than "true" (ignoring case) means off.
     */
    private void setVp(RowOrColClickOptInfo operateInfo) {
        // The loading mask is shown before validation because validateSetVp is given the manage
        // config and may take time; the finally block hides the mask on every path.
        getPlugin().getView().showLoading(new LocaleString(ResManager.loadKDString("加载中...", "ReportFieldService_2",
                "hrmp-hrptmc-formplugin")));
        try {
            String fieldAlias = operateInfo.getFieldAlias();
            String method = operateInfo.getMethod();
            // When validation fails, nothing is changed and only the row-limit tip is shown.
            if (ReportFieldSetVpUtil.validateSetVp(fieldAlias, Boolean.parseBoolean(method), getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class))) {
                ReportHeadRowAndColCfgInfo rowAndColCfgInfo =
                        getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
                RowFieldInfo rowField = null;
                for (RowFieldInfo row : rowAndColCfgInfo.getRows()) {
                    // Only plain rows (merge type "0") are searched, and only the first one whose
                    // group alias matches is changed. If none matches, rowField stays null and
                    // that null is what gets serialized into the callback.
                    if (HRStringUtils.equals(row.getMergeType(), "0") && HRStringUtils.equals(fieldAlias, row.getGroupName().getNumberAlias())) {
                        row.getGroupName().setVp(Boolean.parseBoolean(method));
                        rowField = row;
                        break;
                    }
                }
                putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
                invokeControl(new RowOrColClickOptCallBackInfo(RowOrColOperateEnum.VSCALE.getOperate(), SerializationUtils.toJsonString(rowField), "row", true));
            } else {
                getPlugin().getView().showTipNotification(
                        ResManager.loadKDString("当前数据行数超出50，无法开启“显示为纵向比例”。", "ReportFieldService_1", "hrmp-hrptmc-formplugin")
                );
            }
        } finally {
            getPlugin().getView().hideLoading();
        }
    }

    /**
     * Sets the hidden-column flag of the first plain (merge type "0") row whose group alias
     * matches; there is no callback, so the change only reaches the cache.
     */
    private void setHideCol(RowOrColClickOptInfo operateInfo) {
        String fieldAlias = operateInfo.getFieldAlias();
        String isHide = operateInfo.getMethod();
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo =
                getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
        for (RowFieldInfo row : rowAndColCfgInfo.getRows()) {
            if (HRStringUtils.equals(row.getMergeType(), "0") && HRStringUtils.equals(fieldAlias, row.getGroupName().getNumberAlias())) {
                row.getGroupName().sethCol(Boolean.parseBoolean(isHide));
                break;
            }
        }
        putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
    }


    /**
     * Turns organisation drilling on or off for one row field, and keeps at most one field
     * switched on across all row fields, nested ones included.
     */
    private void orgDrilling(RowOrColClickOptInfo operateInfo) {
        String fieldAlias = operateInfo.getFieldAlias();
        boolean isDrilling = Boolean.parseBoolean(operateInfo.getMethod());
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo =
                getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
        List<FieldInfo> allFieldInfo = FieldInfoUtil.getAllRowFields(rowAndColCfgInfo.getRows());
        // Example: fields A, B, C with B on. Switching C on sets C true and A, B false. Switching
        // C off sets only C false and leaves A and B as they were.
        for (FieldInfo row : allFieldInfo) {
            //只有一个可以设置成为true
            if (HRStringUtils.equals(fieldAlias, row.getNumberAlias())) {
                row.setOrgDrilling(isDrilling);
            } else if (isDrilling) {
                row.setOrgDrilling(false);
            }
        }
        putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
    }

    /**
     * 字段聚合
     */
    private void aggregationField(RowOrColClickOptInfo operateInfo) {
        String method = operateInfo.getMethod();
        String fieldAlias = operateInfo.getFieldAlias();

        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class,
                new ReportHeadRowAndColCfgInfo());
        // 设置聚合方式
        if ("row".equals(operateInfo.getOperateArea())) {
            rowAndColCfgInfo.getRows().stream()
                    .filter(
                            rowFieldInfo -> HRStringUtils.equals(rowFieldInfo.getGroupName().getType(),
                                    "2")
                                    && HRStringUtils.equals(rowFieldInfo.getGroupName().getNumberAlias(), fieldAlias))
                    .forEach(rowFieldInfo -> rowFieldInfo.getGroupName().setAlgorithm(method));
        } else {
            rowAndColCfgInfo.getColumns().stream()
                    .filter(fieldInfo -> HRStringUtils.equals(fieldInfo.getType(),
                            "2") && HRStringUtils.equals(fieldInfo.getNumberAlias(), fieldAlias))
                    .forEach(fieldInfo -> fieldInfo.setAlgorithm(method));
        }
        putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
    }

    /**
     * 字段排序
     */
    private void setSort(RowOrColClickOptInfo operateInfo, FieldInfo fieldInfo, String fieldInfoStr, Object cacheObj) {
        String method = operateInfo.getMethod();
        String fieldAlias = operateInfo.getFieldAlias();
        // 是否为高级排序
        String data = operateInfo.getData();
        // Custom sort: the snapshot JSON is cached under "fieldInfoBeforeSort" before the
        // field-sort info is cleared, so the snapshot still holds the old settings while the popup
        // is open.
        if (SortEnum.CUSTOM.getValue().equals(method)) {
            if (!"legend".equals(operateInfo.getOperateArea())) {
                // The advance-sort marker from the request data is cached for row and column sorts
                // only; legend sorts never write it.
                putPageCache("isAdvanceSort", data);
            }
            putPageCache("fieldInfoBeforeSort", fieldInfoStr);
            if (fieldInfo != null) {
                fieldInfo.setFieldSortInfo(null);
            }
            ReportManagePopUtil.openCustomSortPop(this.plugin, operateInfo, fieldInfoStr);
        } else if (SortEnum.FIELD.getValue().equals(method)) {
            if (!"legend".equals(operateInfo.getOperateArea())) {
                putPageCache("isAdvanceSort", data);
            }
            putPageCache("fieldInfoBeforeSort", fieldInfoStr);
            if (fieldInfo != null) {
                fieldInfo.setCustomSort(null);
            }
            // The alias is turned into a field number before the list is built, so the field
            // itself is left out of its own sort choices.
            String number = FieldInfoUtil.getNumber(fieldAlias);
            ReportManagePopUtil.openFieldSortPop(this.plugin, operateInfo, fieldInfoStr, getFieldSortList(number));
        } else {
            if ("row".equals(operateInfo.getOperateArea())) {
                // Row sorts go through validateSort first; when it fails, nothing is changed or
                // cached.
                if (!validateSort(operateInfo)) {
                    return;
                }
            }
            if (fieldInfo != null) {
                fieldInfo.setCustomSort(null);
                fieldInfo.setFieldSortInfo(null);
                fieldInfo.setSort(method);
            }
            // For the legend, fieldInfo is element 0 of cacheObj's legend list, so writing back
            // cacheObj saves the change made to fieldInfo above.
            if ("legend".equals(operateInfo.getOperateArea())) {
                putPageCache("reportConfigInfo", cacheObj);
            } else {
                putPageCache("rowAndColumnCfgInfo", cacheObj);
            }
            if (!"legend".equals(operateInfo.getOperateArea())) {
                ReportConfigInfo reportConfigInfo =
                        getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
                // The advance-sort list in the report config is brought in line with the new sort.
                // The config is saved and sent to the client only when the helper returns false.
                if (!AdvanceSortUtil.updateAdvanceSort(reportConfigInfo, fieldInfo, operateInfo.getOperateArea(), method)) {
                    putPageCache("reportConfigInfo", reportConfigInfo);
                    invokeControl(new RptCfgCallBackInfo(
                            getPageCache("reportConfigInfo", ReportConfigInfo.class)));
                }
            }
        }
    }

    /**
     * 字段排序
     */
    private void setSort(RowOrColClickOptInfo operateInfo) {
        if ("legend".equals(operateInfo.getOperateArea())) {
            ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class);
            // Legend sorting always works on the first legend field only.
            FieldInfo fieldInfo = reportConfigInfo.getLegend().get(0);
            String fieldInfoStr = SerializationUtils.toJsonString(fieldInfo);
            setSort(operateInfo, fieldInfo, fieldInfoStr, reportConfigInfo);
        } else {
            ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class);
            FieldInfo fieldInfo = FieldInfoUtil.getFieldInfo(operateInfo, rowAndColCfgInfo);
            String fieldInfoStr = ReportManagePopUtil.getFieldInfo(operateInfo, rowAndColCfgInfo);
            setSort(operateInfo, fieldInfo, fieldInfoStr, rowAndColCfgInfo);
        }
    }

    /**
     * 验证排序合法性
     */
    private boolean validateSort(RowOrColClickOptInfo operateInfo) {
        if (SortEnum.NONE.getValue().equals(operateInfo.getMethod())) {
            ReportConfigInfo reportConfigInfo =
                    getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
            // getSubtotal() being non-null is not enough: the subtotal must also be switched on
            // before its fields are checked.
            if (null != reportConfigInfo.getSubtotal() && reportConfigInfo.getSubtotal().getSubtotal()) {
                List<String> numberAliass = reportConfigInfo.getSubtotal().getFields().stream()
                        .map(FieldInfo::getNumberAlias)
                        .collect(Collectors.toList());
                if (numberAliass.contains(operateInfo.getFieldAlias())) {
                    plugin.getView().showTipNotification(ResManager.loadKDString("当前维度已开启小计行，不支持“不排序”逻辑。",
                            "ReportManageEditPlugin_19", "hrmp-hrptmc-formplugin"));
                    ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class);
                    String fieldInfoStr = ReportManagePopUtil.getFieldInfo(operateInfo, rowAndColCfgInfo);
                    // The callback sends the field's current, unchanged JSON back to the client so
                    // it can undo the selection that was rejected.
                    invokeControl(new RowOrColClickOptCallBackInfo(RowOrColOperateEnum.SETSORT.getOperate(),
                            fieldInfoStr, "row", false));
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Builds the drop-down choices for sorting by another field, one item per data-set field, with
     * its name as caption, its alias as value and its value type as image key.
     */
    private List<ComboItem> getFieldSortList(String fieldAlias) {
        //获取页面汇总行配置信息和数据集字段信息
        ReportConfigInfo reportConfigInfo =
                getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        // Any report type other than "1" counts as a summary report here, and index fields are
        // then left out of the choices.
        boolean isSummary = !"1".equals(reportConfigInfo.getType());
        AnObjDetailInfo anObjDetailInfo = getPageCache("anObjDetailInfo", AnObjDetailInfo.class,
                new AnObjDetailInfo());
        List<ComboItem> items = new ArrayList<>(16);
        //遍历数据集字段信息，过滤指标字段，转为ComboItem
        for (QueryFieldBo queryFieldBo : anObjDetailInfo.getQueryFields()) {
            // The expression groups as (isSummary && isIndex) || sameField, so the field itself is
            // skipped whatever the report type. Example: in a type "2" report, an index field and
            // the field being sorted are both dropped, while other dimensions are kept.
            boolean flag = isSummary && TransformUtil.isIndex(queryFieldBo.getValueType())
                    || fieldAlias.equals(queryFieldBo.getFieldAlias());
            if (flag) {
                continue;
            }
            ComboItem fieldItem = new ComboItem();
            fieldItem.setCaption(queryFieldBo.getFieldName());
            fieldItem.setValue(queryFieldBo.getFieldAlias());
            fieldItem.setImageKey(queryFieldBo.getValueType());
            items.add(fieldItem);
        }
        return items;
    }


    /**
     * 行列空值显示
     */
    private void showEmptyCol(RowOrColClickOptInfo operateInfo) {
        String method = operateInfo.getMethod();
        String fieldAlias = operateInfo.getFieldAlias();

        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class,
                new ReportHeadRowAndColCfgInfo());
        // 设置空值显示
        if ("row".equals(operateInfo.getOperateArea())) {
            rowAndColCfgInfo.getRows().stream()
                    .filter(
                            rowFieldInfo -> HRStringUtils.equals(rowFieldInfo.getGroupName().getNumberAlias(),
                                    fieldAlias))
                    .forEach(rowFieldInfo -> rowFieldInfo.getGroupName().setShowEmptyCol(Boolean.parseBoolean(method)));
        } else {
            rowAndColCfgInfo.getColumns().stream()
                    .filter(fieldInfo -> HRStringUtils.equals(fieldInfo.getNumberAlias(), fieldAlias))
                    .forEach(fieldInfo -> fieldInfo.setShowEmptyCol(Boolean.parseBoolean(method)));
        }
        putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
    }

    /**
     * 删除表头字段
     */
    private void deleteField(RowOrColClickOptInfo operateInfo) {
        String fieldAlias = operateInfo.getFieldAlias();
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class,
                new ReportHeadRowAndColCfgInfo());
        ReportConfigInfo reportConfigInfo =
                getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        if ("row".equals(operateInfo.getOperateArea())) {
            List<RowFieldInfo> rows = rowAndColCfgInfo.getRows();
            removeRow(rows, fieldAlias, reportConfigInfo);
            RptDisplaySchemeService.removeRowField(reportConfigInfo.getRptDisplaySchemeInfo(), fieldAlias);
            SummaryAlgorithmUtil.updateSummaryRow(reportConfigInfo, rowAndColCfgInfo);
            AdvanceSortUtil.updateAdvanceSort(reportConfigInfo, rowAndColCfgInfo);
        } else {
            List<FieldInfo> columns = rowAndColCfgInfo.getColumns();
            // The loop runs backwards so that removing an element does not shift the indexes still
            // to be visited, which lets adjacent duplicates be removed too.
            for (int i = columns.size() - 1; i >= 0; i--) {
                if (fieldAlias.equals(columns.get(i).getNumberAlias())) {
                    columns.remove(i);
                }
            }
            RptDisplaySchemeService.removeColField(reportConfigInfo.getRptDisplaySchemeInfo(), fieldAlias);
            AdvanceSortUtil.updateAdvanceSort(reportConfigInfo, rowAndColCfgInfo);
        }
        // The column summary is updated for both areas, because removing a row index can also
        // change the column algorithm.
        SummaryAlgorithmUtil.updateSummaryCol(reportConfigInfo, rowAndColCfgInfo);
        putPageCache("reportConfigInfo", reportConfigInfo);
        putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
        // The callback takes the config back out of the cache, so it carries exactly what was just
        // saved.
        invokeControl(new RptCfgCallBackInfo(
                getPageCache("reportConfigInfo", ReportConfigInfo.class)));
    }

    /**
     * Removes matching row fields, looping backwards for the same index-shift reason as column
     * removal. For merged rows, the first matching entry is also removed from the header list of
     * the merge that owns it.
     */
    private void removeRow(List<RowFieldInfo> rows, String fieldAlias, ReportConfigInfo reportConfigInfo) {
        // 遍历行
        for (int i = rows.size() - 1; i >= 0; i--) {
            RowFieldInfo rowFieldInfo = rows.get(i);
            if (fieldAlias.equals(rowFieldInfo.getGroupName().getNumberAlias())) {
                // 清理列转行和行转列已选字段
                if (rowFieldInfo._isMerge()) {
                    // Merge type "1" is a header merge; any other merged type is looked up in the
                    // row/column transposition config.
                    MergeInfo mergeInfo = "1".equals(rowFieldInfo.getMergeType()) ? reportConfigInfo.getHeaderMerge() : reportConfigInfo.getRowColTransposition();
                    for (int j = 0; j < mergeInfo.getHeaders().size(); j++) {
                        RowFieldInfo rowFieldInfo2 = mergeInfo.getHeaders().get(j);
                        if (fieldAlias.equals(rowFieldInfo2.getGroupName().getNumberAlias())) {
                            mergeInfo.getHeaders().remove(j);
                            break;
                        }
                    }
                }
                rows.remove(i);
            }
        }
    }

    /**
     * Breaks up one merged row field: the merged entry is removed and its child fields are put
     * back into the row list at the same place, in order.
     */
    private void splitMergeField(RowOrColClickOptInfo operateInfo) {
        ReportHeadRowAndColCfgInfo reportHeadRowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class,
                new ReportHeadRowAndColCfgInfo());
        // 存放拆分后的字段
        List<RowFieldInfo> splitFields = Lists.newArrayListWithCapacity(10);
        List<RowFieldInfo> rows = reportHeadRowAndColCfgInfo.getRows();
        // The index is not advanced after a removal, so the inserts start exactly where the merged
        // field was. Each insert uses i++, so children keep their order. Example: rows [A, M, B],
        // where M has type "2" leaves x, y, become [A, x, y, B].
        for (int i = 0; i < rows.size(); ) {
            if (rows.get(i).getGroupName().getNumberAlias().equals(operateInfo.getFieldAlias())) {
                RowFieldInfo rowFieldInfo = rows.get(i);
                // 移除合并字段
                rows.remove(i);
                // 获取合并字段中的所有叶子节点字段，并记录索引
                if ("2".equals(rowFieldInfo.getMergeType())) {
                    // Only transposition merges (type "2") add their leaf fields first; the direct
                    // children are added after them by the loop below.
                    for (FieldInfo fieldInfo : rowFieldInfo._getAllGns()) {
                        RowFieldInfo rowFieldInfo1 = getRowFieldInfo(fieldInfo);
                        rows.add(i++, rowFieldInfo1);
                        splitFields.add(rowFieldInfo1);
                    }
                }
                // 穿透合并字段
                List<FieldInfo> childrenFields = "1".equals(rowFieldInfo.getMergeType()) ? rowFieldInfo.getGroupName().getFields() : rowFieldInfo.getFields();
                for (FieldInfo childFieldInfo : childrenFields) {
                    RowFieldInfo rowFieldInfo1 = getRowFieldInfo(childFieldInfo);
                    rows.add(i++, rowFieldInfo1);
                    splitFields.add(rowFieldInfo1);
                }
                break;
            }
            i++;
        }
        putPageCache("rowAndColumnCfgInfo", reportHeadRowAndColCfgInfo);
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",
                ReportConfigInfo.class, new ReportConfigInfo());
        List<RowFieldInfo> headers;
        // Method "1" clears the field from the header-merge selection; any other value uses the
        // transposition selection.
        if ("1".equals(operateInfo.getMethod())) {
            headers = reportConfigInfo.getHeaderMerge().getHeaders();
        } else {
            headers = reportConfigInfo.getRowColTransposition().getHeaders();
        }
        // 清理已选列
        for (Iterator<RowFieldInfo> iterator = headers.iterator(); iterator.hasNext(); ) {
            RowFieldInfo rowFieldInfo = iterator.next();
            if (!rowFieldInfo.getGroupName().getNumberAlias().equals(operateInfo.getFieldAlias())) continue;
            iterator.remove();
            // For a transposition split, referenced fields whose alias matches a split-out field
            // are reset to plain type "0" and merge type "0", so they no longer count as merged.
            if ("2".equals(operateInfo.getMethod())) {
                // 重置已选列中的叶子节点字段
                List<RowFieldInfo> refFields = reportConfigInfo.getRowColTransposition().getRefFields();
                for (RowFieldInfo refRowFieldInfo : refFields) {
                    for (RowFieldInfo splitField : splitFields) {
                        if (refRowFieldInfo.getGroupName().getNumberAlias().equals(splitField.getGroupName().getNumberAlias())) {
                            refRowFieldInfo.setType("0");
                            refRowFieldInfo.setMergeType("0");
                        }
                    }
                }
            }
            break;
        }
        putPageCache("reportConfigInfo", reportConfigInfo);
        invokeControl(new MergeOptCallBackInfo(reportConfigInfo, reportHeadRowAndColCfgInfo.getRows()));
    }

    /**
     * Wraps a child field as a standalone row. The child's merge reference flag is cleared first,
     * and a child that still has sub-fields becomes a header-merged row with merge type and type
     * both "1".
     */
    private RowFieldInfo getRowFieldInfo(FieldInfo childFieldInfo) {
        childFieldInfo.setMergeRef(false);
        RowFieldInfo rowFieldInfo = new RowFieldInfo(childFieldInfo);
        if (!CollectionUtils.isEmpty(childFieldInfo.getFields())) {
            rowFieldInfo.setMergeType("1");
            rowFieldInfo.setType("1");
        }
        return rowFieldInfo;
    }

    /**
     * 维度计数：将维度转换为指标
     */
    private void dimCount(RowOrColClickOptInfo operateInfo) {
        String method = operateInfo.getMethod();
        String fieldAlias = operateInfo.getFieldAlias();
        String operateArea = operateInfo.getOperateArea();
        AnObjDetailInfo anObjDetailInfo = getPageCache("anObjDetailInfo", AnObjDetailInfo.class,
                new AnObjDetailInfo());
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class,
                new ReportHeadRowAndColCfgInfo());
        CalculateFieldService service = CalculateFieldService.getInstance();
        // Only rows whose group type is "1" (a dimension) and whose alias matches are converted;
        // at most one row is changed because the loop breaks after it.
        if (!StringUtils.isEmpty(operateArea)) {
            List<RowFieldInfo> rows = rowAndColCfgInfo.getRows();
            for (Iterator<RowFieldInfo> iterator = rows.iterator(); iterator.hasNext(); ) {
                RowFieldInfo rowFieldInfo = iterator.next();
                if (!HRStringUtils.equals(rowFieldInfo.getGroupName().getType(),
                        "1") || !HRStringUtils.equals(rowFieldInfo.getGroupName().getNumberAlias(), fieldAlias)) {
                    continue;
                }
                // 计算字段通过计算字段功能生成，无法转换为指标
                if ("1".equals(rowFieldInfo.getGroupName().getFieldSrc())){
                    plugin.getView().showTipNotification(
                            ResManager.loadKDString("该维度通过计算字段功能生成，无法转换为指标。", "ReportManageEditPlugin_20", "hrmp-hrptmc-formplugin"));
                    return;
                }
                // getCountDisplayName changes the group name's LocaleString in place, and the same
                // object is then set as both display name and name.
                LocaleString displayName = getCountDisplayName(rowFieldInfo.getGroupName().getDisplayName());
                //行表头维度字段
                String calculateFieldAlias = rowFieldInfo.getGroupName().getNumber();
                //计数触发的计算字段
                String dimCountFieldAlias = service.getDimCountFieldAlias(rowFieldInfo.getGroupName().getNumber());
                //修改原字段维度计数为指标后属性
                rowFieldInfo.getGroupName().setAlgorithm(method);
                rowFieldInfo.getGroupName().setType("2");
                rowFieldInfo.getGroupName().setFieldSrc("1");// 设置为计算字段
                rowFieldInfo.getGroupName().setDisplayName(displayName);
                rowFieldInfo.getGroupName().setName(displayName);
                rowFieldInfo.getGroupName().setValueType(DataTypeEnum.INTEGER.getDataTypeKey());
                rowFieldInfo.getGroupName().setControlType(FieldControlType.INTEGER.getValue());
                rowFieldInfo.getGroupName().setEntityNumber(null);
                rowFieldInfo.getGroupName().setBaseDataNum(null);
                rowFieldInfo.getGroupName().setComplexType(FieldComplexType.NORMAL.getValue());
                rowFieldInfo.getGroupName().setCalculateField("true");
                rowFieldInfo.getGroupName().setFieldPath(null);
                rowFieldInfo.getGroupName().setSort(null);
                rowFieldInfo.getGroupName().setCustomSort(null);
                rowFieldInfo.getGroupName().setNumber(dimCountFieldAlias);
                // A random int, which may be negative, is appended to the alias. Two count
                // conversions of the same dimension therefore share a number but get different
                // aliases.
                rowFieldInfo.getGroupName().setNumberAlias(dimCountFieldAlias + new SecureRandom().nextInt());
                //存在列字段时，将该字段移到首个指标字段之前
                if (!CollectionUtils.isEmpty(rowAndColCfgInfo.getColumns())) {
                    iterator.remove();
                    int insertIndex = rows.size();
                    for (int i = 0; i < rows.size(); i++) {
                        if ("2".equals(rows.get(i).getGroupName().getType())) {
                            insertIndex = i;
                            break;
                        }
                    }
                    rows.add(insertIndex, rowFieldInfo);
                }
                // The calculated field is added only if no report calculated field already has
                // this number. The current list size is passed to the generator as its position.
                if (anObjDetailInfo.getReportCalFields().stream().noneMatch(field -> HRStringUtils.equals(field.getFieldNumber(), dimCountFieldAlias))) {
                    CalculateFieldBo calculateFieldBo = CalculateFieldService.getInstance().generateCalculateFieldForCount(calculateFieldAlias, displayName,
                            anObjDetailInfo.getReportCalFields().size());
                    anObjDetailInfo.getReportCalFields().add(calculateFieldBo);
                    anObjDetailInfo.addIndex(TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
                }
                //更新汇总算法
                ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class);
                SummaryAlgorithmUtil.updateSummaryRow(reportConfigInfo, rowAndColCfgInfo);
                //更新列区域算法
                SummaryAlgorithmUtil.updateSummaryCol(reportConfigInfo, rowAndColCfgInfo);
                putPageCache("reportConfigInfo", reportConfigInfo);
                break;
            }
            putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
        } else {
            // Without an operate area, the field must be an original data-set field; calculated
            // fields are not in getQueryFields, so that case shows the same calculated-field tip.
            QueryFieldBo queryFieldBo = anObjDetailInfo.getQueryFields().stream()
                    .filter(bo -> bo.getFieldAlias().equals(fieldAlias)).findAny().orElse(null);
            if (queryFieldBo == null) {
                plugin.getView().showTipNotification(
                        ResManager.loadKDString("该维度通过计算字段功能生成，无法转换为指标。", "ReportManageEditPlugin_20", "hrmp-hrptmc-formplugin"));
                return;
            }
            String dimCountFieldAlias = service.getDimCountFieldAlias(fieldAlias);
            if (anObjDetailInfo.getReportCalFields().stream().noneMatch(field -> HRStringUtils.equals(field.getFieldNumber(), dimCountFieldAlias))) {
                LocaleString displayName = getCountDisplayName(LocaleString.fromMap(queryFieldBo.getFieldName()));
                CalculateFieldBo calculateFieldBo = CalculateFieldService.getInstance().generateCalculateFieldForCount(fieldAlias, displayName,
                        anObjDetailInfo.getReportCalFields().size());
                anObjDetailInfo.getReportCalFields().add(calculateFieldBo);
                anObjDetailInfo.addIndex(TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
            }
        }
        // The data set is always saved and sent with the row list, so the client refreshes both
        // the header and the index list, even on the path where no row changed.
        putPageCache("anObjDetailInfo", anObjDetailInfo);
        invokeControl(new DimCountCallBackInfo(rowAndColCfgInfo.getRows(), anObjDetailInfo.getIndexList()));
        plugin.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "ReportManageEditPlugin_25", "hrmp-hrptmc-formplugin"));
    }

    /**
     * Appends the localized count suffix to each of the three language values of the given object
     * and returns that same object, not a copy. Example: a Simplified Chinese value "部门" becomes
     * "部门（计数）".
     */
    private LocaleString getCountDisplayName(LocaleString displayName) {
        LocaleString countLocalString = ResManager.getLocaleString("（计数）", "ReportManageEditPlugin_17", "hrmp-hrptmc-formplugin");
        displayName.setLocaleValue_zh_CN(displayName.getLocaleValue_zh_CN() + countLocalString.getLocaleValue_zh_CN());
        displayName.setLocaleValue_zh_TW(displayName.getLocaleValue_zh_TW() + countLocalString.getLocaleValue_zh_TW());
        displayName.setLocaleValue_en(displayName.getLocaleValue_en() + countLocalString.getLocaleValue_en());
        return displayName;
    }

    /**
     * Applies the alignment in the method value to every row whose group alias matches, with no
     * type or merge-type filter.
     */
    private void setRowAlign(RowOrColClickOptInfo operateInfo) {
        String method = operateInfo.getMethod();
        String fieldAlias = operateInfo.getFieldAlias();

        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class,
                new ReportHeadRowAndColCfgInfo());
        for (RowFieldInfo rowFieldInfo : rowAndColCfgInfo.getRows()) {
            if (HRStringUtils.equals(rowFieldInfo.getGroupName().getNumberAlias(), fieldAlias)) {
                rowFieldInfo.getGroupName().setAlign(method);
            }
        }
        putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
    }

    /**
     * All advance-sort logic is in AdvanceSortUtil, which edits both cached configs in place; both
     * are saved before the field callback is sent.
     */
    private void advanceSort(RowOrColClickOptInfo operateInfo) {
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class);
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class);
        AdvanceSortUtil.advanceSort(operateInfo, reportConfigInfo, rowAndColCfgInfo);
        putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
        putPageCache("reportConfigInfo", reportConfigInfo);
        invokeControl(new RptFieldCallBackInfo(rowAndColCfgInfo));
    }

    /**
     * 拖拽字段后，页面会将当前表头配置信息传递到后台
     */
    public void dragField(String param) {
        ReportHeadRowAndColCfgInfo oldHeadInfo = getPageCache("rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class,
                new ReportHeadRowAndColCfgInfo());
        ReportHeadRowAndColCfgInfo newHeadInfo = SerializationUtils.fromJsonString(param,
                ReportHeadRowAndColCfgInfo.class);
        // 字段ID更新为从缓存中获取到的数据中的字段ID
        FieldInfoUtil.updateFieldId(newHeadInfo, oldHeadInfo);
        // The new layout is cached before the helpers run. Each helper takes the layout as an
        // argument, but handleIndexFieldVp may write the cache again after cancelling proportions.
        putPageCache("rowAndColumnCfgInfo", newHeadInfo);
        updateSummaryRow(newHeadInfo);
        updateSummaryCol(newHeadInfo);
        updateAdvanceSort(newHeadInfo);
        // The old layout is still needed here so the display scheme can find which fields the drag
        // added.
        updateRptDisplayScheme(newHeadInfo, oldHeadInfo);
        updateFilter(newHeadInfo);
        //报表类型为2、3、4时，拖拽字段后清理跳转配置信息
        ReportConfigInfo reportConfigInfo = (ReportConfigInfo) getPageCache("reportConfigInfo", ReportConfigInfo.class);
        List<ReportJumpConfigBo> reportJumpConfigList = reportConfigInfo.getReportJumpConfigList();
        // Jump configs are cleared only for report types "2", "3" and "4", and only when the list
        // has entries.
        if (!CollectionUtils.isEmpty(reportJumpConfigList) &&
                ("2".equals(reportConfigInfo.getType()) ||
                        "3".equals(reportConfigInfo.getType()) ||
                        "4".equals(reportConfigInfo.getType()))) {
            reportJumpConfigList.clear();
            putPageCache("reportConfigInfo", reportConfigInfo);
        }
        // The callback's flag is the inverse of the validation result, so it is true only when
        // vertical proportions had to be cancelled.
        boolean validResult = handleIndexFieldVp(oldHeadInfo, newHeadInfo);
        invokeControl(new RptDragFieldCallBackInfo((ReportConfigInfo) getPageCache("reportConfigInfo",
                ReportConfigInfo.class), !validResult));
    }

    /**
     * Returns true when no index uses vertical proportion, or when the dragged layout still passes
     * the row limit. On failure, every index proportion is cancelled, the layout is cached again
     * and a tip is shown before false is returned.
     */
    private boolean handleIndexFieldVp(ReportHeadRowAndColCfgInfo oldHeadInfo, ReportHeadRowAndColCfgInfo newHeadInfo) {
        // 获取所有比例列表
        List<String> allSetVpIndexes = ReportFieldSetVpUtil.findAllSetVpIndexes(newHeadInfo);
        // 开启了显示为纵向比例，需要判断【维度列表】中数据行数是否超过限制
        if (!allSetVpIndexes.isEmpty()) {
            getPlugin().getView().showLoading(new LocaleString(ResManager.loadKDString("加载中...", "ReportFieldService_2",
                    "hrmp-hrptmc-formplugin")));
            boolean validResult = true;
            try {
                validResult = ReportFieldSetVpUtil.validateForDragDimField(oldHeadInfo, newHeadInfo, getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class));
                if (!validResult) {
                    ReportFieldSetVpUtil.cancelAllIndexVp(newHeadInfo);
                    putPageCache("rowAndColumnCfgInfo", newHeadInfo);
                    getPlugin().getView().showTipNotification(
                            ResManager.loadKDString("当前数据行数超出50，“显示为纵向比例”功能已失效。", "ReportFieldService_3", "hrmp-hrptmc-formplugin")
                    );
                }
            } finally {
                getPlugin().getView().hideLoading();
            }
            return validResult;
        }
        return true;
    }

    /**
     * The row summary is always recalculated, but the report config is saved only when subtotals
     * or a total row are on.
     */
    private void updateSummaryRow(ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class,
                new ReportConfigInfo());
        SummaryAlgorithmUtil.updateSummaryRow(reportConfigInfo, rowAndColCfgInfo);
        if (ReportSubTotalHandler.getIsSubTotal(reportConfigInfo) || reportConfigInfo.getTotal()) {
            putPageCache("reportConfigInfo", reportConfigInfo);
        }
    }

    /**
     * Saved only when a column algorithm exists after the update.
     */
    private void updateSummaryCol(ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class,
                new ReportConfigInfo());
        SummaryAlgorithmUtil.updateSummaryCol(reportConfigInfo, rowAndColCfgInfo);
        if (null != reportConfigInfo.getAlgorithmCol()) {
            putPageCache("reportConfigInfo", reportConfigInfo);
        }
    }

    /**
     * Unlike the two summary helpers, this one always writes the report config back.
     */
    private void updateAdvanceSort(ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class);
        AdvanceSortUtil.updateAdvanceSort(reportConfigInfo, rowAndColCfgInfo);
        putPageCache("reportConfigInfo", reportConfigInfo);
    }

    /**
     * When the first row is shown in "tile" mode, the filter on that row's field is switched to
     * allow several base-data values. Nothing is done when there are no rows or no filters.
     */
    private void updateFilter(ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        List<FilterBo> filterBoList = getPageCache("filter", FilterBo.class);
        if (CollectionUtils.isEmpty(rowAndColCfgInfo.getRows()) || CollectionUtils.isEmpty(filterBoList)) {
            return;
        }
        RowFieldInfo rowFieldInfo = rowAndColCfgInfo.getRows().get(0);
        if ("tile".equals(rowFieldInfo.getGroupName().getDisplayMode())) {
            // The filter is matched on the row's field number, not its alias; only the first
            // matching filter is changed.
            filterBoList.stream().filter(filterBo -> filterBo.getFieldAlias().equals(rowFieldInfo.getGroupName().getNumber())).findAny().ifPresent(
                    filterBo -> filterBo.setBaseDataMul(true)
            );
        }
        putPageCache("filter", filterBoList);
    }

    /**
     * Adds newly dragged fields to the display scheme. A change in the number of row fields
     * (nested fields included) is handled as a row change; otherwise column aliases are compared.
     */
    private void updateRptDisplayScheme(ReportHeadRowAndColCfgInfo newHeadInfo, ReportHeadRowAndColCfgInfo oldHeadInfo) {
        Map<String, FieldInfo> newFieldMap = FieldInfoUtil.getAllRowFieldMap(newHeadInfo.getRows());
        Map<String, FieldInfo> oldFieldMap = FieldInfoUtil.getAllRowFieldMap(oldHeadInfo.getRows());
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class);
        RptDisplaySchemeInfo rptDisplaySchemeInfo = reportConfigInfo.getRptDisplaySchemeInfo();
        // 更新展示方案缓存
        if (newFieldMap.size() != oldFieldMap.size()) {
            // 获取增加的字段
            List<String> keyList = new ArrayList<>(newFieldMap.keySet());
            // The set difference leaves only keys that are new. Example: old rows {a, b}, new rows
            // {a, b, c} gives [c], and c is added to the scheme.
            keyList.removeAll(oldFieldMap.keySet());
            for (String key : keyList) {
                FieldInfo fieldInfo = newFieldMap.get(key);
                RptDisplaySchemeService.addRowField(rptDisplaySchemeInfo, fieldInfo);
            }
        } else {
            List<String> newColKeys =
                    newHeadInfo.getColumns().stream().map(FieldInfo::getNumberAlias).collect(Collectors.toList());
            List<String> oldColKeys =
                    oldHeadInfo.getColumns().stream().map(FieldInfo::getNumberAlias).collect(Collectors.toList());
            // Column aliases missing from the old layout are added; each alias is looked up again
            // to get its full FieldInfo.
            newColKeys.removeAll(oldColKeys);
            for (String key : newColKeys) {
                newHeadInfo.getColumns().stream()
                        .filter(fieldInfo -> fieldInfo.getNumberAlias().equals(key))
                        .findAny()
                        .ifPresent(fieldInfo -> RptDisplaySchemeService.addColField(rptDisplaySchemeInfo, fieldInfo));
            }
        }
        putPageCache("reportConfigInfo", reportConfigInfo);
    }

    /**
     * 删除字段前验证
     */
    public void checkDeleteField(String param) {
        Map<String, String> paramMap = SerializationUtils.fromJsonString(param, Map.class);
        ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo",
                ReportManageConfigInfo.class);
        // The model's id value is cast straight to long, and the current workbench report id is
        // parsed from a string.
        long rptManageId = (long) (plugin.getView().getModel().getValue("id"));
        String publishWorkStatus = (String) (plugin.getView().getModel().getValue("publishworkstatus"));
        // Publish status "A" is tested first, so the workbench lookup runs only for reports in
        // that status.
        if (HRStringUtils.equals(publishWorkStatus, "A") && WorkBenchService.checkWorkBenchReference(rptManageId,
                Long.parseLong(reportManageConfigInfo.getCurWorkRpt().getWorkRptId()),
                paramMap.get("fieldAlias"), paramMap.get("opType"))) {
            plugin.getView().showErrorNotification(ResManager.loadKDString("已被工作台引用，不允许删除。",
                    "ReportManageList_17", "hrmp-hrptmc-formplugin"));
            // The callback carries the allow flag together with the original op type, so the
            // client can finish or cancel the operation it started.
            invokeControl(new RptFieldDeleteCallBackInfo(false, paramMap.get("opType")));
        } else {
            invokeControl(new RptFieldDeleteCallBackInfo(true, paramMap.get("opType")));
        }
    }
}
