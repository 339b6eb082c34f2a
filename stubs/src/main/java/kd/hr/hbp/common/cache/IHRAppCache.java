/*
 * Stand-in for the HR base platform's application cache.
 */
package kd.hr.hbp.common.cache;

public interface IHRAppCache {

    void put(String key, Object value);
}
