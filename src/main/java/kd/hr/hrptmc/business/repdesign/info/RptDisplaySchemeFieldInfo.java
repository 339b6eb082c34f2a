/*
 * A node in the tree of fields a display scheme shows. It names a field by id and alias, gives it
 * a localized display name and holds child nodes of the same type, so nesting can go to any depth.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 展示方案中的字段，可带下级字段
 */
public class RptDisplaySchemeFieldInfo {

    private String id;

    private String fieldId;

    private String fieldAlias;

    private LocaleString displayName;

    /**
     * Starts empty, so a leaf node has an empty list rather than null unless setChildren passes
     * null.
     */
    private List<RptDisplaySchemeFieldInfo> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public List<RptDisplaySchemeFieldInfo> getChildren() {
        return children;
    }

    public void setChildren(List<RptDisplaySchemeFieldInfo> children) {
        this.children = children;
    }
}
