/*
 * Stand-in for the host platform's operation service. An operation whose key starts with
 * "donothing" does nothing by definition; the host records it with its options and data. "save"
 * stores the data entities, then the operation plug-ins that forms.json registers for the entity
 * ("opPlugins") end its transaction with the operation's options.
 */
package kd.bos.service.operation;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.host.FormRegistry;
import kd.bos.host.Host;
import kd.bos.host.Store;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        if ("save".equals(operationKey)) {
            return save(dataEntities, option);
        }
        if (!operationKey.startsWith("donothing")) {
            throw new UnsupportedOperationException("operation " + operationKey + " is not part of the host stand-in");
        }
        Host.record("operation", "key", operationKey, "variables", option.getVariables(), "data", Arrays.asList(dataEntities));
        return new OperationResult(true);
    }

    private static OperationResult save(DynamicObject[] dataEntities, OperateOption option) {
        Arrays.stream(dataEntities).forEach(Store::save);
        for (String pluginClass : FormRegistry.getOpPlugins(dataEntities[0].getEntityName())) {
            try {
                AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
                plugin.setOption(option);
                plugin.endOperationTransaction(new EndOperationTransactionArgs(dataEntities));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("operation plug-in " + pluginClass + " can't be created", e);
            }
        }
        OperationResult result = new OperationResult(true);
        Arrays.stream(dataEntities).forEach(dataEntity -> result.getSuccessPkIds().add(dataEntity.getPkValue()));
        return result;
    }
}
