/*
 * Immutable holder for one page of a cursor query. Its public final fields give the master ids, a
 * row count per master id, per master id a map from a string key to a list of slave ids, and
 * whether another page follows.
 */
package kd.hr.hrptmc.formplugin.web.export.info;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 游标分页查询的结果：主对象ID、每个ID的行数、从对象ID与是否还有更多
 */
public class CursorQueryResult {

    public final List<Object> masterIds;

    public final Map<Object, Integer> rowCountMap;

    public final Map<Object, Map<String, List<Object>>> slaveIdMap;

    public final boolean hasMore;

    /**
     * Without slave data, the map is an empty immutable map rather than null, so readers can look
     * it up without a null check.
     */
    public CursorQueryResult(List<Object> masterIds, Map<Object, Integer> rowCountMap, boolean hasMore) {
        this(masterIds, rowCountMap, Collections.emptyMap(), hasMore);
    }

    public CursorQueryResult(List<Object> masterIds, Map<Object, Integer> rowCountMap,
                             Map<Object, Map<String, List<Object>>> slaveIdMap, boolean hasMore) {
        this.masterIds = masterIds;
        this.rowCountMap = rowCountMap;
        this.slaveIdMap = slaveIdMap;
        this.hasMore = hasMore;
    }
}
