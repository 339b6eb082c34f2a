/*
 * Top-level display scheme holding an id, an enable string and the ordered list of entries.
 * setChild writes entries by position. isEmpty combines the enable flag with the list to tell
 * callers there is nothing to apply.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 报表显示方案
 */
public class RptDisplaySchemeInfo {

    private Long id;

    private List<RptDisplaySchemeEtyInfo> children = new ArrayList<>();

    private String enable;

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

    /**
     * 是否启用："1"启用、"0"未启用
     */
    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    /**
     * 替换该位置的方案，位置为方案个数时添加到最后
     */
    public void setChild(int index, RptDisplaySchemeEtyInfo child) {
        // An index equal to the size appends; for example, with size 2, index 2 adds a third
        // entry. Any larger or negative index makes List.set throw IndexOutOfBoundsException.
        if (index == children.size()) {
            children.add(child);
        } else {
            children.set(index, child);
        }
    }

    /**
     * 未启用或没有方案
     */
    @JSONField(serialize = false)
    public boolean isEmpty() {
        // Any enable value other than "1", null included, makes the scheme empty even when it has
        // entries; the fastjson annotation keeps this derived value out of serialized JSON.
        return !"1".equals(enable) || children.isEmpty();
    }
}
