/*
 * Reads preset index definitions from hrptmc_preindex and the report-to-index links in
 * hrptmc_rptpreindex. It looks up an index's fetch mode, calls the business service named on the
 * index to compute a value, turns the indexes a report uses into IndexFieldInfo entries, and
 * checks whether given parameters hit a required entry. Each call builds its own entity helper, so
 * the class keeps no state.
 */
package kd.hr.hrptmc.business.preindex;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;

/**
 * 预置指标：hrptmc_preindex（number、name、valuetype、getway 取数方式，"10"为业务服务：应用 bizapp 的服务 bizservice）与报表方案引用的预置指标
 * hrptmc_rptpreindex（rptmanage、preindex）
 */
public class PresetIndexServiceHelper {

    public String getGetWayById(Long preIndexId) {
        DynamicObject preIndex = new HRBaseServiceHelper("hrptmc_preindex").queryOne(preIndexId);
        // Null both when the id has no row and when the row has no getway.
        return preIndex == null ? null : preIndex.getString("getway");
    }

    /**
     * 预置指标按参数（参数编码 -> 值）的值：业务服务取数（getway "10"）的由其业务服务（应用 bizapp 的服务 bizservice）计算，
     * 其他取数方式没有值
     */
    public Object queryPresetIndexValue(String number, Map<String, Object> params) {
        DynamicObject preIndex = new HRBaseServiceHelper("hrptmc_preindex").queryOne("getway, bizapp, bizservice",
                new QFilter[] {new QFilter("number", "=", number)});
        // Unknown numbers and any fetch mode other than "10" give null without a service call.
        if (preIndex == null || !"10".equals(preIndex.getString("getway"))) {
            return null;
        }
        // The service receives the index number and the caller's parameter map unchanged.
        return HRMServiceHelper.invokeHRMPService(preIndex.getString("bizapp"), preIndex.getString("bizservice"), "queryPresetIndexValue",
                new Object[] {number, params});
    }

    /**
     * 报表方案引用的预置指标，作为来源为"2"的指标
     */
    public List<IndexFieldInfo> getPreIndexByReportId(long rptManageId) {
        // One extra query per linked index, so a report with n links costs n+1 queries.
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_rptpreindex").query("preindex", new QFilter[] {new QFilter("rptmanage", "=", rptManageId)})).map(dy -> {
            DynamicObject preIndex = new HRBaseServiceHelper("hrptmc_preindex").queryOne(dy.getLong("preindex"));
            IndexFieldInfo indexFieldInfo = new IndexFieldInfo();
            indexFieldInfo.setFieldId(preIndex.getString("id"));
            // Alias and number are both the index number, so the index is addressed by its number
            // in the report.
            indexFieldInfo.setFieldAlias(preIndex.getString("number"));
            indexFieldInfo.setFieldNumber(preIndex.getString("number"));
            indexFieldInfo.setFieldName(preIndex.getLocaleString("name"));
            indexFieldInfo.setValueType(preIndex.getString("valuetype"));
            indexFieldInfo.setFieldSrc("2");
            return indexFieldInfo;
        }).collect(Collectors.toList());
    }

    /**
     * 这些参数中是否有预置指标的必选参数（业务服务取数的参数 entryentity_param，表单取数的列 entryentity_col）
     */
    public boolean fieldIsMustInput(List<Long> preIndexIds, Set<String> params) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_preindex");
        for (DynamicObject preIndex : helper.query(new QFilter[] {new QFilter("id", "in", preIndexIds)})) {
            boolean isFromService = "10".equals(preIndex.getString("getway"));
            // Service-fetched indexes keep their parameters in entryentity_param, keyed by
            // selparam.number with flag isrequired; other modes use entryentity_col, colnumber and
            // isrequired1.
            DynamicObjectCollection entries = preIndex.getDynamicObjectCollection(isFromService ? "entryentity_param" : "entryentity_col");
            for (DynamicObject entry : entries == null ? new DynamicObjectCollection() : entries) {
                String paramNumber = entry.getString(isFromService ? "selparam.number" : "colnumber");
                // Returns at the first entry that is both in params and required; for example
                // params {a} with a required entry a gives true, while a required entry b absent
                // from params does not count.
                if (params.contains(paramNumber) && entry.getBoolean(isFromService ? "isrequired" : "isrequired1")) {
                    return true;
                }
            }
        }
        return false;
    }
}
