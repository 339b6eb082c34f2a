/*
 * Stand-in for the HR base platform's extension plug-in proxy: calls each plug-in of an extension
 * point and collects what they give.
 */
package kd.hr.hbp.business.service.diff;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class HRPluginProxy<T> {

    private final List<T> plugins;

    public HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        return plugins.stream().map(call).collect(Collectors.toList());
    }
}
