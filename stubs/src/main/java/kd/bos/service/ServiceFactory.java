/*
 * Stand-in for the host platform's service factory. The code rule service numbers a bill by its
 * entity and the count of its stored rows ("bos_exportlog-000001" for the first).
 */
package kd.bos.service;

import java.util.List;
import java.util.Map;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.host.Store;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = Map.of(ICodeRuleService.class,
            (ICodeRuleService) (entityNumber, bill, orgId) -> String.format("%s-%06d", entityNumber, Store.query(entityNumber, List.of()).size() + 1));

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
