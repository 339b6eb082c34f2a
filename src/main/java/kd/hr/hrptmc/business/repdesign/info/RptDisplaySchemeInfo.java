package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表显示方案
 */
public class RptDisplaySchemeInfo {

    private Long id;

    private List<RptDisplaySchemeEtyInfo> children = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<RptDisplaySchemeEtyInfo> getChildren() {
        return children;
    }

    public void setChildren(List<RptDisplaySchemeEtyInfo> children) {
        this.children = children;
    }
}
