/*
 * Carries the settings for summarizing a report by administrative organization. These cover which
 * field holds the organization, the structure scheme and organization ids in scope, flags for
 * sub-organizations and tree display, summary levels, and lookup maps keyed by organization id.
 * Besides its accessors, it derives the boid field name used for selection and filtering from the
 * field alias or the full path.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;

/**
 * 行政组织汇总信息：组织字段、组织范围、树形显示与汇总层级
 */
public class AdminOrgSummaryInfo {

    private Date date;

    /**
     * Alias of the organization field in the result; getAdminOrgSelectField derives the boid name
     * from it.
     */
    private String adminOrgFieldAlias;

    /**
     * Full property path of the same field, turned into a boid path by
     * getAdminOrgSelectFieldFullPath.
     */
    private String adminOrgFieldFullPath;

    private Long admOrgArchitectureId;

    /**
     * Organization ids in scope; addAndClearOldAdminOrgId replaces this list with one holding a
     * single id.
     */
    private List<Long> adminOrgIds;

    private boolean includeSubOrg;

    private boolean treeShow;

    private boolean insertCache;

    private boolean showAllSummaryLevel;

    private boolean showDisable;

    /**
     * The three level fields are boxed Integer, so each may be null when no level is given.
     */
    private Integer summaryLevel;

    private Integer querySubLevel;

    private Integer currentLevel;

    /**
     * Starts as an empty map, so reads never return null unless a null map is set;
     * adminLongNumberMap starts as null instead.
     */
    private Map<Long, AdminOrg> adminOrgIdMap = new HashMap<>();

    private Map<Long, String> adminLongNumberMap;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getAdminOrgFieldAlias() {
        return adminOrgFieldAlias;
    }

    public void setAdminOrgFieldAlias(String adminOrgFieldAlias) {
        this.adminOrgFieldAlias = adminOrgFieldAlias;
    }

    public String getAdminOrgFieldFullPath() {
        return adminOrgFieldFullPath;
    }

    public void setAdminOrgFieldFullPath(String adminOrgFieldFullPath) {
        this.adminOrgFieldFullPath = adminOrgFieldFullPath;
    }

    public Long getAdmOrgArchitectureId() {
        return admOrgArchitectureId;
    }

    public void setAdmOrgArchitectureId(Long admOrgArchitectureId) {
        this.admOrgArchitectureId = admOrgArchitectureId;
    }

    public List<Long> getAdminOrgIds() {
        return adminOrgIds;
    }

    public void setAdminOrgIds(List<Long> adminOrgIds) {
        this.adminOrgIds = adminOrgIds;
    }

    /**
     * 只按该组织汇总（展开树节点时为该节点的组织）
     */
    public void addAndClearOldAdminOrgId(long adminOrgId) {
        // A new list replaces the field rather than the old list being cleared, so a list passed
        // to setAdminOrgIds or read earlier through getAdminOrgIds keeps its ids.
        adminOrgIds = new ArrayList<>(1);
        adminOrgIds.add(adminOrgId);
    }

    public boolean getIncludeSubOrg() {
        return includeSubOrg;
    }

    public void setIncludeSubOrg(boolean includeSubOrg) {
        this.includeSubOrg = includeSubOrg;
    }

    public boolean getTreeShow() {
        return treeShow;
    }

    public void setTreeShow(boolean treeShow) {
        this.treeShow = treeShow;
    }

    public boolean getInsertCache() {
        return insertCache;
    }

    public void setInsertCache(boolean insertCache) {
        this.insertCache = insertCache;
    }

    public boolean getShowAllSummaryLevel() {
        return showAllSummaryLevel;
    }

    public void setShowAllSummaryLevel(boolean showAllSummaryLevel) {
        this.showAllSummaryLevel = showAllSummaryLevel;
    }

    public boolean getShowDisable() {
        return showDisable;
    }

    public void setShowDisable(boolean showDisable) {
        this.showDisable = showDisable;
    }

    public Integer getSummaryLevel() {
        return summaryLevel;
    }

    public void setSummaryLevel(Integer summaryLevel) {
        this.summaryLevel = summaryLevel;
    }

    public Integer getQuerySubLevel() {
        return querySubLevel;
    }

    public void setQuerySubLevel(Integer querySubLevel) {
        this.querySubLevel = querySubLevel;
    }

    public Integer getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(Integer currentLevel) {
        this.currentLevel = currentLevel;
    }

    public Map<Long, AdminOrg> getAdminOrgIdMap() {
        return adminOrgIdMap;
    }

    public void setAdminOrgIdMap(Map<Long, AdminOrg> adminOrgIdMap) {
        this.adminOrgIdMap = adminOrgIdMap;
    }

    public Map<Long, String> getAdminLongNumberMap() {
        return adminLongNumberMap;
    }

    public void setAdminLongNumberMap(Map<Long, String> adminLongNumberMap) {
        this.adminLongNumberMap = adminLongNumberMap;
    }

    /**
     * 查询结果与过滤中存放组织ID的字段：组织字段别名的末级换为 boid，如 org.name 对应 org.boid
     */
    public String getAdminOrgSelectField() {
        return toBoid(adminOrgFieldAlias);
    }

    public String getAdminOrgSelectFieldFullPath() {
        return toBoid(adminOrgFieldFullPath);
    }

    /**
     * Shared by both select-field getters; null or empty input gives null.
     */
    private static String toBoid(String field) {
        if (field == null || field.isEmpty()) {
            return null;
        }
        int dot = field.lastIndexOf('.');
        // Replaces only the last segment: "a.b.c" gives "a.b.boid". A name without a dot, or one
        // whose only dot comes first such as ".x", is returned unchanged.
        return dot > 0 ? field.substring(0, dot + 1) + "boid" : field;
    }
}
