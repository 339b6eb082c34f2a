/*
 * Serves report pages from one fully computed result, kept as a JSON string in the page cache, and
 * recomputes only when the calculation signature changes or caching is disabled.
 * calculateFromCache compares a signature built from the calculate info with the stored one. On a
 * miss it runs the unbounded calculation and stores field names, type names and rows. page then
 * rebuilds a DataSet slice from that JSON, using dataType and restore to turn stored values back
 * into their column types. Static helpers store, read and clear the ES paging maps under two
 * separate cache keys, keyed by page number.
 */
package kd.hr.hrptmc.business.repcalculate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportRow;

/**
 * 报表分页结果缓存：同一页面上同样的计算（字段、类型与过滤条件相同）只算一次，全部结果存在页面缓存里，各页从中截取
 */
public class RepQueryCacheService {

    /**
     * Holds one JSON object with the fields signature, names, types and rows; a new result
     * overwrites it.
     */
    private static final String CACHE_KEY = "rep_query_cache_result";

    /**
     * ES翻页：各页最后一行的排序值与聚合的 after key
     */
    private static final String ES_SORT_VALUE_KEY = "es_obj_sort_value_map";

    private static final String ES_AFTER_KEY = "es_after_key_map";

    private final RepQueryConfigBo repQueryConfigBo;

    private final PageCache pageCache;

    private final RepCalculateService repCalculateService;

    public RepQueryCacheService(RepQueryConfigBo repQueryConfigBo, ReportCalculateInfo calculateInfo, PageCache pageCache) {
        this.repQueryConfigBo = repQueryConfigBo;
        this.pageCache = pageCache;
        this.repCalculateService = new RepCalculateService(calculateInfo);
    }

    public RepCalculateService getRepCalculateService() {
        return repCalculateService;
    }

    /**
     * start is a zero-based row offset and a negative limit means all rows from start onward; for
     * example, with 25 cached rows, start 20 and limit 10 return rows 20 to 24.
     */
    public DataSet calculateFromCache(int start, int limit) {
        ReportCalculateInfo info = repCalculateService.getCalculateInfo();
        // Only these seven values are compared, so a change in any other setting of the calculate
        // info reuses the stored rows.
        String signature = SerializationUtils.toJsonString(new Object[]{info.getAnObjRelId(), info.getReportType(), info.getRowFieldList(),
            info.getColumnFieldList(), info.getqFilterList(), info.getJoinQFilterList(), info.getAdminOrgSummaryInfo()});
        JSONObject cached = pageCache.get(CACHE_KEY) == null ? null : JSON.parseObject(pageCache.get(CACHE_KEY));
        // With caching disabled every call recomputes, but the result is still written so a later
        // enabled call can reuse it.
        if (cached == null || !signature.equals(cached.getString("signature")) || !repQueryConfigBo.isEnableCache()) {
            // Passing -1 for both start and limit asks for the whole result, so that any later
            // page can be cut from the cache without recalculating.
            DataSet all = repCalculateService.calculate(-1, -1);
            cached = new JSONObject();
            cached.put("signature", signature);
            cached.put("names", all.getRowMeta().getFieldNames());
            List<String> types = new ArrayList<>();
            for (int i = 0; i < all.getRowMeta().getFieldCount(); i++) {
                types.add(all.getRowMeta().getDataType(i).toString());
            }
            cached.put("types", types);
            List<Object[]> rows = new ArrayList<>();
            for (Row row : all) {
                Object[] values = new Object[types.size()];
                for (int i = 0; i < values.length; i++) {
                    // Dates are stored as epoch milliseconds because they go into JSON; restore
                    // rebuilds them from the stored DateType, while other values are stored as
                    // they come.
                    values[i] = row.get(i) instanceof Date ? ((Date) row.get(i)).getTime() : row.get(i);
                }
                rows.add(values);
            }
            cached.put("rows", rows);
            pageCache.put(CACHE_KEY, cached.toJSONString());
        }
        return page(cached, start, limit);
    }

    /**
     * 清除页面的查询结果缓存与ES翻页信息
     */
    public static void clearCache(IPageCache pageCache) {
        pageCache.remove(CACHE_KEY);
        removeEsPageCache(pageCache);
    }

    /**
     * 缓存ES翻页信息（没有时清除）
     */
    public static void setEsPageCache(IPageCache pageCache, Map<Integer, Object[]> objSortValueMap, Map<Integer, Map<String, Object>> afterKeyMap) {
        // Clearing first keeps a map that is now null from leaving behind an entry stored by an
        // earlier query.
        removeEsPageCache(pageCache);
        if (objSortValueMap != null) {
            pageCache.put(ES_SORT_VALUE_KEY, SerializationUtils.toJsonString(objSortValueMap));
        }
        if (afterKeyMap != null) {
            pageCache.put(ES_AFTER_KEY, SerializationUtils.toJsonString(afterKeyMap));
        }
    }

    public static Map<Integer, Object[]> getObjSortValueMap(IPageCache pageCache) {
        String cached = pageCache.get(ES_SORT_VALUE_KEY);
        // Returns null when nothing is stored; the Integer keys come back from the JSON object's
        // string keys through the TypeReference.
        return cached == null ? null : JSON.parseObject(cached, new TypeReference<Map<Integer, Object[]>>() {});
    }

    public static Map<Integer, Map<String, Object>> getAfterKeyMap(IPageCache pageCache) {
        String cached = pageCache.get(ES_AFTER_KEY);
        return cached == null ? null : JSON.parseObject(cached, new TypeReference<Map<Integer, Map<String, Object>>>() {});
    }

    public static void removeEsPageCache(IPageCache pageCache) {
        pageCache.remove(ES_SORT_VALUE_KEY);
        pageCache.remove(ES_AFTER_KEY);
    }

    private static DataSet page(JSONObject cached, int start, int limit) {
        String[] names = cached.getJSONArray("names").toJavaList(String.class).toArray(new String[0]);
        List<String> typeNames = cached.getJSONArray("types").toJavaList(String.class);
        DataType[] types = typeNames.stream().map(RepQueryCacheService::dataType).toArray(DataType[]::new);
        RowMeta rowMeta = new RowMeta(names, types);
        JSONArray rows = cached.getJSONArray("rows");
        int from = Math.max(start, 0);
        // A negative start is treated as 0, and the end is capped at the row count; a start beyond
        // the last row gives from >= to and an empty page.
        int to = limit < 0 ? rows.size() : Math.min(from + limit, rows.size());
        List<Row> page = new ArrayList<>();
        for (int r = from; r < to; r++) {
            JSONArray row = rows.getJSONArray(r);
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = restore(row.get(i), types[i]);
            }
            page.add(new ReportRow(rowMeta, values));
        }
        return new DataSet(rowMeta, page);
    }

    /**
     * Matches a stored type name against six known types by toString; any other name, StringType
     * included, falls back to StringType and its values are returned as JSON parsed them.
     */
    private static DataType dataType(String name) {
        for (DataType type : new DataType[]{DataType.IntegerType, DataType.LongType, DataType.BigDecimalType, DataType.BooleanType,
            DataType.DateType, DataType.AnyType}) {
            if (type.toString().equals(name)) {
                return type;
            }
        }
        return DataType.StringType;
    }

    private static Object restore(Object value, DataType type) {
        if (value == null) {
            return null;
        }
        // JSON parsing may return a number as Integer, Long or BigDecimal whatever the column
        // type, so going through toString yields the declared type; for example, a long 5 read
        // back as an Integer becomes Long 5.
        if (type == DataType.BigDecimalType) {
            return new BigDecimal(value.toString());
        } else if (type == DataType.LongType) {
            return Long.valueOf(value.toString());
        } else if (type == DataType.IntegerType) {
            return Integer.valueOf(value.toString());
        } else if (type == DataType.DateType) {
            return new Date(Long.parseLong(value.toString()));
        }
        return value;
    }
}
