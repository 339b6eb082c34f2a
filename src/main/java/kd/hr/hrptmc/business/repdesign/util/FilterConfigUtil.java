/*
 * Loads the filter items saved for a report management scheme and returns them ordered by index.
 */
package kd.hr.hrptmc.business.repdesign.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * 报表方案的过滤项：hrptmc_rptfilter 的记录（rptmanage 方案id，config 过滤项JSON），按 index 排序
 */
public class FilterConfigUtil {

    private FilterConfigUtil() {
    }

    public static List<FilterBo> getFilterConfig(long rptManageId, List<QueryFieldBo> queryFields) {
        // Queries only the config column, on records whose rptmanage equals the id. Each JSON
        // string becomes one FilterBo, and the list is sorted ascending by index, so no matching
        // record gives an empty list.
        return Arrays.stream(new HRBaseServiceHelper("hrptmc_rptfilter").query("config", new QFilter[] {new QFilter("rptmanage", "=", rptManageId)}))
                .map(dy -> SerializationUtils.fromJsonString(dy.getString("config"), FilterBo.class))
                .sorted(Comparator.comparingInt(FilterBo::getIndex)).collect(Collectors.toList());
    }
}
