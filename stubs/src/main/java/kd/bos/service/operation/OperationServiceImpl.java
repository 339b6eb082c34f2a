/*
 * Stand-in for the host platform's operation service. An operation whose key starts with
 * "donothing" does nothing by definition; the host records it with its options and data.
 */
package kd.bos.service.operation;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        if (!operationKey.startsWith("donothing")) {
            throw new UnsupportedOperationException("operation " + operationKey + " is not part of the host stand-in");
        }
        Host.record("operation", "key", operationKey, "variables", option.getVariables(), "data", Arrays.asList(dataEntities));
        return new OperationResult(true);
    }
}
