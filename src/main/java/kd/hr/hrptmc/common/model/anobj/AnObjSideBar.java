/*
 * Plain bean for one side-bar entry of an analysis object, keyed by id, tagged with a type string
 * and pointing at a field alias and a group field position.
 */
package kd.hr.hrptmc.common.model.anobj;

/**
 * 分析对象侧边栏：类型（如分组字段 groupField）、字段与分组字段序号
 */
public class AnObjSideBar {

    private String id;

    private String type;

    private String fieldAlias;

    /**
     * Primitive int, so it reads 0 until set.
     */
    private int groupFieldIndex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public int getGroupFieldIndex() {
        return groupFieldIndex;
    }

    public void setGroupFieldIndex(int groupFieldIndex) {
        this.groupFieldIndex = groupFieldIndex;
    }
}
