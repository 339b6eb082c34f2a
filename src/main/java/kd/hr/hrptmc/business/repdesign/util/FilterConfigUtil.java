package kd.hr.hrptmc.business.repdesign.util;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * 报表方案的过滤项：hrptmc_rptfilter 的记录（rptmanage 方案id，config 过滤项JSON），按 index 排序
 */
public class FilterConfigUtil {

    private FilterConfigUtil() {
    }

    public static List<FilterBo> getFilterConfig(long rptManageId, List<QueryFieldBo> queryFields) {
        return Store.query("hrptmc_rptfilter", List.of(new QFilter("rptmanage", "=", rptManageId))).stream()
                .map(dy -> SerializationUtils.fromJsonString(dy.getString("config"), FilterBo.class))
                .sorted(Comparator.comparingInt(FilterBo::getIndex)).collect(Collectors.toList());
    }
}
