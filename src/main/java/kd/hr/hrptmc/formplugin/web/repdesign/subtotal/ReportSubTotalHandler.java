/*
 * Adds subtotal rows to a report body that may be paged. The query variant of handleSubTotal
 * checks the configured subtotal fields against the dimensions that come before the first measure
 * in the row layout. subTotaling then groups the body once for each chosen field, from the deepest
 * to the shallowest, and appends a summary row after each group; getSubTotalData, setSubTotalData
 * and setAvgData build that row. When the body is full, its last row is taken as the start of the
 * next page, and partial sums for a group that crosses a page are kept in the PageCache and merged
 * later by dealCacheDataByChangePage. Rows reach their columns through their "keyMap" (column key
 * to alias) and "keyMapRe" (alias to column key) entries, and summary rows carry "s" = "true".
 */
package kd.hr.hrptmc.formplugin.web.repdesign.subtotal;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.function.service.ReportFunctionExecuteService;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.SubtotalInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.constant.repdesign.ReportInfoConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.util.DrillingUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.PercentUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportBodyUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManageUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportSummaryUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.SummaryAlgorithmUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.TransformUtil;

/**
 * Static helper with no instance state; state that lasts across requests lives in the PageCache
 * for the page id.
 */
public class ReportSubTotalHandler implements ReportInfoConstants {

    private static final Log log = LogFactory.getLog(ReportSubTotalHandler.class);
    /**
     * The three cache keys are written at the end of subTotaling and cleared together by
     * removeSubTotalPageCache. CACHE_KEY_SUBTOTAL_PAGE holds the page number on which
     * CACHE_KEY_SUBTOTAL_PAGE_DATA was stored.
     */
    private static final String CACHE_KEY_SUBTOTAL_ADD_DATA = "subtotalAddData";
    private static final String CACHE_KEY_SUBTOTAL_PAGE_DATA = "subtotalPageData";
    private static final String CACHE_KEY_SUBTOTAL_PAGE = "subtotalPage";
    /**
     * Written before every value in a group key, so values "a" and "b" give "!a!b", and a null
     * value gives an empty segment, as in "!a!".
     */
    private static final String SEPARATOR_GROUP_BY = "!";

    /**
     * Walks the row layout from left to right and appends dimension fields (type "1") to
     * dimFieldInfos until the first measure (type "2") is found. The caller supplies that out
     * list, and the method never clears it. It returns a localized message when no measure is
     * found or fewer than two dimensions come before it, and null otherwise.
     */
    public static String checkRowFieldInfoCanSub(List<RowFieldInfo> rows, List<FieldInfo> dimFieldInfos) {
        int proxyIndex = -1;
        int rowFillFieldsSize = rows.size();
        for (int i = 0; i < rowFillFieldsSize; i++) {
            RowFieldInfo rowFieldInfo = rows.get(i);
            String mergeType = rowFieldInfo.getMergeType();
            //独立列
            if ("0".equals(mergeType)) {
                FieldInfo fieldInfo = rowFieldInfo.getGroupName();
                String type = fieldInfo.getType();
                // In a standalone column, a dimension is collected, a measure ends the scan, and
                // any other type is passed over.
                if ("1".equals(type)) {
                    dimFieldInfos.add(fieldInfo);

                } else if ("2".equals(type)) {
                    proxyIndex = i;
                    break;
                }

            } else if ("1".equals(mergeType)) {
                //列组类型

                FieldInfo fieldInfo = FieldInfoUtil.recursiveTest(rowFieldInfo._getChildFields(), (x) -> {
                    String inType = x.getType();
                    //存在维度
                    if ("1".equals(inType)) {
                        dimFieldInfos.add(x);
                        return false;
                    }
                    //存在指标 退出递归
                    return "2".equals(inType);
                });

                if (null != fieldInfo) {
                    proxyIndex = i;
                    break;
                }

            } else if ("2".equals(mergeType)) {
                proxyIndex = i;
                break;
            }

        }

        // Example: [dim A, dim B, measure M] sets proxyIndex to 2 with two dimensions and returns
        // null; [dim A, measure M] returns the message.
        if (proxyIndex == -1 || dimFieldInfos.size() < 2) {
            return ResManager.loadKDString("当前报表配置不支持启用小计行，请补充维度和指标数量后重试。", "ReportManageEditPlugin_4", "hrmp-hrptmc-formplugin");
        } else {
            return null;
        }

    }

    /**
     * Keeps only the configured subtotal fields whose alias appears in newFields, then rebuilds
     * the list in newFields order using the newFields instances. Example: fields [C, A, X] with
     * newFields [A, B, C] becomes [A, C]. When nothing is left, subtotal is switched off and an
     * empty list is stored.
     */
    public static void handleSubTotal(SubtotalInfo subtotal, List<FieldInfo> newFields) {
        List<FieldInfo> fields = subtotal.getFields();
        // An explicit iterator is used so that entries can be removed in place from the list held
        // by the SubtotalInfo.
        Iterator<FieldInfo> iterator = fields.iterator();
        while (iterator.hasNext()) {
            FieldInfo fieldInfo = iterator.next();
            boolean isContain = newFields.stream().anyMatch(newField -> Objects.equals(fieldInfo.getNumberAlias(), newField.getNumberAlias()));
            if (!isContain) {
                iterator.remove();
            }
        }

        List<FieldInfo> orderFields = new ArrayList<>(10);
        if (fields.isEmpty()) {
            subtotal.setSubtotal(false);
        } else {
            //需要保证fields里面的元素与小计行一致，并且顺序保持小计行里面的一样就行
            for (FieldInfo fieldInfo : newFields) {
                boolean isContain = fields.stream().anyMatch(newField -> Objects.equals(fieldInfo.getNumberAlias(), newField.getNumberAlias()));
                if (isContain) {
                    orderFields.add(fieldInfo);
                }
            }

        }
        // The list is always replaced, including by an empty list when subtotal was switched off.
        subtotal.setFields(orderFields);
    }

    /**
     * When subtotal is disabled or the body is empty, the body is returned untouched, including
     * any trailing row. In every other path the trailing row is removed before returning.
     */
    public static List<Map<String, Object>> handleSubTotal(ReportQueryParamInfo reportQueryParamInfo, List<Map<String, Object>> body, RowMeta rowMeta) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        int limit = reportQueryParamInfo.getLimit();
        if (getIsSubTotal(reportManageConfigInfo) && !CollectionUtils.isEmpty(body)) {
            SubtotalInfo subtotal = reportManageConfigInfo.getReportConfig().getSubtotal();
            List<FieldInfo> userChooseFields = subtotal.getFields();
            // Both the user's fields and the collected dimensions go through
            // DrillingUtil.replaceSubtotalFields before they are compared by alias below.
            DrillingUtil.replaceSubtotalFields(reportManageConfigInfo, userChooseFields);
            //构造出小计的配置
            List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
            List<FieldInfo> canSubTotalRowFields = new ArrayList<>(10);
            // The returned message is ignored here; only the dimensions collected into
            // canSubTotalRowFields are used.
            checkRowFieldInfoCanSub(rows, canSubTotalRowFields);
            DrillingUtil.replaceSubtotalFields(reportManageConfigInfo, canSubTotalRowFields);
            //最后一个维度不能再做小计
            if (canSubTotalRowFields.size() > 0 && userChooseFields != null) {
                // The deepest collectible dimension cannot be subtotaled, because a subtotal row
                // writes its label into the column of the dimension after the chosen one (see
                // getFieldInfo).
                FieldInfo cantSubFieldInfo = canSubTotalRowFields.get(canSubTotalRowFields.size() - 1);
                userChooseFields.removeIf(next -> StringUtils.equals(next.getNumberAlias(), cantSubFieldInfo.getNumberAlias()));
                // Drops chosen fields that are not among the collectible dimensions, so every
                // remaining choice can be found by getFieldInfo.
                Iterator<FieldInfo> iterator = userChooseFields.iterator();
                while (iterator.hasNext()) {
                    FieldInfo next = iterator.next();
                    boolean isContain = false;
                    for (FieldInfo canSubTotalRowField : canSubTotalRowFields) {
                        if (StringUtils.equals(next.getNumberAlias(), canSubTotalRowField.getNumberAlias())) {
                            isContain = true;
                            break;
                        }
                    }
                    if (!isContain) {
                        iterator.remove();
                    }
                }
                //没有可供小计的行
                if (userChooseFields.isEmpty()) {
                    // Even with no subtotals, a full page still drops its trailing row, which
                    // belongs to the next page.
                    removeBodyLastLine(body, limit);
                    return body;
                } else {
                    //检查得出的维度是否存在基础资料维度，需要加入基础资料id维度配使用
                    addBaseDataSubTotalIdField(canSubTotalRowFields);
                    List<Map<String, Object>> maps = subTotaling(reportQueryParamInfo, userChooseFields, canSubTotalRowFields, body);
                    // Formatting runs after summing, because sums must use raw values.
                    ReportBodyUtils.formatBody(reportManageConfigInfo, maps, rowMeta);
                    return maps;
                }

            } else {
                // Reached when no dimension can be subtotaled or no fields were chosen; the
                // trailing next-page row is still removed.
                removeBodyLastLine(body, limit);
            }
        }
        return body;
    }

    /**
     * 分组小计
     *
     * @param userChooseFields
     * @param canSubTotalRowFields
     * @param body
     * @return
     */
    private static List<Map<String, Object>> subTotaling(ReportQueryParamInfo reportQueryParamInfo, List<FieldInfo> userChooseFields, List<FieldInfo> canSubTotalRowFields, List<Map<String, Object>> body) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        int limit = reportQueryParamInfo.getLimit();
        ReportConfigInfo reportConfigInfo = reportManageConfigInfo.getReportConfig();
        // The trailing row is removed before grouping so it never joins a group. Its values are
        // used only to find the group that continues onto the next page.
        Map<String, Object> lastLineInfo = removeBodyLastLine(body, limit);

        boolean isHaveNextPageData = lastLineInfo != null;

        // Each pass regroups result, clears it, and refills it with groups and their summary rows.
        // Later passes therefore see the summary rows of earlier passes.
        List<Map<String, Object>> result = new ArrayList<>(body);
        //按页面id缓存
        PageCache pageCache = new PageCache(reportQueryParamInfo.getPageId());
        // Page 1 always starts from an empty cache, so sums left from an earlier run are not
        // merged in.
        if (1 == reportConfigInfo.getCurrentPage()) {
            removeSubTotalPageCache(pageCache);
        }
        int size = userChooseFields.size();
        //分页分组的小计的 页码
        String subTotalPageStr = pageCache.get(CACHE_KEY_SUBTOTAL_PAGE);
        //上一页最大的未计算小计的数据
        String subTotalPageDataStr = pageCache.get(CACHE_KEY_SUBTOTAL_PAGE_DATA);
        //交叉部分，可能会有的追加的小计内容
        String subTotalAddDataStr = pageCache.get(CACHE_KEY_SUBTOTAL_ADD_DATA);
        //记录本页最大的未计算小计的数据
        Map<String, Map<String, Object>> currentPageSubTotalData = Maps.newHashMapWithExpectedSize(size);
        //上一页缓存的小计中间结果
        Map<String, Map<String, Object>> lastPageSubTotalData = Maps.newHashMapWithExpectedSize(size);
        //需要单独添加的小计
        Map<String, Map<String, Object>> addSubTotalData = Maps.newHashMapWithExpectedSize(size);
        // With no cached page, cachePage stays 1, so on page 1 dealCacheDataByChangePage neither
        // adds nor subtracts.
        int cachePage = 1;
        int currentPage = reportConfigInfo.getCurrentPage();
        if (reportConfigInfo.getPage()) {
            // The stored page number tells whether the user moved forward (cachePage <
            // currentPage) or back (cachePage > currentPage) since the cache was written. Both
            // maps are read only for paged reports.
            if (StringUtils.isNotEmpty(subTotalPageStr) && StringUtils.isNotEmpty(subTotalPageDataStr)) {
                lastPageSubTotalData = SerializationUtils.fromJsonString(subTotalPageDataStr, Map.class);
                cachePage = Integer.parseInt(subTotalPageStr);

            }

            if (StringUtils.isNotEmpty(subTotalAddDataStr)) {
                addSubTotalData = SerializationUtils.fromJsonString(subTotalAddDataStr, Map.class);
            }
        }


        String subTotalName = ResManager.loadKDString("小计", "ReportManageUtil_0", "hrmp-hrptmc-formplugin");

        // A configured subtotal name replaces the default localized label.
        if (null != reportConfigInfo.getSubtotal().getName()) {
            subTotalName = reportConfigInfo.getSubtotal().getName().getLocaleValue();
        }

        Set<String> nonAggIndexAlias = ReportSummaryUtil.getNonAggIndexAlias(reportManageConfigInfo);

        // Works from the deepest chosen field to the shallowest. Example: dimensions [A, B, C]
        // with choices [A, B]. Pass 1 groups by (A, B) and appends a B subtotal, labelled in
        // column C, after each group. Pass 2 groups by A, so each A block ends with its B
        // subtotals and then an A subtotal labelled in column B. Summary rows keep their A and B
        // values, so they fall into the right groups, and getSubTotalData skips them when summing.
        for (int i = size - 1; i >= 0; i--) {
            FieldInfo userChooseField = userChooseFields.get(i);
            List<FieldInfo> equalFields = new ArrayList<>(10);
            // Fills equalFields with every dimension up to and including the chosen one, and
            // returns the dimension whose column gets the label.
            FieldInfo userChooseNextField = getFieldInfo(canSubTotalRowFields, userChooseField, equalFields);
            Map<String, List<Map<String, Object>>> groupBody = groupBodyData(result, equalFields);
            StringBuilder lastLineDataGroupKey = new StringBuilder();
            // The carried-over row's key is built from the same fields, so it can match one of
            // this page's groups.
            if (isHaveNextPageData) {
                setSubTotalGroupKey(equalFields, lastLineInfo, lastLineDataGroupKey);
            }

            String lastLineSubKey = lastLineDataGroupKey.toString();
            // Counts groups on this page. It advances only in the forward case below, because of
            // short-circuit evaluation.
            int groupBodyIndex = 0;
            //每次分组小计添加到列表最后，等待下次使用
            for (Map.Entry<String, List<Map<String, Object>>> entry : groupBody.entrySet()) {
                List<Map<String, Object>> groupData = entry.getValue();
                String subKey = entry.getKey();
                String subCacheKey = getSubCacheKey(userChooseField, subKey);
                Map<String, Object> subTotalData = getSubTotalData(reportManageConfigInfo, canSubTotalRowFields, equalFields, groupData, userChooseField, userChooseNextField, subTotalName, nonAggIndexAlias);

                //上一页小计的缓存数据
                if (cachePage < currentPage && (groupBodyIndex++) != 0) {
                    addSubTotalData.remove(subCacheKey);
                }
                // Returns the carried total for this group, already updated by this page's values,
                // or null when nothing is carried.
                Map<String, Object> addSubTotalDataMap = dealCacheDataByChangePage(reportConfigInfo, canSubTotalRowFields, lastPageSubTotalData, addSubTotalData, cachePage, currentPage, equalFields, subCacheKey, subTotalData);
                result.addAll(groupData);
                //与下一页首行同组的小计后移
                if (isHaveNextPageData && StringUtils.equals(subKey, lastLineSubKey)) {
                    currentPageSubTotalData.put(subCacheKey, subTotalData);
                    addSubTotalData.putIfAbsent(subCacheKey, subTotalData);
                } else {
                    //分页且存在跨页累计的小计时，追加累计后的小计行
                    if (reportConfigInfo.getPage() && addSubTotalDataMap != null) {
                        currentPageSubTotalData.put(subCacheKey, subTotalData);
                        addSubTotalDataMap.put(((Map<String, String>) addSubTotalDataMap.get("keyMapRe")).get(userChooseNextField.getNumberAlias()), subTotalName);
                        result.add(addSubTotalDataMap);
                    } else {
                        result.add(subTotalData);
                    }
                }


            }
        }
        //缓存分页小计数据
        if (reportConfigInfo.getPage()) {
            // Only non-empty maps are written, so earlier cached values stay when this page has
            // nothing to carry. The page number is saved only together with the page data.
            if (!addSubTotalData.isEmpty()) {
                pageCache.put(CACHE_KEY_SUBTOTAL_ADD_DATA, SerializationUtils.toJsonString(addSubTotalData));
            }

            if (!currentPageSubTotalData.isEmpty()) {
                pageCache.put(CACHE_KEY_SUBTOTAL_PAGE_DATA, SerializationUtils.toJsonString(currentPageSubTotalData));
                pageCache.put(CACHE_KEY_SUBTOTAL_PAGE, String.valueOf(currentPage));
            }

        } else {
            // An unpaged report never carries totals, so any cached state is cleared.
            removeSubTotalPageCache(pageCache);
        }
        return result;
    }

    /**
     * Merges this page's group into the carried total held in addSubTotalData, and only for paged
     * reports. Moving forward adds this page's values; for example, a carried 10 plus 5 on this
     * page gives 15. Moving back subtracts the share cached for the later page; for example, 15
     * minus 5 gives 10. On the same page the carried row is returned unchanged.
     */
    private static Map<String, Object> dealCacheDataByChangePage(ReportConfigInfo reportConfigInfo, List<FieldInfo> canSubTotalRowFields, Map<String, Map<String, Object>> lastPageSubTotalData, Map<String, Map<String, Object>> addSubTotalData, int cachePage, int currentPage, List<FieldInfo> equalFields, String subCacheKey, Map<String, Object> subTotalData) {
        Map<String, Object> addSubTotalDataMap = addSubTotalData.get(subCacheKey);
        if (reportConfigInfo.getPage() && (addSubTotalDataMap != null)) {

            if (cachePage > currentPage) {
                Map<String, Object> lastPageSubTotalMap = lastPageSubTotalData.get(subCacheKey);
                if (lastPageSubTotalMap != null) {
                    for (Map.Entry<String, Object> objectEntry : lastPageSubTotalMap.entrySet()) {
                        setSubTotalData(equalFields, canSubTotalRowFields, addSubTotalDataMap, objectEntry, false);
                    }
                    addSubTotalData.put(subCacheKey, addSubTotalDataMap);
                }
            } else if (cachePage < currentPage) {
                for (Map.Entry<String, Object> objectEntry : subTotalData.entrySet()) {
                    setSubTotalData(equalFields, canSubTotalRowFields, addSubTotalDataMap, objectEntry, true);
                }
                addSubTotalData.put(subCacheKey, addSubTotalDataMap);
            }
        }
        return addSubTotalDataMap;
    }

    /**
     * 获取分组的小计结果
     *
     * @param reportManageConfigInfo
     * @param canSubTotalRowFields
     * @param equalFields
     * @param groupData
     * @param userChooseField
     * @param userChooseNextField
     * @param subTotalName
     * @param nonAggIndexAlias
     * @return
     */
    private static Map<String, Object> getSubTotalData(ReportManageConfigInfo reportManageConfigInfo, List<FieldInfo> canSubTotalRowFields, List<FieldInfo> equalFields, List<Map<String, Object>> groupData, FieldInfo userChooseField, FieldInfo userChooseNextField, String subTotalName, Set<String> nonAggIndexAlias) {
        // Builds one summary row from a group: marker and merge entries, column maps, sums of
        // non-summary rows, then averages and recomputed measures from setAvgData, and finally the
        // label.
        Map<String, Object> subTotalData = new HashMap<>(16);
        ReportConfigInfo reportConfigInfo = reportManageConfigInfo.getReportConfig();
        List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
        subTotalData.put("s", "true");
        // "f" lists the aliases of the dimensions before the chosen one; for [A, B, C] with B
        // chosen it is ["A"].
        List<String> mergeField = new ArrayList<>(canSubTotalRowFields.size());
        for (FieldInfo fieldInfo : canSubTotalRowFields) {
            if (fieldInfo.getNumberAlias().equals(userChooseField.getNumberAlias())) {
                break;
            }
            mergeField.add(fieldInfo.getNumberAlias());
        }

        subTotalData.put("f", mergeField);
        // groupData is never empty, because groupBodyData creates a list only while adding a row,
        // so index 0 always exists.
        subTotalData.put("keyMap", groupData.get(0).get("keyMap"));
        subTotalData.put("keyMapRe", groupData.get(0).get("keyMapRe"));
        //加和需要用原始金额，不能用格式化后加和
        for (Map<String, Object> data : groupData) {
            // Summary rows from deeper passes are skipped so their values are not counted twice.
            if ("true".equals(data.get("s"))) {
                continue;
            }
            for (Map.Entry<String, Object> objectEntry : data.entrySet()) {
                setSubTotalData(equalFields, canSubTotalRowFields, subTotalData, objectEntry, true);
            }
        }


        //处理部分指标需要计算的情况
        setAvgData(reportConfigInfo.getIndexAlgorithmList(), rows, subTotalData, nonAggIndexAlias, groupData, reportManageConfigInfo);

        // The label overwrites the blank that setSubTotalData wrote into the next dimension's
        // column, which is resolved through keyMapRe.
        subTotalData.put(((Map<String, String>) subTotalData.get("keyMapRe")).get(userChooseNextField.getNumberAlias()), subTotalName);
        return subTotalData;
    }

    /**
     * Rows with equal keys are collected together even when they are not next to each other. The
     * LinkedHashMap keeps groups in order of first appearance. The input list is cleared so that
     * the caller can refill it.
     */
    private static Map<String, List<Map<String, Object>>> groupBodyData(List<Map<String, Object>> result, List<FieldInfo> equalFields) {
        Map<String, List<Map<String, Object>>> groupBody = new LinkedHashMap(16);
        for (Map<String, Object> data : result) {

            StringBuilder key = new StringBuilder();
            setSubTotalGroupKey(equalFields, data, key);
            String subKey = key.toString();
            List<Map<String, Object>> reportBodyInfos = groupBody.get(subKey) != null ? groupBody.get(subKey) : new ArrayList<>();
            reportBodyInfos.add(data);
            groupBody.put(subKey, reportBodyInfos);
        }
        result.clear();
        return groupBody;
    }

    /**
     * Copies canSubTotalRowFields up to and including the chosen field into equalFields, and
     * returns the field after it. When that next field reports _isBaseDataId(), the one after it
     * is returned instead; for example, [A, B.id, B] with A chosen returns B. When the choice is
     * absent, a blank FieldInfo is returned and equalFields holds every field.
     */
    private static FieldInfo getFieldInfo(List<FieldInfo> canSubTotalRowFields, FieldInfo userChooseField, List<FieldInfo> equalFields) {
        FieldInfo userChooseNextField = new FieldInfo();
        for (int i1 = 0; i1 < canSubTotalRowFields.size(); i1++) {
            FieldInfo subTotalField = canSubTotalRowFields.get(i1);
            equalFields.add(subTotalField);
            if (StringUtils.equals(userChooseField.getNumberAlias(), subTotalField.getNumberAlias())) {
                userChooseNextField = canSubTotalRowFields.get(i1 + 1);
                if (userChooseNextField._isBaseDataId()) {
                    userChooseNextField = canSubTotalRowFields.get(i1 + 2);
                }
                break;
            }
        }
        return userChooseNextField;
    }

    /**
     * 移除保存的小计缓存
     *
     * @param pageCache
     */
    private static void removeSubTotalPageCache(PageCache pageCache) {
        // All three keys are removed together, so a stale page number can never pair with newer
        // data.
        pageCache.remove(CACHE_KEY_SUBTOTAL_ADD_DATA);
        pageCache.remove(CACHE_KEY_SUBTOTAL_PAGE_DATA);
        pageCache.remove(CACHE_KEY_SUBTOTAL_PAGE);
    }


    /**
     * 处理部分指标需要计算的情况
     *
     * @param indexAlgorithmList
     * @param rows
     * @param subTotalData
     */
    private static void setAvgData(List<Map<String, String>> indexAlgorithmList, List<RowFieldInfo> rows, Map<String, Object> subTotalData, Set<String> nonAggIndexAlias, List<Map<String, Object>> groupData, ReportManageConfigInfo reportManageConfigInfo) {
        // Rewrites the measure columns of a summary row. Non-aggregate measures whose algorithm is
        // empty or "auto" become "--" and are recomputed from their expression afterwards.
        // Measures whose algorithm is "avg" become avgsum divided by avgcount, to 10 places,
        // rounded down. Example: values 3, 4 and 4 give 11 / 3 = 3.6666666666.
        if (subTotalData.containsKey("s")) {
            Set<String> needSubNonAggIndexs = new HashSet<>(8);
            for (Map.Entry<String, Object> objectEntry : subTotalData.entrySet()) {
                String inKey = objectEntry.getKey();
                // Keys for which ReportManageUtil.isExtField returns true are skipped here.
                if (ReportManageUtil.isExtField(inKey)) {
                    continue;
                }
                String numberAlias = FieldInfoUtil.getNumberAlias((String) ((Map<String, Object>) subTotalData.get("keyMap")).get(inKey));
                FieldInfo fieldInfo = FieldInfoUtil.findField(numberAlias, rows);
                if (null != fieldInfo && "2".equals(fieldInfo.getType())) {
                    // A null algorithm map means the field's own algorithm is used. Otherwise the
                    // per-field entry wins, and an empty or "auto" entry falls back to the field's
                    // algorithm below.
                    Map<String, String> fieldAlgorithmMap = SummaryAlgorithmUtil.indexAlgorithmList2Map(reportManageConfigInfo.getRows(), indexAlgorithmList);
                    String algorithm = null == fieldAlgorithmMap ? fieldInfo.getAlgorithm() : fieldAlgorithmMap.get(numberAlias);
                    if (nonAggIndexAlias.contains(numberAlias) && (StringUtils.isEmpty(algorithm) || "auto".equals(algorithm))) {
                        subTotalData.put(inKey, "--");
                        needSubNonAggIndexs.add(objectEntry.getKey());
                        continue;
                    }
                    if (StringUtils.isEmpty(algorithm) || "auto".equals(algorithm)) {
                        algorithm = fieldInfo.getAlgorithm();
                    }

                    if ("avg".equals(algorithm)) {
                        String avgSum = inKey + "α" + "avgsum";
                        String avgCount = inKey + "α" + "avgcount";
                        Object avgCountValue = subTotalData.get(avgCount);
                        //如果是平均值,并且是非集合类型需要直接以当前区间的长度作为分母
                        if (nonAggIndexAlias.contains(numberAlias)) {
                            //当前区间的长度
                            int count = 0;
                            for (Map<String, Object> group : groupData) {
                                if (!group.containsKey("s")) {
                                    count++;
                                }
                            }
                            if (count > 0) {
                                avgCountValue = String.valueOf(count);
                            }
                        }


                        // A missing sum or count gives 0 instead of a division.
                        if (!ObjectUtils.isEmpty(subTotalData.get(avgSum)) && !ObjectUtils.isEmpty(avgCountValue)) {
                            BigDecimal avg = new BigDecimal((String) subTotalData.get(avgSum)).divide(new BigDecimal((String) avgCountValue), 10, RoundingMode.DOWN);
                            subTotalData.put(inKey, avg);
                        } else {
                            subTotalData.put(inKey, 0);
                        }
                    }
                }
            }

            //小计行反算
            if (CollectionUtils.isNotEmpty(needSubNonAggIndexs)) {
                try {
                    for (Map.Entry<String, Object> objectEntry : subTotalData.entrySet()) {
                        if (needSubNonAggIndexs.contains(objectEntry.getKey())) {
                            String alias = (String) ((Map<String, String>) subTotalData.get("keyMap")).get(objectEntry.getKey());
                            FieldInfo indexField = FieldInfoUtil.findField(alias, rows);
                            // The measure's dependent fields become the parameters of its
                            // calculated-field expression.
                            List<ReportField> dependFields = TransformUtil.getDependFields(reportManageConfigInfo.getAssignObj(), Collections.singletonList(indexField), false);
                            List<String> dependFieldKeys = dependFields.stream().map(ReportField::getFieldAlias).collect(Collectors.toList());
                            Map<String, String> numberKeys = getNumberKeys(subTotalData);
                            Map<String, Object> paramMap = new HashMap(16);
                            for (String key : dependFieldKeys) {
                                String idxKey;
                                String avgSumKey = key + "α" + "avgsum";
                                idxKey = null;
                                // A dependency's avgsum column is preferred over its plain column.
                                // A dependency found in neither is passed as null, and putIfAbsent
                                // keeps the first value given for a key.
                                if (numberKeys.containsKey(avgSumKey)) {
                                    idxKey = avgSumKey;
                                } else if (numberKeys.containsKey(key)) {
                                    idxKey = key;
                                }
                                paramMap.putIfAbsent(key, HRStringUtils.isEmpty(idxKey) ? null : subTotalData.get(((Map<String, String>) subTotalData.get("keyMapRe")).get(numberKeys.get(idxKey))));
                            }
                            // Only the calculated field whose number equals the measure's number
                            // is evaluated; with no match, the column stays "--".
                            reportManageConfigInfo.getAssignObj().getReportCalFields().stream()
                                    .filter(bo -> bo.getFieldNumber().equals(indexField.getNumber()))
                                    .findAny().ifPresent(bo -> {
                                Object val = ReportFunctionExecuteService.getInstance().execute(bo.getExpr(), paramMap);
                                subTotalData.put(objectEntry.getKey(), val);
                            });

                        }
                    }
                } catch (Exception e) {
                    log.error("needSubNonAggIndexs subTotal error:",  e);
                }
            }

        }
    }

    /**
     * 设置小计行的数据
     *
     * @param equalFields
     * @param canSubTotalRowFields
     * @param subTotalData
     * @param objectEntry
     * @param isAddSubTotal
     */
    private static void setSubTotalData(List<FieldInfo> equalFields, List<FieldInfo> canSubTotalRowFields, Map<String, Object> subTotalData, Map.Entry<String, Object> objectEntry, boolean isAddSubTotal) {
        // Merges one entry of a source row into a summary row, with isAddSubTotal choosing between
        // adding and subtracting. The checks run in this order: map and "#df" keys are skipped;
        // avgsum and avgcount columns are accumulated; keys of no column ("s", "f") are skipped; grouping fields
        // are copied as they are; deeper dimensions are blanked; every other value is accumulated.
        String key = objectEntry.getKey();
        if ("keyMap".equals(key) || "keyMapRe".equals(key)) {
            return;
        }
        //带function的field名字（#df）不参与小计计算
        if (key.endsWith("#df")) {
            return;
        }
        //记录当前需要加和的字段
        String numberAlias = (String) ((Map<String, String>) subTotalData.get("keyMap")).getOrDefault(key, key);
        Object inValue = objectEntry.getValue();

        // Running avgsum and avgcount columns are combined directly, starting from 0 when absent.
        if (numberAlias.endsWith("α" + "avgsum") || numberAlias.endsWith("α" + "avgcount")) {
            subTotalData.put(key, new BigDecimal(addSubTotalInfo(subTotalData.getOrDefault(key, 0), inValue, isAddSubTotal)));
            return;
        }
        if (!((Map<String, String>) subTotalData.get("keyMap")).containsKey(key)) {
            return;
        }

        //处在小计同组中，且不是最后一级
        boolean isSubField = false;
        // Grouping fields have the same value in every row of the group, so the value is copied
        // rather than summed.
        for (FieldInfo equalField : equalFields) {
            if (StringUtils.equals(numberAlias, equalField.getNumberAlias())) {
                subTotalData.put(key, inValue);
                isSubField = true;
                break;
            }
        }

        if (isSubField) {
            return;
        }

        //可能会发生跨级的情况
        int i = equalFields.size();
        int canSubTotalRowFieldsSize = canSubTotalRowFields.size();
        for (; i < canSubTotalRowFieldsSize; i++) {
            FieldInfo fieldInfo = canSubTotalRowFields.get(i);
            if (StringUtils.equals(numberAlias, fieldInfo.getNumberAlias())) {
                subTotalData.put(key, "");
                return;
            }
        }

        //其他情况
        boolean flag = inValue == null || (inValue instanceof String && StringUtils.isEmpty((String) inValue));
        // The first empty value is stored and still goes through the accumulation below; later
        // empty values leave the total unchanged.
        if (flag) {
            //空值只在第一次出现时赋值
            if (subTotalData.containsKey(key)) {
                return;
            }
            subTotalData.put(key, inValue);

        }
        Object addValue = subTotalData.get(key);

        // The running total is kept as a plain decimal string.
        String accumulateValue = addSubTotalInfo(addValue, inValue, isAddSubTotal);


        subTotalData.put(key, accumulateValue);

        //数值是可以累加的
        subTotalData.put(key + "α" + "avgsum", accumulateValue);
        Object avgCount = subTotalData.get(key + "α" + "avgcount");

        if (ObjectUtils.isEmpty(avgCount)) {
            avgCount = "0";
        }
        subTotalData.put(key + "α" + "avgcount", (Long.parseLong(String.valueOf(avgCount)) + 1) + "");
    }

    /**
     * Parses both values with PercentUtils.parseNumber and adds or subtracts them; for example,
     * "1.5" plus "2" gives "3.5". A NumberFormatException is logged, and an empty string is
     * returned.
     */
    private static String addSubTotalInfo(Object x1, Object x2, boolean isAdd) {
        String result = "";
        try {
            BigDecimal bigDecimalA = PercentUtils.parseNumber(x1);
            BigDecimal bigDecimalB = PercentUtils.parseNumber(x2);
            BigDecimal add;
            if (isAdd) {
                add = bigDecimalA.add(bigDecimalB);
            } else {
                add = bigDecimalA.subtract(bigDecimalB);
            }
            result = add.toString();
        } catch (NumberFormatException e) {
            log.info("输入的非数字，无法计算小计行。");
        }
        return result;
    }

    /**
     * 数据条数达到limit时删除最后一条数据
     *
     * @param body
     * @param limit
     * @return 被删除的最后一条数据，未删除时为null
     */
    private static Map<String, Object> removeBodyLastLine(List<Map<String, Object>> body, int limit) {

        // A body holding limit rows or more has its last row taken as the start of the next page;
        // that row is removed and returned. Example: limit 21 with 21 rows removes row 21 and
        // leaves 20.
        if (body.size() >= limit) {
            return body.remove(body.size() - 1);
        } else {
            return null;
        }


    }

    /**
     * Each field's value is found through the row's own keyMapRe, then appended to the caller's
     * builder.
     */
    private static void setSubTotalGroupKey(List<FieldInfo> equalFields, Map<String, Object> data, StringBuilder key) {
        for (FieldInfo equalField : equalFields) {
            String numberAlias = equalField.getNumberAlias();
            Object value = data.get(((Map<String, Object>) data.get("keyMapRe")).get(numberAlias));
            key.append(SEPARATOR_GROUP_BY).append(value == null ? "" : String.valueOf(value));
        }
    }

    /**
     * Adding the chosen field's alias keeps equal group keys from different passes apart; for
     * example, "A_!x" differs from "B_!x".
     */
    private static String getSubCacheKey(FieldInfo userChooseField, String subKey) {
        return userChooseField.getNumberAlias() + "_" + subKey;
    }

    public static boolean getIsSubTotal(ReportManageConfigInfo reportManageConfigInfo) {
        if (reportManageConfigInfo == null || reportManageConfigInfo.getReportConfig() == null) {
            return false;
        }
        return getIsSubTotal(reportManageConfigInfo.getReportConfig());
    }

    /**
     * Subtotal counts as enabled only when the flag is set and at least one field is chosen; null
     * configurations give false.
     */
    public static boolean getIsSubTotal(ReportConfigInfo reportConfigInfo) {
        if (reportConfigInfo == null) {
            return false;
        }
        SubtotalInfo subtotal = reportConfigInfo.getSubtotal();

        return subtotal != null && subtotal.getSubtotal() && subtotal.getFields() != null && !subtotal.getFields().isEmpty();
    }

    /**
     * 需要判断基础资料维度，如果存在，则在其前面插入基础资料id维度
     *
     * @param canSubTotalRowFields
     */
    private static void addBaseDataSubTotalIdField(List<FieldInfo> canSubTotalRowFields) {

        Set<String> idFieldAliasSet = Sets.newHashSetWithExpectedSize(canSubTotalRowFields.size());
        for (int index = 0; index < canSubTotalRowFields.size(); index++) {
            FieldInfo fieldInfo = canSubTotalRowFields.get(index);
            FieldInfo dimBDFieldInfo = getDimBDFieldInfo(fieldInfo);
            if (null == dimBDFieldInfo) {
                continue;
            }
            if (!idFieldAliasSet.contains(fieldInfo.getNumber())) {
                idFieldAliasSet.add(fieldInfo.getNumber());
                canSubTotalRowFields.add(index, dimBDFieldInfo);
                index++;
            }
        }
    }

    public static FieldInfo getDimBDFieldInfo(FieldInfo propertyFieldInfo) {
        String complexType = propertyFieldInfo.getComplexType();
        String number = propertyFieldInfo.getNumber();
        int dotIndex = number.lastIndexOf(".");
        // Only base data, admin org and historical base data types with a dot after the first
        // character qualify; any other field yields null.
        if (dotIndex > 0 && (FieldComplexType.BASE_DATA.getValue().equals(complexType) || FieldComplexType.ADMIN_ORG.getValue().equals(complexType) || FieldComplexType.HIS_BASE_DATA.getValue().equals(complexType))) {
            FieldInfo idFieldInfo = new FieldInfo();
            // The id number keeps the path up to the last dot, so "org.name" becomes "org.id". Its
            // alias and field path equal that number, and it is typed as a text dimension of type
            // "1".
            idFieldInfo.setNumber(number.substring(0, dotIndex + 1) + "id");
            idFieldInfo.setEntityNumber(propertyFieldInfo.getEntityNumber());
            idFieldInfo.setBaseDataNum(propertyFieldInfo.getBaseDataNum());
            idFieldInfo.setNumberAlias(idFieldInfo.getNumber());
            idFieldInfo.setFieldPath(idFieldInfo.getNumber());
            idFieldInfo.setType("1");
            idFieldInfo.setIdxType(propertyFieldInfo.getIdxType());
            idFieldInfo.setParamType(ParamTypeEnum.TEXT.getType());
            idFieldInfo.setValueType(DataTypeEnum.STRING.getDataTypeKey());
            idFieldInfo.setComplexType(complexType);
            idFieldInfo.setControlType(FieldControlType.TEXT.getValue());
            return idFieldInfo;
        }
        return null;
    }


    /**
     * 将keyMapRe的键去掉δ后缀部分后映射回原键
     *
     * @param subTotalData
     * @return
     */
    private static Map<String, String> getNumberKeys(Map<String, Object> subTotalData) {
        // Maps each keyMapRe key, with its δ part removed, back to the original key. An α suffix
        // is kept, so "idxδ2αavgsum" maps from "idxαavgsum". Keys without δ map to themselves, and
        // on a collision the first key wins.
        Set<String> numberAliasKeys = ((Map<String, String>) subTotalData.get("keyMapRe")).keySet();
        return numberAliasKeys.stream().collect(Collectors.toMap(str -> {
                    if (str.contains("δ")) {

                        String substring = str.substring(0, str.indexOf("δ"));
                        str = str.contains("α") ? substring + str.substring(str.indexOf("α")) : substring;

                    }
                    return str;
                }, str -> str,
                (x, y) -> x));
    }


}
