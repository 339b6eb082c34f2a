/*
 * Points controls and list dialogs at an employee lookup entity. The four setEmployeeControlProp
 * overloads do different amounts of work. The query prop and the base data field get the entity,
 * name as the display property and number as the search property. The multi-select prop gets only
 * the entity, and the edit control gets only the name display. setQueryParam opens the list for
 * the F7 entity and routes its close event to the given plugin.
 */
package kd.hr.hrptmc.common.util;

import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.ext.hr.ruleengine.controls.IRule;
import kd.bos.ext.hr.ruleengine.utils.FormatUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.entity.businessfield.BasedataField;

/**
 * 人员参照：引用人员查询实体，按名称显示、按编码搜索
 */
public class EmployeeUtils {

    private EmployeeUtils() {
    }

    public static void setEmployeeControlProp(QueryProp queryProp, String baseDataNum) {
        queryProp.setBaseEntityId(baseDataNum);
        queryProp.setDisplayProp("name");
        queryProp.setEditSearchProp("number");
    }

    public static void setEmployeeControlProp(MulQueryProp mulQueryProp, String baseDataNum) {
        mulQueryProp.setBaseEntityId(baseDataNum);
    }

    public static void setEmployeeControlProp(BasedataField employeeField, String baseDataNum) {
        employeeField.setBaseEntityId(baseDataNum);
        employeeField.setDisplayProp("name");
        employeeField.setEditSearchProp("number");
    }

    public static void setEmployeeControlProp(BasedataEdit employeeEdit, String baseDataNum) {
        employeeEdit.setDisplayProp("name");
    }

    /**
     * 查询实体的列表：列出 F7 参数的实体，关闭回调带上实体与名称、编码字段（callbackKey!index!实体!名称字段!编码字段），
     * 以便回调补上查询实体未返回的名称与编码
     */
    public static void setQueryParam(ListShowParameter listShowParameter, AbstractFormPlugin plugin, IRule.F7Param f7Param, String callbackKey, String index) {
        // The entity number is used twice, once as the list form and once inside the callback id,
        // so both uses read the same f7Param.
        listShowParameter.setBillFormId(f7Param.getEntityNumber());
        listShowParameter.setCloseCallBack(new CloseCallBack(plugin, FormatUtil.getActionId(callbackKey, index, f7Param.getEntityNumber(),
                String.valueOf(f7Param.getNameField()), String.valueOf(f7Param.getNumberField()))));
    }
}
