/*
 * Runs after the save transaction of analysis objects and writes their child records from JSON
 * lists carried as operation variables. For each saved object it inserts join entities first and
 * remembers each saved row by entity alias, so the entity relations inserted next can point at the
 * right join entity. Query fields, calculated fields, sidebars and group fields follow, and each
 * row is tied to the object by its anobj field. A variable that was not set yields an empty list,
 * so that kind of child is skipped. The variables are read again for every entity, so each saved
 * object receives the same children.
 */
package kd.hr.hrptmc.opplugin.web.anobj;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.AnObjSideBar;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 分析对象保存操作：把操作参数中以JSON传入的关联实体、实体关联、查询字段、计算字段、侧边栏与分组字段保存为
 * 分析对象的下级数据（复制分析对象时由复制弹窗传入）
 */
public class AnalyseObjectSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        for (DynamicObject anObjDy : e.getDataEntities()) {
            long anObjId = anObjDy.getLong("id");
            // Maps an alias to its saved join-entity row. It is filled before the relations are
            // read and lives only for this object.
            Map<String, DynamicObject> joinEntityByAlias = new HashMap<>(16);
            for (JoinEntityBo joinEntity : list("joinEntities", JoinEntityBo.class)) {
                DynamicObject row = newRow("hrptmc_anobjjoinentity", anObjId);
                row.set("entitynumber", joinEntity.getEntityNumber());
                row.set("entityalias", joinEntity.getEntityAlias());
                row.set("type", joinEntity.getType());
                // The row returned by save goes into the map, so a relation's reference points at
                // what was stored.
                joinEntityByAlias.put(joinEntity.getEntityAlias(), save(row));
            }
            for (EntityRelationBo relation : list("entityRelations", EntityRelationBo.class)) {
                DynamicObject row = newRow("hrptmc_anobjentityrel", anObjId);
                // A relation whose alias matched no join entity above gets null here.
                row.set("joinentityid", joinEntityByAlias.get(relation.getJoinEntityAlias()));
                row.set("jointype", relation.getJoinType());
                // Join conditions become entry rows of the relation, one per left/right field
                // pair.
                DynamicObjectCollection conditions = new DynamicObjectCollection();
                for (EntityRelationBo.JoinCondition condition : relation.getConditions()) {
                    DynamicObject conditionRow = new DynamicObject("conditions");
                    conditionRow.set("leftfield", condition.getLeftField());
                    conditionRow.set("rightfield", condition.getRightField());
                    conditions.add(conditionRow);
                }
                row.set("conditions", conditions);
                save(row);
            }
            for (QueryFieldBo queryField : list("queryFields", QueryFieldBo.class)) {
                DynamicObject row = newRow("hrptmc_anobjqueryfield", anObjId);
                row.set("fieldalias", queryField.getFieldAlias());
                row.set("fieldpath", queryField.getFieldPath());
                row.set("fieldname", queryField.getFieldName());
                row.set("fieldnumber", queryField.getFieldNumber());
                row.set("valuetype", queryField.getValueType());
                row.set("controltype", queryField.getControlType());
                row.set("complextype", queryField.getComplexType());
                row.set("entitynumber", queryField.getEntityNumber());
                row.set("basedatanum", queryField.getBaseDataNum());
                row.set("data", queryField.getData());
                row.set("dimcount", queryField.getDimCount());
                save(row);
            }
            for (CalculateFieldBo calculateField : list("calculateFields", CalculateFieldBo.class)) {
                DynamicObject row = newRow("hrptmc_calfield", anObjId);
                // Report 0 marks the calculated field as belonging to the analysis object itself;
                // ReportManageSaveOp writes a report id here instead.
                row.set("report", 0L);
                // The whole field model is kept as JSON in config rather than split into columns.
                row.set("config", SerializationUtils.toJsonString(calculateField));
                save(row);
            }
            saveConfigs("hrptmc_anobjsidebar", anObjId, list("sideBar", AnObjSideBar.class));
            // Group fields come from the variable named cache_group_fields.
            saveConfigs("hrptmc_anobjgroupfield", anObjId, list("cache_group_fields", AnObjGroupField.class));
        }
    }

    /**
     * Reads the named operation variable and parses it as a JSON list of the given type.
     */
    private <T> List<T> list(String variableName, Class<T> type) {
        String json = getOption().getVariableValue(variableName);
        // An absent variable gives an empty immutable list, so any loop over it does nothing.
        return json == null ? List.of() : SerializationUtils.fromJsonStringToList(json, type);
    }

    /**
     * Each child row starts empty from its entity's metadata, with the parent link already set.
     */
    private static DynamicObject newRow(String entity, long anObjId) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        row.set("anobj", anObjId);
        return row;
    }

    /**
     * Returns the row given back by saveOne, for callers that need the stored object.
     */
    private static DynamicObject save(DynamicObject row) {
        return new HRBaseServiceHelper(row.getEntityName()).saveOne(row);
    }

    /**
     * 下级数据整体以JSON保存在config中
     */
    private static void saveConfigs(String entity, long anObjId, List<?> configs) {
        // Writes one child row per config object, e.g. three sidebar entries give three rows.
        for (Object config : configs) {
            DynamicObject row = newRow(entity, anObjId);
            row.set("config", SerializationUtils.toJsonString(config));
            save(row);
        }
    }
}
