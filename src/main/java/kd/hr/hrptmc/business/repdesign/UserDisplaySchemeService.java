package kd.hr.hrptmc.business.repdesign;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;

/**
 * 用户显示方案：hrptmc_userdispscm 的记录，分录 entryentity 的每行为一个字段（fieldalias 唯一别名，isshow 是否显示）
 */
public class UserDisplaySchemeService {

    private UserDisplaySchemeService() {
    }

    /**
     * 按用户的显示方案隐藏报表的行字段；没有方案时不变
     */
    public static void handleUserReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo, Long userDispScmId, String pageId) {
        if (userDispScmId == null || userDispScmId == 0L) {
            return;
        }
        DynamicObject scheme = new HRBaseServiceHelper("hrptmc_userdispscm").queryOne(userDispScmId);
        if (scheme == null) {
            return;
        }
        Map<String, Boolean> showMap = new HashMap<>(16);
        scheme.getDynamicObjectCollection("entryentity").forEach(entry -> showMap.put(entry.getString("fieldalias"), entry.getBoolean("isshow")));
        FieldInfoUtil.getAllRowFields(reportManageConfigInfo.getRows()).forEach(field -> {
            if (showMap.containsKey(field.getNumberAlias())) {
                field.sethCol(!showMap.get(field.getNumberAlias()));
            }
        });
    }
}
