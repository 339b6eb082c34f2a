/*
 * Prefills report filter defaults from a serialized filter state passed in the form's custom
 * parameter "rptQFilterInfo". For each FilterBo the JSON is read into an RptQFilterInfo. Every
 * serialized QFilter whose property equals the filter's field alias sets a default according to
 * the filter type, and number filters can become a between range. The first date filter whose key
 * matches then sets start and end dates or a date filter type. Any failure while doing this is
 * logged and rethrown as a business exception with a localized message.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.base.Joiner;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.report.RptDateQFilterInfo;
import kd.hr.hbp.common.model.report.RptQFilterInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

public class RptQFilterUtil {
    private static final Log LOGGER = LogFactory.getLog(RptQFilterUtil.class);

    /**
     * When the parameter is empty or absent, no FilterBo is changed.
     */
    public static void handlerWorkBenchQFilter(FormShowParameter formShowParameter, List<FilterBo> filterBoList) {
        String workBenchQFilterInfoStr = (String)formShowParameter.getCustomParam("rptQFilterInfo");

        for (FilterBo filterBo : filterBoList) {
            if (StringUtils.isNotEmpty(workBenchQFilterInfoStr)) {
                // The JSON is read again for every FilterBo, so each call works on its own
                // RptQFilterInfo.
                RptQFilterInfo workBenchQFilterInfo = (RptQFilterInfo) SerializationUtils.fromJsonString(workBenchQFilterInfoStr, RptQFilterInfo.class);
                handlerWorkBenchQFilter(workBenchQFilterInfo, filterBo);
            }
        }

    }

    private static void handlerWorkBenchQFilter(RptQFilterInfo workBenchQFilterInfo, FilterBo filterBo) {
        List<String> whereFilters = workBenchQFilterInfo.getWhereQFilters();
        List<RptDateQFilterInfo> dateFilters = workBenchQFilterInfo.getDateQFilterValues();
        try {
            if (!CollectionUtils.isEmpty(whereFilters)) {
                for (String filterStr : whereFilters) {
                    QFilter qFilter = QFilter.fromSerializedString(filterStr);
                    // Filters with a null value are skipped; when several where filters match the
                    // same alias, later ones overwrite the defaults set by earlier ones.
                    if (filterBo.getFieldAlias().equals(qFilter.getProperty()) && null != qFilter.getValue()) {
                        // The type comes from the FilterBo's own setting, not from the QFilter, so
                        // it decides which setter receives the value.
                        FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterBo.getFilterType());
                        String defaultValue = getDefaultValue(qFilter.getValue());
                        // Filter types without a case here get no default from where filters.
                        switch (filterTypeByValue) {
                            case STRING:
                            case ENUM:
                                filterBo.setTextDefaultValue(defaultValue);
                                break;
                            case BOOLEAN:
                                filterBo.setBooleanDefaultValue(defaultValue);
                                break;
                            case NUMBER:
                                handleNumberFilter(filterBo, qFilter, defaultValue);
                                break;
                            case HIS_BASE_DATA:
                            case BASE_DATA:
                            case ADMIN_ORG:
                                // Base-data style types store the joined value both as the
                                // base-data default and as the text default.
                                filterBo.setBdDefaultValue(defaultValue);
                                filterBo.setTextDefaultValue(defaultValue);
                        }
                    }
                }
            }

            // Date filters are read only after all where filters have been applied.
            if (!CollectionUtils.isEmpty(dateFilters)) {
                Iterator iterator = dateFilters.iterator();
                // Only the first date filter whose key matches is used: each branch ends with
                // break, leaving the loop and the try block, while an exhausted iterator returns
                // directly.
                while(true) {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    RptDateQFilterInfo dateQFilterInfo = (RptDateQFilterInfo)iterator.next();
                    if (filterBo.getFieldAlias().equals(dateQFilterInfo.getDateKey())) {
                        // Date type "1" takes the whole value as the start date without splitting
                        // it.
                        if ("1".equals(dateQFilterInfo.getDateType())) {
                            filterBo.setFilterStartDateStr(dateQFilterInfo.getValue());
                            break;
                        }
                        String dateFilterType = dateQFilterInfo.getDateFilterType();
                        String value = dateQFilterInfo.getValue();
                        if (StringUtils.isEmpty(dateFilterType)) {
                            // Without a date filter type, a comma splits the value into start and
                            // end; the limit of 2 keeps later commas in the end, so "x,y,z" gives
                            // start "x" and end "y,z".
                            if (value != null && value.contains(",")) {
                                String[] values = value.split(",", 2);
                                filterBo.setFilterStartDateStr(values[0]);
                                filterBo.setFilterEndDateStr(values[1]);
                                break;
                            }

                            filterBo.setFilterStartDateStr(value);
                            break;
                        }
                        // A type starting with "timescope" is stored and its value split the same
                        // way, with the end set only when a comma is present.
                        if (dateFilterType.startsWith("timescope")) {
                            filterBo.setDateFilterType(dateFilterType);
                            String[] values = value.split(",", 2);
                            filterBo.setFilterStartDateStr(values[0]);
                            if (values.length > 1) {
                                filterBo.setFilterEndDateStr(values[1]);
                            }
                            break;
                        }
                        // Any other type keeps the raw value as display text instead of dates.
                        filterBo.setDateFilterType(dateFilterType);
                        filterBo.setDateFilterText(value);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            // Any exception in the block, for example from QFilter.fromSerializedString, is logged
            // at info level and replaced by a KDBizException saying the filter conditions could
            // not be parsed, so the cause appears only in the log.
            LOGGER.info("rptFilters parse error!", e);
            throw new KDBizException(ResManager.loadKDString("过滤条件解析失败！", "RptQFilterUtil_0", "hrmp-hrptmc-formplugin", new Object[0]));
        }
    }

    /**
     * Turns a numeric QFilter into an operator plus text default; a single AND-nested filter on
     * the same property with opposite bounds becomes "between", with the lower bound first.
     */
    private static void handleNumberFilter(FilterBo filterBo, QFilter qFilter, String defaultValue) {
        String cp = qFilter.getCP();
        String mappedOpt = mapCpToOpt(cp);

        // 获取嵌套的过滤器
        List<QFilter.QFilterNest> nestList = qFilter.getNests(true);

        // Only exactly one nested filter is treated as a possible range; with none or several, the
        // operator and value are taken from the filter itself.
        if (!CollectionUtils.isEmpty(nestList) && 1 == nestList.size()) {
            QFilter otherQFilter = nestList.get(0).getFilter();
            // 判断 是否是 between 并且是and 关系
            if (qFilter.getProperty().equals(otherQFilter.getProperty()) && nestList.get(0).isAnd()) {
                String otherOpt = mapCpToOpt(otherQFilter.getCP());
                // Example: "<= 100" with a nested ">= 10" gives otherOpt ">=", so the default
                // becomes "10,100".
                if ((">=".equals(otherOpt) && "<=".equals(mappedOpt)) || ("<=".equals(otherOpt) && ">=".equals(mappedOpt))) {
                    filterBo.setOpt("between");
                    if (">=".equals(otherOpt)) {
                        filterBo.setTextDefaultValue(otherQFilter.getValue() + "," + defaultValue);
                    } else {
                        filterBo.setTextDefaultValue(defaultValue + "," + otherQFilter.getValue());
                    }
                    return;
                }
            }
        }
        filterBo.setOpt(mappedOpt);
        filterBo.setTextDefaultValue(defaultValue);
    }

    /**
     * A single "=" is mapped to "==", and every other operator passes through unchanged.
     */
    private static String mapCpToOpt(String cp) {
        if ("=".equals(cp)) {
            // 处理 = 和 == 的不兼容
            return "==";
        }
        return cp;
    }

    /**
     * Collections and String arrays are joined with commas, so a List [3, 5] gives "3,5". Long,
     * Integer and BigDecimal go through String.valueOf, and Boolean becomes "1" or "0". Any other
     * type yields an empty string, and Guava's Joiner throws NullPointerException on a null
     * element, which the caller's catch turns into the business exception.
     */
    private static String getDefaultValue(Object value){
        String defaultValue="";
        if (value instanceof List){
            defaultValue=Joiner.on(",").join((List)value);
        }else if (value instanceof Set){
            defaultValue=Joiner.on(",").join((Set)value);
        }else if (value instanceof String[]){
            defaultValue=Joiner.on(",").join((String[])value);
        }else if (value instanceof Long) {
            defaultValue=String.valueOf(value);
        }else if (value instanceof String){
            defaultValue=(String)value;
        }else if (value instanceof Integer){
            defaultValue=String.valueOf(value);
        }else if (value instanceof BigDecimal){
            defaultValue=String.valueOf(value);
        }else if (value instanceof Boolean){
            defaultValue=((Boolean) value)?"1":"0";
        }
        return defaultValue;
    }
}
