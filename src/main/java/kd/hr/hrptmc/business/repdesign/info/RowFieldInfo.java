package kd.hr.hrptmc.business.repdesign.info;

/**
 * 报表行字段，字段本身在分组名上
 */
public class RowFieldInfo {

    private FieldInfo groupName;

    public FieldInfo getGroupName() {
        return groupName;
    }

    public void setGroupName(FieldInfo groupName) {
        this.groupName = groupName;
    }
}
