/*
 * Base for report query page plugins. Each getter builds a fresh service from the subclass's
 * getPlugin() and, where needed, the current data model. Page-cache reads and writes go through a
 * new ReportCacheService that has no report id. Before data binding, the opener's
 * openPageQueryData parameter is copied into the page cache as text.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportCacheService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportFilterService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportPreViewQueryService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportService;

/**
 * 报表查询页面插件基类：页面缓存、报表控件与查询方案控件，报表查询与过滤条件服务。
 * 服务在每次取用时按页面当前的数据模型创建（加载自定义控件元数据时数据模型尚未创建）。
 * 打开页面的一方要求打开即查询时（参数 openPageQueryData 为"true"），页面缓存带上该标记
 */
public abstract class ReportPreViewServicePlugin extends AbstractFormPlugin {

    private static final String OPEN_PAGE_QUERY_DATA = "openPageQueryData";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // String.valueOf turns whatever object the opener passed into text, so a Boolean true is
        // stored as "true". When the parameter is absent nothing is written, and any earlier entry
        // under that key stays.
        Object openPageQueryData = getView().getFormShowParameter().getCustomParam(OPEN_PAGE_QUERY_DATA);
        if (openPageQueryData != null) {
            getPageCache().put(OPEN_PAGE_QUERY_DATA, String.valueOf(openPageQueryData));
        }
    }

    /**
     * 服务所属的页面插件
     */
    public abstract AbstractFormPlugin getPlugin();

    /**
     * 页面的报表缓存；报表由缓存中的配置得知，故不指定
     */
    public ReportCacheService getRptCacheService() {
        // The service keeps only the plugin and a null id, and its data lives in the view's page
        // cache. A new instance on each call therefore sees the same entries as every other
        // instance.
        return new ReportCacheService(null, getPlugin());
    }

    public ReportPreViewQueryService getRptPreViewQueryService() {
        // The model is fetched at call time, so the service uses the model that exists when it is
        // asked for, not when the plugin was built.
        return new ReportPreViewQueryService(getPlugin(), getRptCacheService(), getModel());
    }

    public ReportFilterService getRptFilterService() {
        return new ReportFilterService(getPlugin(), getRptCacheService(), getModel());
    }

    public String getPageCache(String key) {
        return getRptCacheService().getPageCache(key);
    }

    public void putPageCache(String key, Object value) {
        getRptCacheService().putPageCache(key, value);
    }

    public void removePageCache(String key) {
        getRptCacheService().removePageCache(key);
    }

    /**
     * 把数据发给报表控件
     */
    public void invokeControl(Object data) {
        // Each call builds a new ReportService on a new cache service, and the control is looked
        // up by key only when the data is sent.
        new ReportService(getPlugin(), getRptCacheService()).invokeControl(data);
    }

    /**
     * 把数据发给查询方案控件
     */
    public void invokeSchemeControl(Map<String, Object> data) {
        new ReportService(getPlugin(), getRptCacheService()).invokeSchemeControl(data);
    }
}
