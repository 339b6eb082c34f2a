/*
 * Once bound, this page finds the dimension mapping whose preset index number equals
 * currIndexNumber in the JSON list it was given. It then opens hrptmc_dimensionmapedit as a modal
 * form, passing that mapping serialized as dimMapBo.
 */
package kd.hr.hrptmc.formplugin.web.preindex;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.PresetIndexDimMapBo;

/**
 * 预置指标维度对应关系页面（hrptmc_preindexdimmap）：报表设计页传入各预置指标的维度对应关系（presetIndexDimMapBos）与当前预置指标
 * （currIndexNumber），本页面打开当前预置指标的维度编辑（hrptmc_dimensionmapedit），维度编辑把对应关系写回报表设计页
 */
public class PreIndexDimMapPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        FormShowParameter showParameter = getView().getFormShowParameter();
        String currIndexNumber = (String) showParameter.getCustomParam("currIndexNumber");
        // Parses the list passed by the designer. Each element wraps one DimMapBo.
        List<PresetIndexDimMapBo> presetIndexDimMapBos = SerializationUtils.fromJsonStringToList(
                (String) showParameter.getCustomParam("presetIndexDimMapBos"), PresetIndexDimMapBo.class);
        for (PresetIndexDimMapBo presetIndexDimMapBo : presetIndexDimMapBos) {
            DimMapBo dimMapBo = presetIndexDimMapBo.getDimMapBo();
            // The comparison calls equals on the mapping's number with currIndexNumber as the
            // argument. The loop does not stop at a match, so every matching entry opens its own
            // edit form.
            if (dimMapBo.getPreIndexNumber().equals(currIndexNumber)) {
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("hrptmc_dimensionmapedit");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCustomParam("dimMapBo", SerializationUtils.toJsonString(dimMapBo));
                getView().showForm(parameter);
            }
        }
    }
}
