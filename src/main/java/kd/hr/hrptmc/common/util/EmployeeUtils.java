package kd.hr.hrptmc.common.util;

import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.form.field.BasedataEdit;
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
}
