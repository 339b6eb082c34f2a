/*
 * Reads and writes the JSON content of a user display scheme and applies a scheme to a report
 * configuration. getUserDisplaySchemeEtyInfo is the shared reader, and
 * handleUserReportManageConfigInfo builds the set of shown aliases from its rows.
 */
package kd.hr.hrptmc.business.repdesign;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;

/**
 * 用户显示方案的内容：方案的行列字段以JSON存于 hrptmc_userdispscm 的 schemeinfo
 */
public final class UserDisplaySchemeService {

    private UserDisplaySchemeService() {
    }

    /**
     * 方案内容，名称、描述与默认标记取自方案本身
     */
    public static RptDisplaySchemeEtyInfo getUserDisplaySchemeEtyInfo(DynamicObject scheme) {
        String schemeInfo = scheme.getString("schemeinfo");
        // A null schemeinfo gives an empty content object, so a newly created scheme still yields
        // a usable result.
        RptDisplaySchemeEtyInfo ety = schemeInfo == null ? new RptDisplaySchemeEtyInfo()
                : SerializationUtils.fromJsonString(schemeInfo, RptDisplaySchemeEtyInfo.class);
        ety.setId(scheme.getString("id"));
        ety.setName(scheme.getLocaleString("name"));
        ety.setDescription(scheme.getLocaleString("schemedesc"));
        // The flag is carried as text: true becomes "1" and false becomes "0".
        ety.setDef(scheme.getBoolean("defaultscheme") ? "1" : "0");
        return ety;
    }

    /**
     * 保存方案内容与默认标记
     */
    public static void updateDisplaySchemeEntry(long pkId, RptDisplaySchemeEtyInfo ety, Boolean isDefault) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_userdispscm");
        DynamicObject scheme = helper.loadSingle(pkId);
        scheme.set("schemeinfo", SerializationUtils.toJsonString(ety));
        // Boolean.TRUE.equals turns a null isDefault into false instead of failing on unboxing.
        scheme.set("defaultscheme", Boolean.TRUE.equals(isDefault));
        helper.saveOne(scheme);
    }

    /**
     * 按用户的显示方案显示报表的行字段：方案中没有的行字段隐藏；没有方案或方案没有行字段时不变
     */
    public static void handleUserReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo, Long userDispScmId, String pageId) {
        DynamicObject scheme = userDispScmId == null ? null : new HRBaseServiceHelper("hrptmc_userdispscm").queryOne(userDispScmId);
        if (scheme == null) {
            return;
        }
        Set<String> shown = new HashSet<>();
        // Aliases of nested child fields count as shown too, so a field listed only as a child is
        // not hidden.
        collectAliases(getUserDisplaySchemeEtyInfo(scheme).getRows(), shown);
        if (!shown.isEmpty()) {
            // Compares the scheme's fieldAlias with the report field's numberAlias. With shown =
            // {a, b}, a report row field whose numberAlias is c gets sethCol(true), while a and b
            // get sethCol(false).
            FieldInfoUtil.getAllRowFields(reportManageConfigInfo.getRows()).forEach(field -> field.sethCol(!shown.contains(field.getNumberAlias())));
        }
    }

    private static void collectAliases(List<RptDisplaySchemeFieldInfo> fields, Set<String> aliases) {
        fields.forEach(field -> {
            aliases.add(field.getFieldAlias());
            collectAliases(field.getChildren(), aliases);
        });
    }
}
