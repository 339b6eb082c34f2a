/*
 * Runs a "move to" popup. It seeds the "index" field from the opener's zero-based "selectSeq",
 * then returns the chosen Integer to the parent after a successful "enter" and closes.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 移动到弹窗的插件
 *
 */
public final class MoveToPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        int selectSeq = (int) this.getView().getFormShowParameter().getCustomParam("selectSeq");
        // The field is one-based, so a selectSeq of 0 is shown as position 1.
        this.getModel().setValue("index", selectSeq + 1);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The check runs after the operation, so a failed "enter" keeps the popup open and returns
        // nothing.
        if ("enter".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // 回传目标位置
            Integer index = (Integer) this.getModel().getValue("index");
            this.getView().returnDataToParent(index);
            this.getView().close();
        }
    }
}
