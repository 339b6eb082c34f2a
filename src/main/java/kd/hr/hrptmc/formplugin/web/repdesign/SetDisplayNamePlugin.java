/*
 * A dialog that edits the name and display name of one report field. The fieldArea parameter picks
 * the JSON shape of fieldInfo: "row" means a RowFieldInfo whose group name holds the names,
 * "filter" means a FilterDataBo whose data holds them, and anything else means a column FieldInfo.
 * beforeBindData copies the names into the model fields "name" and "displayname". On "enter",
 * afterDoOperation writes the model values into a freshly parsed copy, returns it to the parent as
 * JSON and closes.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterDataBo;
import kd.hr.hrptmc.common.util.LocaleStringUtils;

/**
* @description 设置报表中每个字段的显示名称
*/
public final class SetDisplayNamePlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String fieldInfo = (String) this.getView().getFormShowParameter().getCustomParam("fieldInfo");
        String fieldArea = (String) this.getView().getFormShowParameter().getCustomParam("fieldArea");
        // A null or unrecognised fieldArea falls to the column branch.
        if("row".equals(fieldArea)){
            RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfo, RowFieldInfo.class);
            this.getModel().setValue("name", rowFieldInfo.getGroupName().getName());
            this.getModel().setValue("displayname", rowFieldInfo.getGroupName().getDisplayName());
        }else if("filter".equals(fieldArea)){
            FilterDataBo filterDataBo = SerializationUtils.fromJsonString(fieldInfo, FilterDataBo.class);
            // For filters, the field name fills "name" and the filter alias fills "displayname".
            this.getModel().setValue("name", filterDataBo.getData().getFieldName());
            this.getModel().setValue("displayname", filterDataBo.getData().getFilterAlias());
        }else{
            FieldInfo colFieldInfo = SerializationUtils.fromJsonString(fieldInfo, FieldInfo.class);
            this.getModel().setValue("name", colFieldInfo.getName());
            this.getModel().setValue("displayname", colFieldInfo.getDisplayName());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("enter".equals(operateKey)) {
            String fieldInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("fieldInfo");
            String fieldArea = (String) this.getView().getFormShowParameter().getCustomParam("fieldArea");
            String newField;
            if("row".equals(fieldArea)){
                RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
                // LocaleStringUtils.getLocaleString turns each model value back into the
                // multilingual type the info objects store.
                rowFieldInfo.getGroupName().setName(LocaleStringUtils.getLocaleString(this.getModel().getValue("name")));
                rowFieldInfo.getGroupName().setDisplayName(LocaleStringUtils.getLocaleString(this.getModel().getValue("displayname")));
                newField = SerializationUtils.toJsonString(rowFieldInfo);
            }else if("filter".equals(fieldArea)){
                FilterDataBo filterDataBo = SerializationUtils.fromJsonString(fieldInfoStr, FilterDataBo.class);
                // The filter branch writes back only the alias, so edits to "name" are dropped. It
                // also stamps method "setFilterConfig" and type "setFilterDisplayName", which the
                // other branches do not set.
                filterDataBo.getData().setFilterAlias(LocaleStringUtils.getLocaleString(this.getModel().getValue("displayname")));
                filterDataBo.setMethod("setFilterConfig");
                filterDataBo.setType("setFilterDisplayName");
                newField = SerializationUtils.toJsonString(filterDataBo);
            }else{
                FieldInfo colFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
                colFieldInfo.setName(LocaleStringUtils.getLocaleString(this.getModel().getValue("name")));
                colFieldInfo.setDisplayName(LocaleStringUtils.getLocaleString(this.getModel().getValue("displayname")));
                newField = SerializationUtils.toJsonString(colFieldInfo);
            }
            // Data is returned on every "enter", even when the names are unchanged.
            this.getView().returnDataToParent(newField);
            this.getView().close();
        }
    }
}
