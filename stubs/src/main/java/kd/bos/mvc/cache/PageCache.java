/*
 * Stand-in for the host platform's page cache of a page id: the same cache as the page's view
 * gives (HostView.pageCache), kept for the run.
 */
package kd.bos.mvc.cache;

import kd.bos.form.IPageCache;
import kd.bos.host.HostView;

public class PageCache {

    private final IPageCache cache;

    public PageCache(String pageId) {
        this.cache = HostView.pageCache(pageId);
    }

    public String get(String key) {
        return cache.get(key);
    }

    public void put(String key, String value) {
        cache.put(key, value);
    }

    public void remove(String key) {
        cache.remove(key);
    }
}
