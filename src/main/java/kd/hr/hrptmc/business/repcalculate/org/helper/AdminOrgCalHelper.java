/*
 * Loads the admin-org table into AdminOrg objects. With an org map taken from AdminOrgSummaryInfo,
 * it builds org-tree groups for summing and turns a calculated DataSet into a tree of CalResult
 * nodes. groupByOrgTree walks depth-first from sorted roots; buildReportResult links rows by
 * parent org and stores tree results in a process-wide cache keyed by page and root orgs, which
 * getCacheCalResult reads and cleanCalResultCache clears. children() finds sub orgs by scanning
 * the whole map.
 */
package kd.hr.hrptmc.business.repcalculate.org.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AuthorityInfo;

/**
 * 行政组织汇总：组织树（hrptmc_adminorghr：boid、name、parentorg、longnumber、enable）上按组织汇总，
 * 把计算结果组装为树，并按页面缓存树形结果
 */
public class AdminOrgCalHelper {

    /**
     * 树形分组中组织 id 的键
     */
    public static final Object TREE_ORG = new Object();

    /**
     * Static, so it is shared by every page in the process; entries stay until cleanCalResultCache
     * removes the keys of their page.
     */
    private static final Map<String, ReportResult> TREE_CACHE = new ConcurrentHashMap<>();

    private AdminOrgCalHelper() {
    }

    /**
     * 全部行政组织，按 boid
     */
    public static Map<Long, AdminOrg> loadAdminOrgs() {
        Map<Long, AdminOrg> orgs = new LinkedHashMap<>();
        for (DynamicObject dy : new HRBaseServiceHelper("hrptmc_adminorghr").query("", new QFilter[0])) {
            AdminOrg org = new AdminOrg();
            // A zero boid falls back to the row id and a zero parent becomes null, so top orgs
            // have no parent; a missing enable value counts as enabled. Rows with the same boid
            // overwrite one another, and the last one is kept.
            org.setBoid(dy.getLong("boid") == 0L ? dy.getLong("id") : dy.getLong("boid"));
            org.setName(dy.getString("name"));
            org.setParentOrg(dy.getLong("parentorg") == 0L ? null : dy.getLong("parentorg"));
            org.setLongNumber(dy.getString("longnumber"));
            org.setEnable(dy.get("enable") == null || dy.getBoolean("enable"));
            orgs.put(org.getBoid(), org);
        }
        return orgs;
    }

    /**
     * 组织及其直属下级（level 为 1）：boid → {boid, parentorg, enable("1"/"0"), name, longnumber}
     */
    public static Map<String, Map<String, Object>> queryOrgInfo(List<Long> orgIds, Date date, Long admOrgArchitectureId, int level) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (AdminOrg org : loadAdminOrgs().values()) {
            // A listed org always qualifies. With any level above zero its direct children qualify
            // as well, and deeper levels are never added.
            if (orgIds.contains(org.getBoid()) || level > 0 && org.getParentOrg() != null && orgIds.contains(org.getParentOrg())) {
                Map<String, Object> row = new HashMap<>();
                row.put("boid", org.getBoid());
                row.put("parentorg", org.getParentOrg());
                row.put("enable", org.getEnable() ? "1" : "0");
                row.put("name", org.getName());
                row.put("longnumber", org.getLongNumber());
                result.put(String.valueOf(org.getBoid()), row);
            }
        }
        return result;
    }

    /**
     * 树形汇总的分组：自根组织（指定的组织，否则最上级组织）起先序遍历，每个组织一组，含其下级组织的全部数据；
     * 显示全部层级时不限深度，否则到汇总层级（默认 1）为止
     */
    public static Map<List<Object>, List<DynamicObject>> groupByOrgTree(List<DynamicObject> records,
            Function<DynamicObject, Long> orgIdOf, AdminOrgSummaryInfo summaryInfo) {
        Map<Long, AdminOrg> orgs = summaryInfo.getAdminOrgIdMap();
        // Without chosen orgs, the roots are all orgs whose parent is not in the map; chosen ids
        // missing from the map are dropped. Roots and children are ordered by their longnumber
        // text.
        List<Long> roots = summaryInfo.getAdminOrgIds() == null || summaryInfo.getAdminOrgIds().isEmpty()
                ? orgs.values().stream().filter(org -> !orgs.containsKey(org.getParentOrg())).map(AdminOrg::getBoid).collect(Collectors.toList())
                : summaryInfo.getAdminOrgIds().stream().filter(orgs::containsKey).collect(Collectors.toList());
        Map<List<Object>, List<DynamicObject>> groups = new LinkedHashMap<>();
        for (Long root : sort(roots, orgs)) {
            addTreeGroups(groups, root, 0, maxDepth(summaryInfo), records, orgIdOf, orgs);
        }
        return groups;
    }

    private static void addTreeGroups(Map<List<Object>, List<DynamicObject>> groups, Long orgId, int depth, int maxDepth,
            List<DynamicObject> records, Function<DynamicObject, Long> orgIdOf, Map<Long, AdminOrg> orgs) {
        Set<Long> subtree = subtree(orgId, orgs);
        // A record joins the group of its own org and of every ancestor up to the root, so groups
        // overlap. An org whose subtree has no records gets no group, and its children are not
        // visited. Example: at summary level 2 with root R, R is at depth 0, its children at 1 and
        // its grandchildren at 2, with nothing below.
        List<DynamicObject> part = records.stream().filter(record -> subtree.contains(orgIdOf.apply(record))).collect(Collectors.toList());
        if (part.isEmpty()) {
            return;
        }
        groups.put(Collections.singletonList(orgId), part);
        if (depth < maxDepth) {
            for (Long child : sort(children(orgId, orgs), orgs)) {
                addTreeGroups(groups, child, depth + 1, maxDepth, records, orgIdOf, orgs);
            }
        }
    }

    /**
     * 汇总选定的组织（adminOrgIds），包含下级组织时连同其全部下级组织
     */
    public static Set<Long> chosenOrgs(AdminOrgSummaryInfo summaryInfo, Map<Long, AdminOrg> orgs) {
        Set<Long> ids = new HashSet<>();
        // Without includeSubOrg the ids are kept as given, even if absent from the org map; with
        // it, each id adds itself and all its descendants, and duplicates merge in the set.
        summaryInfo.getAdminOrgIds().forEach(id -> ids.addAll(summaryInfo.getIncludeSubOrg() ? subtree(id, orgs) : Set.of(id)));
        return ids;
    }

    private static int maxDepth(AdminOrgSummaryInfo summaryInfo) {
        if (summaryInfo.getShowAllSummaryLevel()) {
            return Integer.MAX_VALUE;
        }
        // A null, zero or negative level falls back to 1, which means the roots and their direct
        // children.
        return summaryInfo.getSummaryLevel() != null && summaryInfo.getSummaryLevel() > 0 ? summaryInfo.getSummaryLevel() : 1;
    }

    private static List<Long> children(Long orgId, Map<Long, AdminOrg> orgs) {
        return orgs.values().stream().filter(org -> orgId.equals(org.getParentOrg())).map(AdminOrg::getBoid).collect(Collectors.toList());
    }

    private static List<Long> sort(List<Long> ids, Map<Long, AdminOrg> orgs) {
        // Every id must be present in the map; a null longnumber sorts as the text "null".
        return ids.stream().sorted(Comparator.comparing(id -> String.valueOf(orgs.get(id).getLongNumber()))).collect(Collectors.toList());
    }

    private static Set<Long> subtree(Long orgId, Map<Long, AdminOrg> orgs) {
        Set<Long> ids = new HashSet<>();
        List<Long> pending = new ArrayList<>(List.of(orgId));
        while (!pending.isEmpty()) {
            Long id = pending.remove(0);
            // The visited set keeps each org once and stops a loop in parent links from running
            // forever.
            if (ids.add(id)) {
                pending.addAll(children(id, orgs));
            }
        }
        return ids;
    }

    /**
     * 计算结果转为报表结果；树形显示时按上级组织组装为树，有下级而未计算的组织其下级为只含 null 的列表，
     * 有页面 id 时缓存该结果
     */
    public static ReportResult buildReportResult(ReportCalculateInfo calculateInfo, String pageId, DataSet dataSet) {
        ReportResult result = new ReportResult();
        result.setRowMeta(dataSet.getRowMeta());
        AdminOrgSummaryInfo summaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        // Falls back to a flat list when tree display is off or the data has no org id column;
        // such flat results are not cached.
        if (summaryInfo == null || !summaryInfo.getTreeShow() || dataSet.getRowMeta().getFieldIndex(RepCalculateService.ORG_ORIGINAL_ID) < 0) {
            for (Row row : dataSet) {
                result.getCalResultList().add(new CalResult(row));
            }
            return result;
        }
        Map<Long, CalResult> byOrg = new LinkedHashMap<>();
        for (Row row : dataSet) {
            CalResult calResult = new CalResult(row);
            // The org id column must hold Long values or null, or the cast throws. Of two rows for
            // the same org, only the later one stays in the map.
            calResult.setOrgId((Long) row.get(RepCalculateService.ORG_ORIGINAL_ID));
            byOrg.put(calResult.getOrgId(), calResult);
        }
        Map<Long, AdminOrg> orgs = summaryInfo.getAdminOrgIdMap();
        for (CalResult calResult : byOrg.values()) {
            AdminOrg org = orgs.get(calResult.getOrgId());
            // A row becomes a child only when its parent org also has a row; otherwise, unknown
            // orgs included, it goes to the top level.
            CalResult parent = org == null ? null : byOrg.get(org.getParentOrg());
            (parent == null ? result.getCalResultList() : parent.getChildResultList()).add(calResult);
        }
        for (CalResult calResult : byOrg.values()) {
            // Marks orgs that have sub orgs in the tree but no computed child rows; counting
            // ignores the marker.
            if (calResult.getChildResultList().isEmpty() && !children(calResult.getOrgId(), orgs).isEmpty()) {
                calResult.getChildResultList().add(null);
            }
        }
        if (pageId != null) {
            TREE_CACHE.put(cacheKey(pageId, summaryInfo), result);
        }
        return result;
    }

    /**
     * 页面缓存的同一组根组织的树形结果，没有时为 null
     */
    public static ReportResult getCacheCalResult(String pageId, AdminOrgSummaryInfo summaryInfo) {
        // Only a request with the same page and the same root id list, in the same order, finds an
        // entry; the cached object is returned itself, not a copy.
        return pageId == null ? null : TREE_CACHE.get(cacheKey(pageId, summaryInfo));
    }

    public static void cleanCalResultCache(String pageId) {
        // The "|" suffix keeps page "a" from clearing the entries of page "ab".
        TREE_CACHE.keySet().removeIf(key -> key.startsWith(pageId + "|"));
    }

    /**
     * 用户在表单上按权限项可查看的行政组织（HR权限服务），没有结果时为 null
     */
    public static AuthorizedOrgResult getAuthorityOrgResult(AuthorityInfo authorityInfo) {
        // Passes user, app, form, permission item and field parameter in that order; a reply of
        // another type makes the cast throw ClassCastException.
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet",
                new Object[]{authorityInfo.getUserId(), authorityInfo.getAppId(), authorityInfo.getFormId(), authorityInfo.getPermItemId(),
                    authorityInfo.getFieldParam()});
    }

    private static String cacheKey(String pageId, AdminOrgSummaryInfo summaryInfo) {
        // Uses the id list's toString: page "p1" with roots [1, 2] gives "p1|[1, 2]".
        return pageId + "|" + summaryInfo.getAdminOrgIds();
    }
}
