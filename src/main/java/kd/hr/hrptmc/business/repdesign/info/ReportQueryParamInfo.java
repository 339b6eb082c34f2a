/*
 * Bundles what one report query needs: the scheme config, paging bounds, cache and execution
 * flags, three QFilter lists, source ids such as subscription, share and display scheme,
 * master-key batching data, chart type and the per-index sort and after-key maps. Almost every
 * member is a plain property; getStyleMap is the one derived value, built from the scheme's
 * current report rows and kept out of fastjson output. Fields start null, 0 or false except
 * fromCache and the three filter lists.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import java.util.HashMap;
import com.alibaba.fastjson.annotation.JSONField;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;

/**
 * 报表查询参数
 */
public class ReportQueryParamInfo {

    /**
     * Source of getStyleMap; when null that method returns an empty map.
     */
    private ReportManageConfigInfo reportManageConfigInfo;

    /**
     * start and limit default to 0 and are stored as given, with no check that they are
     * non-negative.
     */
    private int start;

    private int limit;

    /**
     * A limit of its own, kept apart from limit and also 0 by default.
     */
    private int esLimit;

    private String pageId;

    private String queryKey;

    /**
     * Boxed and set to FALSE so getFromCache returns non-null by default; only setFromCache(null)
     * makes it null, and unboxing that would throw NullPointerException.
     */
    private Boolean fromCache = Boolean.FALSE;

    /**
     * A primitive flag, separate from fromCache, so the two can differ.
     */
    private boolean queryCache;

    private boolean algoX;

    private boolean algoXDetailOptimize;

    private boolean dataStore;

    /**
     * whereQFilter, onQFilter and preIdxQFilter each start as their own empty list; the getters
     * return the stored list, so callers can add filters in place.
     */
    private List<QFilter> whereQFilter = new ArrayList<>();

    private List<QFilter> onQFilter = new ArrayList<>();

    private List<QFilter> preIdxQFilter = new ArrayList<>();

    private AdminOrgSummaryInfo adminOrgSummaryInfo;

    private String reportCenterOpenFrom;

    /**
     * mySubscribeId, shareId and userDispScmId are boxed and stay null until set, so 0 and unset
     * stay distinct.
     */
    private Long mySubscribeId;

    private Long shareId;

    private Long userDispScmId;

    /**
     * Null by default; masterPkFieldAlias, masterPkType and masterEntityNumber beside it are plain
     * strings stored as given.
     */
    private List<Object> masterIdBatch;

    private String masterPkFieldAlias;

    private String masterPkType;

    private String masterEntityNumber;

    /**
     * transferField, routeByBigData, exportOp, recordCalRecord and concurrencyLimit are
     * independent flags, all false until set.
     */
    private boolean transferField;

    private boolean routeByBigData;

    private boolean exportOp;

    /**
     * A plain string; this class does not check it against the report type.
     */
    private String chartType;

    /**
     * Same map types as on ReportInfo; both maps start null.
     */
    private Map<Integer, Object[]> objSortValueMap;

    private Map<Integer, Map<String, Object>> afterKeyMap;

    private boolean recordCalRecord;

    private boolean concurrencyLimit;

    public ReportManageConfigInfo getReportManageConfigInfo() {
        return reportManageConfigInfo;
    }

    public void setReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo) {
        this.reportManageConfigInfo = reportManageConfigInfo;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getEsLimit() {
        return esLimit;
    }

    public void setEsLimit(int esLimit) {
        this.esLimit = esLimit;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getQueryKey() {
        return queryKey;
    }

    public void setQueryKey(String queryKey) {
        this.queryKey = queryKey;
    }

    public Boolean getFromCache() {
        return fromCache;
    }

    public void setFromCache(Boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean getQueryCache() {
        return queryCache;
    }

    public void setQueryCache(boolean queryCache) {
        this.queryCache = queryCache;
    }

    public boolean getAlgoX() {
        return algoX;
    }

    public void setAlgoX(boolean algoX) {
        this.algoX = algoX;
    }

    public boolean getAlgoXDetailOptimize() {
        return algoXDetailOptimize;
    }

    public void setAlgoXDetailOptimize(boolean algoXDetailOptimize) {
        this.algoXDetailOptimize = algoXDetailOptimize;
    }

    public boolean isDataStore() {
        return dataStore;
    }

    public void setDataStore(boolean dataStore) {
        this.dataStore = dataStore;
    }

    public List<QFilter> getWhereQFilter() {
        return whereQFilter;
    }

    public void setWhereQFilter(List<QFilter> whereQFilter) {
        this.whereQFilter = whereQFilter;
    }

    public List<QFilter> getOnQFilter() {
        return onQFilter;
    }

    public void setOnQFilter(List<QFilter> onQFilter) {
        this.onQFilter = onQFilter;
    }

    public List<QFilter> getPreIdxQFilter() {
        return preIdxQFilter;
    }

    public void setPreIdxQFilter(List<QFilter> preIdxQFilter) {
        this.preIdxQFilter = preIdxQFilter;
    }

    public AdminOrgSummaryInfo getAdminOrgSummaryInfo() {
        return adminOrgSummaryInfo;
    }

    public void setAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
    }

    public String getReportCenterOpenFrom() {
        return reportCenterOpenFrom;
    }

    public void setReportCenterOpenFrom(String reportCenterOpenFrom) {
        this.reportCenterOpenFrom = reportCenterOpenFrom;
    }

    public Long getMySubscribeId() {
        return mySubscribeId;
    }

    public void setMySubscribeId(Long mySubscribeId) {
        this.mySubscribeId = mySubscribeId;
    }

    public Long getShareId() {
        return shareId;
    }

    public void setShareId(Long shareId) {
        this.shareId = shareId;
    }

    public Long getUserDispScmId() {
        return userDispScmId;
    }

    public void setUserDispScmId(Long userDispScmId) {
        this.userDispScmId = userDispScmId;
    }

    public List<Object> getMasterIdBatch() {
        return masterIdBatch;
    }

    public void setMasterIdBatch(List<Object> masterIdBatch) {
        this.masterIdBatch = masterIdBatch;
    }

    public String getMasterPkFieldAlias() {
        return masterPkFieldAlias;
    }

    public void setMasterPkFieldAlias(String masterPkFieldAlias) {
        this.masterPkFieldAlias = masterPkFieldAlias;
    }

    public String getMasterPkType() {
        return masterPkType;
    }

    public void setMasterPkType(String masterPkType) {
        this.masterPkType = masterPkType;
    }

    public String getMasterEntityNumber() {
        return masterEntityNumber;
    }

    public void setMasterEntityNumber(String masterEntityNumber) {
        this.masterEntityNumber = masterEntityNumber;
    }

    public boolean isTransferField() {
        return transferField;
    }

    public void setTransferField(boolean transferField) {
        this.transferField = transferField;
    }

    public boolean getRouteByBigData() {
        return routeByBigData;
    }

    public void setRouteByBigData(boolean routeByBigData) {
        this.routeByBigData = routeByBigData;
    }

    public boolean isExportOp() {
        return exportOp;
    }

    public void setExportOp(boolean exportOp) {
        this.exportOp = exportOp;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public Map<Integer, Object[]> getObjSortValueMap() {
        return objSortValueMap;
    }

    public void setObjSortValueMap(Map<Integer, Object[]> objSortValueMap) {
        this.objSortValueMap = objSortValueMap;
    }

    public Map<Integer, Map<String, Object>> getAfterKeyMap() {
        return afterKeyMap;
    }

    public void setAfterKeyMap(Map<Integer, Map<String, Object>> afterKeyMap) {
        this.afterKeyMap = afterKeyMap;
    }

    public boolean isRecordCalRecord() {
        return recordCalRecord;
    }

    public void setRecordCalRecord(boolean recordCalRecord) {
        this.recordCalRecord = recordCalRecord;
    }

    public boolean isConcurrencyLimit() {
        return concurrencyLimit;
    }

    public void setConcurrencyLimit(boolean concurrencyLimit) {
        this.concurrencyLimit = concurrencyLimit;
    }

    /**
     * 行字段的样式映射，按字段唯一别名
     */
    @JSONField(serialize = false)
    public Map<String, List<ReportStyleMapInfo>> getStyleMap() {
        // A new map on each call, sized 16 at first, so callers may change it without touching the
        // config.
        Map<String, List<ReportStyleMapInfo>> styleMap = new HashMap<>(16);
        if (reportManageConfigInfo != null) {
            // Reads rows from the scheme's current work report via getRows, which is null when the
            // scheme has no reports; the fields come from FieldInfoUtil.getAllRowFields.
            FieldInfoUtil.getAllRowFields(reportManageConfigInfo.getRows()).forEach(field -> {
                // Skips fields whose style list is null or empty, so only styled fields get an
                // entry.
                if (field.getStyleMaps() != null && !field.getStyleMaps().isEmpty()) {
                    // Keyed by getNumberAlias; if two fields share an alias, the later one in the
                    // iteration replaces the earlier, e.g. fields A and B both with alias x leave
                    // x mapped to B's styles.
                    styleMap.put(field.getNumberAlias(), field.getStyleMaps());
                }
            });
        }
        return styleMap;
    }
}
