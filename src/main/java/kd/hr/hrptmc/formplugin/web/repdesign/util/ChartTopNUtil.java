/*
 * Opens the TopN popup for a row or column field and applies what it returns. Opening scans the
 * current row and column configuration to pass the field's own TopN and the name of another field
 * that already has one. On close, the returned TopN is set on the chosen alias and cleared from
 * all other fields, and each matching row or column entry is sent to the design control. The close
 * callback id is the popup's form id, so the caller's close handling must pass this popup's data
 * to closePageSetTopN.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.business.repdesign.enums.RowOrColOperateEnum;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.TopNInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;

/**
 * 图表的前N项（TopN）：一个报表只有一个字段配置TopN，新的配置替换旧的
 */
public class ChartTopNUtil {

    private static final String FORM_TOPN_CONFIG = "hrptmc_topnconfig";

    private ChartTopNUtil() {
    }

    /**
     * 打开TopN配置：该字段已有的配置，以及已配置TopN的字段名称（有时提示将替换）
     *
     * @param param RowOrColClickOptInfo JSON
     */
    public static void showTopNConfigForm(AbstractFormPlugin plugin, String param, ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        // The clicked-field info is used here only for its field alias.
        RowOrColClickOptInfo operateInfo = SerializationUtils.fromJsonString(param, RowOrColClickOptInfo.class);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_TOPN_CONFIG);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("numberAlias", operateInfo.getFieldAlias());
        // Rows and columns are scanned together, and fields without TopN are skipped.
        for (FieldInfo fieldInfo : FieldInfoUtil.getAllFields(rowAndColCfgInfo.getRows(), rowAndColCfgInfo.getColumns())) {
            if (fieldInfo.getTopN() == null) {
                continue;
            }
            if (fieldInfo.getNumberAlias().equals(operateInfo.getFieldAlias())) {
                parameter.setCustomParam("topNInfo", SerializationUtils.toJsonString(fieldInfo.getTopN()));
            } else {
                // If several other fields have TopN, each one overwrites displayName, so only the
                // last one scanned is passed. A missing display name falls back to the alias.
                parameter.setCustomParam("displayName", fieldInfo.getDisplayName() == null ? fieldInfo.getNumberAlias() : fieldInfo.getDisplayName().getLocaleValue());
            }
        }
        // Using the form id as the callback id lets the closed handler tell this popup's return
        // apart from others.
        parameter.setCloseCallBack(new CloseCallBack(plugin, FORM_TOPN_CONFIG));
        plugin.getView().showForm(parameter);
    }

    /**
     * TopN配置返回（{numberAlias, topNInfo}）：只该字段保留TopN，并把字段发给报表设计控件
     */
    public static void closePageSetTopN(AbstractFormPlugin plugin, String returnData, ReportHeadRowAndColCfgInfo rowAndColCfgInfo, CustomControl customControl) {
        // A popup closed without returning data leaves the configuration as it was.
        if (returnData == null) {
            return;
        }
        Map<String, String> topNMap = SerializationUtils.fromJsonString(returnData, Map.class);
        String numberAlias = topNMap.get("numberAlias");
        TopNInfo topNInfo = SerializationUtils.fromJsonString(topNMap.get("topNInfo"), TopNInfo.class);
        // Every field with the returned alias gets the TopN and all others get null, so at most
        // one alias keeps a TopN. For example, with TopN on a, returning b clears a and sets b.
        FieldInfoUtil.getAllFields(rowAndColCfgInfo.getRows(), rowAndColCfgInfo.getColumns())
                .forEach(fieldInfo -> fieldInfo.setTopN(numberAlias.equals(fieldInfo.getNumberAlias()) ? topNInfo : null));
        // Row entries are matched by their group name's alias and sent as "row"; columns below are
        // matched by their own alias and sent as "column". A field present in both sends two
        // messages.
        for (RowFieldInfo rowFieldInfo : rowAndColCfgInfo.getRows()) {
            if (numberAlias.equals(rowFieldInfo.getGroupName().getNumberAlias())) {
                customControl.setData(new RowOrColClickOptCallBackInfo(RowOrColOperateEnum.SETTOPN.getOperate(), SerializationUtils.toJsonString(rowFieldInfo), "row"));
            }
        }
        for (FieldInfo fieldInfo : rowAndColCfgInfo.getColumns()) {
            if (numberAlias.equals(fieldInfo.getNumberAlias())) {
                customControl.setData(new RowOrColClickOptCallBackInfo(RowOrColOperateEnum.SETTOPN.getOperate(), SerializationUtils.toJsonString(fieldInfo), "column"));
            }
        }
    }
}
