/*
 * Serves a report preview or published report page: it handles the named custom events sent by the
 * client report control, builds query parameters from the report configuration, the filter panel
 * and page-cached state, runs the query through ReportQueryUtil, and returns results to the
 * control as callback objects. The methods share state through the page cache.
 * getReportInfo(config, drilling) writes the serialized configuration, where/on filters and
 * admin-org summary; lazy loading, total queries and tree expansion later read them back. Drilling
 * info, pagination and ES paging keys are also cached between requests. Filter panel values come
 * from the ReportFilterService built in the constructor, and exports and base-data pickers open as
 * separate forms.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.report.control.SelectF7;
import kd.bos.ext.hr.report.control.VestDate;
import kd.bos.ext.hr.ruleengine.controls.IRule;
import kd.bos.ext.hr.ruleengine.utils.FormatUtil;
import kd.bos.ext.hr.ruleengine.utils.ParamsUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.center.utils.ReportCenterAdminOrgFilterUtil;
import kd.hr.hrptmc.business.center.utils.ReportCenterUtil;
import kd.hr.hrptmc.business.exception.HRPTMCBizException;
import kd.hr.hrptmc.business.publish.ReportCenterPublishService;
import kd.hr.hrptmc.business.repcalculate.RepQueryCacheService;
import kd.hr.hrptmc.business.repcalculate.utils.ReportFieldUtils;
import kd.hr.hrptmc.business.repdesign.ReportPreViewService;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.HeadFilterInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.business.repdesign.opt.HideLoadingCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptCfgLazyLoadInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptLazyLoadCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptPaginationInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptShowChildNodeCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptShowChildNodeInfo;
import kd.hr.hrptmc.business.repdesign.opt.WorkRptOptInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterConstants;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterValueDelBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;
import kd.hr.hrptmc.common.util.EmployeeUtils;
import kd.hr.hrptmc.common.util.IDStringUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQuerySchemeUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryUtil;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 报表预览查询相关服务
 */
public class ReportPreViewQueryService extends PreViewService implements ReportManageConstants, FilterConstants, IRule {
    /**
     * Data model field whose string value, when set, becomes the admin-org summary level while
     * child tree nodes are expanded.
     */
    private static final String LAST_LEVEL = "lastlevel";
    /**
     * Filter panel key that is shown again after a filter value is deleted, so the user sees the
     * expanded filter area.
     */
    private static final String FILTER_AP = "flexpanelap";
    /**
     * The export, refresh and close keys are made visible only after a clickQuery query succeeds.
     */
    private static final String AP_EXPORT = "export";
    private static final String AP_REFRESH = "refresh";
    private static final String AP_CLOSE = "close";


    /**
     * 报表配置信息存放
     */
    private static final String CACHE_REPORTCFG = "reportManageConfigInfo";
    /**
     * where过滤条件存放
     */
    private static final String CACHE_WHERE_QFILTER = "whereQFilters";
    /**
     * on过滤条件存放
     */
    private static final String CACHE_ON_QFILTER = "onQFilters";
    /**
     * 管理范围存放
     */
    private static final String CACHE_ADMINORG = "adminOrgSummaryInfo";
    /**
     * 是否为原始的查询方案
     */
    private static final String CACHE_IS_QUERY_SCHEME = "isOrinalQuerySchem";
    /**
     * 原始查询方案的值
     */
    private static final String CACHE_QUERY_SCHEME_VALUE = "querySchemValue";

    /**
     * Custom parameter key of the form show parameter that holds a JSON list of FilterBo.
     * deleteFilterValue, getTreeNodeChildInfos and isExistMust read it, and each returns early or
     * answers false when it is empty.
     */
    public static final String FILTER_DATA = "filterdata";


    /**
     * Built from the same plugin, cache service and data model as this service. It supplies
     * RptFilterInfo whenever filters must be read fresh from the panel rather than from the page
     * cache.
     */
    private final ReportFilterService rptFilterService;

    /**
     * The base class stores plugin, cache service and model, and the filter service is created
     * after it so that it sees the same objects.
     */
    public ReportPreViewQueryService(AbstractFormPlugin plugin, ReportCacheService rptCacheService, IDataModel dataModel) {
        super(plugin, rptCacheService, dataModel);
        this.rptFilterService = new ReportFilterService(plugin, rptCacheService, dataModel);
    }

    private static final Log LOGGER = LogFactory.getLog(ReportPreViewQueryService.class);

    /**
     * Client say to server
     *
     * @param ceas 参数
     */
    public void customEvent(CustomEventArgs ceas, IPageCache pageCache) {
        try {
            // Read once per event from the form show parameter. It may be null, and only some
            // branches check it before use.
            ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo(plugin.getView().getFormShowParameter());
            if ("getMoreData".equals(ceas.getEventName())) {
                if (reportManageConfigInfo != null) {
                    // Lazy loading: the client sends the start index of the next block, and
                    // getReportInfo4Page fetches a fixed 100 rows from that offset using the
                    // filters cached by the last full query.
                    RptCfgLazyLoadInfo rptCfgLazyLoadInfo = SerializationUtils.fromJsonString(ceas.getEventArgs(), RptCfgLazyLoadInfo.class);
                    Integer startIndex = rptCfgLazyLoadInfo.getStartIndex();
                    ReportInfo reportInfo = getReportInfo4Page(reportManageConfigInfo, startIndex);
                    // The ES sort values and after keys returned with this block are cached so the
                    // next block can continue from where this one ended.
                    RepQueryCacheService.setEsPageCache(plugin.getPageCache(), reportInfo.getObjSortValueMap(), reportInfo.getAfterKeyMap());
                    invokeControl(new RptLazyLoadCallBackInfo(reportInfo));
                }
                return;
            } else if ("changePagination".equals(ceas.getEventName())) {
                try {
                    String paginationStr = ceas.getEventArgs();
                    if (reportManageConfigInfo != null && HRStringUtils.isNotEmpty(paginationStr)) {
                        // The raw pagination JSON is cached so later full queries in getReportInfo
                        // reuse the chosen page size.
                        putPageCache("paginationInfo", paginationStr);
                        // These defaults apply when the client does not show paging: the first
                        // page of 100 rows.
                        int currentPage = 1, pageSize = 100;
                        RptPaginationInfo rptPaginationInfo = SerializationUtils.fromJsonString(paginationStr, RptPaginationInfo.class);
                        if ("true".equals(rptPaginationInfo.getIsShowPage())) {
                            currentPage = rptPaginationInfo.getCurrentPage();
                            pageSize = rptPaginationInfo.getPageSize();
                        }
                        //重新绘制表格数据
                        RptFilterInfo rptFilterInfo = rptFilterService.getRptFilterInfo(true);
                        ReportJumpConfigService.getInstance().addJumpQFilters(rptFilterInfo, plugin.getView());
                        // The offset is derived from the page number, e.g. currentPage 3 with
                        // pageSize 50 gives start 100 and limit 50.
                        ReportInfo reportInfo = getReportInfo(reportManageConfigInfo, rptFilterInfo, (currentPage - 1) * pageSize, pageSize);
                        RepQueryCacheService.setEsPageCache(plugin.getPageCache(), reportInfo.getObjSortValueMap(), reportInfo.getAfterKeyMap());
                        invokeControl(new RptDrawOptCallBackInfo(reportInfo, true));
                    }
                    return;
                } catch (Exception e) {
                    // A paging failure never reaches the outer handler: it is logged, the loading
                    // mask is hidden, and the event ends.
                    LOGGER.error("分页操作失败：", e);
                    invokeControl(new HideLoadingCallBackInfo());
                    return;
                }
            } else if ("getChildNodes".equals(ceas.getEventName())) {
                if (reportManageConfigInfo != null) {
                    //管理范围树展开子节点
                    RptShowChildNodeInfo rptShowChildNodeInfo = SerializationUtils.fromJsonString(ceas.getEventArgs(), RptShowChildNodeInfo.class);
                    // Expands one admin-org tree node. The parent row id, parent org id and level
                    // come from the client, and the children are pushed back to the control by
                    // getTreeNodeChildInfos.
                    getTreeNodeChildInfos(reportManageConfigInfo, rptShowChildNodeInfo.getParentId(), rptShowChildNodeInfo.getParentOrgId(), rptShowChildNodeInfo.getCurrentLevel());
                }
                return;
            } else if ("queryTotalRow".equals(ceas.getEventName())) {
                //单独执行报表总计行查询，并回写到页面显示
                String drillingStr = ceas.getEventArgs();
                // Drilling info is replaced only when the client sends some. Otherwise the
                // previously cached drilling stays in effect, because getReportQueryParamInfo
                // always reads it from the cache.
                if (StringUtils.isNotEmpty(drillingStr)) {
                    putPageCache("drillingInfo", drillingStr);
                }
                // Built from cached filters with start and limit -1, then keyed by page id plus
                // current work report id, the same key getReportQueryParamInfo sets when totals
                // are enabled.
                ReportQueryParamInfo reportQueryParamInfo = getReportQueryParamInfo4Page(reportManageConfigInfo);
                reportQueryParamInfo.setQueryKey(plugin.getView().getPageId() + reportManageConfigInfo.getCurWorkRpt().getWorkRptId());
                final ReportInfo reportInfo = ReportQueryUtil.getReportTotalRows(reportQueryParamInfo);
                invokeControl(new RptDrawOptCallBackInfo(RptDrawOptCallBackInfo.DRAW_TOTAL_ROW, reportInfo, reportManageConfigInfo.getCurWorkRpt().getWorkRptId()));
                return;
            } else if ("queryTotal".equals(ceas.getEventName())) {
                //单独执行总数查询，并显示总数
                String drillingStr = ceas.getEventArgs();
                if (StringUtils.isNotEmpty(drillingStr)) {
                    putPageCache("drillingInfo", drillingStr);
                }
                // Only the total count is filled on a fresh ReportInfo, and the callback mode
                // tells the control to draw just that number.
                final ReportInfo reportInfo = new ReportInfo();
                reportInfo.setTotal(ReportQueryUtil.getReportTotal(getReportQueryParamInfo4Page(reportManageConfigInfo)));
                invokeControl(new RptDrawOptCallBackInfo(RptDrawOptCallBackInfo.DRAW_TOTAL, reportInfo, reportManageConfigInfo.getCurWorkRpt().getWorkRptId()));
                return;
            } else if ("deleteFilterValue".equals(ceas.getEventName())) {
                //删除已设置好的过滤条件
                FilterValueDelBo filterValueDelBo = SerializationUtils.fromJsonString(ceas.getEventArgs(), FilterValueDelBo.class);
                // Clears the model value of the filter field whose value the user removed.
                dataModel.setValue(filterValueDelBo.getFieldAlias(), null);
                String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
                if (StringUtils.isEmpty(data)) {
                    return;
                }
                // Each FilterBo with the same alias is checked, because a constant date needs its
                // control reset in addition to the model value.
                List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
                for (FilterBo filterBo : filterBoList) {
                    if (HRStringUtils.equals(filterBo.getFieldAlias(), filterValueDelBo.getFieldAlias())) {
                        // A filter of type "date" with dateType "0" is treated as the constant
                        // date case. Only a VestDate control is reset, and its cached "_vestdate"
                        // entry is removed.
                        if (HRStringUtils.equals(filterBo.getFilterType(), "date") && HRStringUtils.equals(filterBo.getDateType(), "0")) {
                            //清除恒定日期
                            Control control = plugin.getControl(filterValueDelBo.getFieldAlias());
                            if (control instanceof VestDate) {
                                VestDate vestDate = (VestDate) control;
                                // The setValue payload empties picker type and content and carries
                                // the current time, so each call sends a distinct value.
                                Map<String, Object> map = Maps.newHashMapWithExpectedSize(filterBoList.size());
                                map.put("datePickerType", "");
                                map.put("datePickerContent", "");
                                map.put("method", "setValue");
                                map.put("timestr", System.currentTimeMillis());
                                vestDate.setControlValue(map);
                                removePageCache(filterBo.getFieldAlias() + "_vestdate");
                            }
                        }
                    }
                }
                // After a deletion the filter area is shown expanded: the label gets the collapse
                // text, the icon switches, the value summary panel is hidden, and "1" is cached
                // under "vectorap".
                Vector vectorAp = (Vector) plugin.getControl("vectorap");
                Label control = (Label) plugin.getControl("labelap");
                control.setText(ResManager.loadKDString("收起过滤", "ReportPreViewPlugin_4",
                        "hrmp-hrptmc-formplugin", new Object[0]));
                vectorAp.setFontClass("kdfont kdfont-zhankai4");
                plugin.getView().setVisible(true, FILTER_AP);
                plugin.getView().setVisible(false, "filtervalueflexpanelap");
                putPageCache("vectorap", "1");
                return;
            } else if ("clickLink".equals(ceas.getEventName())) {
                //点击跳转
                RptFilterInfo rptFilterInfo = rptFilterService.getRptFilterInfo(true);
                List<QFilter> whereQFilters = rptFilterInfo.getWhereQFilter();
                List<QFilter> onQFilters = rptFilterInfo.getOnQFilter();
                Map<String, Object> dataMap = SerializationUtils.fromJsonString(ceas.getEventArgs(), Map.class);
                FormShowParameter formShowParameter;
                // A chart click sends one map of field values. A table click sends a list of row
                // maps plus the clicked field name, and also passes the admin-org summary.
                if ("chart".equals(dataMap.get("type"))) {
                    Map<String, String> allFieldData = (Map<String, String>) dataMap.get("value");
                    StringBuilder errorMsg = new StringBuilder();
                    formShowParameter = ReportJumpConfigService.getInstance().chartClickLink(allFieldData,
                            reportManageConfigInfo, whereQFilters, onQFilters, errorMsg);
                    // The chart path reports problems through the error builder, and any text in
                    // it stops navigation with a tip.
                    if (errorMsg.length() > 0) {
                        plugin.getView().showTipNotification(errorMsg.toString());
                        return;
                    }
                } else {
                    List<Map<String, String>> allFieldData = (List<Map<String, String>>) dataMap.get("value");
                    formShowParameter = ReportJumpConfigService.getInstance().clickLink((String) dataMap.get("field"),
                            allFieldData, reportManageConfigInfo, whereQFilters, onQFilters, rptFilterInfo.getAdminOrgSummaryInfo());
                }
                // A null show parameter means the jump target could not be resolved, and the user
                // is told the target report was deleted or changed.
                if (formShowParameter == null) {
                    plugin.getView().showTipNotification(
                            ResManager.loadKDString("目标报表已被删除或调整，跳转功能已失效，请联系报表管理员处理。", "ReportPreViewPlugin_11",
                                    "hrmp-hrptmc-formplugin", new Object[0]));
                    return;
                }
                plugin.getView().showForm(formShowParameter);
                return;
            } else if ("drilling".equals(ceas.getEventName())) {
                // The drill path stored by the client is cached first, because
                // getReportQueryParamInfo reads drilling only from the page cache.
                putPageCache("drillingInfo", ceas.getEventArgs());
                try {
                    queryReportData(false, true);
                    return;
                } catch (HRPTMCBizException e) {
                    invokeControl(new HideLoadingCallBackInfo());
                    LOGGER.error("queryData error:", e);
                    plugin.getView().showTipNotification(e.getMessage());
                    return;
                } catch (Exception e) {
                    LOGGER.error("queryData error:", e);
                    invokeControl(new HideLoadingCallBackInfo());
                    throw new KDBizException(String.format(ResManager.loadKDString("查询失败：%s。", "ReportPreViewQueryService_1",
                            "hrmp-hrptmc-formplugin", new Object[0]), e.getMessage()));
                }
            } else if ("orgDrilling".equals(ceas.getEventName())) {
                String evenArgs = ceas.getEventArgs();
                if (StringUtils.isNotEmpty(evenArgs)) {
                    DrillingInfo drillingInfo = SerializationUtils.fromJsonString(evenArgs, DrillingInfo.class);
                    // The org-drilling flag is set on the parsed object and it is re-serialized,
                    // so the cached drilling carries the flag into the query.
                    drillingInfo.setOrgDrilling(true);//将按组织下钻标识设置为true
                    putPageCache("drillingInfo", SerializationUtils.toJsonString(drillingInfo));
                }
                try {
                    // Re-queries with drilling true and refresh false, the same as the plain
                    // drilling event.
                    queryReportData(false, true);
                    return;
                } catch (HRPTMCBizException e) {
                    invokeControl(new HideLoadingCallBackInfo());
                    LOGGER.error("queryData error:", e);
                    plugin.getView().showTipNotification(e.getMessage());
                    return;
                } catch (Exception e) {
                    LOGGER.error("queryData error:", e);
                    invokeControl(new HideLoadingCallBackInfo());
                    throw new KDBizException(String.format(ResManager.loadKDString("查询失败：%s。", "ReportPreViewQueryService_1",
                            "hrmp-hrptmc-formplugin", new Object[0]), e.getMessage()));
                }
            } else if ("saveScheme".equals(ceas.getEventName())) {
                //保存查询方案
                QuerySchemeBo querySchemeBo = SerializationUtils.fromJsonString(ceas.getEventArgs(), QuerySchemeBo.class);
                // The returned scheme id is sent back with the client's index, so the control can
                // attach the id to the scheme it just saved.
                String id = ReportPreViewService.saveScheme(querySchemeBo, getReportPublishType());
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                map.put("type", "saveScheme");
                map.put("index", querySchemeBo.getIndex());
                map.put("id", id);
                map.put("timestr", System.currentTimeMillis());
                invokeSchemeControl(map);
                return;
            } else if ("shareScheme".equals(ceas.getEventName())) {
                //分享查询方案
                Map<String, Object> dataMap = (Map<String, Object>) SerializationUtils
                        .fromJsonString(ceas.getEventArgs(), Map.class);
                // Opens the share dialog for the scheme described by the event arguments.
                ReportQuerySchemeUtils.getInstance().openShareSchemeForm(plugin, dataMap);
                return;
            } else if ("setDefaultScheme".equals(ceas.getEventName())) {
                //设置默认方案
                if (reportManageConfigInfo != null) {
                    Map<String, Object> dataMap = SerializationUtils.fromJsonString(ceas.getEventArgs(), Map.class);
                    // Runs only when a configuration exists, because the default is recorded
                    // against the report configuration id.
                    ReportPreViewService.setDefaultScheme(dataMap, reportManageConfigInfo.getId());
                }
                return;
            } else if ("deleteScheme".equals(ceas.getEventName())) {
                // 删除查询方案
                ReportPreViewService.deleteScheme(Long.parseLong(ceas.getEventArgs()));
                return;
            } else if ("clickBaseData".equals(ceas.getEventName())) {
                // 基础资料点击左侧过滤器，弹出基础资料数据所在单据界面
                Map<String, Object> dataMap = SerializationUtils.fromJsonString(ceas.getEventArgs(), Map.class);
                // After the picker opens, the field alias is cached only for admin-org base data
                // and an empty string otherwise, so later handling can tell which admin-org field
                // was clicked.
                clickBaseData(dataMap);
                String baseDataField = String.valueOf(dataMap.get("baseDataNum"));
                if (ParamsUtil.isAdminOrg(baseDataField)){
                    putPageCache("clickBaseData_fieldAlias",dataMap.get("fieldAlias"));
                }else {
                    putPageCache("clickBaseData_fieldAlias","");
                }
                return;
            } else if ("clickQuery".equals(ceas.getEventName())) {
                // 查询按钮事件
                String eventArgs = ceas.getEventArgs();
                // Records that the query runs from a query scheme and keeps the raw scheme
                // arguments for later use.
                putPageCache(CACHE_IS_QUERY_SCHEME, "true");
                putPageCache(CACHE_QUERY_SCHEME_VALUE, eventArgs);
                try {
                    plugin.getView().showLoading(null);
                    //清除历史数据缓存
                    RepQueryCacheService.clearCache(plugin.getPageCache());
                    // Cached drilling is dropped before querying, so a new query always starts
                    // from the top level with refresh set.
                    queryReportDataAndRemoveDrilling();
                    //查询完成后再去展示操作栏
                    plugin.getView().setVisible(true, AP_EXPORT, AP_REFRESH, AP_CLOSE, "kdec_toolbarap", "filtervalueflexpanelap");
                } catch (HRPTMCBizException e) {
                    LOGGER.error("queryData error:", e);
                    plugin.getView().showTipNotification(e.getMessage());
                    invokeControl(new HideLoadingCallBackInfo());
                } catch (Exception e) {
                    LOGGER.error("queryData error:", e);
                    invokeControl(new HideLoadingCallBackInfo());
                    throw new KDBizException(String.format(ResManager.loadKDString("查询失败：%s。", "ReportPreViewQueryService_1",
                            "hrmp-hrptmc-formplugin", new Object[0]), e.getMessage()));
                } finally {
                    // Runs on every outcome, so the mask opened above is always closed.
                    plugin.getView().hideLoading();
                }
                return;
            } else if ("showTips".equals(ceas.getEventName())) {
                String eventArgs = ceas.getEventArgs();
                // Shows the notice that the administrator changed the report's visible content,
                // then clears the change marker on the scheme whose id is the event argument.
                plugin.getView().showConfirm(ResManager.loadKDString("管理员已调整本张报表可显示信息，请检查并调整已保存的查询方案。",
                        "ReportPreViewPlugin_12",
                        "hrmp-hrptmc-formplugin", new Object[0]), MessageBoxOptions.OK, null);
                ReportPreViewService.clearSchemeChangeChg(Long.parseLong(eventArgs));
                return;
            } else if ("updateWorkRptInfo".equals(ceas.getEventName())) {
                //切换工作表
                WorkRptOptInfo workRptOptInfo = SerializationUtils.fromJsonString(ceas.getEventArgs(), WorkRptOptInfo.class);
                // The target work report id travels to the "query" operation as the
                // "switchWorkRpt" variable and is also cached as the current work report.
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("switchWorkRpt", workRptOptInfo.getWorkRptId());
                putPageCache("curRptWorkId", workRptOptInfo.getWorkRptId());
                // ES paging keys and pagination belong to the previous work report, so both are
                // dropped before switching.
                RepQueryCacheService.removeEsPageCache(plugin.getPageCache());
                removePageCache("paginationInfo");
                // Uses the configuration cached by the last full query. Head filters of every work
                // report are cleared before the list is cached, so the new sheet starts
                // unfiltered.
                ReportManageConfigInfo rptMngCfgInfo = getPageCache(CACHE_REPORTCFG, ReportManageConfigInfo.class);
                List<WorkRptInfo> workRptInfoList = rptMngCfgInfo.getWorkRpt();
                workRptInfoList.forEach(info -> {
                    info.getReportConfig().getHf().clear();
                });
                putPageCache("workRptInfo", workRptInfoList);
                plugin.getView().invokeOperation("query", operateOption);
                return;
            } else if ("genPic".equals(ceas.getEventName())) {
                // The loading mask is hidden first, because this event only carries rendered chart
                // images for export.
                plugin.getView().hideLoading();
                String eventArgs = ceas.getEventArgs();
                if (HRStringUtils.isEmpty(eventArgs)) {
                    return;
                }
                Map<String, String> picMap = SerializationUtils.fromJsonString(eventArgs, Map.class);
                for (Map.Entry<String, String> entry : picMap.entrySet()) {
                    String value = entry.getValue();
                    // Drops everything up to the first comma, e.g. "prefix,ABC" becomes "ABC".
                    // Values without a comma stay unchanged, and only existing keys are
                    // overwritten during the loop.
                    int index = value.indexOf(",");
                    if (index > -1) {
                        picMap.put(entry.getKey(), value.substring(index + 1));
                    }
                }
                if (reportManageConfigInfo != null) {
                    // The export uses fresh panel filters and the stripped images. Nothing is
                    // exported without a configuration.
                    exportCallBack(reportManageConfigInfo, rptFilterService.getRptFilterInfo(true), picMap);
                }
                return;
            } else if ("searchValue".equals(ceas.getEventName())) {
                Map<String, Object> dataMap = SerializationUtils.fromJsonString(ceas.getEventArgs(), Map.class);
                // Runs the ES search for a select F7 field and pushes the results into that
                // field's SelectF7 control with a setData call.
                List<Map<String, Object>> esF7QueryResult = ReportCenterPublishService.getEsF7QueryResult(dataMap);
                String fieldAlias = (String) dataMap.get("fieldAlias");
                SelectF7 selectF7 = (SelectF7) getPlugin().getControl(fieldAlias);
                Map<String, Object> picMap = new HashMap<>();
                picMap.put("method", "setData");
                picMap.put("esF7QueryResult", esF7QueryResult);
                picMap.put("timestamp", System.currentTimeMillis());
                selectF7.setControlValue(picMap);
                return;
            } else if ("changeValue".equals(ceas.getEventName())) {
                Map<String, Object> dataMap = SerializationUtils.fromJsonString(ceas.getEventArgs(), Map.class);
                // The selection is stored in the page cache passed by the caller, keyed by alias
                // plus "_selectF7". With no cache the event is ignored.
                if (null != pageCache) {
                    String fieldAlias = (String) dataMap.get("fieldAlias");
                    List<String> selected = (List<String>) dataMap.get("selected");
                    pageCache.put(fieldAlias + "_selectF7", SerializationUtils.toJsonString(selected));
                }
                return;
            } else if ("headFilter".equals(ceas.getEventName())) {
                HeadFilterInfo headFilterInfo = SerializationUtils.fromJsonString(ceas.getEventArgs(), HeadFilterInfo.class);
                List<HeadFilterInfo> hf = reportManageConfigInfo.getReportConfig().getHf();
                // Any earlier head filter with the same column name is replaced, so each column
                // keeps at most one head filter.
                hf.removeIf(t -> t.getNa().equals(headFilterInfo.getNa()));
                hf.add(headFilterInfo);
                putPageCache("reportHeadFilter", SerializationUtils.toJsonString(hf));
                // Re-queries the configuration that now carries the changed head filters, with
                // neither refresh nor drilling.
                queryReportData(false, false, reportManageConfigInfo);
                return;
            } else if ("clearHeadFilter".equals(ceas.getEventName())) {
                List<HeadFilterInfo> hf = reportManageConfigInfo.getReportConfig().getHf();
                // The event argument is the column name whose head filter is removed. The
                // shortened list is cached and the report is queried again.
                hf.removeIf(t -> t.getNa().equals(ceas.getEventArgs()));
                putPageCache("reportHeadFilter", SerializationUtils.toJsonString(hf));
                queryReportData(false, false, reportManageConfigInfo);
                return;
            } else if ("setTableHeadWidth".equals(ceas.getEventName())) {
                // Column widths from the client are cached before the export operation runs, so
                // the export can read them.
                putPageCache("headwidth", ceas.getEventArgs());
                plugin.getView().invokeOperation("hrptexport");
            }
        } catch (KDBizException e) {
            invokeControl(new HideLoadingCallBackInfo());
            throw e;
        } catch (Exception e) {
            invokeControl(new HideLoadingCallBackInfo());
            LOGGER.error("customEvent_error:{}", ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 导出
     */
    public void exportCallBack(ReportManageConfigInfo reportManageConfigInfo, RptFilterInfo rptFilterInfo, Map<String, String> picMap) {
        // Jump filters are appended before the parameters are built. Start and limit 0 are passed
        // for the export query.
        ReportJumpConfigService.getInstance().addJumpQFilters(rptFilterInfo, plugin.getView());
        ReportQueryParamInfo reportQueryParamInfo = getReportQueryParamInfo(reportManageConfigInfo, rptFilterInfo, 0, 0);
        // The extend name of the form entity is passed to the progress form as the entity number.
        String entityName = dataModel.getDataEntityType().getExtendName();
        showProgressForm(entityName, reportQueryParamInfo, picMap);
    }

    /**
     * 显示导出进度条
     */
    private void showProgressForm(String entityNumber, ReportQueryParamInfo reportQueryParamInfo, Map<String, String> picMap) {
        // Opens the modal export progress form. All query context travels in its custom
        // parameters.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_exportdataprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> customParams = showParameter.getCustomParams();
        customParams.put("ServiceAppId", plugin.getView().getFormShowParameter().getServiceAppId());
        customParams.put("entitynumber", entityNumber);
        customParams.put("rptname", plugin.getPageCache().get("name"));
        String customName = plugin.getPageCache().get("customName");
        customParams.put("customName", StringUtils.isEmpty(customName) ? "" : customName);
        // The id and long-number maps are nulled on the admin-org summary before serialization, so
        // they are left out of the JSON. This also changes the object held by the caller's filter
        // info.
        if (null != reportQueryParamInfo.getAdminOrgSummaryInfo()) {
            reportQueryParamInfo.getAdminOrgSummaryInfo().setAdminOrgIdMap(null);
            reportQueryParamInfo.getAdminOrgSummaryInfo().setAdminLongNumberMap(null);
        }
        // Each QFilter list is sent as serialized strings in its own parameter. The lists are then
        // nulled on the parameter object, so its JSON carries them only through these entries.
        if (CollectionUtils.isNotEmpty(reportQueryParamInfo.getWhereQFilter())) {
            customParams.put("serializeWhereQFilters", reportQueryParamInfo.getWhereQFilter().stream().map(QFilter::toSerializedString)
                    .collect(Collectors.toList()));
        }
        if (CollectionUtils.isNotEmpty(reportQueryParamInfo.getOnQFilter())) {
            customParams.put("serializeOnQFilters", reportQueryParamInfo.getOnQFilter().stream().map(QFilter::toSerializedString)
                    .collect(Collectors.toList()));
        }
        if (CollectionUtils.isNotEmpty(reportQueryParamInfo.getPreIdxQFilter())) {
            customParams.put("serializePreIdxQFilters", reportQueryParamInfo.getPreIdxQFilter().stream().map(QFilter::toSerializedString)
                    .collect(Collectors.toList()));
        }
        reportQueryParamInfo.setWhereQFilter(null);
        reportQueryParamInfo.setOnQFilter(null);
        reportQueryParamInfo.setPreIdxQFilter(null);
        customParams.put("reportQueryParamInfo", SerializationUtils.toJsonString(reportQueryParamInfo));
        // Uses the show parameter caption when not blank, otherwise the localized caption of the
        // form configuration.
        customParams.put("entityname", StringUtils.isBlank(plugin.getView().getFormShowParameter().getCaption()) ?
                plugin.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue()
                : plugin.getView().getFormShowParameter().getCaption());
        // Names the task class that the progress form runs for the export.
        customParams.put("taskClassName", "kd.hr.hrptmc.formplugin.web.export.HRSheetExportDataTask");
        // Chart images are attached only when the export started from the genPic event.
        if (picMap != null) {
            customParams.put("genPic", SerializationUtils.toJsonString(picMap));
        }
        plugin.getView().showForm(showParameter);
    }

    /**
     * 获取报表查询信息
     *
     * @param reportManageConfigInfo 查询参数
     * @return 查询结果
     */
    public ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo, RptFilterInfo rptFilterInfo, final int start, final int limit) {
        // Builds the parameters for the given window and runs the paged query.
        return ReportQueryUtil.getReportInfo(getReportQueryParamInfo(reportManageConfigInfo, rptFilterInfo, start, limit));
    }

    /**
     * Assembles one query request from the view state, the configuration and the given filters. It
     * is shared by paging, totals, tree expansion and export.
     */
    public ReportQueryParamInfo getReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo,
                                                        RptFilterInfo rptFilterInfo, final int start, final int limit) {
        ReportQueryParamInfo reportQueryParamInfo = new ReportQueryParamInfo();
        LOGGER.info("isReportPreview：{}", (String) plugin.getView().getFormShowParameter().getCustomParam("mark_is_report_preview"));
        LOGGER.info("isReportJumpView：{}", (String) plugin.getView().getFormShowParameter().getCustomParam("mark_is_report_jump_view"));
        // Preview and jump views set algoX. Only a published view records calculation and applies
        // the concurrency limit.
        boolean isPreview = isReportPreview(plugin.getView().getFormShowParameter()) || isReportJumpView(plugin.getView().getFormShowParameter());
        reportQueryParamInfo.setAlgoX(isPreview);
        boolean isPublishView = !isPreview;
        reportQueryParamInfo.setRecordCalRecord(isPublishView);
        reportQueryParamInfo.setConcurrencyLimit(isPublishView);
        // Report-center custom parameters of the form may add more settings to the request.
        ReportCenterUtil.setReportCenterParamForQuery(reportQueryParamInfo, plugin.getView().getFormShowParameter().getCustomParams());
        LOGGER.info("getAlgoX：{}", reportQueryParamInfo.getAlgoX());
        reportQueryParamInfo.setPageId(plugin.getView().getPageId());
        // Drilling is read from the cache and set on the live configuration before copying, so the
        // copy and later cached configurations carry it.
        reportManageConfigInfo.getReportConfig().setDrillingInfo(getPageCache("drillingInfo", DrillingInfo.class, null));
        // A JSON round trip produces a separate configuration, so the query works on its own copy
        // rather than the caller's object.
        ReportManageConfigInfo configInfo = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(reportManageConfigInfo), ReportManageConfigInfo.class);
        reportQueryParamInfo.setReportManageConfigInfo(configInfo);
        reportQueryParamInfo.setWhereQFilter(rptFilterInfo.getWhereQFilter());
        reportQueryParamInfo.setOnQFilter(rptFilterInfo.getOnQFilter());
        reportQueryParamInfo.setPreIdxQFilter(rptFilterInfo.getPreIdxQFilter());
        reportQueryParamInfo.setAdminOrgSummaryInfo(rptFilterInfo.getAdminOrgSummaryInfo());
        reportQueryParamInfo.setStart(start);
        reportQueryParamInfo.setLimit(limit);
        // fromCache follows the report's paging flag.
        reportQueryParamInfo.setFromCache(reportManageConfigInfo.getReportConfig().getPage());
        // The user display scheme id is added only when the form entity has a "userdispscm"
        // property and it holds a value.
        if (null != dataModel.getDataEntityType().findProperty("userdispscm")) {
            DynamicObject userDispScmDy = (DynamicObject) dataModel.getValue("userdispscm");
            if (null != userDispScmDy) {
                reportQueryParamInfo.setUserDispScmId(userDispScmDy.getLong("id"));
            }
        }
        // ES sort values and after keys cached by the previous page let the query continue from
        // the last position.
        final Map<Integer, Object[]> objSortValueMap = RepQueryCacheService.getObjSortValueMap(plugin.getPageCache());
        final Map<Integer, Map<String, Object>> afterKeyMap = RepQueryCacheService.getAfterKeyMap(plugin.getPageCache());
        reportQueryParamInfo.setObjSortValueMap(objSortValueMap);
        reportQueryParamInfo.setAfterKeyMap(afterKeyMap);
        // A query key is set only when totals are enabled, so the total-row query can use the same
        // key.
        if (reportManageConfigInfo.getReportConfig().getTotal()) {
            reportQueryParamInfo.setQueryKey(plugin.getView().getPageId() + reportManageConfigInfo.getCurWorkRpt().getWorkRptId());
        }
        return reportQueryParamInfo;
    }

    /**
     * 获取管理范围树子节点内容
     *
     * @param reportManageConfigInfo 配置对象
     * @param parentId               父节点ID值
     * @param parentOrgId            父节点组织id值
     * @param currentLevel           层级
     */
    private void getTreeNodeChildInfos(final ReportManageConfigInfo reportManageConfigInfo, final String parentId, long parentOrgId, int currentLevel) throws Exception {
        // Starts from the cached admin-org summary, or a new one when none is cached, and
        // re-targets it at the expanded parent org at the given level in tree mode.
        AdminOrgSummaryInfo adminOrgSummaryInfo = getPageCache("adminOrgSummaryInfo", AdminOrgSummaryInfo.class, new AdminOrgSummaryInfo());
        adminOrgSummaryInfo.addAndClearOldAdminOrgId(parentOrgId);
        adminOrgSummaryInfo.setCurrentLevel(currentLevel);
        adminOrgSummaryInfo.setTreeShow(true);
        //参数 控制汇总层级
        String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
        // Without filter data the method ends here, and no child nodes are sent to the control.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        // Only the first admin-org filter with org level enabled counts. A non-empty last-level
        // value becomes the summary level and must be numeric.
        for (FilterBo filterBo : filterBoList) {
            if (!filterBo.getFilterType().equals("adminorg")) {
                continue;
            }
            if (!filterBo.getOrgLevel()) {
                continue;
            }
            final Object lastLevel = dataModel.getValue(LAST_LEVEL);
            if (lastLevel != null && HRStringUtils.isNotEmpty((String) lastLevel)) {
                adminOrgSummaryInfo.setSummaryLevel(Integer.valueOf((String) lastLevel));
            }
            break;
        }
        // Start and limit are -1. The original configuration and the adjusted summary then replace
        // the copy and the summary that getReportQueryParamInfo set.
        ReportQueryParamInfo reportQueryParamInfo = getReportQueryParamInfo(reportManageConfigInfo, rptFilterService.getRptFilterInfo(true), -1, -1);
        reportQueryParamInfo.setReportManageConfigInfo(reportManageConfigInfo);
        reportQueryParamInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
        LOGGER.info("adminOrgSummaryInfo:{}", adminOrgSummaryInfo);
        reportQueryParamInfo.setPageId(plugin.getView().getPageId());
        //调用查询
        List<ReportBodyRowInfo> childNodes = ReportQueryUtil.getReportTreeChildrenInfo(reportQueryParamInfo, parentId);
        invokeControl(new RptShowChildNodeCallBackInfo(childNodes));
    }

    /**
     * Rebuilds filter info from the where, on and admin-org entries cached by
     * getReportInfo(config, drilling). No pre-index filters are restored here.
     */
    private RptFilterInfo getRptFilterInfoFromCache() {
        List<QFilter> whereQFilters = rptFilterService.getWhereQFilterFromCache();
        List<QFilter> onQFilters = rptFilterService.getOnQFilterFromCache();
        AdminOrgSummaryInfo adminOrgSummaryInfo = getPageCache(CACHE_ADMINORG, AdminOrgSummaryInfo.class, null);
        return new RptFilterInfo(adminOrgSummaryInfo, onQFilters, whereQFilters);
    }

    @ExcludeFromJacocoGeneratedReport
    protected ReportInfo getReportInfo4Page(final ReportManageConfigInfo reportManageConfigInfo, final int start) {
        RptFilterInfo rptFilterInfo = getRptFilterInfoFromCache();
        ReportJumpConfigService.getInstance().addJumpQFilters(rptFilterInfo, plugin.getView());
        return getReportInfo(reportManageConfigInfo, rptFilterInfo, start, 100);
    }

    /**
     * Gives unpaged parameters (-1, -1) over cached filters, for total and total-row queries.
     */
    private ReportQueryParamInfo getReportQueryParamInfo4Page(final ReportManageConfigInfo reportManageConfigInfo) {
        RptFilterInfo rptFilterInfo = getRptFilterInfoFromCache();
        ReportJumpConfigService.getInstance().addJumpQFilters(rptFilterInfo, plugin.getView());
        return getReportQueryParamInfo(reportManageConfigInfo, rptFilterInfo, -1, -1);
    }

    private void queryReportData(boolean refresh, boolean drilling) throws Exception {
        // Reads the configuration from the form show parameter, then runs the full query.
        queryReportData(refresh, drilling, getReportManageConfigInfo(plugin.getView().getFormShowParameter()));
    }

    private void queryReportData(boolean refresh, boolean drilling, ReportManageConfigInfo reportManageConfigInfo) throws Exception {
        // Query, cache the new ES paging keys, then hand the result to invokeWeb. The cache must
        // be written before the next lazy load reads it.
        ReportInfo reportInfo = getReportInfo(reportManageConfigInfo, drilling);
        RepQueryCacheService.setEsPageCache(plugin.getPageCache(), reportInfo.getObjSortValueMap(), reportInfo.getAfterKeyMap());
        invokeWeb(refresh, drilling, reportManageConfigInfo, reportInfo);
    }

    /**
     * 根据条件组装要加载的数据
     */
    public void invokeWeb(final boolean refresh, final boolean drilling, final ReportManageConfigInfo reportManageConfigInfo, final ReportInfo reportInfo) {
        // Chooses between a full control initialisation and a plain redraw.
        String openPageQuery = getPageCache("openPageQueryData");
        String firstQueryFlag = getPageCache("firstQueryFlag");
        // Initialises only on the first query of a page that was opened with a query or as a jump
        // view, e.g. "openPageQueryData" true and "firstQueryFlag" true. Both flags are removed,
        // so later queries only redraw.
        boolean flag = (HRStringUtils.equals(openPageQuery, "true") || isReportJumpView(plugin.getView().getFormShowParameter()))
                && HRStringUtils.equals(firstQueryFlag, "true");
        if (flag) {
            removePageCache("openPageQueryData");
            removePageCache("firstQueryFlag");
            reportManageConfigInfo.setReportDetail(reportInfo);
            InitCallBackInfo initCallBackInfo = new InitCallBackInfo(plugin.getView().getFormShowParameter().getStatus().toString(), reportManageConfigInfo, true);
            // Publish is marked only for an open-with-query page whose required filters are all
            // satisfied.
            if (HRStringUtils.equals(openPageQuery, "true") && !isExistMust()) {
                initCallBackInfo.setPublish(true);
            }
            if (isReportJumpView(plugin.getView().getFormShowParameter())) {
                initCallBackInfo.setReportJump(true);
            }
            invokeControl(initCallBackInfo);
        } else {
            invokeControl(new RptDrawOptCallBackInfo(reportInfo, false, refresh, drilling));
        }
    }

    /**
     * 获取报表查询信息
     *
     * @param reportManageConfigInfo 查询参数
     * @return 查询结果
     */
    public ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo) throws Exception {
        // The query runs without drilling filters.
        return getReportInfo(reportManageConfigInfo, false);
    }

    public ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo, boolean drilling) throws Exception {
        // Panel filters are read before the null check, so the filter service is called even when
        // no configuration exists.
        RptFilterInfo rptFilterInfo = rptFilterService.getRptFilterInfo(true, drilling);
        //参数不为空才进行查询
        if (reportManageConfigInfo == null) {
            return null;
        }
        //在报表预览前缓存参数
        String formId = plugin.getView().getFormShowParameter().getFormId();
        // publishQuery is true for every form except hrptmc_report_preview.
        reportManageConfigInfo.setPublishQuery(!HRStringUtils.equals(formId, "hrptmc_report_preview"));
        // Configuration, where/on filters and admin-org summary are cached here. Lazy loading,
        // totals, tree expansion and work report switching read them back.
        putPageCache(CACHE_REPORTCFG, SerializationUtils.toJsonString(reportManageConfigInfo));
        List<String> serializeQFilters = rptFilterInfo.getWhereQFilter().stream().map(QFilter::toSerializedString)
                .collect(Collectors.toList());
        putPageCache(CACHE_WHERE_QFILTER, SerializationUtils.toJsonString(serializeQFilters));
        List<String> serializeOnQFilters = rptFilterInfo.getOnQFilter().stream().map(QFilter::toSerializedString)
                .collect(Collectors.toList());
        putPageCache(CACHE_ON_QFILTER, SerializationUtils.toJsonString(serializeOnQFilters));
        putPageCache(CACHE_ADMINORG, SerializationUtils.toJsonString(rptFilterInfo.getAdminOrgSummaryInfo()));
        // The first page holds 50 rows when paging is on, else 100. A cached pagination showing
        // pages overrides this, e.g. pageSize 20 gives rows 0 to 19.
        int pageSize = isShowPage(reportManageConfigInfo) ? 50 : 100;
        String paginationStr = getPageCache("paginationInfo");
        if (HRStringUtils.isNotEmpty(paginationStr)) {
            final RptPaginationInfo rptPaginationInfo = SerializationUtils.fromJsonString(paginationStr, RptPaginationInfo.class);
            if ("true".equals(rptPaginationInfo.getIsShowPage())) {
                pageSize = rptPaginationInfo.getPageSize();
            }
        }
        // Jump filters are appended after caching, so the cached filters exclude them. That is why
        // every cached-filter path adds them again.
        ReportJumpConfigService.getInstance().addJumpQFilters(rptFilterInfo, plugin.getView());
        return getReportInfo(reportManageConfigInfo, rptFilterInfo, 0, pageSize);
    }

    private boolean isShowPage(ReportManageConfigInfo reportManageConfigInfo) {
        // False when the configuration or its report config is missing.
        return reportManageConfigInfo != null && reportManageConfigInfo.getReportConfig() != null && reportManageConfigInfo.getReportConfig().getPage();

    }

    /**
     * True when the filter data is non-empty and validateIsMustAndShowMessage returns non-empty
     * text.
     */
    public boolean isExistMust() {
        String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
        if (StringUtils.isNotEmpty(data)) {
            List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
            String str = validateIsMustAndShowMessage(filterBoList);
            return !HRStringUtils.isEmpty(str);
        } else {
            return false;
        }
    }

    @ExcludeFromJacocoGeneratedReport
    public void clickBaseData(Map<String, Object> argsJson) {
        // 弹出数据表单
        String baseDataField = (String) argsJson.get("baseDataNum");
        String baseDataId = (String) argsJson.get("baseDataId");
        String fieldAlias = (String) argsJson.get("fieldAlias");
        String complexType = (String) argsJson.get("complexType");
        // The "mul" argument is unboxed directly, so it must be present as a Boolean.
        boolean isMul = (Boolean) argsJson.get("mul");
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(baseDataField, isMul, 0, true);
        listShowParameter.setCloseCallBack(new CloseCallBack(plugin, FormatUtil.getActionId("callback_basedata",
                argsJson.get("index") + "")));
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(baseDataField);
        //查询实体补充过滤参数
        if (mainEntityType instanceof QueryEntityType) {
            ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo(plugin.getView().getFormShowParameter());
            reportManageConfigInfo.getAssignObj().getQueryFields().stream().filter(
                    queryFieldBo -> queryFieldBo.getFieldAlias().equals(fieldAlias)).findAny().ifPresent(queryFieldBo -> {
                IRule.F7Param f7Param = getF7Param(queryFieldBo.getHRFilterParam().split("\\."));
                EmployeeUtils.setQueryParam(listShowParameter, plugin, f7Param, "callback_basedata", argsJson.get("index") + "");
            });
        }
        // A filter range restricts the list to the given ids, and baseDataId preselects rows. Both
        // are ignored when they parse to no ids.
        String bdFilterRange = (String) argsJson.get("bdFilterRange");
        if (HRStringUtils.isNotEmpty(bdFilterRange)) {
            List<Object> ids = IDStringUtils.getIds(bdFilterRange);
            if (!kd.bos.orm.util.CollectionUtils.isEmpty(ids)) {
                QFilter filter = new QFilter("id", "in", ids);
                listShowParameter.getListFilterParameter().setFilter(filter);
            }
        }
        if (HRStringUtils.isNotEmpty(baseDataId)) {
            List<Object> ids = IDStringUtils.getIds(baseDataId);
            if (!kd.bos.orm.util.CollectionUtils.isEmpty(ids)) {
                listShowParameter.setSelectedRows(ids.toArray());
            }
        }
        String entityNumber = (String) argsJson.get("entityNumber");
        LOGGER.info("addPermQFilter_permQFilter,entityNumber:{}", entityNumber);
        // For org base data with an entity number, the org function and view scheme number of the
        // field's OrgProp are passed to the list. The scheme number is null when no view scheme is
        // set.
        if (HRStringUtils.equals(baseDataField, "bos_org") && HRStringUtils.isNotEmpty(entityNumber)) {
            DynamicProperty prop = ReportFieldUtils.getFieldDynamicProperty(entityNumber, fieldAlias);
            LOGGER.info("addPermQFilter_permQFilter,prop:{}", prop);
            if (prop instanceof OrgProp) {
                OrgProp orgProp = (OrgProp) prop;
                String orgFunId = orgProp.getOrgFunc();
                OrgViewSchemeProp orgViewScheme = orgProp.getOrgViewScheme();
                String orgViewSchemeNumber = orgViewScheme == null ? null : orgViewScheme.getNumber();
                listShowParameter.setCustomParam("orgFuncId", orgFunId);
                listShowParameter.setCustomParam("orgViewSchemeNumber", orgViewSchemeNumber);
            }
        }

        // For admin-org fields the parent property is the alias up to its last dot, e.g. "a.b.id"
        // gives "a.b", and it is cached on the show parameter. Admin-org filters for openFrom and
        // versionTime are added with versionTime as the search date.
        if (HRStringUtils.equals(complexType, "adminorg")) {
            plugin.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop",
                    fieldAlias.substring(0, fieldAlias.lastIndexOf(".")));
            plugin.getView().cacheFormShowParameter();
            // 设置管理范围过滤
            listShowParameter.setF7ClickByFilter(true);
            String openFrom = (String) plugin.getView().getFormShowParameter().getCustomParam("openFrom");
            Object versionTime = plugin.getView().getFormShowParameter().getCustomParam("versionTime");
            List<QFilter> adminOrgQFilters = ReportCenterAdminOrgFilterUtil.getAdminOrgQFilters(openFrom, versionTime);
            if (!adminOrgQFilters.isEmpty()) {
                listShowParameter.getCustomParams().put("searchdate", versionTime);
                listShowParameter.getListFilterParameter().getQFilters().addAll(adminOrgQFilters);
            }
        }
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 隐藏列表界面的标题栏
        listShowParameter.setShowTitle(false);
        // 设置权限
        addPermQFilter(listShowParameter, fieldAlias);
        // 额外的权限
        JSONObject customFilterJson = (JSONObject) plugin.getView().getFormShowParameter().getCustomParam("f7_custom_filter_map");
        if (null != customFilterJson) {
            String customFilter = (String) customFilterJson.get(fieldAlias);
            if (StringUtils.isNotEmpty(customFilter)) {
                listShowParameter.getListFilterParameter().getQFilters().add(QFilter.fromSerializedString(customFilter));
            }
        }
        // The list is shown as a modal without a title bar.
        plugin.getView().showForm(listShowParameter);
    }

    /**
     * 将给定的key用'.'拼接为actionId返回
     */
    public static String getActionId(String... keys) {
        // Joins keys with '.', e.g. ("a", "b") gives "a.b". At least one key is needed, because
        // the trailing dot is removed by index.
        final StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append('.');
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public void queryReportDataAndRemoveDrilling() throws Exception {
        // Dropping cached drilling before the refresh query makes the result start at the top
        // level.
        removePageCache("drillingInfo");
        queryReportData(true, false);
    }

    /**
     * Asks the hrcs data permission service for the rule of the current user, app, entity and
     * field. The result may be null.
     */
    protected QFilter getPermQFilter(String app, String entityNumber, String fieldAlias) {
        //获取用户有权限的档案ID
        final QFilter permQFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "getDataRuleForBdProp", new Object[]{RequestContext.get().getCurrUserId(), app, entityNumber,
                        fieldAlias, "47150e89000000ac", null});
        return permQFilter;
    }

    /**
     * 添加权限过滤条件
     */
    private void addPermQFilter(ListShowParameter listShowParameter, String fieldAlias) {
        //报表所使用的实体
        String entityNumber = plugin.getView().getEntityId();
        // The last alias segment is removed before the permission lookup, e.g. "org.id" gives
        // "org". An alias without a dot is used unchanged.
        int index = fieldAlias.lastIndexOf(".");
        if (index > -1) {
            fieldAlias = fieldAlias.substring(0, index);
        }
        // The permission app is the check-right app of the form show parameter.
        String appId = plugin.getView().getFormShowParameter().getCheckRightAppId();
        QFilter permQFilter = getPermQFilter(appId, entityNumber, fieldAlias);
        // A filter is added only when the permission service returns one.
        if (permQFilter != null) {
            LOGGER.info("ReportPreView_addPermQFilter_permQFilter:{}", permQFilter);
            listShowParameter.getListFilterParameter().getQFilters().add(permQFilter);
        }
    }

}
