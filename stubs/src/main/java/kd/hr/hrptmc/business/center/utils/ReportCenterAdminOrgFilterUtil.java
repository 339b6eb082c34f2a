/*
 * Stand-in for the report center's admin-org filters. An admin org's id maps to its business id
 * (boid) through the store's hrptmc_adminorghr rows. The report center (subscriptions and shares,
 * with their own org scopes) is not here: its openings add no filters and no struct params.
 */
package kd.hr.hrptmc.business.center.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

public class ReportCenterAdminOrgFilterUtil {

    private static final HRBaseServiceHelper ADMIN_ORG = new HRBaseServiceHelper("hrptmc_adminorghr");

    /** The boid of the admin org of this id; the id itself when the org has none. */
    public static Object getAdminOrgBoId(long id) {
        DynamicObject org = ADMIN_ORG.queryOne(id);
        return org == null || org.get("boid") == null ? id : org.getLong("boid");
    }

    public static List<Long> getAdminOrgBoIds(List<Long> ids) {
        return ids.stream().map(id -> (Long) getAdminOrgBoId(id)).collect(Collectors.toList());
    }

    public static Set<Object> getAdminOrgBoIds(Set<Object> ids) {
        return ids.stream().map(id -> getAdminOrgBoId(Long.parseLong(String.valueOf(id)))).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public static List<QFilter> getAdminOrgQFilters(String openFrom, Object versionTime) {
        return new ArrayList<>();
    }

    public static List<QFilter> getShareAndMySubscribeAdminOrgQFilter(FilterBo filterBo, Map<String, Object> customParams) {
        return new ArrayList<>();
    }

    public static void setShareAndMySubscribeAdminOrgStructParams(ListShowParameter showParameter, String architectureId, String fieldAlias,
            Map<String, Object> customParams) {
    }
}
