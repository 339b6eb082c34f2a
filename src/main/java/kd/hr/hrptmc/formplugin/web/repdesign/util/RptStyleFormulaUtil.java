package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * 样式公式：规则值为计算字段时显示其名称
 */
public class RptStyleFormulaUtil {

    private RptStyleFormulaUtil() {
    }

    @SuppressWarnings("unchecked")
    public static void updateStyleFormulaDisplayName(List<RowFieldInfo> rows, Map<String, Object> calFieldData) {
        List<CalculateFieldBo> calFields = (List<CalculateFieldBo>) calFieldData.get("anObjCalFieldBos");
        FieldInfoUtil.getAllRowFields(rows).forEach(field -> {
            if (field.getStyleMaps() == null) {
                return;
            }
            for (ReportStyleMapInfo styleMap : field.getStyleMaps()) {
                if (styleMap.getR() != null && "1".equals(styleMap.getR().getT())) {
                    calFields.stream().filter(bo -> bo.getFieldNumber().equals(styleMap.getR().getV())).findFirst()
                            .ifPresent(bo -> styleMap.getR().setN(bo.getFieldName().getLocaleValue()));
                }
            }
        });
    }
}
