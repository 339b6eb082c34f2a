/*
 * Describes one row entry of a report: its own field sits in groupName, with optional child fields
 * and extra group fields beside it. The underscore helpers derive views from this state. They read
 * a merge flag from mergeType. They also build lists that start with groupName, followed by either
 * fields or gns, and they treat a null list as empty.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.List;
import java.util.ArrayList;

/**
 * 报表行字段，字段本身在分组名上
 */
public class RowFieldInfo {

    private FieldInfo groupName;

    private String mergeType;

    private String type;

    private List<FieldInfo> fields;

    private List<FieldInfo> gns;

    public FieldInfo getGroupName() {
        return groupName;
    }

    public void setGroupName(FieldInfo groupName) {
        this.groupName = groupName;
    }

    public String getMergeType() {
        return mergeType;
    }

    public void setMergeType(String mergeType) {
        this.mergeType = mergeType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }

    public List<FieldInfo> getGns() {
        return gns;
    }

    public void setGns(List<FieldInfo> gns) {
        this.gns = gns;
    }

    public RowFieldInfo() {
    }

    public RowFieldInfo(FieldInfo groupName) {
        this.groupName = groupName;
    }

    /**
     * 是否合并字段（表头合并或行列转置）
     */
    public boolean _isMerge() {
        // Only the exact strings "1" and "2" count as merged; null or any other value gives false.
        return "1".equals(mergeType) || "2".equals(mergeType);
    }

    /**
     * 合并字段下的子字段
     */
    public List<FieldInfo> _getChildFields() {
        // When fields is set, this returns the live list rather than a copy, so adding to the
        // result changes this row; a null list yields a fresh empty list that is not stored.
        return fields == null ? new ArrayList<>() : fields;
    }

    /**
     * 分组字段及转置字段
     */
    public List<FieldInfo> _getAllGns() {
        List<FieldInfo> all = new ArrayList<>();
        // groupName is added even when it is null, so the result always has at least one element.
        all.add(groupName);
        if (gns != null) {
            all.addAll(gns);
        }
        return all;
    }

    /**
     * 分组字段及其子字段
     */
    public List<FieldInfo> _getAllFields() {
        List<FieldInfo> all = new ArrayList<>();
        // The order is groupName first, then the children; for example, groupName A with fields
        // [B, C] gives [A, B, C].
        all.add(groupName);
        all.addAll(_getChildFields());
        return all;
    }
}
