/*
 * Stand-in for the host platform's page cache: text values kept per page id for the run.
 */
package kd.bos.mvc.cache;

import java.util.HashMap;
import java.util.Map;

public class PageCache {

    private static final Map<String, Map<String, String>> PAGES = new HashMap<>();

    private final Map<String, String> values;

    public PageCache(String pageId) {
        this.values = PAGES.computeIfAbsent(String.valueOf(pageId), k -> new HashMap<>());
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }
}
