/*
 * Stand-in for the host platform's form operation, with the options it runs with.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate extends AbstractOperate {

    private OperateOption option = OperateOption.create();

    public FormOperate(String operateKey) {
        super(operateKey);
    }

    @Override
    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }
}
