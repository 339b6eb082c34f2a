/*
 * Stand-in for the host platform's system parameter service: an app's parameters are the values of
 * its bos_appparam row in the store (appid, then a value per parameter); none when it has no row.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class SystemParamServiceHelper {

    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        Map<String, Object> params = new HashMap<>();
        for (DynamicObject row : Store.query("bos_appparam", List.of(new QFilter("appid", "=", appParam.getAppId())))) {
            params.putAll(row.getValues());
        }
        return params;
    }

    /** Whether users see an error's stack trace: the host shows none. */
    public static boolean isShowStackTrace() {
        return false;
    }
}
