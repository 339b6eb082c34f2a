package kd.hr.hrptmc.business.preindex;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;

/**
 * 预置指标：hrptmc_preindex（number、name、valuetype、getway 取数方式，"10"为业务服务）与报表方案引用的预置指标
 * hrptmc_rptpreindex（rptmanage、preindex）
 */
public class PresetIndexServiceHelper {

    public String getGetWayById(Long preIndexId) {
        DynamicObject preIndex = new HRBaseServiceHelper("hrptmc_preindex").queryOne(preIndexId);
        return preIndex == null ? null : preIndex.getString("getway");
    }

    /**
     * 报表方案引用的预置指标，作为来源为"2"的指标
     */
    public List<IndexFieldInfo> getPreIndexByReportId(long rptManageId) {
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_rptpreindex").query("preindex", new QFilter[] {new QFilter("rptmanage", "=", rptManageId)})).map(dy -> {
            DynamicObject preIndex = new HRBaseServiceHelper("hrptmc_preindex").queryOne(dy.getLong("preindex"));
            IndexFieldInfo indexFieldInfo = new IndexFieldInfo();
            indexFieldInfo.setFieldId(preIndex.getString("id"));
            indexFieldInfo.setFieldAlias(preIndex.getString("number"));
            indexFieldInfo.setFieldNumber(preIndex.getString("number"));
            indexFieldInfo.setFieldName(preIndex.getLocaleString("name"));
            indexFieldInfo.setValueType(preIndex.getString("valuetype"));
            indexFieldInfo.setFieldSrc("2");
            return indexFieldInfo;
        }).collect(Collectors.toList());
    }
}
