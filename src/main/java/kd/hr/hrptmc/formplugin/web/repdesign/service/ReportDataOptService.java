/*
 * Serves the report designer's data-side actions: setting up jumps to other reports and following
 * them, opening a base-data F7 picker, and drilling into report data. Each public method reads
 * report state from the page cache under "reportManageConfigInfo" or "reportConfigInfo" and then
 * works with the jump services. It either writes the altered state back with putPageCache or sends
 * a map tagged with a "method" name to the page control through invokeControl. Drilling stores the
 * request in the cached report config and then has ReportQueryService refresh the data. The jump
 * display and click methods log and swallow exceptions, while the others let them propagate.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportCrossAnObjJumpService;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;

public class ReportDataOptService extends ReportService {

    /**
     * Built over the same plugin and cache service, so a refresh it runs works on the page cache
     * this class has just written.
     */
    private ReportQueryService rptQueryService;

    private static final Log LOGGER = LogFactory.getLog(ReportDataOptService.class);

    public ReportDataOptService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
        this.rptQueryService = new ReportQueryService(plugin, rptCacheService);
    }

    /**
     * 打开跳转配置页面
     */
    public void showJumpConfigPage() {
        try {
            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
            dataMap.put("method", "showJumpConfigPage");
            // 获取报表缓存
            ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo) getPageCache("reportManageConfigInfo",
                ReportManageConfigInfo.class);
            // 获取当前分析对象id
            String anObjId = reportManageConfigInfo.getAssignObj().getAnObj().getId();
            // Both lists start empty and are output parameters that queryReportsForJump fills for
            // the analysis object id.
            List<Map<String, Object>> jumpReportList = Lists.newArrayListWithExpectedSize(10);
            List<Map<String, Object>> currentAnObjJumpReportList = Lists.newArrayListWithExpectedSize(10);
            // A non-numeric id makes Long.parseLong throw; the catch below only logs it, so
            // nothing is sent to the control.
            ReportJumpConfigService.getInstance().queryReportsForJump(Long.parseLong(anObjId), jumpReportList, currentAnObjJumpReportList);
            dataMap.put("jumpReportList", jumpReportList);
            dataMap.put("currentAnObjJumpReportList", currentAnObjJumpReportList);
            // 获取报表配置
            ReportConfigInfo reportConfigInfo = reportManageConfigInfo.getReportConfig();
            List<ReportJumpConfigBo> reportJumpConfigList = reportConfigInfo.getReportJumpConfigList();
            // Fills display names into the list in place and returns true when some rule points at
            // a report id that has no stored report.
            boolean hasNotExistReportId = ReportJumpConfigService.getInstance().setJumpRuleSourceFieldDisplayName(reportJumpConfigList, reportManageConfigInfo);
            ReportCrossAnObjJumpService.getInstance().setJumpFieldMap(reportJumpConfigList, reportManageConfigInfo);
            ReportCrossAnObjJumpService.getInstance().setJumpRuleTargetRangeForCrossAnObj(reportJumpConfigList, reportManageConfigInfo);
            //处理校验，存在目标报表id在数据库没有报表数据的即为报表被删除或调整
            if (hasNotExistReportId) {
                plugin.getView().showTipNotification(ResManager.loadKDString("目标报表已被删除或调整，跳转功能已失效，请联系报表管理员处理。", "ReportManageEditPlugin_26", "hrmp-hrptmc-formplugin"));
                // 回写处理后的跳转配置
                reportConfigInfo.setReportJumpConfigList(reportJumpConfigList);
                // 更新缓存
                putPageCache("reportManageConfigInfo", reportManageConfigInfo);
            }
            dataMap.put("reportJumpConfigList", reportJumpConfigList);
            // 加入时间参数
            dataMap.put("time", new Date());
            // Sends the whole payload in one call, so every entry must be put into dataMap before
            // this line.
            invokeControl(dataMap);
        } catch (Exception exception) {
            LOGGER.error("ReportDataOptService.showJumpConfigPage error: ", exception);
        }
    }

    /**
     * 切换跳转目标报表
     */
    public void changeJumpReport(String args) {
        try {
            // args is a JSON object whose "jumpReportId" must be a string; a missing or empty id
            // returns without sending anything, and a non-string value fails the cast and is
            // logged below.
            Map<String, Object> argsMap = SerializationUtils.fromJsonString(args, Map.class);
            String jumpReportIdStr = (String) argsMap.get("jumpReportId");
            if (HRStringUtils.isEmpty(jumpReportIdStr)) {
                return;
            }
            // 获取报表缓存
            ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo) getPageCache("reportManageConfigInfo",
                    ReportManageConfigInfo.class);
            List<FilterBo> dimFilterBos = reportManageConfigInfo.getFilter();
            long jumpReportId = Long.parseLong(jumpReportIdStr);

            // 查询所有维度字段
            List<ReportJumpConfigBo.ReportJumpFieldMapEntryBo> fieldMapBoList = Lists.newArrayListWithExpectedSize(10);
            // The field mapping is only queried when the current report has dimension filters;
            // with none, an empty list is sent as "fieldMap".
            if(!dimFilterBos.isEmpty()){
                fieldMapBoList = ReportCrossAnObjJumpService.getInstance().queryJumpReportFields(jumpReportId, dimFilterBos);
            }

            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
            // The method tag differs from this method's name; it is the name the client payload
            // carries.
            dataMap.put("method", "getJumpReportAllDimFields");
            dataMap.put("fieldMap", fieldMapBoList);
            // 查询所有维度字段，目标规则字段的待选项
            List<QueryFieldBo> dimQueryFieldBos = ReportCrossAnObjJumpService.getInstance().getDimQueryFieldBos(jumpReportId);
            // Candidate target fields for each rule are built from the chosen report's dimension
            // fields, and the full field list is sent as well under "allTargetFields".
            Map<String, List<QueryFieldBo>> jumpRuleTargetRange =
                    ReportCrossAnObjJumpService.getInstance().buildJumpRuleTargetRange(reportManageConfigInfo, dimQueryFieldBos);
            dataMap.put("jumpRuleTargetRange", jumpRuleTargetRange);
            dataMap.put("allTargetFields", dimQueryFieldBos);
            // 加入时间参数
            dataMap.put("time", new Date());
            invokeControl(dataMap);
        } catch (Exception exception) {
            LOGGER.error("ReportDataOptService.changeJumpReport error: ", exception);
        }
    }

    /**
     * 保存跳转配置
     */
    public void setJumpConfig(String args) {
        // args is a JSON array of jump configs, and each ruleGroup arrives as a JSON array string
        // that is flattened to a comma-joined string, e.g. ["a","b"] becomes "a,b".
        List<ReportJumpConfigBo> reportJumpConfigBos = JSON.parseArray(args, ReportJumpConfigBo.class);
        // 获取报表缓存
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo());
        reportJumpConfigBos.forEach(configBo -> {
            List<String> ruleGroups = JSON.parseArray(configBo.getRuleGroup(), String.class);
            configBo.setRuleGroup(String.join(",", ruleGroups));
        });
        // Replaces the whole jump list; no existing rules are merged.
        reportConfigInfo.setReportJumpConfigList(reportJumpConfigBos);
        // 更新缓存
        putPageCache("reportConfigInfo", reportConfigInfo);
        // 获取报表缓存
        ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo) getPageCache("reportManageConfigInfo",
                ReportManageConfigInfo.class);
        // The same config object is also attached to the current work report so both cache entries
        // agree; nothing here is caught, so a failure at this point leaves "reportConfigInfo"
        // already replaced.
        reportManageConfigInfo.getCurWorkRpt().setReportConfig(reportConfigInfo);
        // 更新缓存
        putPageCache("reportManageConfigInfo", reportManageConfigInfo);
    }

    /**
     * 跳转
     */
    public void jumpReport(String data) {
        try {
            ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo) getPageCache("reportManageConfigInfo",
                ReportManageConfigInfo.class);
            // 解析data参数
            Map<String, Object> dataMap = SerializationUtils.fromJsonString(data, Map.class);
            FormShowParameter formShowParameter;
            // 图表跳转
            if ("chart".equals(dataMap.get("type"))) {
                Map<String, String> allFieldData = (Map<String, String>) dataMap.get("value");
                StringBuilder errorMsg = new StringBuilder();
                formShowParameter = ReportJumpConfigService.getInstance().chartClickLink(allFieldData, reportManageConfigInfo, Collections.emptyList(),
                        Collections.emptyList(), errorMsg);
                if (errorMsg.length() > 0) {
                    plugin.getView().showTipNotification(errorMsg.toString());
                    return;
                }
            } else {
                // For a table click, "value" is a list of row maps and "field" names the clicked
                // column; admin-org summary settings from the filters are passed along.
                List<Map<String, String>> allFieldData = (List<Map<String, String>>) dataMap.get("value");
                formShowParameter = ReportJumpConfigService.getInstance().clickLink((String) dataMap.get("field"),
                        allFieldData, reportManageConfigInfo, Collections.emptyList(), Collections.emptyList(), getAdminOrgSummaryInfo(reportManageConfigInfo));
            }
            // A null parameter is taken to mean the target report no longer exists in its
            // configured form.
            if (formShowParameter == null) {
                plugin.getView().showTipNotification(ResManager.loadKDString("目标报表已被删除或调整，跳转功能已失效，请联系报表管理员处理。", "ReportManageEditPlugin_26", "hrmp-hrptmc-formplugin"));
            } else {
                plugin.getView().showForm(formShowParameter);
            }
        } catch (Exception exception) {
            LOGGER.error("ReportDataOptService.jumpReport error: ", exception);
        }
    }

    /**
     * 打开基础资料F7
     */
    public void openBaseDataF7(String data) {
        Map<String, Object> dataMap = SerializationUtils.fromJsonString(data, Map.class);
        // The index is cached before the picker opens so it is still available after the picker
        // returns; a missing index is stored as the text "null" by String.valueOf.
        putPageCache("openBaseDataF7_index", String.valueOf(dataMap.get("index")));
        ReportManagePopUtil.openBaseDataF7(plugin, (String) dataMap.get("baseDataNum"));
    }

    /**
     * 钻取
     *
     * @param drillingInfoStr 钻取请求信息
     */
    public void drillingReport(String drillingInfoStr) {
        doDrillingReport(drillingInfoStr, false);
    }

    /**
     * 机构钻取
     *
     * @param drillingInfoStr 钻取请求信息
     */
    public void orgDrillingReport(String drillingInfoStr) {
        doDrillingReport(drillingInfoStr, true);
    }

    /**
     * Shared by both drilling entry points; orgDrilling can only set the flag to true, never clear
     * a true value parsed from the JSON.
     */
    private void doDrillingReport(String drillingInfoStr, boolean orgDrilling) {
        // Null or empty input is ignored, and no refresh runs.
        if (HRStringUtils.isEmpty(drillingInfoStr)) {
            return;
        }

        DrillingInfo drillingInfo = SerializationUtils.fromJsonString(drillingInfoStr, DrillingInfo.class);
        if (orgDrilling) {
            drillingInfo.setOrgDrilling(true);
        }
        // 获取报表配置缓存
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo", ReportConfigInfo.class,
                new ReportConfigInfo());
        // Replaces any earlier drilling request in the cached config.
        reportConfigInfo.setDrillingInfo(drillingInfo);
        // 更新缓存
        putPageCache("reportConfigInfo", reportConfigInfo);

        // 更新报表数据
        rptQueryService.updateData(true);
    }

    /**
     * 行政组织汇总信息对象
     *
     * @param reportManageConfigInfo 报表信息
     * @return 行政组织汇总信息对象
     */
    private AdminOrgSummaryInfo getAdminOrgSummaryInfo(ReportManageConfigInfo reportManageConfigInfo) {
        // Scans every filter of type "adminorg". If several match, the last one wins, because each
        // match overwrites all fields. If none match, the object is returned with its default
        // values.
        AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
        List<FilterBo> dimFilterBos = reportManageConfigInfo.getFilter();
        for (FilterBo filterBo : dimFilterBos) {
            if (filterBo.getFilterType().equals("adminorg")) {
                adminOrgSummaryInfo.setDate(new Date());
                adminOrgSummaryInfo.setAdminOrgFieldAlias(filterBo.getFieldAlias());
                adminOrgSummaryInfo.setAdminOrgFieldFullPath(filterBo.getFieldPath());
                // Sub-organisations are included only when containSub is exactly "0"; any other
                // value, including null, gives false.
                adminOrgSummaryInfo.setIncludeSubOrg("0".equals(filterBo.getContainSub()));
                // Tree display is chosen when the org filter does not allow multiple base-data
                // values.
                adminOrgSummaryInfo.setTreeShow(!filterBo.getBaseDataMul());
                adminOrgSummaryInfo.setAdmOrgArchitectureId(1010L);
            }
        }
        return adminOrgSummaryInfo;
    }

}
