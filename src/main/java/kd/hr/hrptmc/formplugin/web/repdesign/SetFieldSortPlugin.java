/*
 * Edits the field-based sort of one report field in a small dialog. The parent passes a field list
 * as ComboItem JSON, the field being edited as JSON, and an operateArea flag. For "row" the field
 * is a RowFieldInfo whose group name carries the sort; otherwise it is a plain FieldInfo.
 * beforeBindData fills the field combo and preselects any existing sort. The enter operation reads
 * the chosen field and order from the model, attaches them to the deserialized field and returns
 * it as JSON to the parent.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.StringUtils;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldSortInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

/**
 * 字段排序界面
 */
public final class SetFieldSortPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 字段下拉列表
        List<ComboItem> fieldItem = getFieldItem();
        // The combo items are rebuilt from the custom parameter on every bind, and the combo is
        // made mandatory.
        ComboEdit fieldCombo = (ComboEdit) getControl("field");
        fieldCombo.setComboItems(fieldItem);
        fieldCombo.setMustInput(true);

        FieldSortInfo fieldSortInfo = getFieldSortInfo();
        // A field without an existing sort yields null, which leaves both controls at their
        // defaults.
        if (null != fieldSortInfo) {
            this.getModel().setValue("field", fieldSortInfo.getNumber());
            this.getModel().setValue("type", fieldSortInfo.getSort());
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("enter".equals(operateKey)) {
            String fieldInfoStr = (String) getView().getFormShowParameter().getCustomParam("fieldInfo");
            String operateArea = (String) getView().getFormShowParameter().getCustomParam("operateArea");
            FieldSortInfo fieldSortInfo = getSelectedFieldSortInfo();
            // With no field chosen, the method returns before returning data or closing, so the
            // dialog stays open.
            if (StringUtils.isEmpty(fieldSortInfo.getNumber())) {
                return;
            }
            if ("row".equals(operateArea)) {
                RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
                // The sort kind is set to "field" next to the sort info. The whole deserialized
                // object goes back, so the parent receives every other property exactly as it
                // passed it in.
                rowFieldInfo.getGroupName().setSort("field");
                rowFieldInfo.getGroupName().setFieldSortInfo(fieldSortInfo);
                getView().returnDataToParent(SerializationUtils.toJsonString(rowFieldInfo));
            } else {
                FieldInfo fieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
                fieldInfo.setSort("field");
                fieldInfo.setFieldSortInfo(fieldSortInfo);
                getView().returnDataToParent(SerializationUtils.toJsonString(fieldInfo));
            }
            getView().close();
        }
    }

    /**
     * 获取选中的字段排序信息
     *
     * @return 字段排序信息对象
     */
    private FieldSortInfo getSelectedFieldSortInfo() {
        DynamicObject dy = this.getModel().getDataEntity();
        FieldSortInfo fieldSortInfo = new FieldSortInfo();
        fieldSortInfo.setNumber(dy.getString("field"));
        fieldSortInfo.setSort(dy.getString("type"));
        List<ComboItem> fieldItem = getFieldItem();
        // The field type is the chosen combo item's image key, looked up by item value.
        // Collectors.toMap throws if two items share a value.
        Map<String, String> fieldTypeMap = fieldItem.stream().collect(Collectors.toMap(ComboItem::getValue, ComboItem::getImageKey));
        fieldSortInfo.setFieldType(fieldTypeMap.get(dy.getString("field")));
        return fieldSortInfo;
    }

    /**
     * 获取字段下拉列表值
     *
     * @return 字段items
     */
    private List<ComboItem> getFieldItem() {
        String fieldListStr = (String) getView().getFormShowParameter().getCustomParam("fieldList");
        return SerializationUtils.fromJsonStringToList(fieldListStr, ComboItem.class);
    }

    /**
     * 获取字段排序信息
     *
     * @return 字段排序信息
     */
    private FieldSortInfo getFieldSortInfo() {
        String fieldInfoStr = (String) getView().getFormShowParameter().getCustomParam("fieldInfo");
        String operateArea = (String) getView().getFormShowParameter().getCustomParam("operateArea");
        FieldInfo fieldInfo;
        // Mirrors the parsing in beforeDoOperation: for row fields, the sort lives on the group
        // name.
        if ("row".equals(operateArea)) {
            RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
            fieldInfo = rowFieldInfo.getGroupName();
        } else {
            fieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
        }
        return fieldInfo.getFieldSortInfo();
    }
}
