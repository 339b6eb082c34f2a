/*
 * Runs the popup that edits a report field's data format: display mode, null rule, decimal digits
 * and rounding method. The field arrives as JSON in the "fieldInfo" parameter. It is a
 * RowFieldInfo wrapping the field when "fieldArea" is "row". beforeBindData loads the saved format
 * into the form, and "enter" is refused when decimal digits are negative. Once "enter" passes, the
 * form values are written back into the field, and the re-serialized JSON is returned to the
 * parent before the popup closes.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrptmc.business.repdesign.info.DataFormatInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

import org.jetbrains.annotations.NotNull;

public final class SetDataFormatPlugin extends AbstractFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(SetDataFormatPlugin.class);

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);


        String fieldInfoStr = (String) getView().getFormShowParameter().getCustomParam("fieldInfo");
        String fieldArea = (String) getView().getFormShowParameter().getCustomParam("fieldArea");
        DataFormatInfo dataFormatInfo;
        LOGGER.info("fieldInfoStr:{}", fieldInfoStr);
        // In the row area the format lives on the wrapped group name field rather than on the
        // top-level object.
        if ("row".equals(fieldArea)) {
            RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
            dataFormatInfo = rowFieldInfo.getGroupName().getDataFormat();
        } else {
            FieldInfo fieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
            dataFormatInfo = fieldInfo.getDataFormat();
        }

        // Without a saved format, only decimal digits is set, to 0, and the other fields keep the
        // form's defaults.
        if (dataFormatInfo != null) {
            // 加载字段的数据格式
            // 显示方式
            getModel().setValue("displaymode", dataFormatInfo.getDisplayMode());
            // 空值规则
            getModel().setValue("nullrule", dataFormatInfo.getNullRule());
            // 小数位数 默认0
            getModel().setValue("decimaldigits", dataFormatInfo.getDecimalDigits());
            // 舍入法
            getModel().setValue("roundmethod", dataFormatInfo.getRoundMethod());
        }else{
            getModel().setValue("decimaldigits", 0);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("enter".equals(operateKey)) {
            // 小数位数范围校验 (负数不允许)
            BigDecimal decimaldigits = (BigDecimal) getModel().getValue("decimaldigits");
            if (decimaldigits.compareTo(BigDecimal.ZERO) < 0) {
                getView().showTipNotification(
                    ResManager.loadKDString("小数位数不能小于0。", "SetDataFormatPlugin_1", "hrmp-hrptmc-formplugin", new Object[]{}));
                args.setCancel(true);
            }

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("enter".equals(operateKey)) {
            String fieldInfoStr = (String) getView().getFormShowParameter().getCustomParam("fieldInfo");
            String fieldArea = (String) getView().getFormShowParameter().getCustomParam("fieldArea");
            // 保存页面上的数据格式 到 字段里
            String newField;
            if ("row".equals(fieldArea)) {
                RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
                rowFieldInfo.getGroupName().setDataFormat(getDataFormatInfo(rowFieldInfo.getGroupName().getDataFormat()));
                newField = SerializationUtils.toJsonString(rowFieldInfo);
            } else {
                FieldInfo fieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
                fieldInfo.setDataFormat(getDataFormatInfo(fieldInfo.getDataFormat()));
                newField = SerializationUtils.toJsonString(fieldInfo);
            }
            getView().returnDataToParent(newField);
            getView().close();
        }
    }

    @NotNull
    private DataFormatInfo getDataFormatInfo(DataFormatInfo dataFormatInfo) {
        if (dataFormatInfo == null) {
            dataFormatInfo = new DataFormatInfo();
        }
        dataFormatInfo.setDisplayMode((String) getModel().getValue("displaymode"));
        dataFormatInfo.setNullRule((String) getModel().getValue("nullrule"));
        // intValue drops any fraction, e.g. 2.7 becomes 2.
        dataFormatInfo.setDecimalDigits(((BigDecimal) getModel().getValue("decimaldigits")).intValue());
        dataFormatInfo.setRoundMethod((String) getModel().getValue("roundmethod"));
        return dataFormatInfo;
    }
}
