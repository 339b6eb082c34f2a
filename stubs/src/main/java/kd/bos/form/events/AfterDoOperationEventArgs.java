/*
 * Stand-in for the host platform's event after an operation ran (the source), with its result.
 */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.AbstractOperate;

public class AfterDoOperationEventArgs extends EventObject {

    private final OperationResult operationResult;

    public AfterDoOperationEventArgs(Object source, OperationResult operationResult) {
        super(source);
        this.operationResult = operationResult;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public String getOperateKey() {
        return ((AbstractOperate) getSource()).getOperateKey();
    }
}
