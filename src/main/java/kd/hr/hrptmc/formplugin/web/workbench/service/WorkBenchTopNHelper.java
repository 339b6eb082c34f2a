/*
 * Answers a workbench report query limited to the top N rows by one field. The entry method loads
 * the report configuration through WorkBenchService and maps each dimension and index key to its
 * source type. It then validates the requested sort fields and the top-N parameters, and picks one
 * of two paths. The database path appends the top-N field as a sort and caps the service query at
 * N rows. The in-memory path checks the row count, fetches every row, sorts the list itself and
 * cuts it to N.
 */
package kd.hr.hrptmc.formplugin.web.workbench.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDimFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchIdxFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchQueryInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchSortInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchTopNInfo;

/**
 * 工作台TOPN处理辅助类
 * <p>
 * 提供TOPN处理的辅助方法，支持两种TOPN处理策略的切换：
 * <ul>
 *   <li>报表类型为1且排序字段来源为0时，使用数据库 ORDER BY + LIMIT</li>
 *   <li>其他情况，使用全量查询后内存排序</li>
 * </ul>
 * </p>
 */
public class WorkBenchTopNHelper {

    /**
     * 日志
     */
    private static final Log log = LogFactory.getLog(WorkBenchTopNHelper.class);

    /**
     * 全量查询数据限制（超过此限制不支持TOPN查询）
     */
    private static final long TOPN_DATA_LIMIT = 50000L;

    /**
     * 工作台服务引用
     */
    private final WorkBenchService workBenchService;

    /**
     * 构造函数
     *
     * @param workBenchService 工作台服务
     */
    public WorkBenchTopNHelper(WorkBenchService workBenchService) {
        // The only instance field besides the logger: every config lookup, count and query in this
        // class goes through this service.
        this.workBenchService = workBenchService;
    }

    /**
     * 查询工作台报表信息（支持TOPN）
     * <p>
     * 根据报表类型和排序字段来源，自动选择处理策略：
     * <ul>
     *   <li>报表类型为1且排序字段来源为0（fieldSrc=0），使用数据库 ORDER BY + LIMIT</li>
     *   <li>其他情况，使用全量查询后内存排序</li>
     * </ul>
     * </p>
     *
     * @param queryInfo 查询参数
     * @return 查询结果
     */
    public WorkBenchDataInfo getReportInfoWithTopN(WorkBenchQueryInfo queryInfo) {
        WorkBenchTopNInfo topN = queryInfo.getTopN();
        // configInfo may be null; the resolve methods then give an empty map and report type "0",
        // so a non-empty top-N field fails the presence check with the not-in-report message.
        WorkBenchConfigInfo configInfo = workBenchService.getWorkBenchConfigInfo(queryInfo.getRptManageId(), queryInfo.getWorkRptId());

        // 构建字段来源类型映射（字段key -> 来源类型）
        Map<String, String> fieldSrcMap = resolveFieldSrcMap(configInfo);

        // 报表类型，未配置时默认为0
        String reportType = resolveReportType(configInfo);

        // 校验排序字段是否在报表字段中
        if (queryInfo.getSortFields() != null && !queryInfo.getSortFields().isEmpty()) {
            // Sort fields are checked before the top-N parameters, so a request with both a bad
            // sort field and a bad top-N field reports only the sort-field error.
            String sortValidateMsg = validateSortFields(queryInfo.getSortFields(), fieldSrcMap);
            if (sortValidateMsg != null) {
                throw new KDBizException(sortValidateMsg);
            }
        }

        // 校验topN参数有效性
        String topNValidateMsg = validateTopNParams(topN, fieldSrcMap);
        if (topNValidateMsg != null) {
            throw new KDBizException(topNValidateMsg);
        }

        // These reads run only after validation has ensured a non-empty field, a count of at least
        // 1 and a field present in fieldSrcMap.
        String topNField = topN.getField();
        String topNOrder = topN.getOrder();
        int topNCount = topN.getCount();
        String topNFieldSrc = fieldSrcMap.getOrDefault(topNField, "-1");

        // 报表类型为1且排序字段来源为0，使用数据库ORDER BY + LIMIT
        if ("1".equals(reportType) && "0".equals(topNFieldSrc)) {
            log.info("getReportInfoWithTopN by db sort: field={}, order={}, n={}",
                    topNField, topNOrder, topNCount);
            return applyTopNByDbSort(queryInfo, topNField, topNOrder, topNCount);
        }

        // 其他情况，使用全量查询后内存排序
        log.info("getReportInfoWithTopN by fullSort: field={}, order={}, n={}, reportType={}, fieldSrc={}",
                topNField, topNOrder, topNCount, reportType, topNFieldSrc);
        return applyTopNWithFullSort(queryInfo, topNField, topNOrder, topNCount);
    }

    /**
     * TOPN 处理策略1：通过数据库排序 + LIMIT实现
     * <p>
     * 适用场景：报表类型为1且排序字段来源为0
     * </p>
     *
     * @param queryInfo 查询参数
     * @param topNField TOPN排序字段
     * @param topNOrder TOPN排序方向
     * @param topNCount TOPN返回数量
     * @return 带TOPN限制的查询结果
     */
    private WorkBenchDataInfo applyTopNByDbSort(WorkBenchQueryInfo queryInfo,
                                                 String topNField, String topNOrder, int topNCount) {
        // 将TOPN字段作为排序字段注入
        WorkBenchSortInfo topNSortInfo = new WorkBenchSortInfo(topNField, topNOrder);

        // The list is copied so inserting does not touch the list object the caller passed in; the
        // top-N sort goes first, making it the highest-priority sort key, with any caller sort
        // fields as tie-breakers.
        List<WorkBenchSortInfo> sortFields = queryInfo.getSortFields();
        if (sortFields == null) {
            sortFields = new ArrayList<>(10);
        } else {
            sortFields = new ArrayList<>(sortFields);
        }
        sortFields.add(0, topNSortInfo);
        // The caller's queryInfo itself is changed here: the new sort list, start and limit remain
        // on it after this method returns.
        queryInfo.setSortFields(sortFields);

        // 设置分页参数，只取前N条
        queryInfo.setStart(0);
        // Start 0 and limit N ask the service for at most N rows in the combined sort order.
        queryInfo.setLimit(topNCount);

        return workBenchService.doQuery(queryInfo);
    }

    /**
     * TOPN 处理策略2：通过全量查询 + 内存排序实现
     * <p>
     * 适用场景：不满足数据库排序条件的其他情况
     * </p>
     *
     * @param queryInfo 查询参数
     * @param topNField TOPN排序字段
     * @param topNOrder TOPN排序方向
     * @param topNCount TOPN返回数量
     * @return 带TOPN限制的查询结果
     */
    private WorkBenchDataInfo applyTopNWithFullSort(WorkBenchQueryInfo queryInfo,
                                                     String topNField, String topNOrder, int topNCount) {
        // 1. 先查询满足条件的总行数，判断是否超过限制
        checkDataCountOverLimit(queryInfo);

        // 2. 克隆查询参数，去除分页限制
        WorkBenchQueryInfo fullQuery = cloneQueryInfo(queryInfo);
        // The paging is cleared on the clone, so the caller's queryInfo keeps its own start and
        // limit, and the head keys below still come from it.
        fullQuery.setStart(-1);
        fullQuery.setLimit(-1);
        // A top-N field that the caller did not request is fetched as a last column for sorting,
        // and cut off again from the rows returned.
        List<String> fieldNumbers = queryInfo.getFieldNumbers();
        if (!fieldNumbers.contains(topNField)) {
            List<String> fullFieldNumbers = new ArrayList<>(fieldNumbers);
            fullFieldNumbers.add(topNField);
            fullQuery.setFieldNumbers(fullFieldNumbers);
        }

        // Reached only after checkDataCountOverLimit has passed or skipped the count for a
        // positive sub-level.
        WorkBenchDataInfo fullDataInfo = workBenchService.doQuery(fullQuery);

        // A null result or null data list yields an empty, non-null result whose head keys are the
        // request's field numbers.
        if (fullDataInfo == null || fullDataInfo.getData() == null) {
            // 查询结果为空，返回空数据
            log.debug("applyTopNWithFullSort: fullDataInfo is null");
            WorkBenchDataInfo emptyResult = new WorkBenchDataInfo();
            emptyResult.setHeadKeys(queryInfo.getFieldNumbers());
            emptyResult.setData(new ArrayList<>(0));
            return emptyResult;
        }

        // 3. 内存排序
        List<List<Object[]>> allData = fullDataInfo.getData();
        log.info("applyTopNWithFullSort: fullData fetched, rows={}", allData.size());

        // 确定排序方向（非asc时均按降序）
        boolean desc = !"asc".equalsIgnoreCase(topNOrder);

        // 找到排序字段在headKeys中的索引
        int fieldIndex = resolveFieldIndex(fullQuery.getFieldNumbers(), topNField);

        // 执行内存排序
        allData.sort((row1, row2) -> {
            Object val1 = getFieldValue(row1, fieldIndex);
            Object val2 = getFieldValue(row2, fieldIndex);
            int cmp = compareValues(val1, val2);
            return desc ? -cmp : cmp;
        });

        // 4. 截取前N条
        int resultSize = Math.min(topNCount, allData.size());
        // Copying the subList gives a standalone list instead of a view backed by the full data
        // list.
        List<List<Object[]>> topNResult = new ArrayList<>(allData.subList(0, resultSize));
        topNResult.replaceAll(row -> new ArrayList<>(row.subList(0, fieldNumbers.size())));

        WorkBenchDataInfo resultDataInfo = new WorkBenchDataInfo();
        resultDataInfo.setHeadKeys(queryInfo.getFieldNumbers());
        resultDataInfo.setData(topNResult);
        return resultDataInfo;
    }

    /**
     * 校验全量查询的数据量是否在限制范围内（50000条）
     * <p>
     * 开启了下级汇总（querySubLevel > 0）时，跳过行数检查。
     * </p>
     *
     * @param queryInfo 查询参数
     * @throws KDBizException 当数据量超过限制时抛出
     */
    private void checkDataCountOverLimit(WorkBenchQueryInfo queryInfo) {
        // 开启了下级汇总（querySubLevel > 0），跳过行数检查
        if (null != queryInfo.getAdminOrgInfo()
                && queryInfo.getAdminOrgInfo().getQuerySubLevel() != null
				&& queryInfo.getAdminOrgInfo().getQuerySubLevel() > 0) {
            return;
        }

        WorkBenchQueryInfo countQuery = cloneQueryInfo(queryInfo);
        long totalCount = workBenchService.getReportCount(countQuery);

        // The comparison is strict: exactly 50,000 rows pass, while 50,001 throws with both the
        // count and the limit formatted into the message.
        if (totalCount > TOPN_DATA_LIMIT) {
            throw new KDBizException(String.format(
                    ResManager.loadKDString("数据量过大（%1s条），超过限制（%2s条），不支持TOPN查询",
                            "HRPTMCWorkBenchService_1", "hrmp-hrptmc-mservice"),
                    totalCount, TOPN_DATA_LIMIT));
        }
    }

    /**
     * 校验排序字段是否在字段来源映射中存在且支持排序
     *
     * @param sortFields 排序字段列表
     * @param fieldSrcMap 字段来源类型映射
     * @return 校验错误信息，null表示校验通过
     */
    private String validateSortFields(List<WorkBenchSortInfo> sortFields, Map<String, String> fieldSrcMap) {
        if (sortFields == null || sortFields.isEmpty()) {
            return null;
        }
        for (WorkBenchSortInfo sortInfo : sortFields) {
            // Entries with a null field number are skipped rather than rejected.
            String field = sortInfo.getFieldNumber();
            if (field == null) {
                continue;
            }
            // Checking stops at the first failing entry. For example, with a (source "0"), b
            // (absent) and c (source "1"), only b is reported.
            String fieldSrc = fieldSrcMap.get(field);
            if (fieldSrc == null) {
                return String.format(
                        ResManager.loadKDString("排序字段 %1s 不存在于报表字段中",
                                "ReportApiParamValidator_16", "hrmp-hrptmc-mservice"),
                        field);
            }
            // 仅来源类型为0的字段支持排序
            if (!"0".equals(fieldSrc)) {
                return String.format(
                        ResManager.loadKDString("排序字段 %1s 不支持排序，仅分析对象字段支持排序",
                                "ReportApiParamValidator_17", "hrmp-hrptmc-mservice"),
                        field);
            }
        }
        return null;
    }

    /**
     * 校验topN参数有效性
     * <p>
     * 包括：topN.field 为必输、topN.n > 0、字段在报表中存在
     * </p>
     *
     * @param topN topN信息
     * @param fieldSrcMap 字段来源类型映射
     * @return 校验错误信息，null表示校验通过
     */
    private String validateTopNParams(WorkBenchTopNInfo topN, Map<String, String> fieldSrcMap) {
        // The rules run in order: empty field, then count, then presence in the map. For example,
        // field "x" with count 0 reports the count message even if "x" is absent.
        if (topN.getField() == null || topN.getField().isEmpty()) {
            return ResManager.loadKDString("topN.field 为必填参数",
                    "ReportApiParamValidator_18", "hrmp-hrptmc-mservice");
        }
        if (topN.getCount() <= 0) {
            return ResManager.loadKDString("topN.n 必须大于0",
                    "ReportApiParamValidator_19", "hrmp-hrptmc-mservice");
        }
        if (!fieldSrcMap.containsKey(topN.getField())) {
            return String.format(
                    ResManager.loadKDString("TOPN排序字段 %1s 不存在于报表字段中",
                            "ReportApiParamValidator_20", "hrmp-hrptmc-mservice"),
                    topN.getField());
        }
        return null;
    }

    /**
     * 解析字段来源类型映射
     * <p>
     * 从工作台配置信息中提取所有指标/维度字段的来源类型，未配置时默认为0。
     * </p>
     *
     * @param configInfo 工作台配置信息
     * @return 字段key -> 字段来源类型
     */
    private Map<String, String> resolveFieldSrcMap(WorkBenchConfigInfo configInfo) {
        // Dimensions are put first and indexes second, so a key in both lists ends up with the
        // index's type.
        Map<String, String> fieldSrcMap = new HashMap<>(16);
        if (configInfo == null) {
            return fieldSrcMap;
        }
        // 维度字段
        if (configInfo.getDimensionList() != null) {
            for (WorkBenchDimFieldInfo dim : configInfo.getDimensionList()) {
                if (dim.getDimKey() != null) {
                    // Null keys are skipped and a null type becomes "0", so no map value is ever
                    // null.
                    fieldSrcMap.put(dim.getDimKey(), dim.getDimType() != null ? dim.getDimType() : "0");
                }
            }
        }
        // 指标字段
        if (configInfo.getIndexList() != null) {
            for (WorkBenchIdxFieldInfo idx : configInfo.getIndexList()) {
                if (idx.getIndexKey() != null) {
                    fieldSrcMap.put(idx.getIndexKey(), idx.getIdxType() != null ? idx.getIdxType() : "0");
                }
            }
        }
        return fieldSrcMap;
    }

    /**
     * 解析报表类型，未配置时默认为0
     *
     * @param configInfo 工作台配置信息
     * @return 报表类型
     */
    private String resolveReportType(WorkBenchConfigInfo configInfo) {
        if (configInfo != null && configInfo.getReportType() != null) {
            return configInfo.getReportType();
        }
        return "0";
    }

    /**
     * 克隆查询参数
     */
    private WorkBenchQueryInfo cloneQueryInfo(WorkBenchQueryInfo queryInfo) {
        // Relies on the WorkBenchQueryInfo copy constructor; how deep the copy goes is decided
        // there.
        return new WorkBenchQueryInfo(queryInfo);
    }

    /**
     * 获取字段在headKeys中的索引
     */
    private int resolveFieldIndex(List<String> headKeys, String field) {
        if (headKeys == null || field == null) {
            return -1;
        }
        return headKeys.indexOf(field);
    }

    /**
     * 获取字段值
     */
    private Object getFieldValue(List<Object[]> row, int fieldIndex) {
        // A null row, an index out of range, or a null or empty cell all read as null, which
        // compareValues ranks lowest.
        if (row == null || fieldIndex < 0 || fieldIndex >= row.size()) {
            return null;
        }
        Object[] cell = row.get(fieldIndex);
        if (cell == null || cell.length == 0) {
            return null;
        }
        // Only the first element of a cell takes part in sorting. A LocaleString is replaced by
        // its getLocaleValue() text, so multilingual values sort as strings.
        Object value = cell[0];
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value;
    }

    /**
     * 比较两个值
     * <p>
     * 支持数字、字符串等类型的比较
     * </p>
     *
     * @return 负数表示val1<val2，0表示相等，正数表示val1>val2
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compareValues(Object val1, Object val2) {
        if (val1 == null && val2 == null) {
            return 0;
        }
        if (val1 == null) {
            return -1;
        }
        if (val2 == null) {
            return 1;
        }
        // Numbers are compared as BigDecimal built from their string form, so mixed types compare
        // by value. For example, Integer 5 and Double 5.0 give 0, and Long 3 against 2.5 gives 1.
        if (val1 instanceof Number && val2 instanceof Number) {
            BigDecimal bd1 = new BigDecimal(val1.toString());
            BigDecimal bd2 = new BigDecimal(val2.toString());
            return bd1.compareTo(bd2);
        }
        if (val1 instanceof Comparable && val2 instanceof Comparable) {
            try {
                // Comparables of different classes, such as a String against a Date, throw
                // ClassCastException and fall back to comparing their toString text.
                return ((Comparable) val1).compareTo(val2);
            } catch (ClassCastException e) {
                return val1.toString().compareTo(val2.toString());
            }
        }
        // Values that are not Comparable are also ordered by their toString text.
        return val1.toString().compareTo(val2.toString());
    }
}
