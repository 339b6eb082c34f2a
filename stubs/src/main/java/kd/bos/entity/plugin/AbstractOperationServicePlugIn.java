/*
 * Stand-in for the host platform's operation plug-in base: the host gives it the operation's
 * options and calls it as the operation's transaction ends, with the data entities stored.
 */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public class AbstractOperationServicePlugIn {

    private OperateOption option;

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }
}
