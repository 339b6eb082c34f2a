/*
 * Runs the "merge into other item" popup. After new data is created, it reads the opener's JSON
 * "mergeOther" parameter and, when present, preloads the "count" and "name" fields. On "enter" it
 * packs those two fields into a MergeOtherInfo, returns it to the parent and closes. The parent
 * view takes the place of any shared state.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.StringUtils;
import kd.hr.hrptmc.business.repdesign.info.MergeOtherInfo;
import kd.hr.hrptmc.common.util.LocaleStringUtils;

/**
 * 合并为其他项弹窗的插件
 *
 */
public final class MergeOtherPopPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String mergeOtherInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("mergeOther");
        // A parameter whose text is "null" counts as not configured, so the fields keep their
        // defaults.
        if (!StringUtils.isEmpty(mergeOtherInfoStr) && !"null".equals(mergeOtherInfoStr)) {
            // 1.已配置过合并为项，显示合并为项
            MergeOtherInfo mergeOtherInfo = SerializationUtils.fromJsonString(mergeOtherInfoStr, MergeOtherInfo.class);
            // The fields are set after the new data is created, so the saved values replace the
            // form's defaults.
            this.getModel().setValue("count", mergeOtherInfo.getC());
            this.getModel().setValue("name", mergeOtherInfo.getN());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("enter".equals(operateKey)) {
            LocaleString name = LocaleStringUtils.getLocaleString(this.getModel().getValue("name"));
            int count = (int) this.getModel().getValue("count");
            // The constructor takes the name first and the count second, which is the reverse of
            // the order the fields were filled in.
            MergeOtherInfo mergeOtherInfo = new MergeOtherInfo(name, count);
            this.getView().returnDataToParent(mergeOtherInfo);
            this.getView().close();
        }
    }
}
