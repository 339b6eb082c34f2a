/*
 * Prepares base-data enumeration filters for report-center pages. setBaseDataEnum fills each such
 * filter's option list from its base-data entity, narrowed to the bdFilterRange ids when set,
 * getEsF7QueryResult serves text searches against the same entity, and getFieldApBySelectF7Ap
 * builds the bare field control. Option ids are Longs from the list load and Strings from the
 * search.
 */
package kd.hr.hrptmc.business.publish;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.center.EsF7QueryResult;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.util.IDStringUtils;

/**
 * 报表中心发布的报表：其过滤项。基础资料枚举过滤项的可选值为其基础资料（baseDataNum）的记录（id、名称），
 * 有基础资料范围（bdFilterRange）时只取范围内的
 */
public class ReportCenterPublishService {

    private ReportCenterPublishService() {
    }

    /**
     * 基础资料枚举过滤项的控件：其选项在查询时给出，控件只带别名与名称
     */
    public static FieldAp getFieldApBySelectF7Ap(FilterBo filterBo) {
        FieldAp fieldAp = new FieldAp();
        // Id and key are both the filter alias, so the control and the filter share one key.
        fieldAp.setId(filterBo.getFieldAlias());
        fieldAp.setKey(filterBo.getFieldAlias());
        fieldAp.setName(new LocaleString(filterBo.getFilterAlias().getLocaleValue()));
        // Value changes on this control fire update events.
        fieldAp.setFireUpdEvt(true);
        return fieldAp;
    }

    /**
     * 页面的基础资料枚举过滤项带上其可选值
     */
    public static void setBaseDataEnum(FormShowParameter formShowParameter, List<FilterBo> filterBoList) {
        for (FilterBo filterBo : filterBoList) {
            // Filters of other types keep their current option list.
            if (FilterType.BASE_DATA_ENUM.getValue().equals(filterBo.getFilterType())) {
                List<QFilter> filters = new ArrayList<>();
                if (HRStringUtils.isNotEmpty(filterBo.getBdFilterRange())) {
                    // bdFilterRange is an id string that IDStringUtils turns into ids for an in
                    // condition; without a range the query has no condition and loads every row of
                    // the entity.
                    filters.add(new QFilter("id", "in", IDStringUtils.getIds(filterBo.getBdFilterRange())));
                }
                filterBo.setEsF7QueryResultList(Arrays.stream(new HRBaseServiceHelper(filterBo.getBaseDataNum()).query("id,name", filters.toArray(new QFilter[0])))
                        .map(row -> {
                            EsF7QueryResult result = new EsF7QueryResult();
                            result.setId(row.getLong("id"));
                            result.setName(new LocaleString(row.getString("name")));
                            return result;
                        }).collect(Collectors.toList()));
            }
        }
    }

    /**
     * 基础资料枚举过滤项按输入的文本（value）搜索其基础资料（baseDataNum）：名称包含该文本的记录的 id 与名称
     */
    public static List<Map<String, Object>> getEsF7QueryResult(Map<String, Object> dataMap) {
        // The text is wrapped as %text% for a contains match; a missing value becomes the literal
        // text "null" through string concatenation.
        QFilter filter = new QFilter("name", "like", "%" + dataMap.get("value") + "%");
        // Ids come back as Strings here, unlike the Long ids set by setBaseDataEnum.
        return Arrays.stream(new HRBaseServiceHelper((String) dataMap.get("baseDataNum")).query("id,name", new QFilter[]{filter})).map(row -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("id", row.getString("id"));
            result.put("name", row.getString("name"));
            return result;
        }).collect(Collectors.toList());
    }

    /**
     * 所选值的id，整数id为Long
     */
    public static List<Object> getIds(List<String> ids) {
        // Joins the strings with commas and parses the joined text, e.g. ["12","34"] is parsed as
        // "12,34".
        return IDStringUtils.getIds(String.join(",", ids));
    }
}
