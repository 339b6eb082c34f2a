/*
 * Holds a single flag, enableCache, which is false until set.
 */
package kd.hr.hrptmc.business.repcalculate.model;

/**
 * 报表查询配置：是否启用分页结果缓存
 */
public class RepQueryConfigBo {

    private boolean enableCache;

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    public boolean isEnableCache() {
        return enableCache;
    }
}
