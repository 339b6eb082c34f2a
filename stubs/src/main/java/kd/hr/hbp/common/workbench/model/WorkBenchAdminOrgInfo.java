/*
 * Stand-in for the HR base platform's workbench model: the admin-org setting of a workbench query.
 */
package kd.hr.hbp.common.workbench.model;

import java.util.List;

public class WorkBenchAdminOrgInfo {

    private List<Long> adminOrgIds;

    private boolean includeSubOrg;

    private String adminOrgFieldAlias;

    private String adminOrgFieldFullPath;

    private Long admOrgArchitectureId;

    private boolean showDisable;

    private Integer querySubLevel;

    public List<Long> getAdminOrgIds() {
        return adminOrgIds;
    }

    public void setAdminOrgIds(List<Long> adminOrgIds) {
        this.adminOrgIds = adminOrgIds;
    }

    public boolean isIncludeSubOrg() {
        return includeSubOrg;
    }

    public void setIncludeSubOrg(boolean includeSubOrg) {
        this.includeSubOrg = includeSubOrg;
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

    public boolean getShowDisable() {
        return showDisable;
    }

    public void setShowDisable(boolean showDisable) {
        this.showDisable = showDisable;
    }

    public Integer getQuerySubLevel() {
        return querySubLevel;
    }

    public void setQuerySubLevel(Integer querySubLevel) {
        this.querySubLevel = querySubLevel;
    }
}
