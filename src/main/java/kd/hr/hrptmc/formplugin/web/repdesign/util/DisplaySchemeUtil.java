/*
 * Compares a report's display-scheme settings before and after an edit. When the change affects
 * users' saved configurations, it writes isChange = "true" and a localized confirmation message
 * into the caller's result map. The checks run in order and stop at the first hit: scheme removed,
 * then a change in row field order or count, then a change in column field order or count. With no
 * original scheme, or with no change, the map is left untouched.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;

public class DisplaySchemeUtil {

    public static void checkDpySchChange(ReportManageConfigInfo oriRptMngCfgInfo,
        ReportManageConfigInfo newRptMngCfgInfo, Map<String, String> result) {
        RptDisplaySchemeInfo oriDpySchInfo = oriRptMngCfgInfo.getReportConfig().getRptDisplaySchemeInfo();
        RptDisplaySchemeInfo newDpySchInfo = newRptMngCfgInfo.getReportConfig().getRptDisplaySchemeInfo();
        // 之前没有配置显示方案，不处理
        if (oriDpySchInfo == null || oriDpySchInfo.isEmpty()) {
            return;
        }
        // 之前有配置显示方案，取消显示方案。提示是否要修改
        if (!oriDpySchInfo.isEmpty() && (null == newDpySchInfo || newDpySchInfo.isEmpty())) {
            result.put("isChange", "true");
            result.put("msg", ResManager.loadKDString(
                "取消显示方案设置，将删除现有用户的配置信息，并通知相关用户。确认继续吗？", "ReportManageEditPlugin_21",
                "hrmp-hrptmc-formplugin"));
            return;
        }
        List<String> oriRowFields = FieldInfoUtil.getAllRowField(oriRptMngCfgInfo.getRows());
        List<String> newRowFields = FieldInfoUtil.getAllRowField(newRptMngCfgInfo.getRows());
        // 行字段顺序、个数的变化要提示保存
        if (!oriRowFields.equals(newRowFields)) {
            result.put("isChange", "true");
            result.put("msg",
                ResManager.loadKDString("已更改显示方案设置，将影响现有用户的配置信息，并通知相关用户。确认继续吗？",
                    "ReportManageEditPlugin_16", "hrmp-hrptmc-formplugin"));
            return;
        }
        List<String> oriColFields = oriRptMngCfgInfo.getColumns().stream().map(FieldInfo::getNumberAlias)
            .collect(Collectors.toList());
        List<String> newColFields = newRptMngCfgInfo.getColumns().stream().map(FieldInfo::getNumberAlias)
            .collect(Collectors.toList());
        // 列字段顺序、个数的变化要提示保存
        if (!oriColFields.equals(newColFields)) {
            result.put("isChange", "true");
            result.put("msg",
                ResManager.loadKDString("已更改显示方案设置，将影响现有用户的配置信息，并通知相关用户。确认继续吗？",
                    "ReportManageEditPlugin_16", "hrmp-hrptmc-formplugin"));
        }
    }
}
