/*
 * Holds one saved query scheme and the filter values it applies. The value list starts empty and
 * its getter returns the live list, so callers can add values in place. setQuerySchemeList
 * replaces the whole list.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询方案：名称、所属报表、是否默认及各过滤项的值；index 为前端方案列表中的位置
 */
public class QuerySchemeBo {

    private Long id;

    /**
     * This is a primitive, so an unset position reads 0.
     */
    private int index;

    private String name;

    private Long rptManageId;

    /**
     * Read and written through getIsDefault and setIsDefault, so bean-style tools see the property
     * as isDefault. It defaults to false.
     */
    private boolean isDefault;

    private List<QuerySchemeValueBo> querySchemeList = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getRptManageId() {
        return rptManageId;
    }

    public void setRptManageId(Long rptManageId) {
        this.rptManageId = rptManageId;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public List<QuerySchemeValueBo> getQuerySchemeList() {
        return querySchemeList;
    }

    public void setQuerySchemeList(List<QuerySchemeValueBo> querySchemeList) {
        this.querySchemeList = querySchemeList;
    }
}
