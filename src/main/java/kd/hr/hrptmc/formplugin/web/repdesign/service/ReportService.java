/*
 * Base for report design services. It holds the form plugin and a ReportCacheService, forwards
 * every page-cache call to that cache service, and sends data to the page's custom controls by
 * key. Subclasses use these to read and write configuration and push results to the front end.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.util.Map;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 报表设计服务基类：页面插件、页面缓存（经 ReportCacheService）与报表设计控件
 */
public class ReportService {

    /**
     * 报表设计控件
     */
    private static final String CUSTOM_CONTROL_KEY = "customcontrolap";

    /**
     * 报表查询页面的查询方案与过滤条件控件
     */
    private static final String SCHEME_CONTROL_KEY = "schemecustomcontrolap";

    /**
     * Protected so subclasses can reach the view and other controls directly.
     */
    protected final AbstractFormPlugin plugin;

    private final ReportCacheService rptCacheService;

    public ReportService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        this.plugin = plugin;
        this.rptCacheService = rptCacheService;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public String getPageCache(String key) {
        return rptCacheService.getPageCache(key);
    }

    /**
     * T is not tied to type, so the caller gets a List when the cached value is a JSON array and
     * must declare T to match.
     */
    public <T> T getPageCache(String key, Class<?> type) {
        return rptCacheService.getPageCache(key, type);
    }

    public <T> T getPageCache(String key, Class<T> type, T defaultValue) {
        return rptCacheService.getPageCache(key, type, defaultValue);
    }

    public void putPageCache(String key, Object value) {
        rptCacheService.putPageCache(key, value);
    }

    public void removePageCache(String key) {
        rptCacheService.removePageCache(key);
    }

    /**
     * 把数据（JSON文本、Map或回调对象）发给报表设计控件
     */
    public void invokeControl(Object data) {
        // The control is looked up by key on each call rather than held by the service.
        CustomControl customControl = plugin.getControl(CUSTOM_CONTROL_KEY);
        customControl.setData(data);
    }

    /**
     * 把数据发给查询方案控件
     */
    public void invokeSchemeControl(Map<String, Object> data) {
        CustomControl customControl = plugin.getControl(SCHEME_CONTROL_KEY);
        customControl.setData(data);
    }
}
