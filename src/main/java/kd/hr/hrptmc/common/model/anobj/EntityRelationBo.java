/*
 * Describes how one more entity is joined into an analysis object's query: which entity, under
 * which alias, with which join type, and the list of field pairs that link it. Each JoinCondition
 * pairs a path on data already joined with a property of the joined entity, and the conditions
 * list starts empty.
 */
package kd.hr.hrptmc.common.model.anobj;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析对象的实体关联：从实体按关联条件（左侧查询路径 = 从实体属性）与已有数据 left/inner 关联
 */
public class EntityRelationBo {

    private String id;

    private String joinEntityId;

    private String joinEntityAlias;

    private String joinEntityNumber;

    /**
     * Kept as a free string; this class does not restrict it to left or inner.
     */
    private String joinType;

    /**
     * Initialized empty and handed out by reference; several conditions are held together in list
     * order.
     */
    private List<JoinCondition> conditions = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJoinEntityId() {
        return joinEntityId;
    }

    public void setJoinEntityId(String joinEntityId) {
        this.joinEntityId = joinEntityId;
    }

    public String getJoinEntityAlias() {
        return joinEntityAlias;
    }

    public void setJoinEntityAlias(String joinEntityAlias) {
        this.joinEntityAlias = joinEntityAlias;
    }

    public String getJoinEntityNumber() {
        return joinEntityNumber;
    }

    public void setJoinEntityNumber(String joinEntityNumber) {
        this.joinEntityNumber = joinEntityNumber;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public List<JoinCondition> getConditions() {
        return conditions;
    }

    public void setConditions(List<JoinCondition> conditions) {
        this.conditions = conditions;
    }

    /**
     * 关联条件：leftField 为已关联数据上的查询路径，rightField 为从实体上的属性
     */
    public static class JoinCondition {

        private String leftField;

        private String rightField;

        public String getLeftField() {
            return leftField;
        }

        public void setLeftField(String leftField) {
            this.leftField = leftField;
        }

        public String getRightField() {
            return rightField;
        }

        public void setRightField(String rightField) {
            this.rightField = rightField;
        }
    }
}
