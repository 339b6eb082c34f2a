/*
 * Opens the report designer's dialogs and pages. Each static method builds a show parameter for
 * one target form, packs pieces of the report configuration into custom parameters (mostly as JSON
 * through SerializationUtils), and calls showForm on the calling plugin's view. Most dialogs are
 * modal and register a CloseCallBack whose action key is one of the CALLBACK_KEY constants,
 * sometimes with the operate area or a sequence joined on, so the caller's close handler can tell
 * which dialog returned. Several methods also read state from the caller: the page cache entry
 * "anObjDetailInfo", model values such as "issyspreset", and the caller's own show status, which
 * decides whether the child opens read-only. getFieldInfo is the shared lookup that finds the
 * clicked row or column field and serializes it for the display name, data format and display mode
 * dialogs.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.utils.IDStringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.preindex.PresetIndexServiceHelper;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.RptDisplaySchemeService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.ChartNotesInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeOtherInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBillHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportMarkInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;
import kd.hr.hrptmc.common.model.preindex.PresetIndexDimMapBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterDataBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalRowConfigBo;
import kd.hr.hrptmc.formplugin.web.repdesign.SetReportMarkPlugin;
import kd.hr.hrptmc.formplugin.web.workbench.service.WorkBenchService;

/**
 * Description: 报表管理弹窗工具类
 */
public class ReportManagePopUtil {

    /**
     * Base action key for the display name dialog. The key actually registered has "_" and the
     * operate area appended, so a row click registers "setdisplayname_row".
     */
    public static final String CALLBACK_KEY_SETDISPLAYNAME = "setdisplayname";
    /**
     * Base action key for the data format dialog, suffixed with "_" and the operate area in the
     * same way as the display name key.
     */
    public static final String CALLBACK_KEY_SETDATAFORMAT = "setdataformat";
    //显示设置
    public static final String CALLBACK_KEY_SETDISPLAYMODE = "setdisplaymode";
    //报表风格
    public static final String CALLBACK_KEY_SETDISPLAYSCHEME = "setdisplayscheme";
    /**
     * Action key for the dialog that edits a single display scheme entry, kept apart from the
     * whole-scheme key above.
     */
    public static final String CALLBACK_KEY_SETDISPLAYSCHEMEETY = "setdisplayschemeety";
    /**
     * Action key used by openRptMarkPop whether the mark comes from unsaved data or from a stored
     * record.
     */
    public static final String CALLBACK_KEY_SETRPTMARK = "setrptmark";
    /**
     * Action key for the edit report dialog. It is registered even when that dialog is forced into
     * view status.
     */
    public static final String CALLBACK_KEY_EDITREPORT = "editreport";
    //自定义排序
    public static final String CALLBACK_KEY_CUSTOMSORT = "customsort";
    //字段排序
    public static final String CALLBACK_KEY_FIELDSORT = "fieldsort";

    /**
     * Action key for the data filter dialog opened by openDataFilterForm.
     */
    public static final String CALLBACK_KEY_DATAFILTER = "dataFilter";

    /**
     * Action key for the base data lookup list. It carries no field identity, so the caller must
     * remember which field started the lookup.
     */
    public static final String CALLBACK_KEY_BASEDATA_F7 = "baseDataF7";

    /**
     * Action key for the split date dialog opened by openSplitDate.
     */
    public static final String CALLBACK_KEY_SPLIT_DATE = "splitDate_f7";

    /**
     * Move-to key. It is registered behind the selected sequence and "_", so moving from sequence
     * 3 registers "3_moveto" and the handler reads the source row from the prefix.
     */
    public static final String CALLBACK_KEY_MOVE_TO = "moveto";


    /**
     * Action key for the merge other dialog. The constant name is spelled as shown, and callers
     * must use it as it stands.
     */
    public static final String CALLBACK_KEY_MERGE_OHTER = "mergeother";

    //编辑图表的备注
    public static final String CALLBACK_KEY_SHOW_NOTES = "shownotes";

    /**
     * Opens the preview in a new main tab instead of a modal, so no close callback is registered
     * and nothing comes back to the caller. Both configuration arguments are passed on as strings
     * that are already serialized.
     */
    public static void openPreViewPage(AbstractFormPlugin plugin, String reportManage, String reportMark){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_report_preview");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("reportManageConfigInfo", reportManage);
        // The preview marker is set as the text "true", not as a boolean value.
        showParameter.setCustomParam("mark_is_report_preview", "true");
        showParameter.setCustomParam("reportMarkInfo", reportMark);
        // The report name is read from the caller's data entity at call time, not taken from the
        // reportManage string.
        showParameter.setCustomParam("rptname",plugin.getView().getModel().getDataEntity().getString("name") );
        showParameter.setHasRight(true); //设置预览权限
        plugin.getView().showForm(showParameter);
    }

    /**
     * Opens a lookup list for any base data entity number in a modal window. The chosen rows come
     * back through CALLBACK_KEY_BASEDATA_F7.
     */
    public static void openBaseDataF7(AbstractFormPlugin plugin,String baseDataNum){
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(baseDataNum, true);
        listShowParameter.setLookUp(true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_BASEDATA_F7));
        plugin.getView().showForm(listShowParameter);
    }

    /**
     * Opens the data filter dialog for the report's analysis object. When isView is true it is
     * shown read-only; otherwise the default status is kept.
     */
    public static void openDataFilterForm(AbstractFormPlugin plugin, ReportManageConfigInfo reportManageConfigInfo,
                                          boolean isView) {
        FormShowParameter showParam = new FormShowParameter();
        showParam.setFormId("hrptmc_datafilter");
        // The analysis object id is stored as a string and parsed here. An id that is not numeric
        // throws NumberFormatException before any dialog opens.
        showParam.setCustomParam("anObjId",
                Long.parseLong(reportManageConfigInfo.getAssignObj().getAnObj().getId()));
        String dataFilterValue = reportManageConfigInfo.getDataFilter();
        // The existing filter string is passed through unchanged, so the dialog starts from the
        // current filter.
        showParam.setCustomParam("datafilter", dataFilterValue);
        if (isView){
            showParam.setStatus(OperationStatus.VIEW);
        }
        showParam.getOpenStyle().setShowType(ShowType.Modal);
        showParam.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_DATAFILTER));
        plugin.getView().showForm(showParam);

    }

    public static void openSummaryAlgorithm(AbstractFormPlugin plugin, String formId, ReportManageConfigInfo rptManageConfigInfo,
                                            List<FieldInfo> dimFields, List<FieldInfo> indexFields, String rowOrCol) {
        ReportConfigInfo reportConfigInfo = rptManageConfigInfo.getReportConfig();
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The child is forced into VIEW status when the report is a system preset or when the
        // caller itself runs in VIEW, which is checked through the status text.
        Boolean isSysPreset = (Boolean) plugin.getView().getModel().getValue("issyspreset");
        if (isSysPreset||"VIEW".equals(plugin.getView().getFormShowParameter().getStatus().toString())){
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
        // Both field lists are serialized so the dialog can offer the dimension and index fields
        // to total on.
        formShowParameter.setCustomParam("dimFields",SerializationUtils.toJsonString(dimFields));
        formShowParameter.setCustomParam("indexFields",SerializationUtils.toJsonString(indexFields));
        //判断是行合计还是列合计
        if (HRStringUtils.equals(rowOrCol, "row")){
            //行合计
            ReportTotalRowConfigBo reportTotalRowConfigBo = SummaryAlgorithmUtil.reportConfigInfo2ReportTotalRowConfig(reportConfigInfo);
            // For "row", the config is first converted into a ReportTotalRowConfigBo and then
            // serialized. Any other value of rowOrCol takes the column branch, which sends the
            // stored algorithm column config as it is, or null when none exists.
            formShowParameter.setCustomParam("reportTotalConfig",SerializationUtils.toJsonString(reportTotalRowConfigBo));
            // The virtual entity total row flag is added only when a virtual config exists;
            // otherwise the dialog receives no such key.
            if (rptManageConfigInfo.getVirtualConfigInfo() != null) {
                formShowParameter.setCustomParam("virtualEntityEnableTotalRow",rptManageConfigInfo.getVirtualConfigInfo().getTotalRow());
            }
        }else {
            //列合计
            formShowParameter.setCustomParam("reportTotalConfig",null != reportConfigInfo.getAlgorithmCol() ? SerializationUtils.toJsonString(reportConfigInfo.getAlgorithmCol()) : null);
        }
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        plugin.getView().showForm(formShowParameter);
    }

    /**
     * Opens the filter dialog for one filter field. It adds date-specific context, marks whether
     * preset indexes require the field, and may forbid including subordinate organizations.
     */
    public static void openFilter(AbstractFormPlugin plugin,
                                  ReportManageConfigInfo reportManageConfigInfo, FilterDataBo filterDataBo) {

        // A null config returns silently without opening anything. filterDataBo has no such check
        // and is dereferenced below.
        if(reportManageConfigInfo==null){
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_filter");
        // The whole FilterDataBo is sent as "controlType", next to the report's current filter
        // list.
        parameter.setCustomParam("controlType",SerializationUtils.toJsonString(filterDataBo));
        parameter.setCustomParam("filter",SerializationUtils.toJsonString(reportManageConfigInfo.getFilter()));

        // Only date filters get the cached analysis object detail and, when publishing applies,
        // the workbench reference flag.
        FilterType filterType = FilterType.getFilterTypeByValue(filterDataBo.getData().getFilterType());
        if (FilterType.DATE == filterType) {
            parameter.setCustomParam("anObjDetailInfo", plugin.getView().getPageCache().get("anObjDetailInfo"));
            String publishWorkStatus = (String)plugin.getView().getModel().getValue("publishworkstatus");
            // The workbench check runs only when the model's publishworkstatus equals "A". It asks
            // whether this field alias is referenced for the "deleteFilter" operation, and the
            // current work report id must be numeric.
            if (HRStringUtils.equals(publishWorkStatus, "A")) {
                boolean isWorkBenchRef = WorkBenchService.checkWorkBenchReference(reportManageConfigInfo.getId(),
                        Long.parseLong(reportManageConfigInfo.getCurWorkRpt().getWorkRptId()),
                        filterDataBo.getData().getFieldAlias(), "deleteFilter");
                parameter.setCustomParam("isWorkBenchRef", isWorkBenchRef);
            }
        }

        // 设置预设指标：1)设置预设指标是否限制为必录
        List<DimMapBo> dimMaps = reportManageConfigInfo.getWorkRpt().stream().map(WorkRptInfo::getDimMaps)
                .flatMap(Collection::stream).collect(Collectors.toList());
        // dimMaps is flattened from every work report. When it is empty, "preIndexMust" is never
        // set. preIndexIds takes every map's preset index id, while the params come only from
        // entries whose dimRealFrom is "30" and whose dimNumber equals this field's alias. For
        // example, maps for indexes 11 and 12, with one matching entry whose param is "p1", give
        // fieldIsMustInput([11, 12], {"p1"}).
        if (CollectionUtils.isNotEmpty(dimMaps)) {
            List<Long> preIndexIds = dimMaps.stream().map(DimMapBo::getPreIndexId).collect(Collectors.toList());
            List<DimMapEntryBo> dimMapEntryBos = dimMaps.stream().map(DimMapBo::getDimMapEntryBos).flatMap(Collection::stream).filter(dimMapEntryBo -> "30".equals(dimMapEntryBo.getDimRealFrom()) && dimMapEntryBo.getDimNumber().equals(filterDataBo.getData().getFieldAlias())).collect(Collectors.toList());
            Set<String> preIndexParams = dimMapEntryBos.stream().map(DimMapEntryBo::getPreIndexParam).collect(Collectors.toSet());
            PresetIndexServiceHelper presetIndexServiceHelper = new PresetIndexServiceHelper();
            // The returned flag is sent as "preIndexMust"; a new helper instance is created for
            // each call.
            boolean isMustInput = presetIndexServiceHelper.fieldIsMustInput(preIndexIds, preIndexParams);
            parameter.setCustomParam("preIndexMust", isMustInput);
        }
        //过滤条件 不能过滤下级组织
        if (reportManageConfigInfo.getWorkRpt().stream().anyMatch(workRptInfo -> "1".equals(workRptInfo.getReportConfig().getType()))) {
            // This is set when any work report's config type equals "1". Otherwise the parameter
            // is left out entirely rather than set to true.
            parameter.setCustomParam("allowContainSub", false);
        }

        // The close key "filterConfig" is a literal, not one of the constants above, so handlers
        // must match that exact text.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "filterConfig"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The page id comes from the caller's id. For a caller page "abc" it is
        // "abc_hrptmc_filter", so every filter dialog opened from the same page gets the same page
        // id.
        String pageId = plugin.getView().getPageId() + "_" + "hrptmc_filter";
        parameter.setPageId(pageId);
        OpenStyle openStyle = parameter.getOpenStyle();
        StyleCss cssValue= new StyleCss();
        // A height of "auto" lets the modal size itself to its content instead of using a fixed
        // height.
        cssValue.setHeight("auto");
        openStyle.setInlineStyleCss(cssValue);
        plugin.getView().showForm(parameter);

    }

    /**
     * Opens the preset index dimension mapping dialog. It passes the caller's page id as
     * "reportPageId", the current index number and the serialized mappings, and the result returns
     * under "openPresetIndexDimMap".
     */
    public static  void  openPreIndexDimMap(AbstractFormPlugin plugin,String currIndexNumber,List<PresetIndexDimMapBo> dimMapBos){
        FormShowParameter   showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_preindexdimmap");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("reportPageId", plugin.getView().getPageId());
        showParameter.setCustomParam("currIndexNumber", currIndexNumber);
        showParameter.setCustomParam("presetIndexDimMapBos", SerializationUtils.toJsonString(dimMapBos));
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "openPresetIndexDimMap"));
        plugin.getView().showForm(showParameter);

    }

    /**
     * Opens the display name dialog for a clicked row or column field. getFieldInfo returns null
     * when the alias matches no configured field, and then "fieldInfo" is sent as null.
     */
    public static void openSetDisplayNamePop(AbstractFormPlugin plugin, RowOrColClickOptInfo operateInfo,
                                             ReportHeadRowAndColCfgInfo rowAndColumnCfgInfo) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_setdisplayname");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCustomParam("fieldInfo", getFieldInfo(operateInfo, rowAndColumnCfgInfo));
        parameter.setCustomParam("fieldArea", operateInfo.getOperateArea());
        // The action key ends with the operate area, so the handler knows whether to write the new
        // name into the rows or the columns.
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_SETDISPLAYNAME+ "_" + operateInfo.getOperateArea()));
        plugin.getView().showForm(parameter);

    }

    /**
     * Reuses the display name form for a filter field. It sends the whole FilterDataBo as
     * "fieldInfo" with area "filter", and the result returns under "setFilterDisplayName" instead
     * of a row or column key.
     */
    public static void openFilterSetDisplayNamePop(AbstractFormPlugin plugin, FilterDataBo filterDataBo){
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_setdisplayname");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCustomParam("fieldInfo", SerializationUtils.toJsonString(filterDataBo));
        parameter.setCustomParam("fieldArea","filter");
        parameter.setCloseCallBack(new CloseCallBack(plugin,"setFilterDisplayName" ));
        plugin.getView().showForm(parameter);
    }

    /**
     * Mirrors openSetDisplayNamePop for the data format form, with the same field lookup and a key
     * suffixed by the operate area.
     */
    public static void openSetDataFormatPop(AbstractFormPlugin plugin, RowOrColClickOptInfo operateInfo,ReportHeadRowAndColCfgInfo rowAndColumnCfgInfo) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_setdataformat");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCustomParam("fieldInfo", getFieldInfo(operateInfo,rowAndColumnCfgInfo));
        parameter.setCustomParam("fieldArea", operateInfo.getOperateArea());
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_SETDATAFORMAT+"_"+operateInfo.getOperateArea()));
        plugin.getView().showForm(parameter);
    }

    /**
     * Opens the display mode dialog. It sends the report config, the clicked field, the filters
     * and the row fields. It builds a ReportHeadRowAndColCfgInfo from the config's rows and
     * columns so getFieldInfo can be reused.
     */
    public static void openSetDisplayModePop(AbstractFormPlugin plugin, RowOrColClickOptInfo operateInfo,
                                             ReportManageConfigInfo rptManageConfigInfo) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_setdisplaymode");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCustomParam("reportConfigInfo", SerializationUtils.toJsonString(rptManageConfigInfo.getReportConfig()));
        parameter.setCustomParam("fieldInfo", getFieldInfo(operateInfo, new ReportHeadRowAndColCfgInfo(rptManageConfigInfo.getRows(), rptManageConfigInfo.getColumns())));
        parameter.setCustomParam("filterBoList", SerializationUtils.toJsonString(rptManageConfigInfo.getFilter()));
        parameter.setCustomParam("rows", SerializationUtils.toJsonString(rptManageConfigInfo.getRows()));
        // 设置是否是多工作报表
        parameter.setCustomParam("mulWorkRpt", rptManageConfigInfo.getWorkRpt().size() > 1);

        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_SETDISPLAYMODE));
        plugin.getView().showForm(parameter);
    }

    /**
     * Opens the report header editor. The bill head object is passed directly rather than as JSON,
     * and the caption is a localized resource string.
     */
    public static void openEditReportPop(AbstractFormPlugin plugin,ReportBillHeadInfo reportBillHeadInfo) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_newreport");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCaption(ResManager.loadKDString("编辑报表","ReportManageEditPlugin_6",
                "hrmp-hrptmc-formplugin", new Object[0]));
        parameter.setCustomParam("billHeadInfo", reportBillHeadInfo);
        // The caller's status is copied first so the check below can override it. Reversing the
        // order would let the copied status undo the forced VIEW.
        parameter.setStatus(plugin.getView().getFormShowParameter().getStatus());

        Boolean isSysPreset = (Boolean) plugin.getView().getModel().getValue("issyspreset");
        if (isSysPreset||"VIEW".equals(plugin.getView().getFormShowParameter().getStatus().toString())){
            parameter.setCustomParam("reportStatus","VIEW");
            parameter.setStatus(OperationStatus.VIEW);
        }

        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_EDITREPORT));
        plugin.getView().showForm(parameter);
    }

    /**
     * Opens the custom sort dialog for a clicked field. fieldInfoStr is already serialized by the
     * caller, and the key is suffixed with the operate area.
     */
    public static void openCustomSortPop(AbstractFormPlugin plugin, RowOrColClickOptInfo operateInfo, String fieldInfoStr) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_setcustomsort");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);

        parameter.setCustomParam("operateArea",operateInfo.getOperateArea());
        parameter.setCustomParam("fieldInfo", fieldInfoStr);

        // This depends on the caller having cached "anObjDetailInfo"; only the analysis object id
        // from it is passed on.
        String anObjDetailStr = plugin.getView().getPageCache().get("anObjDetailInfo");
        AnObjDetailInfo anObjDetailInfo = SerializationUtils.fromJsonString(anObjDetailStr, AnObjDetailInfo.class);
        parameter.setCustomParam("anObjId", anObjDetailInfo.getAnObj().getId());

        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_CUSTOMSORT+ "_" + operateInfo.getOperateArea()));
        plugin.getView().showForm(parameter);
    }

    /**
     * Opens the field sort dialog. The selectable combo items are serialized as "fieldList", and
     * the result returns under the field sort key plus "_" and the operate area.
     */
    public static void openFieldSortPop(AbstractFormPlugin plugin, RowOrColClickOptInfo operateInfo, String fieldInfoStr, List<ComboItem> items) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_setfieldsort");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);

        parameter.setCustomParam("operateArea",operateInfo.getOperateArea());
        parameter.setCustomParam("fieldInfo", fieldInfoStr);
        parameter.setCustomParam("fieldList", SerializationUtils.toJsonString(items));

        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_FIELDSORT + "_" + operateInfo.getOperateArea()));
        plugin.getView().showForm(parameter);
    }

    /**
     * Opens the editor for one display scheme row at rowIndex, counted from zero. An existing row
     * is sent as it is; past the end a new empty row is generated.
     */
    public static void openDisplaySchemeEntryPop(AbstractFormPlugin plugin, int rowIndex) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("hrptmc_rptdisscmety");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);

        // The caller's own "reportManageConfigInfo" custom param is forwarded untouched and is
        // also deserialized below to read the frozen column setting.
        parameter.setCustomParam("reportManageConfigInfo", plugin.getView().getFormShowParameter().getCustomParam("reportManageConfigInfo"));
        String rptDisplaySchemeInfoStr = plugin.getPageCache().get("rptDisplaySchemeInfo");
		// The page cache copy of the scheme takes priority. The custom param the caller was opened
		// with is used only when the cache is empty.
		if (StringUtils.isEmpty(rptDisplaySchemeInfoStr)) {
			rptDisplaySchemeInfoStr = (String)plugin.getView().getFormShowParameter().getCustomParam("rptDisplaySchemeInfo");
		}
        RptDisplaySchemeInfo rptDisplaySchemeInfo = SerializationUtils.fromJsonString(rptDisplaySchemeInfoStr, RptDisplaySchemeInfo.class);
        String reportManageConfigInfoStr = (String)plugin.getView().getFormShowParameter().getCustomParam("reportManageConfigInfo");
        ReportManageConfigInfo reportManageConfigInfo = SerializationUtils.fromJsonString(reportManageConfigInfoStr, ReportManageConfigInfo.class);
        parameter.setCustomParam("freeze", reportManageConfigInfo.getReportConfig().getFreezeCol());
        RptDisplaySchemeEtyInfo rptDisplaySchemeEtyInfo;
        // With 2 existing children, rowIndex 2 produces a new empty entry with seq 3, while
        // rowIndex 1 sends the second existing child. No children at all always produces a new
        // entry.
        if (CollectionUtils.isEmpty(rptDisplaySchemeInfo.getChildren()) || rptDisplaySchemeInfo.getChildren().size() <= rowIndex) {
            rptDisplaySchemeEtyInfo = RptDisplaySchemeService.genEmptyDisplaySchemeEty(reportManageConfigInfo);
            rptDisplaySchemeEtyInfo.setSeq(rowIndex+1);
        } else {
            rptDisplaySchemeEtyInfo = rptDisplaySchemeInfo.getChildren().get(rowIndex);
        }
        parameter.setCustomParam("rptDisplaySchemeEtyInfo", SerializationUtils.toJsonString(rptDisplaySchemeEtyInfo));
        // A read-only scheme page (VIEW status) sends the "reportStatus" marker on.
        if ("VIEW".equals(plugin.getView().getFormShowParameter().getStatus().toString())){
            parameter.setCustomParam("reportStatus","view");
        }
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_SETDISPLAYSCHEMEETY));
        plugin.getView().showForm(parameter);
    }

    /**
     * Opens the whole display scheme dialog with the serialized report config and scheme. The
     * read-only case adds a "reportStatus" marker and the VIEW status.
     */
    public static void openDisplaySchemePop(AbstractFormPlugin plugin, ReportManageConfigInfo reportManageConfigInfo, RptDisplaySchemeInfo rptDisplaySchemeInfo) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("hrptmc_rptdispscm");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCustomParam("reportManageConfigInfo", SerializationUtils.toJsonString(reportManageConfigInfo));
        // A null scheme is replaced by an empty one, so the dialog always receives a JSON object
        // rather than null.
        if (rptDisplaySchemeInfo == null) {
            rptDisplaySchemeInfo = new RptDisplaySchemeInfo();
        }
        parameter.setCustomParam("rptDisplaySchemeInfo", SerializationUtils.toJsonString(rptDisplaySchemeInfo));
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_SETDISPLAYSCHEME));

        Boolean isSysPreset = (Boolean) plugin.getView().getModel().getValue("issyspreset");
        if (isSysPreset|| "VIEW".equals(plugin.getView().getFormShowParameter().getStatus().toString())){
            parameter.setCustomParam("reportStatus","view");
            parameter.setStatus(OperationStatus.VIEW);
        }
        plugin.getView().showForm(parameter);
    }

    /**
     * Opens the report mark form. Unsaved mark data from the caller takes priority; otherwise the
     * stored mark record for this report is looked up and opened by its primary key.
     */
    public static void openRptMarkPop(AbstractFormPlugin plugin, Long rptManageId, ReportMarkInfo reportMarkInfo) {
        BaseShowParameter parameter = new BaseShowParameter();
        // 保存过的数据在子页面回显
        if (null != reportMarkInfo) {
            parameter.setCustomParam(SetReportMarkPlugin.REPORT_MARK, SerializationUtils.toJsonString(reportMarkInfo));
        } else {
            long reportMarkId = ReportManageService.getReportMarkId(rptManageId);
            // 如果有reportMark就设置主键
            if (IDStringUtils.idNotEmpty(reportMarkId)) {
                parameter.setPkId(reportMarkId);
            }
        }
        parameter.setFormId("hrptmc_reportmark");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_SETRPTMARK));

        Boolean isSysPreset = (Boolean) plugin.getView().getModel().getValue("issyspreset");
        // Unlike the display scheme dialog, read-only here sets both the "reportStatus" marker and
        // the VIEW form status.
        if (isSysPreset|| "VIEW".equals(plugin.getView().getFormShowParameter().getStatus().toString())){
            parameter.setCustomParam("reportStatus","VIEW");
            parameter.setStatus(OperationStatus.VIEW);
        }
        
        
        plugin.getView().showForm(parameter);
    }

    /**
     * Opens the help page with the report id turned into text and the serialized mark. No close
     * callback is registered, so nothing returns to the caller.
     */
    public static void openRptHelpPop(AbstractFormPlugin plugin, Long rptManageId, String reportMark) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_reporthelp");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);

        parameter.setCustomParam("rptmanage", Long.toString(rptManageId));
        parameter.setCustomParam("reportMarkInfo", reportMark);
        plugin.getView().showForm(parameter);
    }

    /**
     * Opens the split date dialog for one filter field alias. The report config string is passed
     * on unchanged, and the result returns under CALLBACK_KEY_SPLIT_DATE.
     */
    public static void openSplitDate(AbstractFormPlugin plugin, String fieldAlias, String reportManageStr) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_filtersplitdate");
        parameter.setCustomParam("fieldAlias",fieldAlias);
        parameter.setCustomParam("reportManageConfigInfo",reportManageStr);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_SPLIT_DATE));
        plugin.getView().showForm(parameter);

    }

    /**
     * Opens the publish-to-report dialog with the caller's id, number and localized name read from
     * its model, and the result returns under "publishrpt".
     */
    public static void openPublishRptPop(AbstractFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_publish2rpt");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);

        parameter.setCustomParam("rptmanageid", plugin.getView().getModel().getValue("id"));
        parameter.setCustomParam("rptmanagenumber", plugin.getView().getModel().getValue("number"));
        // The name is read as a localized string, so the dialog gets the value for the current
        // locale rather than all translations.
        parameter.setCustomParam("rptmanagename", plugin.getView().getModel().getDataEntity().getLocaleString("name").getLocaleValue());
        parameter.setCloseCallBack(new CloseCallBack(plugin, "publishrpt"));
        plugin.getView().showForm(parameter);
    }

    /**
     * Opens a list of business applications for publishing, limited to the applications that
     * appear in the "hrobs_belongportal" records.
     */
    public static void openPublishWorkPop(AbstractFormPlugin plugin) {
        ListShowParameter parameter = ShowFormHelper.createShowListForm("hbp_devportal_bizapp", true);
        parameter.setHasRight(true);
        //只显示已关联门户的业务应用
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrobs_belongportal");
        // A null filter queries every record, and the "bizapp" values are then put into a set, so
        // duplicates are dropped before the "in" filter is built.
        List<String> bizappIds = helper.queryTranPropList("bizapp", null, "bizapp", String.class);
        parameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in",new HashSet<>(bizappIds)));
        parameter.setCloseCallBack(new CloseCallBack(plugin, "publishwork"));
        plugin.getView().showForm(parameter);
    }

    /**
     * Opens the move-to dialog for the selected sequence. The sequence travels both as a custom
     * param and as the prefix of the action key.
     */
    public static void openMoveTo(AbstractFormPlugin plugin,int selectSeq) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_moveto");
        parameter.setCustomParam("selectSeq",selectSeq);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, selectSeq + "_" + CALLBACK_KEY_MOVE_TO));
        plugin.getView().showForm(parameter);
    }

    /**
     * 汇总其他数据
     */
    public static void openMergeOtherPop(AbstractFormPlugin plugin, MergeOtherInfo mergeOtherInfo) {
        // Sends the merge settings as JSON, and the result returns under CALLBACK_KEY_MERGE_OHTER.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_mergeother");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);

        parameter.setCustomParam("mergeOther", SerializationUtils.toJsonString(mergeOtherInfo));
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_MERGE_OHTER));
        plugin.getView().showForm(parameter);
    }

    /**
     * 打开备注弹窗
     */
    public static void openChartNotes(AbstractFormPlugin plugin, ChartNotesInfo chartNotesInfo) {
        // Sends the chart notes as JSON, and the edited notes return under
        // CALLBACK_KEY_SHOW_NOTES.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_chartnotes");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);

        parameter.setCustomParam("chartNotes", SerializationUtils.toJsonString(chartNotesInfo));
        parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK_KEY_SHOW_NOTES));
        plugin.getView().showForm(parameter);
    }

    /**
     * Finds the clicked field and returns it serialized. Area "row" is matched against each row's
     * group name alias, and any other area against the column aliases. The first match wins, and
     * null is returned when nothing matches. For example, alias "dept" in area "row" returns the
     * first row field whose group name alias is "dept".
     */
    public static String getFieldInfo(RowOrColClickOptInfo operateInfo, ReportHeadRowAndColCfgInfo rowAndColumnCfgInfo) {
        String fieldAlias = operateInfo.getFieldAlias();
        if ("row".equals(operateInfo.getOperateArea())) {
            for (RowFieldInfo rowFieldInfo : rowAndColumnCfgInfo.getRows()) {
                if (fieldAlias.equals(rowFieldInfo.getGroupName().getNumberAlias())){
                    return SerializationUtils.toJsonString(rowFieldInfo);
                }
            }
        } else {
            for (FieldInfo fieldInfo : rowAndColumnCfgInfo.getColumns()) {
                if (fieldAlias.equals(fieldInfo.getNumberAlias())){
                    return SerializationUtils.toJsonString(fieldInfo);
                }
            }
        }
        return null;
    }
}
