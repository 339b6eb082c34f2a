/*
 * Chart actions on the report design page, built on ReportService's cache access and control
 * channel. One action merges chart settings into the cached report configuration. The other finds
 * the calculated fields that reference a given field alias and sends them to the design control.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 报表服务，图表配置相关操作
 */
public class ReportChartService extends ReportService {

    public ReportChartService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
    }

    /**
     * 图表设置（数据标签、坐标轴名称与单位、环形、标签重叠、图形名称等）：按属性名写入报表配置
     *
     * @param chartConfigStr 图表设置JSON，属性名同报表配置
     */
    public void setChartConfig(String chartConfigStr) {
        // Goes through a fastjson object so that every property in the incoming JSON overwrites
        // the same-named one and all others keep their cached values. An empty cache starts from a
        // new ReportConfigInfo.
        JSONObject reportConfig = (JSONObject) JSON.toJSON(getPageCache("reportConfigInfo", ReportConfigInfo.class, new ReportConfigInfo()));
        reportConfig.putAll(JSON.parseObject(chartConfigStr));
        // Written back through the reportConfigInfo part, so when a whole configuration is cached
        // the change lands in its current work report.
        putPageCache("reportConfigInfo", reportConfig.toJavaObject(ReportConfigInfo.class));
    }

    /**
     * 引用该字段的报表计算字段
     *
     * @param param JSON：fieldAlias 字段别名
     */
    public void getRefFields(String param) {
        String fieldAlias = JSON.parseObject(param).getString("fieldAlias");
        AnObjDetailInfo anObjDetailInfo = getPageCache("anObjDetailInfo", AnObjDetailInfo.class, new AnObjDetailInfo());
        // A calculated field matches when its entity fields contain the alias or one of its
        // referenced calculated fields has that field number. Only direct references are checked,
        // one level deep.
        List<String> refFields = anObjDetailInfo.getReportCalFields().stream()
                .filter(calField -> calField.getRefEntityFields().contains(fieldAlias)
                        || calField.getRefCalculateFields().stream().anyMatch(ref -> fieldAlias.equals(ref.getFieldNumber())))
                .map(CalculateFieldBo::getFieldNumber).collect(Collectors.toList());
        Map<String, Object> dataMap = new HashMap<>(8);
        dataMap.put("method", "getRefFields");
        dataMap.put("fieldAlias", fieldAlias);
        dataMap.put("refFields", refFields);
        // The current time goes into every payload, so two calls with the same alias still send
        // different data.
        dataMap.put("time", new Date());
        invokeControl(dataMap);
    }
}
