/*
 * Maps admin-org ids to their business ids (boid) by reading each id's hrptmc_adminorghr row, one
 * query per id, for a single id, a list or a set. The filter and parameter methods for subscribed
 * or shared reports add nothing: they return a new empty list or leave the show parameter as it
 * is.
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

/**
 * 报表中心的行政组织过滤：行政组织id经 hrptmc_adminorghr 的记录对应到业务id（boid）。订阅与分享没有自己的组织范围：
 * 不加过滤条件，也不设置架构参数
 */
public class ReportCenterAdminOrgFilterUtil {

    /**
     * Shared entity helper for hrptmc_adminorghr; every lookup in this class goes through it.
     */
    private static final HRBaseServiceHelper ADMIN_ORG = new HRBaseServiceHelper("hrptmc_adminorghr");

    /** The boid of the admin org of this id; the id itself when the org has none. */
    public static Object getAdminOrgBoId(long id) {
        DynamicObject org = ADMIN_ORG.queryOne(id);
        // A missing row or an empty boid falls back to the given id, so the value is a Long in
        // both branches.
        return org == null || org.get("boid") == null ? id : org.getLong("boid");
    }

    public static List<Long> getAdminOrgBoIds(List<Long> ids) {
        // The cast to Long holds because getAdminOrgBoId yields a Long in both branches.
        return ids.stream().map(id -> (Long) getAdminOrgBoId(id)).collect(Collectors.toList());
    }

    public static Set<Object> getAdminOrgBoIds(Set<Object> ids) {
        // Ids may arrive as Long or as numeric String, and parsing through String.valueOf accepts
        // both; non-numeric text throws NumberFormatException. The LinkedHashSet keeps input order
        // and merges ids that map to the same boid.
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
