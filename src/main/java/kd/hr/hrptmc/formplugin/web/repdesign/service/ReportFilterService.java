/*
 * Builds the query conditions for a report page when it opens. It reads the filter definitions
 * stored as JSON in the form's "filterdata" custom parameter, then reads the user's values from
 * the data model or the page cache, and turns them into QFilter lists packed into an
 * RptFilterInfo: where conditions, on conditions and preset-index conditions. There are two paths.
 * When the page cache marks a query scheme, the values come from the cached QuerySchemeBo;
 * otherwise they come from the filter controls, after a check that required filters are filled.
 * Admin-org filters also produce an AdminOrgSummaryInfo and view-permission conditions. The same
 * service builds the dynamic filter panel and the text summary of chosen values; getFilterControl
 * writes the "filterdata" parameter that every other method reads, so it must run first.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.TimeZoneInfo;
import kd.hr.hbp.common.model.report.DayTypeEnum;
import kd.hr.hbp.common.model.report.MonthTypeEnum;
import kd.hr.hbp.common.model.report.QuarterTypeEnum;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.ReportTimeZoneUtil;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.center.utils.ReportCenterAdminOrgFilterUtil;
import kd.hr.hrptmc.business.center.utils.ReportCenterUtil;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.business.exception.HRPTMCBizException;
import kd.hr.hrptmc.business.publish.ReportCenterPublishService;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.ReportQuerySchemeRuleService;
import kd.hr.hrptmc.business.repdesign.display.ReportDisplayHelper;
import kd.hr.hrptmc.business.repdesign.enums.ControlType2ParamType;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AuthorityInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.business.repdesign.util.AdminOrgUtils;
import kd.hr.hrptmc.business.repdesign.util.QFilterUtils;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.center.EsF7QueryResult;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterValueBo;
import kd.hr.hrptmc.common.model.repdesign.filter.GroupDateBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeFieldBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeValueBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.enums.EnumOperatorEnum;
import kd.hr.hrptmc.common.util.IDStringUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldApUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FilterBoUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FilterVestDateUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQuerySchemeUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.RptQFilterUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 报表打开时查询条件处理
 */
public class ReportFilterService extends PreViewService implements ReportManageConstants, FilterConstants {
    /**
     * Model key of the summary-level combo; it is read only for single-select admin-org filters
     * that have org level switched on.
     */
    private static final String LAST_LEVEL = "lastlevel";
    /**
     * Model key of the "contain sub-orgs" checkbox; createDynamicPanel uses this one key for every
     * admin-org filter, so all of them share one value.
     */
    private static final String CONTAIN_SUB = "containsub";
    /**
     * Form id of the designer preview page; when the current form has this id, no permission
     * conditions are added.
     */
    private static final String PAGE_PRE_VIEW = "hrptmc_report_preview";
    /**
     * Page-cache keys holding JSON lists of serialized QFilter strings; the two custom keys are
     * written by handleBizFilter on its first pass and read back on later passes.
     */
    private static final String CACHE_WHERE_QFILTER = "whereQFilters";
    private static final String CACHE_ON_QFILTER = "onQFilters";
    private static final String CACHE_WHERE_CUS_QFILTER = "whereCusQFilters";
    private static final String CACHE_ON_CUS_QFILTER = "onCusQFilters";
    /**
     * Page-cache flag; only the exact string "true" sends getRptFilterInfo down the query-scheme
     * path, which then reads the QuerySchemeBo stored under the next key.
     */
    private static final String CACHE_IS_QUERY_SCHEME = "isOrinalQuerySchem";
    private static final String CACHE_QUERY_SCHEME_VALUE = "querySchemValue";
    /**
     * Custom-parameter key for the JSON list of FilterBo; getFilterControl writes it after sorting
     * and adjusting the list.
     */
    public static final String FILTER_DATA = "filterdata";
    /**
     * Separator in an org-version-date setting such as "hiredate_end", which getDateValueByOrg
     * splits into the alias and the start/end suffix.
     */
    public static final String FIELD_SPLIT = "_";
    // 英文逗号
    public static final String COMMA_SPLIT = ",";
    public static final char PERIOD = '.';
    /**
     * Suffix added to a field alias to build the page-cache key of a date picker's JSON map, which
     * holds datePickerType and datePickerContent.
     */
    public static final String VEST_DATE = "_vestdate";
    public static final String DATE_PICKER_TYPE = "datePickerType";
    public static final String DATE_PICKER_CONTENT = "datePickerContent";
    /**
     * Always-true seed expression; conditions are chained onto it, so the result is still a valid
     * filter when no condition gets added.
     */
    public static final String QFILTER_TRUE = "1=1";
    private static final Log LOGGER = LogFactory.getLog(ReportFilterService.class);

    /**
     * PreViewService keeps the plugin, cache service and data model, and provides the page-cache
     * helpers used throughout this class.
     */
    public ReportFilterService(AbstractFormPlugin plugin, ReportCacheService rptCacheService, IDataModel dataModel) {
        super(plugin, rptCacheService, dataModel);
    }

    /**
     * 获取查询条件构造的where过滤条件
     *
     * @return 过滤条件
     */
    public List<QFilter> getWhereQFilterFromCache() {
        // Reads whatever is stored under the where key; with nothing stored, the result is an
        // empty list and not null.
        return getQFilterFromCache(CACHE_WHERE_QFILTER);
    }

    /**
     * 获取查询条件构造的on过滤条件
     *
     * @return 过滤条件
     */
    public List<QFilter> getOnQFilterFromCache() {
        // Same as the where getter but for the on key; an empty cache yields an empty list.
        return getQFilterFromCache(CACHE_ON_QFILTER);
    }

    /**
     * 从缓存获取过滤条件
     *
     * @param key 缓存的key
     * @return 过滤条件
     */
    private List<QFilter> getQFilterFromCache(String key) {
        // The cached value is a JSON array of strings, each produced by
        // QFilter.toSerializedString; every entry is turned back into a QFilter.
        String qFilterStr = getPageCache(key);
        if (StringUtils.isNotEmpty(qFilterStr)) {
            List<String> qFilters = SerializationUtils.fromJsonStringToList(qFilterStr, String.class);
            return qFilters.stream().map(QFilter::fromSerializedString).collect(Collectors.toList());
        }
        // A new mutable list, so callers such as handleBizFilter can iterate it or add to it
        // without a null check.
        return new ArrayList<>();
    }

    /**
     * 获取查询的过滤条件
     *
     * @param addPermissionQFilter 是否加入权限过滤
     * @return 过滤条件
     * @throws Exception 异常
     */
    public RptFilterInfo getRptFilterInfo(boolean addPermissionQFilter) throws Exception {
        // Delegates with drilling set to false, so the "drillingInfo" page cache is never touched
        // on this path.
        return getRptFilterInfo(addPermissionQFilter, false);
    }

    /**
     * 获取查询的过滤条件
     *
     * @param addPermissionQFilter 是否加入权限过滤
     * @param drilling             钻透　
     * @return 过滤条件
     * @throws Exception 异常
     */
    public RptFilterInfo getRptFilterInfo(boolean addPermissionQFilter, boolean drilling) throws Exception {
        // Stays empty when "filterdata" is missing; in that case only the permission condition
        // below can be added to it.
        RptFilterInfo rptFilterInfo = new RptFilterInfo();
        String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
        String formId = this.plugin.getView().getFormShowParameter().getFormId();
        String appId = this.plugin.getView().getFormShowParameter().getCheckRightAppId();
        if (StringUtils.isNotEmpty(data)) {
            List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
            // 从智能报表点击查询,走我的报表设计的逻辑处理
            if (HRStringUtils.equals(getPageCache(ReportFilterService.CACHE_IS_QUERY_SCHEME), Boolean.TRUE.toString())) {
                // Assumes a QuerySchemeBo was cached together with the flag; if it is missing, the
                // next call fails with a NullPointerException.
                QuerySchemeBo querySchemeBo = getPageCache(ReportFilterService.CACHE_QUERY_SCHEME_VALUE, QuerySchemeBo.class);
                List<QuerySchemeValueBo> querySchemeList = querySchemeBo.getQuerySchemeList();
                // 普通的QFilter处理逻辑
                rptFilterInfo = handleQFilterByQueryScheme(querySchemeList);
                // Admin-org scheme values run only after the general conditions are built, because
                // setAdminOrgFilterByScheme adds permission conditions to the where list of this
                // result. Only name or number aliases count (see isAdminOrg).
                for (QuerySchemeValueBo querySchemeValueBo : querySchemeList) {
                    QuerySchemeFieldBo querySchemeFieldBo = querySchemeValueBo.getQuerySchemeFieldBo();
                    if (isAdminOrg(querySchemeFieldBo)) {
                        LOGGER.debug("kd.hr.hrptmc.formplugin.web.repdesign.ReportPreViewPlugin.handlerPermission", SerializationUtils.toJsonString(querySchemeValueBo));
                        this.setAdminOrgFilterByScheme(rptFilterInfo, querySchemeValueBo, appId, formId, filterBoList, drilling);
                    }
                }

            } else {
                // Returns the labels of required filters that have no value; a non-empty result
                // stops the query unless the page was opened as a report jump view.
                String str = this.validateIsMustAndShowMessage(filterBoList);//校验必填
                if (!HRStringUtils.isEmpty(str) && !isReportJumpView(plugin.getView().getFormShowParameter())) {
                    // The %s placeholder receives the missing filter labels; Locale.ROOT keeps the
                    // formatting independent of the user's locale.
                    throw new HRPTMCBizException(String.format(Locale.ROOT, ResManager.loadKDString("请选择必填筛选条件%s", "ReportFilterService_0", "hrmp-hrptmc-formplugin", new Object[0]), str));
                }
                // 普通的QFilter处理逻辑
                rptFilterInfo = this.handleQFilter(filterBoList);
                for (FilterBo filterBo : filterBoList) {
                    // 行政组织按行政组织关系过滤
                    if (filterBo.getFilterType().equals("adminorg")) {
                        this.setAdminOrgFilter(rptFilterInfo, filterBo, appId, formId, drilling);
                    }
                }
            }
        }
        // Permission conditions are skipped on the preview page and whenever the caller passes
        // addPermissionQFilter as false.
        if (!PAGE_PRE_VIEW.equals(formId) && addPermissionQFilter) {
            // A page opened from the report center uses the center's own permission condition,
            // built from the custom params; when that returns null, nothing is added.
            if (ReportCenterUtil.openFromReportCenter(this.plugin.getView().getFormShowParameter().getCustomParams())) {
                QFilter permissionQFilter = ReportCenterUtil.getReportCenterPermissionQFilter(this.plugin.getView().getFormShowParameter().getCustomParams());
                if (null != permissionQFilter) {
                    rptFilterInfo.addWhereQFilter(permissionQFilter);
                }
            } else {
                String appIdStr = this.getAppId(formId);
                // Otherwise the "hrcs" data-permission service's getDataRule is called through
                // HRMServiceHelper with the current user, the check-right app id, the form id, a
                // fixed permission item id and a null last argument. A non-null result is treated
                // as a QFilter.
                Object permissionQFilter = HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule", new Object[]{RequestContext.get().getCurrUserId(), appIdStr, formId, "47150e89000000ac", null});
                if (null != permissionQFilter) {
                    rptFilterInfo.addWhereQFilter((QFilter) permissionQFilter);
                }
            }
        }
        return rptFilterInfo;
    }

    /**
     * Maps one query-scheme value to a single condition, or to null when nothing goes into the
     * where list. Grouped date fields add to onList instead, and dimension-group enum fields add
     * an entry to groupFieldInfo for getGroupFieldQFilter to handle later.
     */
    private QFilter getQuerySchemeQFilter(QuerySchemeValueBo querySchemeValueBo, List<Map<Long, String>> groupFieldInfo, List<QFilter> onList) throws ParseException {
        QFilter qFilter;
        QuerySchemeFieldBo querySchemeFieldBo = querySchemeValueBo.getQuerySchemeFieldBo();
        String fieldAlias = querySchemeFieldBo.getFieldAlias();
        // Base data is decided from the complex type and the alias together, and is matched with
        // the history-base-data flag so history entities can be compared on their own id column.
        boolean isBaseData = ReportQuerySchemeUtils.isBaseData(querySchemeFieldBo.getComplexType(), querySchemeFieldBo.getFieldAlias());
        String value = querySchemeValueBo.getValue();
        qFilter = null;
        if (isBaseData) {
            qFilter = ReportQuerySchemeRuleService.matchBaseData(querySchemeValueBo, querySchemeFieldBo._getHisBaseData());
        } else {
            // Checkboxes, combos, multi-combos and group fields all skip this block and reach the
            // enum branch further down; everything else is sorted into date, number, boolean or
            // text.
            if (!FieldControlType.CHECKBOX.getValue().equals(querySchemeFieldBo.getControlType())
                    && !FieldControlType.COMBO.getValue().equals(querySchemeFieldBo.getControlType())
                    && !FieldControlType.MUL_COMBO.getValue().equals(querySchemeFieldBo.getControlType())
                    && !querySchemeFieldBo.getGroupField()) {
                // A "!" in the alias marks a split date field. Quarter, month and day splits hold
                // enum-like keys and are matched as enums; any other split is matched as a date
                // after time-zone info is attached.
                if (fieldAlias.contains("!")) {
                    if (fieldAlias.contains(SplitDateTypeEnum.FN_QUARTER.getKey())
                            || fieldAlias.contains(SplitDateTypeEnum.SN_QUARTER.getKey())
                            || fieldAlias.contains(SplitDateTypeEnum.FN_MONTH.getKey())
                            || fieldAlias.contains(SplitDateTypeEnum.SN_MONTH.getKey())
                            || fieldAlias.contains(SplitDateTypeEnum.FN_DAY.getKey())
                            || fieldAlias.contains(SplitDateTypeEnum.SN_DAY.getKey())) {
                        qFilter = ReportQuerySchemeRuleService.matchEnum(querySchemeValueBo);
                    } else {
                        // Time-zone info is copied from the assigned analysis object's query
                        // fields onto the scheme field, so matchDate works in the field's own
                        // zone.
                        ReportManageConfigInfo rptManageConfigInfo = this.getReportManageConfigInfo(this.plugin.getView().getFormShowParameter());
                        List<QueryFieldBo> queryFields = rptManageConfigInfo.getAssignObj().getQueryFields();
                        DateTimeFieldTimeZoneUtil.setTimeZoneInfoIntoFilterBo(querySchemeValueBo.getQuerySchemeFieldBo(), queryFields);
                        qFilter = ReportQuerySchemeRuleService.matchDate(querySchemeValueBo);
                    }
                } else if (!FieldControlType.DATE.getValue().equals(querySchemeFieldBo.getControlType()) && !FieldControlType.DATE_TIME.getValue().equals(querySchemeFieldBo.getControlType())) {
                    if (ParamTypeEnum.NUMBER == ControlType2ParamType.controlType2ParamType(FieldControlType.getFieldControlTypeByValue(querySchemeFieldBo.getControlType()), null)) {
                        qFilter = ReportQuerySchemeRuleService.matchNumber(querySchemeValueBo);
                    } else if (ParamTypeEnum.BOOLEAN == ControlType2ParamType.controlType2ParamType(FieldControlType.getFieldControlTypeByValue(querySchemeFieldBo.getControlType()), null)) {
                        qFilter = ReportQuerySchemeRuleService.matchBoolean(querySchemeValueBo);
                    } else if (ParamTypeEnum.TEXT == ControlType2ParamType.controlType2ParamType(FieldControlType.getFieldControlTypeByValue(querySchemeFieldBo.getControlType()), null)) {
                        qFilter = ReportQuerySchemeRuleService.matchText(querySchemeValueBo);
                    }
                } else {
                    // Date and date-time fields get time-zone info first, the same way as split
                    // dates above.
                    ReportManageConfigInfo rptManageConfigInfo = this.getReportManageConfigInfo(this.plugin.getView().getFormShowParameter());
                    List<QueryFieldBo> queryFields = rptManageConfigInfo.getAssignObj().getQueryFields();
                    DateTimeFieldTimeZoneUtil.setTimeZoneInfoIntoFilterBo(querySchemeValueBo.getQuerySchemeFieldBo(), queryFields);
                    // The FilterBo list is read again to find the filter whose alias equals this
                    // field's path, because only the FilterBo knows whether the date is grouped
                    // and holds the group intervals.
                    String data = (String) this.plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
                    List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
                    boolean isGroupDate = false;
                    for (FilterBo filterBo : filterBoList) {
                        if (querySchemeFieldBo.getFieldPath().equals(filterBo.getFieldAlias()) && filterBo.getGroupDate() && !CollectionUtils.isEmpty(filterBo.getMulGroupDate())) {
                            Date[] dates = new Date[2];
                            // The scheme value is parsed as yyyy-MM-dd; dates[0] and dates[1]
                            // become the bounds of that day in the field's time zone.
                            FilterVestDateUtils.getDateByValue(HRDateTimeUtils.parseDate(value, "yyyy-MM-dd"), dates, querySchemeValueBo.getQuerySchemeFieldBo().getTimeZoneInfo());
                            for (GroupDateBo groupDateBo : filterBo.getMulGroupDate()) {
                                // The begin field is paired with the day's end and the end field
                                // with the day's start, the same order handleDateQFilter uses;
                                // each group interval adds its conditions to onList.
                                List<QFilter> hisTimeQFilters = QFilterUtils.getHisTimeQFilter(groupDateBo.getBf(), dates[1], groupDateBo.getEf(), dates[0]);
                                onList.addAll(hisTimeQFilters);
                            }
                            isGroupDate = true;
                        }
                    }
                    // A where condition is built only when no grouped-date FilterBo matched, so a
                    // grouped date never adds conditions to both the where and the on lists.
                    if (!isGroupDate) {
                        qFilter = ReportQuerySchemeRuleService.matchDate(querySchemeValueBo);
                    }
                }
            } else {
                String compare = querySchemeValueBo.getCompare();
                // An empty value means "not filtered", except for the is-null and is-not-null
                // operators, which need no value.
                if (HRStringUtils.isEmpty(value) && !EnumOperatorEnum.IS_NOT_NULL.getValue().equals(compare) && !EnumOperatorEnum.IS_NULL.getValue().equals(compare)) {
                    return null;
                }
                if (querySchemeFieldBo.getGroupField()) {
                    // A dimension-group value becomes a one-entry map from group field id to the
                    // raw value, for example {1001L -> "a,b"}. A non-numeric group field id throws
                    // NumberFormatException.
                    HashMap<Long, String> groupFieldMap = new HashMap<>(16);
                    groupFieldMap.put(Long.parseLong(querySchemeFieldBo.getGroupFieldId()), value);
                    groupFieldInfo.add(groupFieldMap);
                    return null;
                }
                qFilter = ReportQuerySchemeRuleService.matchEnum(querySchemeValueBo);
            }
        }
        return qFilter;
    }

    private boolean isAdminOrg(QuerySchemeFieldBo querySchemeFieldBo) {
        // True only for admin-org fields whose alias ends in ".name" or ".number"; for example
        // "org.name" passes and "org.id" does not.
        return FieldComplexType.ADMIN_ORG.getValue().equals(querySchemeFieldBo.getComplexType()) && (querySchemeFieldBo.getFieldAlias().endsWith(".name") || querySchemeFieldBo.getFieldAlias().endsWith(".number"));
    }

    @ExcludeFromJacocoGeneratedReport
    private void setAdminOrgFilterByScheme(RptFilterInfo rptFilterInfo,
                                           QuerySchemeValueBo querySchemeValueBo, String appId, String formId, List<FilterBo> filterBoList, boolean drilling) {
        QuerySchemeFieldBo querySchemeFieldBo = querySchemeValueBo.getQuerySchemeFieldBo();
        String fieldAlias = querySchemeFieldBo.getFieldAlias();
        String fieldPath = querySchemeFieldBo.getFieldPath();
        boolean containSub = querySchemeValueBo.getContainSub();
        //是否是汇总
        int lastLevel = querySchemeValueBo.getSelectLevel();
        AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
        // Finds the FilterBo with the same alias. If there is none, isSingle is false and only the
        // alias, path, sub-org flag and architecture id get set.
        FilterBo adminOrgFilterBo = filterBoList.stream().filter(filterBo -> filterBo.getFieldAlias().equals(fieldAlias)).findAny().orElse(null);
        // Only single-select org filters get ids, a version date, a summary level and a permission
        // condition here; multi-select scheme values carry no org ids at this point.
        boolean isSingle = adminOrgFilterBo != null && !adminOrgFilterBo.getBaseDataMul();
        if (isSingle) {
            String baseDataId = querySchemeValueBo.getBaseDataId();
            if (HRStringUtils.isNotEmpty(baseDataId)) {
                // The scheme stores the chosen org ids as a string, which IDStringUtils turns into
                // a list of longs.
                adminOrgSummaryInfo.setAdminOrgIds(IDStringUtils.getLongIds(baseDataId));
            }
            if (HRStringUtils.equals(querySchemeValueBo.getCompare(), "is_not_null")) {
                containSub = false;
            }
            adminOrgSummaryInfo.setDate(this.getDate());
            // A level of 0 means none was chosen, so the summary level is left at its default.
            if (lastLevel != 0) {
                adminOrgSummaryInfo.setSummaryLevel(lastLevel);
            }
            // The alias with its last segment removed, for example "org.name" becomes "org"; it
            // names the field that the permission condition filters on.
            String param = fieldAlias.substring(0, fieldAlias.lastIndexOf('.'));
            AuthorityInfo authorityInfo = new AuthorityInfo(appId, formId, RequestContext.get().getCurrUserId(), this.getDate(), "47150e89000000ac", param);
            this.handlerWhereQFilter(rptFilterInfo, formId, authorityInfo, param);
            ReportManageConfigInfo reportManageConfigInfo = this.getReportManageConfigInfo(this.plugin.getView().getFormShowParameter());
            // showDisable is taken from the first row field's group name, so the report config
            // must have at least one row.
            adminOrgSummaryInfo.setShowDisable(((RowFieldInfo) reportManageConfigInfo.getRows().get(0)).getGroupName().getShowDisable());
        }
        // Runs for single and multi-select alike. Passing isSingle as treeShow means only
        // single-select orgs are shown as a tree.
        this.handlerAdminOrgSummaryInfo(adminOrgSummaryInfo, fieldAlias, fieldPath, containSub, isSingle);
        // Only when drilling into a result that includes sub-orgs: the cached DrillingInfo is
        // read, updated with the org ids against the current where conditions, and written back.
        if (drilling && containSub) {
            DrillingInfo drillingInfo = getPageCache("drillingInfo", DrillingInfo.class, new DrillingInfo());
            AdminOrgUtils.setAdminOrgId(drillingInfo, adminOrgSummaryInfo, fieldAlias, rptFilterInfo.getWhereQFilter());
            putPageCache("drillingInfo", drillingInfo);
        }
        // Replaces any summary info already on the result, so the last admin-org scheme value
        // processed wins.
        rptFilterInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
        LOGGER.info("adminOrgSummaryInfo:{}", adminOrgSummaryInfo);
    }

    private void handlerAdminOrgSummaryInfo(AdminOrgSummaryInfo adminOrgSummaryInfo, String fieldAlias, String fieldPath, boolean containSub, boolean treeShow) {
        // Sets the fields shared by both admin-org paths. The org architecture id comes from the
        // page cache entry "current_orgscheme_type_" plus the alias, for example
        // "current_orgscheme_type_org.name".
        adminOrgSummaryInfo.setAdminOrgFieldAlias(fieldAlias);
        adminOrgSummaryInfo.setAdminOrgFieldFullPath(fieldPath);
        adminOrgSummaryInfo.setIncludeSubOrg(containSub);
        adminOrgSummaryInfo.setTreeShow(treeShow);
        String architectureId = getPageCache("current_orgscheme_type_" + fieldAlias);
        // With no cached architecture, the fixed default 1010 is used; a cached value that is not
        // numeric throws NumberFormatException.
        long admOrgArchitectureId = HRStringUtils.isEmpty(architectureId) ? 1010L : Long.parseLong(architectureId);
        adminOrgSummaryInfo.setAdmOrgArchitectureId(admOrgArchitectureId);
    }

    @ExcludeFromJacocoGeneratedReport
    private RptFilterInfo handleQFilterByQueryScheme(List<QuerySchemeValueBo> querySchemeList) throws ParseException {
        // The where and preset-index conditions both start from "1=1" and receive the same matched
        // conditions; on conditions come only from grouped dates.
        List<QFilter> onList = new ArrayList<>();
        List<QFilter> whereList = new ArrayList<>();
        QFilter whereQFilter = QFilter.of(QFILTER_TRUE);
        List<QFilter> preIdxList = new ArrayList<>();
        QFilter preIdxQFilter = QFilter.of(QFILTER_TRUE);
        List<Map<Long, String>> groupFieldInfo = Lists.newArrayListWithCapacity(10);

        for (QuerySchemeValueBo querySchemeValueBo : querySchemeList) {
            // 获取过滤条件
            QFilter qFilter = getQuerySchemeQFilter(querySchemeValueBo, groupFieldInfo, onList);
            if (null != qFilter) {
                // Each non-null condition is chained onto both seed filters; the value returned by
                // and is not kept, so the seeds themselves collect the conditions.
                whereQFilter.and(qFilter);
                preIdxQFilter.and(qFilter);
            }
        }
        // Each list holds one combined filter; getRptFilterInfo then appends the dimension-group
        // conditions as separate entries.
        whereList.add(whereQFilter);
        preIdxList.add(preIdxQFilter);
        return this.getRptFilterInfo(groupFieldInfo, onList, whereList, preIdxList);
    }

    /**
     * Builds conditions from the form controls in list order. Custom business filters are diverted
     * first, and the remaining filters read their value from the data model under the field alias.
     */
    private RptFilterInfo handleQFilter(List<FilterBo> cast) {
        List<QFilter> onList = new ArrayList<>();
        List<QFilter> whereList = new ArrayList<>();
        QFilter whereQFilter = QFilter.of(QFILTER_TRUE);
        List<QFilter> preIdxList = new ArrayList<>();
        QFilter preIdxQFilter = QFilter.of(QFILTER_TRUE);
        List<Map<Long, String>> groupFieldInfo = Lists.newArrayListWithCapacity(10);

        for (FilterBo filterBo : cast) {
            // A true result means the custom where and on conditions were already added as
            // separate list entries, so normal handling is skipped.
            if (this.handleBizFilter(onList, whereList, preIdxList, filterBo)) {
                continue;
            }
            Object value = this.dataModel.getValue(filterBo.getFieldAlias());
            String filterType = filterBo.getFilterType();
            FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterType);
            // A null value still goes ahead for date filters, whose range may be in the
            // date-picker cache, for number filters, which keep their bounds in separate fields,
            // and for base-data-enum filters, whose ids are in the page cache.
            if (value != null || filterTypeByValue == FilterType.DATE || filterTypeByValue == FilterType.NUMBER || filterTypeByValue == FilterType.BASE_DATA_ENUM) {
                // A null number value goes ahead only when its "_opt" field is "between"; a
                // boolean with an empty string means no choice and is skipped. Example: "amt" null
                // with "amt_opt" = "between" passes, and with ">" it is skipped.
                if ((value != null || filterTypeByValue != FilterType.NUMBER || "between".equals(this.dataModel.getValue(filterBo.getFieldAlias() + "_" + "opt"))) && (filterTypeByValue != FilterType.BOOLEAN || !HRStringUtils.isEmpty((String) value))) {
                    this.addQFilterByFilterBo(onList, whereQFilter, preIdxQFilter, groupFieldInfo, filterBo, value, filterTypeByValue);
                }
            }
        }
        whereList.add(whereQFilter);
        preIdxList.add(preIdxQFilter);
        return this.getRptFilterInfo(groupFieldInfo, onList, whereList, preIdxList);
    }

    private List<QFilter> getGroupFieldQFilter(List<Map<Long, String>> groupFieldInfo) {
        // Turns the collected {groupFieldId -> value} maps into conditions, using the assigned
        // analysis object's group field definitions, and logs each one.
        ReportManageConfigInfo reportManageConfigInfo = this.getReportManageConfigInfo(this.plugin.getView().getFormShowParameter());
        List<AnObjGroupField> anObjGroupFields = reportManageConfigInfo.getAssignObj().getAnObjGroupFields();
        List<QFilter> groupFieldQFilter = AnObjGroupFieldService.getInstance().getGroupFieldQFilter(groupFieldInfo, anObjGroupFields, true);
        groupFieldQFilter.forEach(qFilter -> LOGGER.info("GROUP_FIELD_QFILTER: {}", qFilter));
        return groupFieldQFilter;
    }

    private RptFilterInfo getRptFilterInfo(List<Map<Long, String>> groupFieldInfo, List<QFilter> onList, List<QFilter> whereList, List<QFilter> preIdxList) {
        // Group-field conditions go into both the where and preset-index lists but never into the
        // on list.
        List<QFilter> groupFieldQFilter = getGroupFieldQFilter(groupFieldInfo);
        whereList.addAll(groupFieldQFilter);
        preIdxList.addAll(groupFieldQFilter);
        RptFilterInfo rptFilterInfo = new RptFilterInfo();
        rptFilterInfo.setOnQFilter(onList);
        rptFilterInfo.setWhereQFilter(whereList);
        rptFilterInfo.setPreIdxQFilter(preIdxList);
        return rptFilterInfo;
    }

    /**
     * 设置行政组织的{@link AdminOrgSummaryInfo}
     */
    private void setAdminOrgFilter(RptFilterInfo rptFilterInfo, FilterBo filterBo, String appId, String formId, boolean drilling) {
        // Control-path version of setAdminOrgFilterByScheme; the ids come from the data model
        // instead of the scheme.
        AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
        String fieldAlias = filterBo.getFieldAlias();
        boolean isMulBaseData = filterBo.getBaseDataMul();
        String fieldPath = filterBo.getFieldPath();
        // The level is read only for single-select filters with org level on; otherwise it is null
        // and no summary level is set.
        String lastLevel = !isMulBaseData && filterBo.getOrgLevel() ? (String) this.dataModel.getValue(LAST_LEVEL) : null;
        adminOrgSummaryInfo.setQuerySubLevel(filterBo.getLevel());
        // Unboxed directly, so the model must hold a Boolean under "containsub";
        // createDynamicPanel adds that checkbox for every admin-org filter.
        boolean containSub = (Boolean) this.dataModel.getValue(CONTAIN_SUB);
        Object value = this.dataModel.getValue(fieldAlias);
        if (!isMulBaseData) {
            if (value != null) {
                // The selected org's id is mapped to its BO id, and addAndClearOldAdminOrgId keeps
                // that one id only.
                long id = ((DynamicObject) value).getLong("id");
                Long boId = (Long) ReportCenterAdminOrgFilterUtil.getAdminOrgBoId(id);
                adminOrgSummaryInfo.addAndClearOldAdminOrgId(boId);
            }

            // Only single-select orgs get the version date, summary level, permission condition
            // and showDisable flag, as in the scheme path.
            adminOrgSummaryInfo.setDate(this.getDate());
            if (HRStringUtils.isNotEmpty(lastLevel)) {
                adminOrgSummaryInfo.setSummaryLevel(Integer.valueOf(lastLevel));
            }
            String param = fieldAlias.substring(0, fieldAlias.lastIndexOf('.'));
            AuthorityInfo authorityInfo = new AuthorityInfo(appId, formId, RequestContext.get().getCurrUserId(), this.getDate(), "47150e89000000ac", param);
            this.handlerWhereQFilter(rptFilterInfo, formId, authorityInfo, param);
            ReportManageConfigInfo reportManageConfigInfo = this.getReportManageConfigInfo(this.plugin.getView().getFormShowParameter());
            adminOrgSummaryInfo.setShowDisable(((RowFieldInfo) reportManageConfigInfo.getRows().get(0)).getGroupName().getShowDisable());
        } else if (value != null) {
            // Multi-select: each row's "fbasedataid_id" is mapped to a BO id. No date, level or
            // permission condition is set in this branch.
            MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection = (MulBasedataDynamicObjectCollection) value;
            List<Long> ids = (List) mulBasedataDynamicObjectCollection.stream().map(row -> row.getLong("fbasedataid_id")).collect(Collectors.toList());
            adminOrgSummaryInfo.setAdminOrgIds(ReportCenterAdminOrgFilterUtil.getAdminOrgBoIds(ids));
        }
        // The third argument is treeShow, so only single-select org filters are shown as a tree.
        this.handlerAdminOrgSummaryInfo(adminOrgSummaryInfo, fieldAlias, fieldPath, containSub, !isMulBaseData);
        // Drilling with sub-orgs updates the cached DrillingInfo; the read-modify-write keeps what
        // is already cached for other fields.
        if (drilling && containSub) {
            DrillingInfo drillingInfo = getPageCache("drillingInfo", DrillingInfo.class, new DrillingInfo());
            AdminOrgUtils.setAdminOrgId(drillingInfo, adminOrgSummaryInfo, filterBo.getFieldAlias(), rptFilterInfo.getWhereQFilter());
            putPageCache("drillingInfo", drillingInfo);
        }
        rptFilterInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
        LOGGER.info("adminOrgSummaryInfo:{}", adminOrgSummaryInfo);
    }

    private Date getDate() {
        // Org version date: today by default. When filters exist, each row grouped in "tree" mode
        // recomputes it, and the last such row wins.
        ReportManageConfigInfo reportManageConfigInfo = this.getReportManageConfigInfo(this.plugin.getView().getFormShowParameter());
        Date date = new Date();
        String data = (String) this.plugin.getView().getFormShowParameter().getCustomParam("filterdata");
        if (reportManageConfigInfo != null && !StringUtils.isEmpty(data)) {
            List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
            for (RowFieldInfo rowFieldInfo : reportManageConfigInfo.getRows()) {
                FieldInfo groupName = rowFieldInfo.getGroupName();
                if ("tree".equals(groupName.getDisplayMode())) {
                    date = this.getDateValueByOrg(groupName, filterBos);
                }
            }
        }
        return date;
    }

    /**
     * 处理可查看权限(若权限不为全部时,加入查看权限过滤条件)
     *
     * @param rptFilterInfo rptFilterInfo
     * @param formId        formId
     * @param authorityInfo 权限信息
     * @param param         业务模型.行政组织ID
     */
    private void handlerWhereQFilter(RptFilterInfo rptFilterInfo, String formId, AuthorityInfo authorityInfo, String param) {
        if (!PAGE_PRE_VIEW.equals(formId)) {
            // A null result or full org permission adds nothing; otherwise the view is limited to
            // the permitted orgs.
            AuthorizedOrgResult authorityOrgResult = AdminOrgCalHelper.getAuthorityOrgResult(authorityInfo);
            if (authorityOrgResult != null && !authorityOrgResult.isHasAllOrgPerm()) {
                List<Long> orgIds = authorityOrgResult.getHasPermOrgs();
                // No permitted org at all adds "1!=1", so the query returns no rows instead of
                // running without limits.
                if (CollectionUtils.isEmpty(orgIds)) {
                    // 如果权限组织为空 则整个过滤条件返回空数据
                    rptFilterInfo.addWhereQFilter(QFilter.of("1!=1"));
                } else {
                    // 设置可查看行政组织权限信息
                    rptFilterInfo.addWhereQFilter(new QFilter(param, "in", orgIds));
                }
            }
        }
    }

    private String getAppId(String formId) {
        // Returns the check-right app id of the current form show parameter, the same value
        // getRptFilterInfo reads directly.
        return this.getPlugin().getView().getFormShowParameter().getCheckRightAppId();
    }

    private Date getDateValueByOrg(FieldInfo column, List<FilterBo> filterBoList) {
        // Defaults to now. The setting is either a plain alias or alias + "_" + suffix, for
        // example "hiredate_end" gives alias "hiredate" and suffix "end". Splitting on "_" means
        // an alias that contains an underscore is cut at its first one.
        Date date = new Date();
        String sp = "";
        String orgVersionDate;
        if (column.getOrgVersionDate().contains(FIELD_SPLIT)) {
            String[] split = column.getOrgVersionDate().split(FIELD_SPLIT);
            orgVersionDate = split[0];
            sp = split[1];
        } else {
            orgVersionDate = column.getOrgVersionDate();
        }

        for (FilterBo filterBo : filterBoList) {
            if (filterBo.getFieldAlias().equals(orgVersionDate)) {
                // A single-date filter (dateType "1") without a suffix takes the model's date when
                // one is set.
                if (HRStringUtils.equals(filterBo.getDateType(), "1") && StringUtils.isEmpty(sp)) {
                    Object versionDateValue = this.dataModel.getValue(orgVersionDate);
                    if (versionDateValue != null) {
                        date = (Date) versionDateValue;
                    }
                } else if (getPageCache(filterBo.getFieldAlias() + VEST_DATE) != null && StringUtils.isNotEmpty(sp)) {
                    Date[] dateArr = this.getDate(filterBo);
                    date = "end".equals(sp) ? dateArr[1] : dateArr[0];
                }
            }
        }

        return date;
    }

    @ExcludeFromJacocoGeneratedReport
    private boolean handleBizFilter(List<QFilter> onList,
                                    List<QFilter> whereList,
                                    List<QFilter> preIdxList,
                                    FilterBo filterBo) {
        // Applies only to filters flagged as custom BO with a custom QFilter, and always returns
        // true for them so the caller skips the normal handling.
        if (filterBo.getCustomBo() && filterBo.getCustomQFilter()) {
            List<QFilter> whereCusQFilters = getQFilterFromCache(CACHE_WHERE_CUS_QFILTER);
            List<QFilter> onCusQFilters = getQFilterFromCache(CACHE_ON_CUS_QFILTER);
            // Both cache lists empty means this is the first pass, or nothing was cached; the
            // conditions then come from the "customQFilter" parameter, a map with "where" and "on"
            // lists.
            if (CollectionUtils.isEmpty(whereCusQFilters) && CollectionUtils.isEmpty(onCusQFilters)) {
                Map<String, List<QFilter>> customQFilter = (Map) this.plugin.getView().getFormShowParameter().getCustomParam("customQFilter");
                if (customQFilter == null) {
                    // With no custom parameter, the filter adds nothing but is still counted as
                    // handled.
                    return true;
                }

                List<QFilter> whereQFilters = customQFilter.get("where");
                if (whereQFilters != null) {
                    for (QFilter qFilter : whereQFilters) {
                        // Custom where conditions are added to both lists as separate entries and
                        // are not chained onto the seed filter.
                        whereList.add(qFilter);
                        preIdxList.add(qFilter);
                    }

                    List<String> serializeQFilters = whereQFilters.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
                    // The serialized forms are cached so later queries on this page reuse them
                    // without reading the parameter again.
                    putPageCache(CACHE_WHERE_CUS_QFILTER, SerializationUtils.toJsonString(serializeQFilters));
                }

                List<QFilter> onQFilters = customQFilter.get("on");
                if (onQFilters != null) {
                    onList.addAll(onQFilters);
                    List<String> serializeQFilters = onQFilters.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
                    putPageCache(CACHE_ON_CUS_QFILTER, SerializationUtils.toJsonString(serializeQFilters));
                }

                return true;
            }

            // Later passes replay the cached conditions into the same lists the first pass used.
            for (QFilter qFilter : whereCusQFilters) {
                whereList.add(qFilter);
                preIdxList.add(qFilter);
            }
            for (QFilter qFilter : onCusQFilters) {
                onList.add(qFilter);
            }
            return true;
        }
        return false;
    }

    /**
     * Adds one filter's conditions to both seed filters. The preset-index filter uses the raw
     * field alias, while the where filter often uses a resolved property such as the alias prefix
     * plus "boid" or "id".
     */
    private void addQFilterByFilterBo(List<QFilter> onList,
                                      QFilter whereQFilter,
                                      QFilter preIdxQFilter,
                                      List<Map<Long, String>> groupFieldInfo,
                                      FilterBo filterBo,
                                      Object value,
                                      FilterType filterTypeByValue) {
        switch (filterTypeByValue) {
            case BASE_DATA:
            case HIS_BASE_DATA:
                if (value == null) {
                    return;
                }
                this.getBaseDataQfliter(false, whereQFilter, filterBo, value);
                this.getBaseDataQfliter(true, preIdxQFilter, filterBo, value);
                break;
            case ADMIN_ORG:
                if (value == null) {
                    return;
                }
                // Admin-org conditions are added here only for multi-select filters, and only when
                // the report config type is "1" or sub-orgs are excluded; other cases are handled
                // by the summary info from setAdminOrgFilter.
                ReportManageConfigInfo rptManageConfigInfo = this.getReportManageConfigInfo(this.plugin.getView().getFormShowParameter());
                boolean containSub = (Boolean) this.dataModel.getValue(CONTAIN_SUB);
                boolean dataMul = filterBo.getBaseDataMul();
                if (("1".equals(rptManageConfigInfo.getReportConfig().getType()) || !containSub) && dataMul) {
                    MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection = (MulBasedataDynamicObjectCollection) value;
                    Set<Object> ids = (Set) mulBasedataDynamicObjectCollection.stream().map(x -> x.get("fbasedataid_id")).collect(Collectors.toSet());
                    if (ids.size() > 0) {
                        ids = ReportCenterAdminOrgFilterUtil.getAdminOrgBoIds(ids);
                        // The where condition uses the BO id column, for example "org.name"
                        // becomes "org.boid"; the preset-index condition filters the alias itself
                        // by the same BO ids.
                        whereQFilter.and(new QFilter(filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf('.') + 1) + "boid", "in", ids));
                        preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "in", ids));
                    }
                }
                break;
            case STRING:
                if (value != null) {
                    if (StringUtils.isEmpty((String) value)) {
                        return;
                    }

                    // searchMode "1" means exact match; anything else is a contains match, for
                    // example "abc" becomes like "%abc%".
                    if (HRStringUtils.equals(filterBo.getSearchMode(), "1")) {
                        whereQFilter.and(new QFilter(filterBo.getFieldAlias(), "=", value));
                        preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "=", value));
                    } else {
                        whereQFilter.and(new QFilter(filterBo.getFieldAlias(), "like", "%" + value + "%"));
                        preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "like", "%" + value + "%"));
                    }
                }
                break;
            case DATE:
                // Only the where pass passes the real on list; the preset-index pass gets a
                // throwaway list, so grouped-date on conditions are added once.
                this.handleDateQFilter(whereQFilter, filterBo, onList);
                this.handleDateQFilter(preIdxQFilter, filterBo, new ArrayList<>());
                break;
            case ENUM:
                if (null == value) {
                    return;
                }
                // Catches an empty string, which passes the null check above.
                if (ObjectUtils.isEmpty(value)) {
                    return;
                }
                // 如果是唯度分组的值,添加到list,后期构造dims
                if (filterBo.getGroupField()) {
                    HashMap<Long, String> groupFieldMap = new HashMap<>(16);
                    groupFieldMap.put(Long.parseLong(filterBo.getGroupFieldId()), (String) value);
                    groupFieldInfo.add(groupFieldMap);
                } else {
                    String[] split = ((String) value).split(COMMA_SPLIT);
                    List<String> list = new ArrayList<>(Arrays.asList(split));
                    // The value is a comma list. Example: ",a,b," splits to ["", "a", "b"] because
                    // trailing empties are dropped, and removing "" leaves ["a", "b"]; remove
                    // drops only the first empty entry.
                    list.remove("");
                    if (list.size() != 0) {
                        if (HRStringUtils.equals(filterBo.getControlType(), FieldControlType.MUL_COMBO.getValue())) {
                            // 多选枚举过滤：多个值是and的关系
                            QFilter qFilter = QFilter.of(QFILTER_TRUE);
                            for (String s : list) {
                                qFilter.and(new QFilter(filterBo.getFieldAlias(), "like", "%," + s + ",%"));
                            }
                            whereQFilter.and(qFilter);
                            preIdxQFilter.and(qFilter);
                        } else {
                            // A single combo matches any of the chosen values with "in".
                            whereQFilter.and(new QFilter(filterBo.getFieldAlias(), "in", list));
                            preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "in", list));
                        }
                    }
                }
                break;
            case ADMIN_DIVISION:
                if (value != null) {
                    whereQFilter.and(new QFilter(filterBo.getFieldAlias(), "=", value));
                    preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "=", value));
                }
                break;
            case NUMBER:
                // The operator comes from the model field alias + "_opt"; with no operator, no
                // condition is added.
                String opt = (String) this.dataModel.getValue(filterBo.getFieldAlias() + "_" + "opt");
                if (StringUtils.isNotEmpty(opt)) {
                    // Both bounds are optional and each is rounded to 2 decimals HALF_UP before
                    // comparing, for example 1.005 becomes 1.01.
                    if ("between".equals(opt)) {
                        BigDecimal beginNumber = (BigDecimal) this.dataModel.getValue(filterBo.getFieldAlias() + "_" + "beginnumber");
                        if (beginNumber != null) {
                            beginNumber = beginNumber.setScale(2, RoundingMode.HALF_UP);
                            whereQFilter.and(new QFilter(filterBo.getFieldAlias(), ">=", beginNumber));
                            preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), ">=", beginNumber));
                        }

                        BigDecimal endNumber = (BigDecimal) this.dataModel.getValue(filterBo.getFieldAlias() + "_" + "endnumber");
                        if (endNumber != null) {
                            endNumber = endNumber.setScale(2, RoundingMode.HALF_UP);
                            whereQFilter.and(new QFilter(filterBo.getFieldAlias(), "<=", endNumber));
                            preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "<=", endNumber));
                        }
                    } else if ("==".equals(opt)) {
                        if (value != null) {
                            BigDecimal newValue = ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP);
                            whereQFilter.and(new QFilter(filterBo.getFieldAlias(), "=", newValue));
                            preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "=", newValue));
                        }
                    } else if (value != null) {
                        BigDecimal newValue = ((BigDecimal) value).setScale(2, RoundingMode.HALF_UP);
                        whereQFilter.and(new QFilter(filterBo.getFieldAlias(), opt, newValue));
                        preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), opt, newValue));
                    }
                }
                break;
            // The caller lets a boolean through only when its string value is non-empty, so this
            // compares against a real choice.
            case BOOLEAN:
                whereQFilter.and(new QFilter(filterBo.getFieldAlias(), "=", value));
                preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "=", value));
                break;
            case BASE_DATA_ENUM:
                // Selected ids are kept in the page cache under alias + "_selectF7" as a JSON
                // string list; each remove call drops one "" and one null entry.
                String selectF7 = getPageCache(filterBo.getFieldAlias() + "_selectF7");
                if (HRStringUtils.isNotEmpty(selectF7)) {
                    List<String> ids = SerializationUtils.fromJsonStringToList(selectF7, String.class);
                    ids.remove("");
                    ids.remove(null);
                    if (ids.size() > 0) {
                        List<Object> idList = ReportCenterPublishService.getIds(ids);
                        // The where condition uses the alias prefix plus ".id", for example
                        // "dept.name" becomes "dept.id"; ids are converted by
                        // ReportCenterPublishService.getIds first.
                        whereQFilter.and(new QFilter(filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf('.')) + ".id", "in", idList));
                        preIdxQFilter.and(new QFilter(filterBo.getFieldAlias(), "in", idList));
                    }
                }
                break;
        }
    }

    @ExcludeFromJacocoGeneratedReport
    private Date[] getDate(FilterBo filterBo) {
        // Returns the [start, end] range of the cached date picker, or [null, null] when there is
        // no cache entry, the content is blank or an empty list, any list entry is blank, or the
        // picker type is empty.
        Date[] dateByYear = new Date[]{null, null};
        String vestDate = getPageCache(filterBo.getFieldAlias() + VEST_DATE);
        if (vestDate == null) {
            return dateByYear;
        } else {
            Map<String, Object> vestDateMap = (Map) SerializationUtils.fromJsonString(vestDate, Map.class);
            String datePickerType = (String) vestDateMap.get(DATE_PICKER_TYPE);
            Object datePickerContent = vestDateMap.get(DATE_PICKER_CONTENT);
            if (datePickerContent instanceof String && HRStringUtils.isEmpty((String) datePickerContent)) {
                return dateByYear;
            } else {
                if (datePickerContent instanceof List) {
                    if (CollectionUtils.isEmpty((List) datePickerContent)) {
                        return dateByYear;
                    }

                    List<String> list = (List) datePickerContent;
                    for (String str : list) {
                        if (HRStringUtils.isEmpty(str)) {
                            return dateByYear;
                        }
                    }
                }

                if (HRStringUtils.isEmpty(datePickerType)) {
                    return dateByYear;
                } else {
                    this.handlerDateByYear(dateByYear, filterBo.getTimeZoneInfo(), datePickerType, datePickerContent);
                    return dateByYear;
                }
            }
        }
    }

    private void getBaseDataQfliter(boolean handlePresetIndexQFilter,
                                    QFilter qFilter,
                                    FilterBo filterBo,
                                    Object value) {
        // Multi-select takes the set of "fbasedataid_id" values and single-select takes the
        // object's "id"; an empty set or a null id adds nothing.
        boolean baseDataMul = filterBo.getBaseDataMul();
        if (baseDataMul) {
            MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection = (MulBasedataDynamicObjectCollection) value;
            Set<Object> ids = (Set) mulBasedataDynamicObjectCollection.stream().map(x -> x.get("fbasedataid_id")).collect(Collectors.toSet());
            if (ids.size() > 0) {
                if (handlePresetIndexQFilter) {
                    qFilter.and(new QFilter(filterBo.getFieldAlias(), "in", ids));
                } else {
                    // History base data filters on the BO id and other base data on the id, for
                    // example "dept.name" becomes "dept.boid" or "dept.id".
                    String propertyPrefix = filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf('.') + 1);
                    String property = filterBo._getHisBaseData() ? propertyPrefix + "boid" : propertyPrefix + "id";
                    qFilter.and(new QFilter(property, "in", ids));
                }
            }
        } else {
            Object id = ((DynamicObject) value).get("id");
            if (id != null) {
                if (handlePresetIndexQFilter) {
                    qFilter.and(new QFilter(filterBo.getFieldAlias(), "=", id));
                } else {
                    // Virtual entity fields are compared on the alias itself, because the code
                    // builds no ".id" path for them.
                    if (filterBo.getVirtualEntityField()) {
                        // 虚拟实体字段不用.id，用字段名称
                        qFilter.and(new QFilter(filterBo.getFieldAlias(), "=", id));
                    } else {
                        // 如果有boid，有限找boid
                        String propertyPrefix = filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf('.') + 1);
                        String property = filterBo._getHisBaseData() ? propertyPrefix + "boid" : propertyPrefix + "id";
                        qFilter.and(new QFilter(property, "=", id));
                    }
                }
            }
        }
    }

    @ExcludeFromJacocoGeneratedReport
    private void handleDateQFilter(QFilter qFilter, FilterBo filterBo, List<QFilter> onList) {
        // Single-date mode "1": the chosen day becomes its start and end bounds in the field's
        // time zone, either as a where range or, for grouped dates, as on conditions for each
        // interval.
        if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
            Object value = this.dataModel.getValue(filterBo.getFieldAlias());
            if (value == null) {
                return;
            }

            Date[] dates = new Date[2];
            FilterVestDateUtils.getDateByValue((Date) value, dates, filterBo.getTimeZoneInfo());
            // A grouped date without intervals adds nothing in this branch.
            if (!filterBo.getGroupDate()) {
                qFilter.and(new QFilter(filterBo.getFieldAlias(), ">=", dates[0])).and(new QFilter(filterBo.getFieldAlias(), "<=", dates[1]));
            } else {
                if (!CollectionUtils.isEmpty(filterBo.getMulGroupDate())) {
                    for (GroupDateBo groupDateBo : filterBo.getMulGroupDate()) {
                        List<QFilter> hisTimeQFilters = QFilterUtils
                                .getHisTimeQFilter(groupDateBo.getBf(), dates[1], groupDateBo.getEf(), dates[0]);
                        onList.addAll(hisTimeQFilters);
                    }
                }
            }
        }

        // This runs even after the single-date branch, so a cached picker range is chained on as
        // well when both are present.
        String vestDate = getPageCache(filterBo.getFieldAlias() + VEST_DATE);
        if (vestDate == null) {
            return;
        }
        Map<String, Object> vestDateMap = (Map) SerializationUtils.fromJsonString(vestDate, Map.class);
        String datePickerType = (String) vestDateMap.get(DATE_PICKER_TYPE);
        Object datePickerContent = vestDateMap.get(DATE_PICKER_CONTENT);
        // Blank string content or an empty list means nothing was picked; one blank entry in a
        // range list also cancels the whole filter.
        if (datePickerContent instanceof String && HRStringUtils.isEmpty((String) datePickerContent)) {
            return;
        }

        if (datePickerContent instanceof List) {
            if (CollectionUtils.isEmpty((List) datePickerContent)) {
                return;
            }
            List<String> list = (List) datePickerContent;
            for (String str : list) {
                if (HRStringUtils.isEmpty(str)) {
                    return;
                }
            }
        }

        if (HRStringUtils.isEmpty(datePickerType)) {
            return;
        }

        Date[] dateByYear = new Date[2];
        this.handlerDateByYear(dateByYear, filterBo.getTimeZoneInfo(), datePickerType, datePickerContent);
        // The inclusive range is [dateByYear[0], dateByYear[1]] from the picker type and content.
        qFilter.and(new QFilter(filterBo.getFieldAlias(), ">=", dateByYear[0])).and(new QFilter(filterBo.getFieldAlias(), "<=", dateByYear[1]));
    }

    private void handlerDateByYear(Date[] dateByYear,
                                   TimeZoneInfo timeZoneInfo,
                                   String datePickerType,
                                   Object datePickerContent) {
        // "year", "month" and "quarter" content is a single string and any "timescope…" content is
        // a list; any other type leaves the array unchanged.
        if (HRStringUtils.equals(datePickerType, "year")) {
            FilterVestDateUtils.getDateByYear(dateByYear, (String) datePickerContent, timeZoneInfo);
        } else if (HRStringUtils.equals(datePickerType, "month")) {
            FilterVestDateUtils.getDateByMonth(dateByYear, (String) datePickerContent, timeZoneInfo);
        } else if (HRStringUtils.equals(datePickerType, "quarter")) {
            FilterVestDateUtils.getDateByQuarter(dateByYear, (String) datePickerContent, timeZoneInfo);
        } else if (HRStringUtils.isNotEmpty(datePickerType) && datePickerType.startsWith("timescope")) {
            FilterVestDateUtils.getDateByScope(dateByYear, (List) datePickerContent, timeZoneInfo);
        }
    }

    /**
     * 获取过滤器
     *
     * @param formShowParameter       页面参数
     * @param reportManageConfigInfo  报表配置信息
     * @return 过滤器信息
     */
    public List<FilterBo> getFilterBoList(FormShowParameter formShowParameter, ReportManageConfigInfo reportManageConfigInfo) {
        // Custom filters are inserted into the config's own list at their own index, for example
        // [A, B] plus C at index 1 gives [A, C, B]. Inserts happen in order, so each one shifts
        // the positions of those after it, and an index past the end throws.
        List<FilterBo> filterBoList = reportManageConfigInfo.getFilter();
        List<FilterBo> filterBos = getCustomFilter(formShowParameter);
        for (FilterBo filterBo : filterBos) {
            filterBoList.add(filterBo.getIndex(), filterBo);
        }
        return filterBoList;
    }

    /**
     * 获取过滤条件控件
     *
     * @param formShowParameter       页面参数
     * @param reportManageConfigInfo  报表配置信息
     * @return 过滤控件
     */
    public Map<String, Object> getFilterControl(FormShowParameter formShowParameter, ReportManageConfigInfo reportManageConfigInfo) {
        // Builds the final filter list and also saves it into "filterdata", which later query and
        // summary calls depend on.
        List<FilterBo> filterBoList = getFilterBoList(formShowParameter, reportManageConfigInfo);
        // In the designer preview no display-scheme filter is added; elsewhere the user
        // display-scheme filter is appended when the report shows display schemes.
        if (!this.isReportPreview(formShowParameter)) { // 报表设计器查询不加展示方案
            RptDisplaySchemeInfo displaySchemeInfo = getReportManageConfigInfo(formShowParameter).getReportConfig().getRptDisplaySchemeInfo();
            if (ReportDisplayHelper.isShowDisplayScheme(displaySchemeInfo)) {
                filterBoList.add(FilterBoUtils.getUserdispscmFilterBo()); // 用户展示方案过滤器
            }
        }
        // Sorted by index after all additions, so an appended display-scheme filter takes its
        // configured place.
        filterBoList.sort(Comparator.comparingInt(FilterBo::getIndex));
        // The base-data-enum setup and the workbench date conversion run before serialization, so
        // their changes are saved into "filterdata".
        ReportCenterPublishService.setBaseDataEnum(formShowParameter, filterBoList);

        // 工作台的查询日期过滤条件转换
        RptQFilterUtil.handlerWorkBenchQFilter(formShowParameter, filterBoList);

        // 缓存控制器模板
        formShowParameter.setCustomParam(FILTER_DATA, SerializationUtils.toJsonString(filterBoList));
        return this.createFilterControl(filterBoList);
    }

    /**
     * 生成过滤条件
     *
     * @param filterBoList 过滤器
     */
    private Map<String, Object> createFilterControl(List<FilterBo> filterBoList) {
        // Only the generated items are returned, under the fixed panel id "filterflexpanelap"; the
        // temporary panel is not bound to the view.
        FlexPanelAp headAp = createDynamicPanel(filterBoList, false);
        Map<String, Object> mapHead = new HashMap<>(16);
        mapHead.put("id", "filterflexpanelap");
        mapHead.put("items", headAp.createControl().get("items"));
        return mapHead;
    }

    /**
     * 获取页面参数customData中传入的过滤器
     */
    private List<FilterBo> getCustomFilter(FormShowParameter formShowParameter) {
        // The "customData" parameter is cast without checks to a FilterBo list; when it is absent,
        // the list is empty.
        Object customData = formShowParameter.getCustomParam("customData");
        if (customData != null) {
            return (List) customData;
        }
        return new ArrayList<>();
    }

    /**
     * 创建过滤器控件
     */
    public FlexPanelAp createDynamicPanel(List<FilterBo> filterBos, boolean isBind) {
        // Each filter adds its control to one flex panel in list order. Number filters add the
        // several controls returned by getNumberAp2 with a fixed background colour; all other
        // types add a single field.
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey("headAp");
        FieldAp checkBox;

        for (FilterBo filterBo : filterBos) {
            // 如果是数值类型需要不同的处理方式
            if ("number".equals(filterBo.getFilterType())) {
                List<ControlAp<?>> numberAp = FieldApUtils.getNumberAp2(filterBo, "#FAFAFA");
                headPanelAp.getItems().addAll(numberAp);
            } else {
                FieldAp fieldAp = FieldApUtils.getFilterAp(filterBo);
                headPanelAp.getItems().add(fieldAp);
            }

            // Admin-org filters also get the shared "containsub" checkbox, plus the last-level
            // combo when single-select with org level on.
            if (HRStringUtils.equals(filterBo.getFilterType(), "adminorg")) {
                checkBox = FieldApUtils.getContainSubAp(CONTAIN_SUB);
                headPanelAp.getItems().add(checkBox);
                if (isBind) {
                    // With isBind, containSub "2" shows the checkbox and enables it only when a
                    // default value exists. Any other setting hides it and fixes its value: true
                    // for "0", false otherwise.
                    if (filterBo.getContainSub().equals("2")) {
                        plugin.getView().setVisible(Boolean.TRUE, new String[]{CONTAIN_SUB});
                        plugin.getView().setEnable(HRStringUtils.isNotEmpty(filterBo.getBdDefaultValue()), new String[]{CONTAIN_SUB});
                    } else {
                        plugin.getView().setVisible(Boolean.FALSE, new String[]{CONTAIN_SUB});
                        plugin.getView().getModel().setValue(CONTAIN_SUB, filterBo.getContainSub().equals("0"));
                    }
                }

                if (!filterBo.getBaseDataMul() && filterBo.getOrgLevel()) {
                    FieldAp comboAp = FieldApUtils.getLastLevelAp(LAST_LEVEL);
                    headPanelAp.getItems().add(comboAp);
                }
            }
        }

        return headPanelAp;
    }

    /**
     * 获取过滤器值
     */
    public void getFilterValue() {
        // With no "filterdata" yet, nothing is sent to the client.
        String data = (String) this.plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
        if (StringUtils.isEmpty(data)) {
            return;
        }

        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        List<FilterValueBo> filterValueBoList = this.getFilterValueBoList(filterBoList);
        CustomControl customControl = this.plugin.getControl("filtercustomcontrolap");
        // The same summary list goes both to the custom control "filtercustomcontrolap" and to the
        // scheme control, with type "customValue" and the current time in milliseconds as timestr.
        customControl.setData(filterValueBoList);
        Map<String, Object> map = Maps.newLinkedHashMapWithExpectedSize(16);
        map.put("type", "customValue");
        map.put("timestr", System.currentTimeMillis());
        map.put("filterValueBoList", filterValueBoList);
        this.invokeSchemeControl(map);
    }

    private List<FilterValueBo> getFilterValueBoList(List<FilterBo> filterBoList) {
        List<FilterValueBo> filterValueBoList = Lists.newArrayListWithCapacity(filterBoList.size());
        for (FilterBo filterBo : filterBoList) {
            Object value = this.dataModel.getValue(filterBo.getFieldAlias());
            // Summaries are made only for filters that are not custom BOs, plus the user
            // display-scheme filter; a continue skips a filter that has no value.
            if (HRStringUtils.equals(filterBo.getFieldAlias(), "userdispscm") || !filterBo.getCustomBo()) {
                String str = "";
                String filterType = filterBo.getFilterType();
                FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterType);
                switch (filterTypeByValue) {
                    case BASE_DATA:
                    case HIS_BASE_DATA:
                    case ADMIN_ORG:
                        if (value == null) {
                            continue;
                        }
                        str = getBaseDataName(filterBo, value);
                        break;
                    case STRING:
                        if (value == null) {
                            continue;
                        }

                        if (StringUtils.isNotEmpty((String) value)) {
                            str = (String) value;
                        }
                        break;
                    case DATE:
                        if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
                            if (value == null) {
                                continue;
                            }
                            // A single date is formatted with the user's date format.
                            DateFormat userDateFormat = ReportTimeZoneUtil.getUserDateFormat();
                            str = userDateFormat.format((Date) value);
                        } else {
                            String vestDate = this.getPageCache(filterBo.getFieldAlias() + VEST_DATE);
                            if (vestDate == null) {
                                continue;
                            }

                            Map<String, Object> vestDateMap = (Map) SerializationUtils.fromJsonString(vestDate, Map.class);
                            String datePickerType = (String) vestDateMap.get(DATE_PICKER_TYPE);
                            Object datePickerContent = vestDateMap.get(DATE_PICKER_CONTENT);
                            // Blank string content or an empty list produces no text; this does
                            // not check for blank entries inside the list the way
                            // handleDateQFilter does.
                            if ((!(datePickerContent instanceof String) || !HRStringUtils.isEmpty((String) datePickerContent)) && (!(datePickerContent instanceof List) || !CollectionUtils.isEmpty((List) datePickerContent))) {
                                if (!HRStringUtils.equals(datePickerType, "year") && !HRStringUtils.equals(datePickerType, "month") && !HRStringUtils.equals(datePickerType, "quarter")) {
                                    if (HRStringUtils.isNotEmpty(datePickerType) && datePickerType.startsWith("timescope")) {
                                        List<String> datePickerContentList = (List) datePickerContent;
                                        // A time-scope range is shown as its first two entries
                                        // joined by "-".
                                        str = datePickerContentList.get(0) + "-" + datePickerContentList.get(1);
                                    }
                                } else {
                                    // Year, month and quarter content is shown as stored.
                                    str = (String) datePickerContent;
                                }
                            }
                        }

                        break;
                    case ENUM:
                        if (value == null || HRStringUtils.isEmpty((String) value)) {
                            continue;
                        }

                        StringBuilder sb = new StringBuilder();
                        String[] split = ((String) value).split(COMMA_SPLIT);
                        List<String> list = new ArrayList<>(Arrays.asList(split));
                        String fieldPath = filterBo.getFieldPath();
                        // Split-date values are mapped to the text from the quarter, month or day
                        // enum, chosen by the split type after "!" in the field path; values of
                        // other split types are dropped.
                        if (HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {
                            String splitType = fieldPath.substring(fieldPath.indexOf('!') + 1);
                            for (String valueStr : list) {
                                if (HRStringUtils.equals(splitType, SplitDateTypeEnum.SN_QUARTER.getKey())
                                        || HRStringUtils.equals(splitType, SplitDateTypeEnum.FN_QUARTER.getKey())) {
                                    sb.append(QuarterTypeEnum.getEnum(valueStr)).append(COMMA_SPLIT);
                                } else if (HRStringUtils.equals(splitType, SplitDateTypeEnum.SN_MONTH.getKey())
                                        || HRStringUtils.equals(splitType, SplitDateTypeEnum.FN_MONTH.getKey())) {
                                    sb.append(MonthTypeEnum.getEnum(valueStr)).append(COMMA_SPLIT);
                                } else if (HRStringUtils.equals(splitType, SplitDateTypeEnum.SN_DAY.getKey())
                                        || HRStringUtils.equals(splitType, SplitDateTypeEnum.FN_DAY.getKey())) {
                                    sb.append(DayTypeEnum.getEnum(valueStr)).append(COMMA_SPLIT);
                                }
                            }
                        } else if (filterBo.getGroupField()) {
                            // 唯度分组枚举
                            ReportManageConfigInfo reportManageConfigInfo = this.getReportManageConfigInfo(this.plugin.getView().getFormShowParameter());
                            // Dimension-group values are shown by the localized name of the group
                            // enum whose number matches.
                            List<Map<String, Object>> groupFieldEnums = AnObjGroupFieldService.getInstance().getGroupFieldEnums(
                                    reportManageConfigInfo.getAssignObj(), filterBo.getFieldAlias());
                            for (String valueStr : list) {
                                for (Map<String, Object> groupFieldEnum : groupFieldEnums) {
                                    if (HRStringUtils.equals(valueStr, (String) groupFieldEnum.get("number"))) {
                                        sb.append(((LocaleString) groupFieldEnum.get("name")).getLocaleValue()).append(COMMA_SPLIT);
                                    }
                                }
                            }
                        } else if (!filterBoList.isEmpty() && null != filterBoList.get(0).getFieldId()) {
                            // Other enums are resolved through the analysis object found from the
                            // first filter's field id; with no field id, no names are found and
                            // the text stays empty.
                            Long anObjId = AnalyseObjectService.getInstance().getAnObjId(Long.parseLong(filterBoList.get(0).getFieldId()));
                            AnObjEnumFieldHandler enumFieldHandler = new AnObjEnumFieldHandler(anObjId, new MainEntityTypeUtil());
                            List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = enumFieldHandler.getEnumItems(filterBo.getFieldNumber(), filterBo.getEntityNumber());

                            for (String valueStr : list) {
                                for (AnObjEnumFieldHandler.AnObjEnumItem enumItem : enumItems) {
                                    if (HRStringUtils.equals(valueStr, enumItem.getValue())) {
                                        sb.append(enumItem.getName().getLocaleValue()).append(COMMA_SPLIT);
                                    }
                                }
                            }
                        }

                        str = sb.toString();
                        // Drops the trailing comma, for example "Q1,Q2," becomes "Q1,Q2".
                        if (str.length() > 0) {
                            str = str.substring(0, str.length() - 1);
                        }
                        break;
                    case NUMBER:
                        String opt = (String) this.dataModel.getValue(filterBo.getFieldAlias() + "_" + "opt");
                        if (StringUtils.isNotEmpty(opt)) {
                            if ("between".equals(opt)) {
                                BigDecimal beginNumber = (BigDecimal) this.dataModel.getValue(filterBo.getFieldAlias() + "_" + "beginnumber");
                                if (beginNumber != null) {
                                    beginNumber = beginNumber.setScale(2, RoundingMode.HALF_UP);
                                }

                                BigDecimal endNumber = (BigDecimal) this.dataModel.getValue(filterBo.getFieldAlias() + "_" + "endnumber");
                                if (endNumber != null) {
                                    endNumber = endNumber.setScale(2, RoundingMode.HALF_UP);
                                }

                                // Between is shown as the operator name followed by begin~end,
                                // rounded to 2 decimals, for example name + "1.00~5.00"; a missing
                                // bound prints as "null".
                                str = EnumOperatorEnum.getName(opt) + beginNumber + "~" + endNumber;
                            } else if (value != null) {
                                BigDecimal number = (BigDecimal) value;
                                str = EnumOperatorEnum.getName(opt) + number.setScale(2, RoundingMode.HALF_UP);
                            }
                        }

                        break;
                    case BOOLEAN:
                        if (HRStringUtils.isEmpty((String) value)) {
                            str = "";
                        } else {
                            // "1" shows the filter's true label and any other non-empty value
                            // shows the false label.
                            str = HRStringUtils.equals((String) value, "1") ? filterBo.getBooleanTrueValue().getLocaleValue() : filterBo.getBooleanFalseValue().getLocaleValue();
                        }
                        break;
                    case BASE_DATA_ENUM:
                        String selectF7 = getPageCache(filterBo.getFieldAlias() + "_selectF7");
                        if (HRStringUtils.isNotEmpty(selectF7)) {
                            List<String> ids = SerializationUtils.fromJsonStringToList(selectF7, String.class);
                            ids.remove("");
                            ids.remove(null);
                            List<EsF7QueryResult> esF7QueryResultList = filterBo.getEsF7QueryResultList();
                            // Names come from the filter's preloaded ES F7 results whose id, as a
                            // string, is among the cached ids, joined with commas.
                            if (ids.size() > 0 && !CollectionUtils.isEmpty(esF7QueryResultList)) {
                                List<EsF7QueryResult> collect = esF7QueryResultList.stream()
                                    .filter(esF7QueryResult -> ids.contains(String.valueOf((Object) esF7QueryResult.getId()))).collect(Collectors.toList());
                                List<String> nameList = collect.stream().map(esF7QueryResult -> esF7QueryResult.getName().getLocaleValue()).collect(Collectors.toList());
                                str = String.join(COMMA_SPLIT, nameList);
                            }
                        }
                        break;
                }

                // Filters whose text ends up empty, including null from getBaseDataName, get no
                // summary entry.
                if (StringUtils.isNotEmpty(str)) {
                    FilterValueBo filterValueBo = new FilterValueBo(filterBo.getFieldAlias(), filterBo.getFilterAlias(), str);
                    filterValueBo.setTimeStr(String.valueOf(System.currentTimeMillis()));
                    filterValueBoList.add(filterValueBo);
                }
            }
        }

        return filterValueBoList;
    }

    private String getBaseDataName(FilterBo filterBo, Object value) {
        // Multi-select names are queried from the entity named by baseDataNum by id, so the order
        // follows the query result; with no ids the result is null.
        if (filterBo.getBaseDataMul()) {
            MulBasedataDynamicObjectCollection mulBasedataDynamicObjectCollection = (MulBasedataDynamicObjectCollection) value;
            Set<Object> ids = (Set) mulBasedataDynamicObjectCollection.stream().map(x -> x.get("fbasedataid_id")).collect(Collectors.toSet());
            if (!CollectionUtils.isEmpty(ids)) {
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(filterBo.getBaseDataNum());
                DynamicObject[] names = hrBaseServiceHelper.query("name", new QFilter[]{new QFilter("id", "in", ids)});
                List<String> nameList = Arrays.stream(names).map(row -> row.getString("name")).collect(Collectors.toList());
                return String.join(COMMA_SPLIT, nameList);
            } else {
                return null;
            }
        } else {
            // Single-select shows the "name" property of the selected object.
            return ((DynamicObject) value).getString("name");
        }
    }

}
