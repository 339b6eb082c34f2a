/*
 * Reads administrative-division records (id and name) from bd_admindivision into a map from id
 * text to name, either for every record or for a given set of ids.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 行政区划：bd_admindivision 的记录（id、name），按id取名称
 */
public class AdminDivisionUtils {

    private AdminDivisionUtils() {
    }

    public static Map<String, String> getAllAdminDivisionMap() {
        // An empty filter list queries the whole entity.
        return toMap(List.of());
    }

    public static Map<String, String> getAdminDivisionMap(Set<Long> ids) {
        // The set is copied into a list to serve as the in-filter's values.
        return toMap(List.of(new QFilter("id", "in", new ArrayList<>(ids))));
    }

    private static Map<String, String> toMap(List<QFilter> filters) {
        Map<String, String> map = new HashMap<>(16);
        // Keys are ids as text, so id 42 is stored under "42"; a repeated id keeps the last name
        // read.
        Arrays.stream(new HRBaseServiceHelper("bd_admindivision").query("id, name", filters.toArray(new QFilter[0]))).forEach(dy -> map.put(dy.getString("id"), dy.getString("name")));
        return map;
    }
}
