/*
 * Prepares the parts of an analysis object for copying by blanking their ids in place, so that
 * saving creates new records instead of overwriting the source. The elements of the passed lists
 * are themselves changed, so a caller that still needs the source's ids must pass copies. A null
 * list throws.
 */
package kd.hr.hrptmc.formplugin.web.anobj.processor;

import java.util.List;

import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.AnObjPivotBo;
import kd.hr.hrptmc.common.model.anobj.AnObjSideBar;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 复制分析对象：清除源对象各项数据的id，保存时重新生成；实体关联按关联实体别名重新关联
 */
public final class AnObjCopyProcessor {

    private AnObjCopyProcessor() {
    }

    /**
     * 透视配置没有自己的id，保存在分析对象上
     */
    public static void clearDataId(List<JoinEntityBo> joinEntities, List<QueryFieldBo> queryFields, List<EntityRelationBo> entityRelations,
            List<CalculateFieldBo> calculateFields, List<AnObjSideBar> sideBars, List<AnObjPivotBo> pivotConfigs,
            List<AnObjGroupField> groupFields) {
        joinEntities.forEach(joinEntity -> joinEntity.setId(null));
        queryFields.forEach(queryField -> queryField.setId(null));
        entityRelations.forEach(relation -> {
            relation.setId(null);
            // The relation's join entity id is cleared too. The join entities' ids are blanked
            // above, and without this it would still point at the source object's rows.
            relation.setJoinEntityId(null);
        });
        calculateFields.forEach(calculateField -> calculateField.setId(null));
        sideBars.forEach(sideBar -> sideBar.setId(null));
        groupFields.forEach(groupField -> groupField.setId(null));
    }
}
