/*
 * Stand-in for the HR base platform's application caches: one in-memory map per application.
 */
package kd.hr.hbp.common.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRAppCache implements IHRAppCache {

    private static final Map<String, HRAppCache> CACHES = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    public static IHRAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, k -> new HRAppCache());
    }

    @Override
    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
