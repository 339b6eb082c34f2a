/*
 * Routes custom events raised by the report design page to the service that handles them, matching
 * on the event name and passing the raw argument string straight through. The constructor builds
 * one instance of each service over the same plugin and cache service, so they all read and write
 * the same page cache. Event names that match no branch are silently ignored. No results are
 * returned; each service updates the view or the cache itself.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.util.Map;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.common.constant.repdesign.ReportOptConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.util.RptStyleFormulaUtil;

public class ReportOptService implements ReportOptConstants {

    /**
     * Used only when opening the report mark popup.
     */
    private final long rptManageId;
    /**
     * Passed only to the data filter form.
     */
    private final boolean isSysPreset;
    private final AbstractFormPlugin plugin;
    private final ReportConfigService rptConfigService;
    private final ReportFieldService rptFieldService;
    private final ReportQueryService rptQueryService;
    private final ReportAnObjService rptAnObjService;
    private final ReportDataOptService rptDataOptService;
    private final ReportWorkService rptWorkService;
    private final ReportChartService rptChartService;

    /**
     * Services are created anew for each ReportOptService; ReportDataOptService also builds its
     * own ReportQueryService, so two query service instances share one cache service.
     */
    public ReportOptService(long rptManageId, boolean isSysPreset, AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        this.rptManageId = rptManageId;
        this.isSysPreset = isSysPreset;
        this.plugin = plugin;
        this.rptConfigService = new ReportConfigService(plugin, rptCacheService);
        this.rptFieldService = new ReportFieldService(plugin, rptCacheService);
        this.rptQueryService = new ReportQueryService(plugin, rptCacheService);
        this.rptAnObjService = new ReportAnObjService(plugin, rptCacheService);
        this.rptDataOptService = new ReportDataOptService(plugin, rptCacheService);
        this.rptWorkService = new ReportWorkService(plugin, rptCacheService);
        this.rptChartService = new ReportChartService(plugin, rptCacheService);
    }

    /**
     * Names are compared exactly and case-sensitively, and the first matching branch handles the
     * event.
     */
    public void customEvent(CustomEventArgs ceas) {
        if ("clickMenuItem".equals(ceas.getEventName())) {
            rptFieldService.clickMenuItem(ceas.getEventArgs());
        } else if ("setReportConfig".equals(ceas.getEventName())) {
            // 更新报表配置
            rptConfigService.setReportConfig(ceas.getEventArgs());
        } else if ("dragToRowOrColumn".equals(ceas.getEventName())) {
            rptFieldService.dragField(ceas.getEventArgs());
        } else if ("setFilterConfig".equals(ceas.getEventName())) {
            rptWorkService.setFilterConfig(ceas.getEventArgs());
        } else if ("indexOperate".equals(ceas.getEventName())) {
            rptAnObjService.indexOperate(ceas.getEventArgs());
        } else if ("showDataFilter".equals(ceas.getEventName())) {
            //数据筛选器
            rptWorkService.showDataFilterForm(isSysPreset);
        } else if ("changePagination".equals(ceas.getEventName())){
            rptConfigService.setPageAndUpdateReport(ceas.getEventArgs());
        } else if ("updateData".equals(ceas.getEventName())) {
            // Refreshes with the no-argument form, while drilling refreshes through
            // updateData(true) inside ReportDataOptService.
            rptQueryService.updateData();
        } else if ("queryTotal".equals(ceas.getEventName())) {
            rptQueryService.queryTotal(ceas.getEventArgs());
        } else if ("queryTotalRow".equals(ceas.getEventName())) {
            rptQueryService.queryTotalRow(ceas.getEventArgs());
        } else if ("getChildNodes".equals(ceas.getEventName())) {
            rptQueryService.getTreeNodeChildInfos(ceas.getEventArgs());
        } else if ("changeFilterIndex".equals(ceas.getEventName())) {
            rptWorkService.setFilterIndex(ceas.getEventArgs());
        } else if ("showReportDes".equals(ceas.getEventName())) {
            // 打开报表标记弹窗
            rptWorkService.openRptMarkPop(rptManageId);
        } else if ("setRowStyle".equals(ceas.getEventName())) {
            // 设置行样式
            rptConfigService.setRowStyle(ceas.getEventArgs());
        } else if ("openParamF7".equals(ceas.getEventName())) {
            // Besides the event arguments, passes the plugin and the literal "openParamF7" as the
            // third argument.
            rptWorkService.openParamF7(plugin, ceas.getEventArgs(), "openParamF7");
        } else if ("jumpConfig".equals(ceas.getEventName())) {
            rptDataOptService.showJumpConfigPage();
        } else if ("changeJumpReport".equals(ceas.getEventName())){
            rptDataOptService.changeJumpReport(ceas.getEventArgs());
        } else if ("setReportJumpConfig".equals(ceas.getEventName())) {
            rptDataOptService.setJumpConfig(ceas.getEventArgs());
        } else if ("clickLink".equals(ceas.getEventName())) {
            // A "clickLink" event performs the actual jump to the configured target report.
            rptDataOptService.jumpReport(ceas.getEventArgs());
        } else if ("drilling".equals(ceas.getEventName())) {
            // "drilling" and "orgDrilling" follow the same path; only the second marks the request
            // as an organisation drill.
            rptDataOptService.drillingReport(ceas.getEventArgs());
        } else if ("orgDrilling".equals(ceas.getEventName())) {
            rptDataOptService.orgDrillingReport(ceas.getEventArgs());
        } else if ("drillingDrl".equals(ceas.getEventName())) {
            // Unlike the other drilling events, this one goes to the analysis-object service.
            rptAnObjService.setDrillingDrl(ceas.getEventArgs());
        }else if ("openBaseDataF7".equals(ceas.getEventName())) {
            rptDataOptService.openBaseDataF7(ceas.getEventArgs());
        } else if ("splitDate".equals(ceas.getEventName())) {
            rptAnObjService.openSplitDate(ceas.getEventArgs());
        } else if ("getMoreData".equals(ceas.getEventName())) {
            rptQueryService.getLazyLoadData(ceas.getEventArgs());
        } else if ("setFilterDisplayName".equals(ceas.getEventName())) {
            rptWorkService.setFilterName(ceas.getEventArgs());
        } else if ("updateWorkRptInfo".equals(ceas.getEventName())) {
            rptWorkService.setWorkRpt(ceas.getEventArgs());
        } else if ("addLegend".equals(ceas.getEventName())) {
            rptConfigService.addLegend(ceas.getEventArgs());
        } else if ("deleteLegend".equals(ceas.getEventName())) {
            // Ignores the event arguments.
            rptConfigService.delLegend();
        } else if ("setChartConfig".equals(ceas.getEventName())) {
            rptChartService.setChartConfig(ceas.getEventArgs());
        } else if ("getRefFields".equals(ceas.getEventName())) {
            rptChartService.getRefFields(ceas.getEventArgs());
        } else if ("showFormula".equals(ceas.getEventName())) {
            // 获取所有计算类型字段
            Map<String, Object> dataMap = rptAnObjService.collectCalFieldInfo();
            RptStyleFormulaUtil.showStyleFormulaPage(ceas.getEventArgs(), dataMap, plugin);
        } else if ("cancelSetStyle".equals(ceas.getEventName())) {
            // Only clears the cached style formula state; no other service is called.
            RptStyleFormulaUtil.removeStyleFormulaCache(plugin);
        } else if ("headFilter".equals(ceas.getEventName())) {
            rptQueryService.headFilter(ceas.getEventArgs());
        } else if ("clearHeadFilter".equals(ceas.getEventName())) {
            rptQueryService.clearHeadFilter(ceas.getEventArgs());
        } else if ("deleteValidator".equals(ceas.getEventName())) {
            // Routed to the field service, which runs its own delete check on the given arguments.
            rptFieldService.checkDeleteField(ceas.getEventArgs());
        }
    }

}
