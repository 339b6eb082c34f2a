/*
 * Plain bean naming one entity taking part in an analysis object: its id, entity number, the alias
 * that query field paths start with, and whether it is the main or a sub entity.
 */
package kd.hr.hrptmc.common.model.anobj;

/**
 * 分析对象关联的实体：主实体（main）或从实体（sub），查询字段路径以实体别名开头
 */
public class JoinEntityBo {

    private String id;

    private String entityNumber;

    private String entityAlias;

    /**
     * A string with no check, so values other than main and sub are stored as given.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
