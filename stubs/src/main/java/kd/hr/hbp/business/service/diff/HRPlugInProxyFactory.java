/*
 * Stand-in for the HR base platform's extension plug-in factory: no customer extension is deployed
 * in this host, so an extension point has only the default plug-in given, if any.
 */
package kd.hr.hbp.business.service.diff;

import java.util.List;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(Object defaultPlugin, Class<T> type, String extensionPoint, Object filter) {
        return new HRPluginProxy<>(defaultPlugin == null ? List.of() : List.of(type.cast(defaultPlugin)));
    }
}
