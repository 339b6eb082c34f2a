/*
 * Runs the report page's query actions. Each action reads the report configuration JSON from the
 * page cache and, where needed, changes its paging, drilling or column-head filters. It then
 * queries through ReportQueryUtil and sends the result to the page as a callback through
 * invokeControl. The page cache keys "reportManageConfigInfo", "reportConfigInfo" and "reportInfo"
 * are the state the methods share. Filter and drilling methods must write the cache before
 * updateData runs, because updateData rebuilds everything from the cache. Most failures are logged
 * and end in a hide-loading callback, so the page spinner stops.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hrptmc.business.exception.HRPTMCBizException;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.HeadFilterInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.business.repdesign.opt.HideLoadingCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptCfgLazyLoadInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptLazyLoadCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptShowChildNodeCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptShowChildNodeInfo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexReportPageHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryUtil;

public class ReportQueryService extends ReportService {

    private static final Log LOGGER = LogFactory.getLog(ReportQueryService.class);
    /**
     * Gate for every data query: the report is only queried and drawn when checkPreIdx returns
     * true for the cached configuration.
     */
    private final PreIndexReportPageHandler preIndexHandler;

    public ReportQueryService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
        this.preIndexHandler = new PreIndexReportPageHandler(plugin);
    }

    /**
     * 设置页码为第1页，并进行绘制操作
     */
    public void updateData() {
        // 钻取校验
        ReportManageConfigInfo reportManageConfigInfo = SerializationUtils.fromJsonString(getPageCache("reportManageConfigInfo"), ReportManageConfigInfo.class);
        // On a failed validation only the loading animation is hidden; the cache is left as it was
        // and no query runs.
        if (!ReportJumpConfigService.getInstance().validate(reportManageConfigInfo, this.plugin.getView())) {
            invokeControl(new HideLoadingCallBackInfo());
            return;
        }

        // 重新查询时清空钻取过滤条件
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        // Drilling filters live under the separate "reportConfigInfo" key, so a fresh query must
        // clear them there before re-querying.
        reportConfigInfo.setDrillingInfo(null);
        putPageCache("reportConfigInfo", reportConfigInfo);

        updateData(false);
    }

    /**
     * Full re-query in four steps: read the cached configuration, reset to page 1, query, and send
     * a draw callback carrying the drilling flag.
     */
    public void updateData(boolean drilling) {
        try {
            // 使用页面缓存中的配置信息获取报表数据
            String reportManageStr = getPageCache("reportManageConfigInfo");
            // The raw string is saved as the previous configuration before the pre-index check, so
            // it is recorded even when no query follows.
            putPageCache("oldReportManageConfigInfo", reportManageStr);
            ReportManageConfigInfo reportManageConfigInfo = SerializationUtils.fromJsonString(reportManageStr, ReportManageConfigInfo.class);

            if (preIndexHandler.checkPreIdx(reportManageConfigInfo)) {
                // Forcing page 1 makes the start offset in getReportInfo zero, and the reset page
                // number is written back to the cache.
                reportManageConfigInfo.getReportConfig().setCurrentPage(1);
                putPageCache("reportManageConfigInfo", reportManageConfigInfo);
                ReportInfo reportInfo = getReportInfo(reportManageConfigInfo, drilling);
                invokeControl(new RptDrawOptCallBackInfo(reportInfo, reportManageConfigInfo, drilling));
            }
        } catch (HRPTMCBizException exception) {
            LOGGER.error("queryData error:", exception);
            this.plugin.getView().showTipNotification(exception.getMessage());
            invokeControl(new HideLoadingCallBackInfo());
        } catch (KDBizException exception) {
            LOGGER.error("updateData error:", exception);
            invokeControl(new HideLoadingCallBackInfo());
            throw exception;
        } catch (Exception e) {
            LOGGER.error("updateData error:", e);
            invokeControl(new HideLoadingCallBackInfo());
        }
    }


    /**
     * 绘制合计行
     */
    public void queryTotal(String drillingStr) {
        // 钻取
        updateDrilling(drillingStr);
        try {
            ReportInfo reportInfo = new ReportInfo();
            ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo",
                    ReportManageConfigInfo.class, new ReportManageConfigInfo());
            // Totals use a fixed window of start 0 and limit 100, with no page id, independent of
            // the current page.
            ReportQueryParamInfo reportQueryParamInfo = ReportQueryUtil.getReportQueryParamInfo(reportManageConfigInfo, 0, 100, null);
            reportInfo.setTotal(ReportQueryUtil.getReportTotal(reportQueryParamInfo));
            // The work report id tells the page which work report this total belongs to.
            invokeControl(new RptDrawOptCallBackInfo(RptDrawOptCallBackInfo.DRAW_TOTAL,
                    reportInfo, reportManageConfigInfo.getCurWorkRpt().getWorkRptId()));
        } catch (Exception e) {
            LOGGER.error("queryTotal error:", e);
        }
    }

    /**
     * 钻取
     *
     * @param drillingStr 钻取信息
     */
    private void updateDrilling(String drillingStr) {
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",
                ReportConfigInfo.class, new ReportConfigInfo());
        // A null or empty string clears drilling; otherwise the JSON replaces any earlier drilling
        // info.
        if (StringUtils.isNotEmpty(drillingStr)) {
            reportConfigInfo.setDrillingInfo(SerializationUtils.fromJsonString(drillingStr, DrillingInfo.class));
        } else {
            reportConfigInfo.setDrillingInfo(null);
        }
        putPageCache("reportConfigInfo", reportConfigInfo);
    }

    /**
     * 绘制总计的合计行
     */
    @ExcludeFromJacocoGeneratedReport
    public void queryTotalRow(String drillingStr) {
        // 钻取
        updateDrilling(drillingStr);
        try {
            ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo",
                    ReportManageConfigInfo.class, new ReportManageConfigInfo());
            ReportQueryParamInfo reportQueryParamInfo = ReportQueryUtil.getReportQueryParamInfo(reportManageConfigInfo, 0, 100, null);
            // The query key joins the page id and the work report id, the same key getReportInfo
            // sets when totals are on, so both queries address the same cached query.
            reportQueryParamInfo.setQueryKey(plugin.getView().getPageId() + reportManageConfigInfo.getCurWorkRpt().getWorkRptId());
            invokeControl(new RptDrawOptCallBackInfo(RptDrawOptCallBackInfo.DRAW_TOTAL_ROW,
                    ReportQueryUtil.getReportTotalRows(reportQueryParamInfo), reportManageConfigInfo.getCurWorkRpt().getWorkRptId()));
        } catch (Exception e) {
            LOGGER.error("queryTotalRow error:", e);
        }
    }

    public ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo) {
        return getReportInfo(reportManageConfigInfo, false);

    }

    /**
     * Converts the page number into a row offset: page 3 with page size 50 gives start (3-1)*50 =
     * 100 and limit 50. The result is also cached as "reportInfo".
     */
    public ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo, boolean drilling) {
        ReportConfigInfo reportConfig = reportManageConfigInfo.getReportConfig();
        int currentPage = reportConfig.getCurrentPage();
        int pageSize = reportConfig.getPageSize();
        ReportInfo reportInfo = getReportInfo(reportManageConfigInfo, (currentPage - 1) * pageSize, pageSize, drilling);
        putPageCache("reportInfo", reportInfo);
        return reportInfo;
    }

    /**
     * Performs no cache write; callers that need the result cached store it themselves.
     */
    private ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo, int start, int limit) {
        return getReportInfo(reportManageConfigInfo, start, limit, false);
    }

    private ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo, int start, int limit, boolean drilling) {
        ReportQueryParamInfo reportQueryParamInfo = ReportQueryUtil.getReportQueryParamInfo(reportManageConfigInfo, start, limit, this.plugin.getView().getPageId(), drilling);
        // 合计，使用缓存
        if (reportManageConfigInfo.getReportConfig().getTotal()) {
            reportQueryParamInfo.setQueryKey(plugin.getView().getPageId() + reportManageConfigInfo.getCurWorkRpt().getWorkRptId());
        }
        return ReportQueryUtil.getReportInfo(reportQueryParamInfo);
    }

    /**
     * 获取树的子节点信息
     *
     * @param rptShowChildNodeInfoStr RptShowChildNodeInfo json
     */
    @ExcludeFromJacocoGeneratedReport
    public void getTreeNodeChildInfos(String rptShowChildNodeInfoStr) {
        // The request names the node to expand by its row id, its organisation id and its tree
        // level.
        RptShowChildNodeInfo rptShowChildNodeInfo = SerializationUtils.fromJsonString(rptShowChildNodeInfoStr, RptShowChildNodeInfo.class);
        String parentId = rptShowChildNodeInfo.getParentId();
        long parentOrgId = rptShowChildNodeInfo.getParentOrgId();
        int currentLevel = rptShowChildNodeInfo.getCurrentLevel();
        ReportManageConfigInfo reportManageConfigInfo = getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
        if (reportManageConfigInfo == null) {
            LOGGER.error("getTreeNodeChildInfos_reportManageConfigInfo_is_null");
            return;
        }

        // 获取顶层行行组（行分组和指标组合）的显示方式
        List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
        if (rows == null || rows.isEmpty()) {
            LOGGER.error("getTreeNodeChildInfos_row_is_empty");
            return;
        }

        // Only the first row group decides whether the organisation tree settings are filled in.
        RowFieldInfo rowFieldInfo = rows.get(0);
        AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
        // For "tree" display the current date, field alias and field path are set; other modes
        // leave them unset, but tree display is still turned on below.
        if ("tree".equals(rowFieldInfo.getGroupName().getDisplayMode())) {
            adminOrgSummaryInfo.setDate(new Date());
            adminOrgSummaryInfo.setAdminOrgFieldAlias(rowFieldInfo.getGroupName().getNumber());
            adminOrgSummaryInfo.setAdminOrgFieldFullPath(rowFieldInfo.getGroupName().getFieldPath());
        }

        adminOrgSummaryInfo.setTreeShow(true);
        adminOrgSummaryInfo.addAndClearOldAdminOrgId(parentOrgId);
        adminOrgSummaryInfo.setCurrentLevel(currentLevel);
        ReportQueryParamInfo reportQueryParamInfo = new ReportQueryParamInfo();
        // Child lookups set the cache flag and the page id, so they run against this page's cached
        // query rather than a fresh one.
        reportQueryParamInfo.setQueryCache(true);
        reportQueryParamInfo.setPageId(this.plugin.getView().getPageId());
        reportQueryParamInfo.setReportManageConfigInfo(reportManageConfigInfo);
        reportQueryParamInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
        // Children go straight back to the page in the callback; nothing is written to the page
        // cache.
        List<ReportBodyRowInfo> childNodes = ReportQueryUtil.getReportTreeChildrenInfo(reportQueryParamInfo, parentId);
        invokeControl(new RptShowChildNodeCallBackInfo(childNodes));
    }

    @ExcludeFromJacocoGeneratedReport
    public void getLazyLoadData(String rptCfgLazyLoadStr) {
        RptCfgLazyLoadInfo rptCfgLazyLoadInfo = SerializationUtils.fromJsonString(rptCfgLazyLoadStr, RptCfgLazyLoadInfo.class);
        // A null start index fails on unboxing at the query call inside the try, which hides the
        // loading animation.
        Integer startIndex = rptCfgLazyLoadInfo.getStartIndex();

        try {
            // 使用页面缓存中的配置信息获取报表数据
            String reportManageStr = getPageCache("reportManageConfigInfo");
            ReportManageConfigInfo reportManageConfigInfo = SerializationUtils.fromJsonString(reportManageStr, ReportManageConfigInfo.class);
            if (preIndexHandler.checkPreIdx(reportManageConfigInfo)) {
                // Lazy loading always fetches 100 rows from the given index, regardless of the
                // configured page size.
                ReportInfo reportInfo = getReportInfo(reportManageConfigInfo, startIndex, 100);

                // The cached "reportInfo" is replaced by this batch alone, not merged with earlier
                // rows.
                putPageCache("reportInfo", reportInfo);
                invokeControl(new RptLazyLoadCallBackInfo(reportInfo));
            }
        } catch (Exception e) {
            // 如果报错，则关闭加载动画，不再继续加载
            invokeControl(new HideLoadingCallBackInfo());
            LOGGER.error("getMoreData error:", e);
        }
    }

    // 列头筛选
    public void headFilter(String headFilterInfoStr) {
        ReportManageConfigInfo reportManageConfigInfo = SerializationUtils.fromJsonString(getPageCache("reportManageConfigInfo"), ReportManageConfigInfo.class);
        HeadFilterInfo headFilterInfo = SerializationUtils.fromJsonString(headFilterInfoStr, HeadFilterInfo.class);
        List<HeadFilterInfo> hf = reportManageConfigInfo.getReportConfig().getHf();
        // Filters are keyed by na: every existing filter with the same na is removed before the
        // new one is added, so each column keeps at most one filter.
        hf.removeIf(info -> info.getNa().equals(headFilterInfo.getNa()));
        hf.add(headFilterInfo);
        putPageCache("reportManageConfigInfo", reportManageConfigInfo);
        // Re-queries from page 1 with the drilling flag set, so the cached configuration written
        // above is the one queried.
        updateData(true);
    }

    public void clearHeadFilter(String numberAlias) {
        ReportManageConfigInfo reportManageConfigInfo = SerializationUtils.fromJsonString(getPageCache("reportManageConfigInfo"), ReportManageConfigInfo.class);
        List<HeadFilterInfo> hf = reportManageConfigInfo.getReportConfig().getHf();
        // Removes every filter for the given alias; if none matches, the list is unchanged, but
        // the report is still re-queried.
        hf.removeIf(info -> info.getNa().equals(numberAlias));
        putPageCache("reportManageConfigInfo", reportManageConfigInfo);
        updateData(true);
    }

}
