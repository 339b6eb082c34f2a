/*
 * Drives a report query page: it builds filter controls at runtime from a JSON list of FilterBo
 * entries carried in the "filterdata" custom parameter, fills them with defaults, and turns the
 * query, refresh, export and display-scheme operations into calls on the query service and events
 * for a front-end custom control. Within one page lifecycle, getEntityType registers the dynamic
 * properties, beforeBindData appends the filter panel controls and writes "filterdata" back,
 * onGetControl supplies an edit for each dynamic key, and afterBindData sets the defaults and may
 * run the first query. State shared between events lives in the page cache (drilling info,
 * architecture ids per alias, the current work report, query flags) and in per-page work-report
 * result caches. Those caches are cleared on page release and on filter changes. After a query in
 * preview, the hidden work reports of a multi-work report are computed on background threads and
 * read back when the user switches to them.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ext.hr.service.query.QueryEntityHelper;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.center.utils.ReportCenterAdminOrgFilterUtil;
import kd.hr.hrptmc.business.center.utils.ReportCenterUtil;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.business.exception.HRPTMCBizException;
import kd.hr.hrptmc.business.repcalculate.RepQueryCacheService;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.ReportPreViewService;
import kd.hr.hrptmc.business.repdesign.RptPermService;
import kd.hr.hrptmc.business.repdesign.WorkRptCacheService;
import kd.hr.hrptmc.business.repdesign.display.ReportDisplayHelper;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportMarkInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.opt.HideLoadingCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskType;
import kd.hr.hrptmc.common.model.thread.RptThreadTaskTypeEnum;
import kd.hr.hrptmc.common.util.IDStringUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldApUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldEditUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldPropUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FilterAdminOrgUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQuerySchemeUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.SplitDateUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;

/**
 * 前端 报表预览插件
 */
public final class ReportPreViewPlugin extends ReportPreViewServicePlugin implements BeforeF7SelectListener {
    /**
     * Key of the clickable label that, together with VECTOR_AP, toggles the filter panel; both
     * controls get their click listener in registerListener and are handled in click.
     */
    private static final String LABEL_AP = "labelap";
    /**
     * Key of the toggle icon; it is also the page-cache key holding the panel state, "1" for
     * expanded and "0" for collapsed, and a missing entry is read as "1".
     */
    private static final String VECTOR_AP = "vectorap";
    /**
     * Key of the admin-org level combo; getEntityType registers it only for single-select
     * admin-org filters with org level enabled, beforeBindData disables it, and it is enabled only
     * once an org value is present.
     */
    private static final String LAST_LEVEL = "lastlevel";

    /**
     * Key of the "contain sub" property registered for every admin-org filter; onGetControl gives
     * it a ComboEdit, and propertyChanged resets it to "0" and disables it whenever the org value
     * becomes empty.
     */
    private static final String CONTAIN_SUB = "containsub";
    /**
     * 标签标题控件标识
     */
    private static final String LABEL_AP_TITLE = "labelap11";
    /**
     * 过滤器面板控件标识
     */
    private static final String FILTER_AP = "flexpanelap";
    /**
     * HRExcel导出excel
     */
    private static final String OP_HR_EXPORT_EXCEL = "hrptexport";
    /**
     * 刷新报表
     */
    private static final String OP_REFRESH_REPOR = "refreshreport";
    /**
     * 查询
     */
    private static final String OP_QUERY = "query";
    /**
     * 显示配置方案
     */
    private static final String OP_DISPLAYSET = "displayset";
    /**
     * 获取图片
     */
    private static final String OP_EXPORT_PIC = "exportpic";

    /**
     * Toolbar items made visible only after a plain query succeeds.
     */
    private static final String AP_EXPORT = "export";
    private static final String AP_REFRESH = "refresh";
    private static final String AP_CLOSE = "close";
    /**
     * Page-cache keys of the custom where/on filters; beforeDoOperation removes both before every
     * query so filters from an earlier run are not applied again.
     */
    private static final String CACHE_WHERE_CUS_QFILTER = "whereCusQFilters";
    private static final String CACHE_ON_CUS_QFILTER = "onCusQFilters";
    private static final String CACHE_IS_QUERY_SCHEME = "isOrinalQuerySchem";


    private static final Log LOGGER = LogFactory.getLog(ReportPreViewPlugin.class);


    /**
     * Custom-parameter key of the JSON list of FilterBo entries; every lifecycle method below
     * parses it again and returns early when it is empty, and beforeBindData writes the list back
     * after processing it.
     */
    public static final String FILTER_DATA = "filterdata";

    @Override
    public void pageRelease(EventObject evt) {
        // Per-page state is released before the parent's own release: the admin-org calculation
        // results keyed by page id, the query caches held in the page cache, and the stored
        // results of every work report.
        AdminOrgCalHelper.cleanCalResultCache(getView().getPageId());
        RepQueryCacheService.clearCache(getPageCache());
        //关闭页面清除工作报表计算结果缓存
        clearMulWorkDbCache();
        super.pageRelease(evt);
    }

    /**
     * 加载过滤条件面板控件
     * 通过自定义控件的方式加载面板上控件
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs customControlMetasArgs) {
        // The parent's metas are added first; the filter head map is appended only when a manage
        // config resolves for this show parameter, so a page without one gets no filter control
        // metas at all.
        super.loadCustomControlMetas(customControlMetasArgs);
        FormShowParameter formShowParameter = (FormShowParameter) customControlMetasArgs.getSource();
        ReportManageConfigInfo reportManageConfigInfo = getRptPreViewQueryService().getReportManageConfigInfo(formShowParameter);
        if (reportManageConfigInfo == null) {
            return;
        }
        Map<String, Object> mapHead = getRptFilterService().getFilterControl(formShowParameter, reportManageConfigInfo);
        customControlMetasArgs.getItems().add(mapHead);
    }

    /**
     * 获取web端需要重绘的控件集合
     */
    private List<String> getWebDrawControlKey(List<FilterBo> filterBoList) {
        // Keeps the aliases of filters whose date type is "0", in list order; propertyChanged
        // later treats a change on one of these fields as a web-side redraw and only clears the
        // work-report caches. For example, filters A with date type "0" and B with date type "1"
        // give ["A"].
        return filterBoList.stream()
                .filter(filterBo -> HRStringUtils.equals(filterBo.getDateType(), "0"))
                .map(FilterBo::getFieldAlias)
                .collect(Collectors.toList());
    }

    /**
     * 初始化页面：设置标题与显示方案控件、过滤条件默认值、查询方案控件，并按需执行查询
     *
     * @param evt
     */
    @Override
    public void afterBindData(EventObject evt) {
        // Runs after the parent has bound data; the manage config must resolve here because its id
        // is read without a null check.
        super.afterBindData(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        ReportManageConfigInfo reportManageConfigInfo = this.getReportManageConfigInfo();
        Long rptManageId = reportManageConfigInfo.getId();
        //非报表预览且非报表跳转页面
        if (!isReportPreview(formShowParameter) && !isReportJumpView(formShowParameter)) {
            // Normal page, neither preview nor jump view: the title comes from the page-cache
            // "name" entry, and the display-scheme button and default scheme appear only when the
            // config enables display schemes.
            Label control = getView().getControl(LABEL_AP_TITLE);
            control.setText(this.getPageCache().get("name"));

            RptDisplaySchemeInfo displaySchemeInfo = this.getReportManageConfigInfo().getReportConfig().getRptDisplaySchemeInfo();
            if (ReportDisplayHelper.isShowDisplayScheme(displaySchemeInfo)) {
                this.getView().setVisible(Boolean.TRUE, new String[]{OP_DISPLAYSET});
                // The default display scheme for this manage id and publish type is loaded and set
                // into userdispscm; updateView is needed so the value set on the server is shown
                // on the client.
                DynamicObject defaultDyn = ReportDisplayHelper.queryDefaultScheme(rptManageId, this.getRptPreViewQueryService().getReportPublishType());
                this.getModel().setValue("userdispscm", defaultDyn);
                this.getView().updateView("userdispscm");
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{OP_DISPLAYSET});
            }
        } else {
            // A jump view hides both filter panels, so its conditions come only from the passed
            // filter data, and it takes its title from the reportName parameter; neither preview
            // nor jump view shows the display-scheme button.
            if (isReportJumpView(formShowParameter)) {
                this.getView().setVisible(Boolean.FALSE, new String[]{FILTER_AP, "exflexpanelap"});
                Label label = getControl(LABEL_AP_TITLE);
                label.setText((String) formShowParameter.getCustomParam("reportName"));
            }
            this.getView().setVisible(Boolean.FALSE, new String[]{OP_DISPLAYSET});
        }
        //默认值设置
        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);
        // Without filter data nothing below runs: no defaults, no automatic query or control
        // initialisation, no query-scheme setup and no scheme-change notice.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        // Every filter gets its default value and combo items through setControl; the admin-org
        // level handling after it applies only to pages opened from a shared report.
        boolean orgLevelHandled = false;
        for (FilterBo filterBo : filterBoList) {
            setControl(filterBo);
            if (!ReportCenterUtil.isShareOpenReportPage(getView().getFormShowParameter().getCustomParams())) {
                continue;
            }
            // On a shared page, the first admin-org filter with org level enabled rebuilds the
            // level combo from the bound org, and a shareReportAdminOrgLevel parameter replaces
            // the computed start level. Later such filters are not handled again, while all
            // filters still pass through setControl.
            if (!orgLevelHandled && HRStringUtils.equals("adminorg", filterBo.getFilterType()) && filterBo.getOrgLevel()) {
                String adminOrgLevel = (String) getView().getFormShowParameter().getCustomParam("shareReportAdminOrgLevel");
                Object value = this.getModel().getValue(filterBo.getFieldAlias());
                if (value instanceof DynamicObject) {
                    long admOrgArchitectureId = getOrgArchitectureId(filterBo.getFieldAlias());
                    int level = setLevel((DynamicObject) value, admOrgArchitectureId);
                    if (HRStringUtils.isNotEmpty(adminOrgLevel)) {
                        this.getModel().setValue(LAST_LEVEL, adminOrgLevel);
                    } else {
                        this.getModel().setValue(LAST_LEVEL, level);
                    }
                } else if (value == null) {
                    this.getModel().setValue(LAST_LEVEL, null);
                }
                // The level combo is enabled only while an org value is bound, matching what
                // propertyChanged does later.
                this.getView().setEnable(value == null ? false : true, new String[]{LAST_LEVEL});
                this.getView().updateView(LAST_LEVEL);
                orgLevelHandled = true;
            }
        }
        //获取web端需要重绘的控件集合并缓存至页面
        List<String> webDrawControlKey = getWebDrawControlKey(filterBoList);
        putPageCache("webDrawControlKey", webDrawControlKey);
        // isExistMust reports whether any filter is marked as required; a required filter prevents
        // the automatic query on open unless this page is a jump view.
        boolean existMust = this.getRptPreViewQueryService().isExistMust();
        //报表打开后，是否设置为默认查询(pageCache预设值过滤),如果当前页面存在必填条件则中断操作
        String openPageQuery = this.getView().getPageCache().get("openPageQueryData");
        this.getView().getPageCache().put("firstQueryFlag", "true");
        // By Java precedence this reads as (openPageQueryData is "true" and no required filter) or
        // jump view. For example, "true" with a required filter takes the else branch and only
        // initialises the control, while a jump view always queries. firstQueryFlag is set before
        // either path.
        boolean flag = HRStringUtils.equals(openPageQuery, "true") && !existMust || isReportJumpView(formShowParameter);
        if (flag) {
            this.getView().invokeOperation(OP_QUERY);
        } else {
            // The one-time openPageQueryData flag is removed, and the front-end control is
            // initialised with the page status and the config instead of with report data.
            this.getView().getPageCache().remove("openPageQueryData");
            invokeControl(new InitCallBackInfo(formShowParameter.getStatus().toString(),
                    reportManageConfigInfo, true));
        }
        // 设置查询方案控件
        boolean isEnableScheme = !WorkRptUtil.isMulWorkRpt(reportManageConfigInfo) && ReportManageService.isEnableScheme(rptManageId)
                && !ReportCenterUtil.isShareOpenReportPage(getView().getFormShowParameter().getCustomParams());
        // Payload for the scheme control. Query schemes are enabled only for reports that are not
        // multi-work reports, that have schemes switched on and that are not opened as shared
        // pages; getScheme fills the map only outside preview.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);


        //默认方案设置
        if (!isReportPreview(formShowParameter) && isEnableScheme) {
            ReportQuerySchemeUtils.getInstance().getScheme(map, reportManageConfigInfo, this.getRptPreViewQueryService().getReportPublishType(), filterBoList, getView());
        }


        map.put("jumpview", isReportJumpView(formShowParameter));
        map.put("preview", isReportPreview(formShowParameter));
        map.put("enablescheme", isEnableScheme);
        map.put("userDateFormat", DateTimeFieldTimeZoneUtil.getUserDateFormat());
        map.put("userDateTimeFormat", DateTimeFieldTimeZoneUtil.getUserDateTimeFormat());
        // timestr gives each payload a fresh value; every map sent to the front-end control in
        // this class carries it.
        map.put("timestr", System.currentTimeMillis());
        invokeSchemeControl(map);
        // 管理员调整过查询方案 监听
        if (ReportPreViewService.querySchemeChangeChgByManageId(reportManageConfigInfo.getId()) && !isReportPreview(formShowParameter)) {
            this.getView().showConfirm(ResManager.loadKDString("管理员已调整本张报表可显示信息，请检查并调整已保存的查询方案。",
                    "ReportPreViewPlugin_12",
                    "hrmp-hrptmc-formplugin",
                    new Object[0]), MessageBoxOptions.OK, null);
            ReportPreViewService.clearSchemeChangeChgByManageId(reportManageConfigInfo.getId());
        }
    }

    /**
     * 对过滤条件值进行赋值。
     */
    private void setControl(FilterBo filterBo) {
        // setVisible writes the model value first. Date filters of type "0" then store their
        // handled date map as JSON under alias + "_vestdate" in the page cache, and enum filters
        // with a text range replace the combo's items with only the listed values.
        setVisible(filterBo);
        Map<String, Object> map = new HashMap<>(16);
        if (HRStringUtils.equals(filterBo.getFilterType(), "date") && HRStringUtils.equals("0", filterBo.getDateType())) {
            FieldApUtils.handDateFilter(filterBo, map);
            getPageCache().put(filterBo.getFieldAlias() + "_vestdate", JSONObject.toJSONString(map));
        } else if (HRStringUtils.equals(filterBo.getFilterType(), "enum")) {
            String textFilterRange = filterBo.getTextFilterRange();
            if (HRStringUtils.isNotEmpty(textFilterRange)) {
                List<ComboItem> list = getComboItem(filterBo, textFilterRange);
                ComboEdit mulControl = this.getControl(filterBo.getFieldAlias());
                mulControl.setComboItems(list);
            }
        }
    }

    private List<ComboItem> getComboItem(FilterBo filterBo, String textFilterRange) {

        // The range is a comma-separated list of allowed values, for example "A,C". Each branch
        // keeps only the items whose value appears in it, in the order of the source items rather
        // than the order of the range. Group fields hand the whole job to the group-field service,
        // which appends into list.
        String[] split = textFilterRange.split(",");
        String fieldPath = filterBo.getFieldPath();
        List<ComboItem> list = new ArrayList<>(10);

        if (filterBo.getGroupField()) {//如果是分组过滤字段
            AnObjDetailInfo anObjInfo = getReportManageConfigInfo().getAssignObj();
            AnObjGroupFieldService.getInstance().addGroupFieldEnumsToFilterBo(anObjInfo, filterBo, textFilterRange, this.getView().getFormShowParameter().getCustomParams(), list);
        }

        //如果是变化日期枚举
        else if (HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {
            // A "!" in the field path marks a split-date field; its items come from SplitDateUtil
            // and are filtered against the range, so items 1, 2, 3 with range "3,1" give 1 and 3
            // in that order.
            List<ComboItem> comboItemList = SplitDateUtil.getInstance().getComboItemsByFieldPath(fieldPath);
            for (ComboItem comboItem : comboItemList) {
                for (String str : split) {
                    if (HRStringUtils.equals(str, comboItem.getValue())) {
                        list.add(new ComboItem(comboItem.getCaption(), comboItem.getValue()));
                        break;
                    }
                }
            }
        }
        //如果是普通枚举文本类型
        else {
            // Plain enums take their item names from the analysis object's enum metadata; the
            // object id must be numeric because it goes through Long.parseLong.
            ReportManageConfigInfo reportManageConfigInfo = this.getReportManageConfigInfo();
            String anObjId = reportManageConfigInfo.getAssignObj().getAnObj().getId();
            AnObjEnumFieldHandler anObjEnumFieldHandler = new AnObjEnumFieldHandler(Long.parseLong(anObjId), new MainEntityTypeUtil());
            List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = anObjEnumFieldHandler.getEnumItems(filterBo.getFieldNumber(), filterBo.getEntityNumber());
            // The inner break stops at the first match, so a value listed twice in the range still
            // adds its item only once.
            for (AnObjEnumFieldHandler.AnObjEnumItem enumItem : enumItems) {
                for (String str : split) {
                    if (HRStringUtils.equals(str, enumItem.getValue())) {
                        list.add(new ComboItem(enumItem.getName(), enumItem.getValue()));
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * 根据过滤条件类型确定赋值逻辑（设置过滤条件控件是否可见等）
     *
     * @param filterBo 筛选条件信息
     */
    private void setVisible(FilterBo filterBo) {

        // The switch needs a known type: a null result from getFilterTypeByValue would make it
        // throw NullPointerException.
        FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterBo.getFilterType());
        String fieldAlias = filterBo.getFieldAlias();
        // The display-scheme field is skipped completely, including the final updateView, so its
        // value is never reset here.
        if ("userdispscm".equals(fieldAlias)) {
            return;
        }
        switch (filterTypeByValue) {
            case ADMIN_ORG:
            case BASE_DATA:
            case HIS_BASE_DATA: {
                // Base-data defaults: an empty default clears the field, multi-select sets the
                // parsed id list as an array, and single-select sets a Long when the string is
                // numeric and the raw string otherwise. For example "123" becomes 123L and "abc"
                // stays "abc".
                String bdDefaultValue = filterBo.getBdDefaultValue();
                if (HRStringUtils.isEmpty(bdDefaultValue)) {
                    this.getModel().setValue(fieldAlias, null);
                } else {
                    if (filterBo.getBaseDataMul()) {
                        List<Object> idList = IDStringUtils.getIds(bdDefaultValue);
                        this.getModel().setValue(fieldAlias, idList.toArray());
                    } else {
                        this.getModel().setValue(fieldAlias, IDStringUtils.isNumber(bdDefaultValue) ? Long.valueOf(Long.parseLong(bdDefaultValue)): bdDefaultValue);
                    }
                }
                break;
            }
            case DATE: {
                // Only date type "1" gets a model value here; type "0" is handled in setControl
                // through the _vestdate cache entry. A parse failure is only logged and leaves the
                // field as it was.
                String filterStartDateStr = filterBo.getFilterStartDateStr();
                if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
                    try {
                        if (HRStringUtils.isNotEmpty(filterStartDateStr)) {
                            Date date = HRDateTimeUtils.parseDate(filterStartDateStr);
                            this.getModel().setValue(fieldAlias, date);
                        } else {
                            this.getModel().setValue(fieldAlias, null);
                        }
                    } catch (ParseException e) {
                        LOGGER.error(e);
                    }
                }
                break;
            }
            case STRING: {
                String defaultValue = filterBo.getTextDefaultValue();
                this.getModel().setValue(fieldAlias, defaultValue);
                break;
            }
            case NUMBER: {
                // Number filters keep their operator in the companion field alias + "_opt". With
                // "between" the single field is hidden and the range panel shown; any other
                // operator shows the single field, hides the panel, and parses the whole default
                // as one BigDecimal.
                String opt = filterBo.getOpt();
                this.getModel().setValue(filterBo.getFieldAlias() + "_" +"opt",opt);
                this.getView().updateView(filterBo.getFieldAlias() + "_" +"opt");
                String numberDefVal = filterBo.getTextDefaultValue();
                if ("between".equals(opt)) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{filterBo.getFieldAlias()});
                    this.getView().setVisible(Boolean.TRUE, new String[]{filterBo.getFieldAlias() + "_" + "filternumberdefvalueap"});
                    if(HRStringUtils.isNotEmpty(numberDefVal)){
                        // The limit of 2 keeps everything after the first comma as the end value:
                        // "10,20" sets begin 10 and end 20, and ",20" sets only the end.
                        String[] number = numberDefVal.split(",", 2);
                        if(HRStringUtils.isNotEmpty(number[0])){
                            this.getModel().setValue(filterBo.getFieldAlias() + "_" + "beginnumber", new BigDecimal(number[0]));
                            this.getView().updateView(filterBo.getFieldAlias() + "_" + "beginnumber");
                        }
                        if(HRStringUtils.isNotEmpty(number[1])){
                            this.getModel().setValue(filterBo.getFieldAlias() + "_" + "endnumber", new BigDecimal(number[1]));
                            this.getView().updateView(filterBo.getFieldAlias() + "_" + "endnumber");
                        }
                    }
                } else {
                    this.getView().setVisible(Boolean.TRUE, new String[]{filterBo.getFieldAlias()});
                    this.getView().setVisible(Boolean.FALSE, new String[]{filterBo.getFieldAlias() + "_" + "filternumberdefvalueap"});
                    if(HRStringUtils.isNotEmpty(numberDefVal)) {
                        this.getModel().setValue(filterBo.getFieldAlias(), new BigDecimal(numberDefVal));
                    }
                }
                break;
            }
            case BOOLEAN: {
                // Boolean and enum defaults are passed to setValue as the stored strings, without
                // conversion here.
                String booleanDefaultValue = filterBo.getBooleanDefaultValue();
                this.getModel().setValue(fieldAlias, booleanDefaultValue);
                break;
            }
            case ENUM: {
                String textDefaultValue = filterBo.getTextDefaultValue();
                this.getModel().setValue(fieldAlias, textDefaultValue);
                break;

            }
            default:
                break;
        }
        // Every handled type ends with an updateView on the alias, so values set on the server
        // reach the client.
        this.getView().updateView(fieldAlias);
    }

    /**
     * 注册监听器。
     *
     */
    @Override
    public void registerListener(EventObject evt) {
        // Both toggle controls send their clicks to click below.
        Label lableAp = this.getView().getControl(LABEL_AP);
        Vector verctorAp = this.getView().getControl(VECTOR_AP);
        lableAp.addClickListener(this);
        verctorAp.addClickListener(this);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);
        if (StringUtils.isEmpty(data)) {
            return;
        }
        // Only base-data and historical base-data filters get the F7 listener, and only when their
        // control exists; beforeF7Select then matches the event's property name back to the filter
        // by alias.
        List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        for (FilterBo filterBo : filterBos) {
            if (HRStringUtils.equalsIgnoreCase(filterBo.getControlType(), FieldControlType.BASE_DATA.getValue())
            || HRStringUtils.equalsIgnoreCase(filterBo.getControlType(), FieldControlType.HIS_BASE_DATA.getValue())) {
                BasedataEdit sceneEdit = this.getView().getControl(filterBo.getFieldAlias());
                if (sceneEdit != null) {
                    sceneEdit.addBeforeF7SelectListener(this);
                }
            }
        }
    }

    /**
     * 操作执行后处理导出、刷新、查询及显示方案设置
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // The parent handles the operation first; the switch then reacts by operation key, and
        // unknown keys do nothing.
        super.afterDoOperation(afterDoOperationEventArgs);
        AbstractOperate op = (AbstractOperate) afterDoOperationEventArgs.getSource();

        String operateKey = op.getOperateKey();
        switch (operateKey) {
            case OP_HR_EXPORT_EXCEL:
                try {
                    // For export a config with neither rows nor columns only shows a message; the
                    // filter info is built after that check. When no work
                    // report has a picture type (2, 3 or 4), exportCallBack runs at once without
                    // picture data; otherwise loading is shown and sendPicData sends the results
                    // to the front end.
                    ReportManageConfigInfo reportManageConfigInfo = this.getReportManageConfigInfo();
                    // 行或列但凡存在一个都行，只要不是都为空，可以查询
                    if (reportManageConfigInfo == null) {
                        return;
                    }
                    if (CollectionUtils.isEmpty(reportManageConfigInfo.getRows()) && CollectionUtils.isEmpty(reportManageConfigInfo.getColumns())) {
                        this.getView().showMessage(ResManager.loadKDString("查询列不允许为空。",
                                "ReportPreViewPlugin_0",
                                "hrmp-hrptmc-formplugin",
                                new Object[0]));
                        return;
                    }
                    RptFilterInfo rptFilterInfo = getRptFilterService().getRptFilterInfo(true);
                    if (!hasPic(reportManageConfigInfo.getWorkRpt())) {
                        getRptPreViewQueryService().exportCallBack(reportManageConfigInfo, rptFilterInfo, null);
                        return;
                    }
                    this.getView().showLoading(new LocaleString());
                    sendPicData(reportManageConfigInfo);

                } catch (HRPTMCBizException exception) {
                    LOGGER.error("queryData error:", exception);
                    this.getView().showTipNotification(exception.getMessage());
                } catch (Exception exception) {
                    LOGGER.error("qFilters_format_exception", exception);
                    this.getView().hideLoading();
                    this.getView().showTipNotification(exception.getMessage());
                }

                break;
            case OP_REFRESH_REPOR:
                // Refresh empties the query caches and then queries again while dropping any
                // drilling state. Business errors become a tip and hide the front-end loader,
                // other errors are rethrown as KDBizException carrying the message, and
                // hideLoading always runs in finally.
                try {
                    RepQueryCacheService.clearCache(this.getPageCache());
                    this.getView().showLoading(null);
                    this.getRptPreViewQueryService().queryReportDataAndRemoveDrilling();
                } catch (HRPTMCBizException exception) {
                    LOGGER.error("queryData error:", exception);
                    this.getView().showTipNotification(exception.getMessage());
                    invokeControl(new HideLoadingCallBackInfo());
                } catch (Exception e) {
                    LOGGER.error("queryData error:", e);
                    invokeControl(new HideLoadingCallBackInfo());
                    throw new KDBizException(String.format(ResManager.loadKDString("查询失败：%s。",
                            "ReportPreViewPlugin_13",
                            "hrmp-hrptmc-formplugin",
                            new Object[0]), e.getMessage()));
                } finally {
                    this.getView().hideLoading();
                }
                break;
            case OP_QUERY:
                try {
                    // Drilling info from the previous query is removed before every query. A
                    // non-empty switchWorkRpt option means the user changed tabs in a multi-work
                    // report, which takes the first branch.
                    this.removePageCache("drillingInfo");
                    String workRptId = op.getOption().getVariableValue("switchWorkRpt", "");
                    String curRptWorkId = getPageCache("curRptWorkId");
                    //如果为多工作报表
                    if (StringUtils.isNotEmpty(workRptId)) {
                        ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
                        // The config is switched to the work report stored under curRptWorkId and
                        // its drilling is cleared. The result for workRptId is then read from the
                        // per-page cache, and only on a miss is it computed from the config as
                        // switched.
                        if (kd.bos.ext.hr.ruleengine.utils.IDStringUtils.idNotEmpty(curRptWorkId)) {
                            WorkRptUtil.switchWorkRpt(reportManageConfigInfo, curRptWorkId);
                        }
                        reportManageConfigInfo.getReportConfig().setDrillingInfo(null);

                        ReportInfo reportInfo = WorkRptCacheService.getMulWork4DbCache(workRptId, reportManageConfigInfo.getReportConfig().getType(),
                                this.getView().getPageId());
                        if(null == reportInfo) {
                            reportInfo = this.getRptPreViewQueryService().getReportInfo(reportManageConfigInfo);
                        }
                        //输出值
                        this.getRptPreViewQueryService().invokeWeb(Boolean.TRUE, false, reportManageConfigInfo, reportInfo);

                    } else {
                        //2.初始化查询相关
                        this.getView().showLoading(null);
                        // A plain query starts from empty query caches, so results from earlier
                        // filter values are not reused.
                        RepQueryCacheService.clearCache(this.getPageCache());
                        // 使用查询方案查询标记（相关条件预设使用，请勿删除）
                        getPageCache().put(CACHE_IS_QUERY_SCHEME, "false");
                        ReportManageConfigInfo reportManageConfigInfo = this.getReportManageConfigInfo();
                        if (kd.bos.ext.hr.ruleengine.utils.IDStringUtils.idNotEmpty(curRptWorkId)) {
                            WorkRptUtil.switchWorkRpt(reportManageConfigInfo, curRptWorkId);
                        }
                        ReportInfo reportInfo = this.getRptPreViewQueryService().getReportInfo(reportManageConfigInfo);
                        //将elasticSearch翻页查询需要的数据保存在缓存中
                        RepQueryCacheService.setEsPageCache(this.getPageCache(), reportInfo.getObjSortValueMap(), reportInfo.getAfterKeyMap());

                        // 输出值
                        this.getRptPreViewQueryService().invokeWeb(Boolean.TRUE, false, reportManageConfigInfo, reportInfo);
                        // After a successful plain query the export, refresh and close buttons,
                        // the toolbar and the filter-value summary panel become visible.
                        getView().setVisible(true, AP_EXPORT, AP_REFRESH, AP_CLOSE, "kdec_toolbarap", "filtervalueflexpanelap");
                        //3.查询按钮相关操作
                        if (!isReportJumpView(getView().getFormShowParameter())) {
                            // Filter values are collected for the summary except in a jump view,
                            // whose filter panels stay hidden.
                            getRptFilterService().getFilterValue();
                        }
                        // Only preview pages compute and cache the other work reports after the
                        // query.
                        if (isReportPreview(getView().getFormShowParameter())) {
                            //判断是多工作报表等设置缓存信息
                            handlerMulWorkRpt(reportManageConfigInfo, reportInfo);
                        }
                    }
                } catch (HRPTMCBizException exception) {
                    // Same error handling as refresh: a business error shows a tip and hides the
                    // loader, any other error is rethrown after hiding it, and hideLoading always
                    // runs.
                    LOGGER.error("queryData error:", exception);
                    this.getView().showTipNotification(exception.getMessage());
                    invokeControl(new HideLoadingCallBackInfo());
                } catch (Exception e) {
                    LOGGER.error("queryData error:", e);
                    invokeControl(new HideLoadingCallBackInfo());
                    throw new KDBizException(String.format(ResManager.loadKDString("查询失败：%s。",
                            "ReportPreViewPlugin_13",
                            "hrmp-hrptmc-formplugin",
                            new Object[0]), e.getMessage()));
                } finally {
                    this.getView().hideLoading();
                }
                break;
            case OP_DISPLAYSET:
                // The display-scheme list opens as a modal; its result returns in closedCallBack
                // under the action id "userDisplay".
                showUserDisplayForm();
                break;
            default:
                break;
        }
    }

    private void handlerMulWorkRpt(ReportManageConfigInfo reportManageConfigInfo, ReportInfo reportInfo) {
        //如果是多工作表
        if (WorkRptUtil.isMulWorkRpt(reportManageConfigInfo)) {
            //清除旧的计算缓存
            clearMulWorkDbCache();
            //将当前计算缓存结果集保存
            String pageId = this.getView().getPageId();
            WorkRptCacheService.saveMulWorkDbCache(reportManageConfigInfo.getCurWorkRpt().getWorkRptId(), reportInfo, pageId);
            RptThreadTaskType taskType = new RptThreadTaskType(RptThreadTaskTypeEnum.REPORT_MULWORKDBCACHE);
            for (int i = 0; i < reportManageConfigInfo.getWorkRpt().size(); i++) {
                if (!reportManageConfigInfo.getWorkRpt().get(i).getShow()) {
                    // Deep copy by a JSON round trip, giving every task a separate config to
                    // switch.
                    ReportManageConfigInfo copyInfo = (ReportManageConfigInfo) SerializationUtils.fromJsonString(
                            SerializationUtils.toJsonString(reportManageConfigInfo), ReportManageConfigInfo.class);
                    WorkRptUtil.switchWorkRpt(copyInfo, i);
                    copyInfo.getReportConfig().setDrillingInfo(null);
                    // The current RequestContext and OperationContext are handed to the executor
                    // with the task, and pageId is captured as a local for the lambda.
                    HRThreadExecutorService.execute(() -> {
                        try {
                            ReportInfo newReportInfo = getRptPreViewQueryService().getReportInfo(copyInfo);
                            WorkRptCacheService.saveMulWorkDbCache(copyInfo.getCurWorkRpt().getWorkRptId(), newReportInfo, pageId);
                        } catch (Exception e) {
                            LOGGER.error("queryData error:", e);
                        }

                    }, taskType, RequestContext.get(), OperationContext.get());
                }
            }

        }
    }

    /**
     * 打开用户显示方案配置列表
     */
    private void showUserDisplayForm() {
        // Nothing opens when no config resolves; otherwise the whole config is serialised into the
        // "data" parameter together with the publish type.
        ReportManageConfigInfo reportManageConfigInfo = this.getReportManageConfigInfo();
        if (reportManageConfigInfo == null) {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_userdispscm");
        parameter.setCustomParam("data", SerializationUtils.toJsonString(reportManageConfigInfo));
        parameter.setCustomParam("CUSTOM_PARAM_PUBLISH_TYPE", this.getRptPreViewQueryService().getReportPublishType());
        parameter.setCloseCallBack(new CloseCallBack(this, "userDisplay"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * 更新查询方案
     *
     * @param event
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Three kinds of callback: userDisplay returns a list of scheme id strings, sharescheme
        // returns a map that is forwarded to the scheme control, and ids starting with
        // callback_basedata return the selected base-data rows.
        if (HRStringUtils.equals(event.getActionId(), "userDisplay")) {
            List<String> result = (List<String>) event.getReturnData();
            Object value = this.getModel().getValue("userdispscm");
            // 如果未设置查询方案 只做控件初始化
            if (!Objects.isNull(value)) {
                DynamicObject dyn = (DynamicObject) value;
                long id = dyn.getLong("id");
                // When the returned ids include the id of the scheme currently selected, the
                // selection is cleared; result is read without a null check whenever a scheme is
                // selected.
                if (result.contains(String.valueOf(id))) {
                    this.getModel().setValue("userdispscm", null);
                    this.getView().updateView("userdispscm");
                }
            } else {
                this.getView().updateView("userdispscm");
            }
        } else if (HRStringUtils.equals(event.getActionId(), "sharescheme")) {
            Map<String, Object> dataMap = (Map<String, Object>) event.getReturnData();
            if (dataMap != null) {
                dataMap.put("type", "sharescheme");
                dataMap.put("timestr", System.currentTimeMillis());
                invokeSchemeControl(dataMap);
            }
        } else if (event.getActionId().startsWith("callback_basedata")) {

            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);

            ListSelectedRowCollection returnRows = (ListSelectedRowCollection) event.getReturnData();
            if (null == returnRows || 0 == returnRows.size()) {
                return;
            }
            // The action id has the form callback_basedata!index, and may be extended to five
            // parts !entity!nameField!numberField. For example
            // "callback_basedata!2!e1!fname!fnumber" gives index "2", entity "e1", name field
            // "fname" and number field "fnumber".
            String[] params = event.getActionId().split("!");
            if (params.length > 1 && "callback_basedata".equals(params[0])) {
                String index = params[1];
                ListSelectedRowCollection returnData = (ListSelectedRowCollection) event.getReturnData();
                List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(returnData.size());
                boolean nameIsNull = false;
                // Each selected row becomes an ordered map of id as a string, number and name;
                // nameIsNull records whether any row came back without a name.
                for (ListSelectedRow returnDatum : returnData) {
                    Map<String, Object> data = Maps.newLinkedHashMapWithExpectedSize(16);
                    data.put("id", String.valueOf(returnDatum.getPrimaryKeyValue()));
                    data.put("number", returnDatum.getNumber());
                    data.put("name", returnDatum.getName());
                    nameIsNull = nameIsNull || StringUtils.isEmpty(returnDatum.getName());
                    list.add(data);
                }

                //处理虚拟实体没有返回名称
                if (params.length == 5 && nameIsNull) {
                    String entityNumber = params[2];
                    String name = params[3];
                    String number = params[4];
                    List<String> fields = Lists.newArrayListWithExpectedSize(3);
                    if (!"null".equals(name) && StringUtils.isNotEmpty(name)) {
                        fields.add(name);
                    }
                    if (!"null".equals(number) && StringUtils.isNotEmpty(number)) {
                        fields.add(number);
                    }
                    if (!fields.isEmpty()) {
                        fields.add("id");
                        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                        if (mainEntityType instanceof QueryEntityType) {
                            DynamicObjectCollection queryDyoColl = QueryEntityHelper.getInstance().getQueryDyoColl((QueryEntityType) mainEntityType, String.join(",", fields), new QFilter[]{new QFilter("id", "in", returnData.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray())}, "");
                            for (DynamicObject queryDyo : queryDyoColl) {
                                // Maps are matched by comparing the string id stored in the map
                                // with the queried id string, so both must render the id the same
                                // way.
                                list.stream().filter(data -> data.get("id").equals(queryDyo.getString("id"))).forEach(data -> {
                                    data.put("name", queryDyo.getString(name));
                                    data.put("number", queryDyo.getString(number));
                                });
                            }
                        }
                    }
                }
                //如果点选一笔，且是行政组织层级字段，则设置他的层级
                String fieldAlias = getPageCache().get("clickBaseData_fieldAlias");
                // The level is sent only for a single selection while clickBaseData_fieldAlias is
                // cached. It is the second element of getOrgLevel, computed at the version time
                // from the parameters or at the current time, and the selected primary key must be
                // a Long.
                if (list.size() == 1 && HRStringUtils.isNotEmpty(fieldAlias)) {
                    long admOrgArchitectureId = getOrgArchitectureId(fieldAlias);
                    String formId = this.getView().getFormShowParameter().getFormId();
                    Date versionTime = ReportCenterUtil.getVersionTime(getView().getFormShowParameter().getCustomParams());
                    if (versionTime == null) {
                        versionTime = new Date();
                    }
                    int[] orgLevel = FilterAdminOrgUtils.getOrgLevel((Long) returnData.get(0).getPrimaryKeyValue(), formId, admOrgArchitectureId, versionTime);
                    dataMap.put("level", orgLevel[1]);
                }
                // The payload tells the scheme control which row index to fill, with the row maps
                // and the callback type.
                dataMap.put("index", index);
                dataMap.put("data", list);
                dataMap.put("type", "callback_basedata");
                dataMap.put("timestr", System.currentTimeMillis());
                invokeSchemeControl(dataMap);
            }

        }
    }

    @Override
    public void customEvent(CustomEventArgs ceas) {
        // Custom front-end events are handled entirely by the query service, which is given the
        // page cache.
        this.getRptPreViewQueryService().customEvent(ceas, this.getView().getPageCache());
    }

    /**
     * 重写click方法
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        // Toggles the filter panel. State "1", or no state, collapses it: the filter panel is
        // hidden, the value summary shown, "0" stored and status "pack" sent. State "0" expands
        // it: the panel is shown, the summary hidden, "1" stored and status "expand" sent.
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals(LABEL_AP, source.getKey()) || HRStringUtils.equals(VECTOR_AP, source.getKey())) {
            String vector = getPageCache().get(VECTOR_AP) == null ? "1" : getPageCache().get(VECTOR_AP);
            Vector vectorAp = this.getControl(VECTOR_AP);
            Label control = this.getControl(LABEL_AP);
            Map<String, Object> scheme = new HashMap<>(16);
            scheme.put("type", "vector");
            scheme.put("timestr", System.currentTimeMillis());
            if (HRStringUtils.equals(vector, "1")) {
                control.setText(ResManager.loadKDString("展开过滤", "ReportPreViewPlugin_3",
                        "hrmp-hrptmc-formplugin", new Object[0]));

                vectorAp.setFontClass("kdfont kdfont-shouqi7");
                this.getView().setVisible(Boolean.FALSE, new String[]{FILTER_AP});
                this.getView().setVisible(Boolean.TRUE, new String[]{"filtervalueflexpanelap"});
                getPageCache().put(VECTOR_AP, "0");
                scheme.put("status", "pack");
            } else {
                control.setText(ResManager.loadKDString("收起过滤", "ReportPreViewPlugin_4",
                        "hrmp-hrptmc-formplugin", new Object[0]));
                vectorAp.setFontClass("kdfont kdfont-zhankai4");
                this.getView().setVisible(Boolean.TRUE, new String[]{FILTER_AP});
                this.getView().setVisible(Boolean.FALSE, new String[]{"filtervalueflexpanelap"});

                getPageCache().put(VECTOR_AP, "1");
                scheme.put("status", "expand");
            }
            invokeSchemeControl(scheme);
        }
    }

    /**
     * 为过滤条件动态注册实体属性
     *
     * @param eventArgs
     */
    public void getEntityType(GetEntityTypeEventArgs eventArgs) {
        // The original entity type is cloned so dynamic properties go onto a copy, and a clone
        // failure is raised as KDException. Without filter data the method returns before setting
        // a new type, so the original type stays in use.
        MainEntityType oldMainType = eventArgs.getOriginalEntityType();
        MainEntityType newMainType;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()), new Object[]{});
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);
        if (StringUtils.isEmpty(data)) {
            return;
        }
        List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        for (FilterBo filterBo : filterBos) {
            // FieldPropUtils adds each filter's own property. Admin-org filters also get a
            // db-ignored containsub boolean, and single-select ones with org level enabled a
            // db-ignored lastlevel combo; onGetControl supplies the edits for these keys.
            FieldPropUtils.getProp(filterBo, newMainType);
            if (HRStringUtils.equals(filterBo.getFilterType(), "adminorg")) {
                BooleanProp booleanProp = new BooleanProp();
                booleanProp.setName(CONTAIN_SUB);
                booleanProp.setDisplayName(new LocaleString(CONTAIN_SUB));
                booleanProp.setDbIgnore(true);
                booleanProp.setAlias("");
                newMainType.registerSimpleProperty(booleanProp);
                if (filterBo.getOrgLevel() && !filterBo.getBaseDataMul()) {
                    ComboProp comboProp = new ComboProp();
                    comboProp.setName(LAST_LEVEL);
                    comboProp.setDisplayName(new LocaleString(LAST_LEVEL));
                    comboProp.setDbIgnore(true);
                    comboProp.setAlias("");
                    newMainType.registerSimpleProperty(comboProp);
                }
            }
        }
        // Only after the new type is set do the dynamic fields exist in the model; afterBindData
        // and propertyChanged set values on them.
        eventArgs.setNewEntityType(newMainType);
    }

    /**
     * 重写confirmCallBack
     *
     * @param evt
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Confirming either display-scheme notice from beforeBindData, both raised with the id
        // dispScmChange, calls updateUserDispScmChg for this manage id.
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        if ("dispScmChange".equals(callBackId)) {
            ReportManageService.updateUserDispScmChg(getReportManageConfigInfo().getId());
        }

    }

    /**
     * 是否显示帮助信息
     *
     * @param rptManageId
     * @return
     */
    private boolean isHelp(long rptManageId) {
        // A reportMarkInfo parameter takes precedence: help shows only when its isShow is "1".
        // Without the parameter, the stored setting for the manage id decides.
        String reportMarkStr = (String) getView().getFormShowParameter().getCustomParam("reportMarkInfo");
        if (StringUtils.isNotEmpty(reportMarkStr)) {
            ReportMarkInfo reportMarkInfo = (ReportMarkInfo) SerializationUtils.fromJsonString(reportMarkStr, ReportMarkInfo.class);
            return "1".equals(reportMarkInfo.getIsShow());
        }
        return ReportManageService.isShowReportMark(rptManageId);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        // Runs before binding, so the dynamic filter controls already exist when afterBindData
        // sets their values; the manage config must resolve here as well.
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        ReportManageConfigInfo reportManageConfigInfo = this.getReportManageConfigInfo();
        Long rptManageId = reportManageConfigInfo.getId();
        getView().setVisible(isHelp(rptManageId), new String[]{"lb_help"});
        //管理员调整过显示方案
        if (!isReportPreview(formShowParameter) && !isReportJumpView(formShowParameter)) {
            // On normal pages the administrator's display-scheme change state is checked: "0" is
            // always announced, while "1" is announced only when this report has saved user
            // display schemes.
            String state = ReportManageService.getUserDispScmChgState(rptManageId);
            //1.保存为取消配置
            if ("0".equals(state)) {
                getView().showConfirm(ResManager.loadKDString("管理员已取消当前报表显示方案配置功能，原来显示方案配置已清空，请知悉。",
                        "ReportPreViewPlugin_6",
                        "hrmp-hrptmc-formplugin", new Object[0]), MessageBoxOptions.OK, new ConfirmCallBackListener("dispScmChange", this));
            } else if ("1".equals(state) && ReportManageService.isExistUserDispScmByRptId(rptManageId)) {
                //2.保存为保存配置
                getView().showConfirm(ResManager.loadKDString("管理员已调整本张报表可显示信息，请检查并调整已保存的显示方案。",
                        "ReportPreViewPlugin_7",
                        "hrmp-hrptmc-formplugin", new Object[0]), MessageBoxOptions.OK, new ConfirmCallBackListener("dispScmChange", this));
            }
        }
        // The level combo starts disabled and becomes enabled only once an org value is set.
        this.getView().setEnable(Boolean.FALSE, new String[]{LAST_LEVEL});
        // 动态添加过滤条件面板
        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);
        if (StringUtils.isEmpty(data)) {
            return;
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        for (FilterBo filterBo : filterBoList) {
            // For base-data enum filters the comma-separated default ids are cached as a JSON list
            // under alias + "_selectF7"; for example "1,2" is stored as ["1","2"].
            if (FilterType.BASE_DATA_ENUM.getValue().equals(filterBo.getFilterType())) {
                String bdDefaultValue = filterBo.getBdDefaultValue();
                if (HRStringUtils.isNotEmpty(bdDefaultValue)) {
                    String[] split = bdDefaultValue.split(",");
                    getRptCacheService().putPageCache(filterBo.getFieldAlias() + "_selectF7", SerializationUtils.toJsonString(Arrays.asList(split)));
                }

            }
        }
        // The parsed list is serialised back into the parameter, so later events read this
        // re-serialised form.
        formShowParameter.setCustomParam(FILTER_DATA, SerializationUtils.toJsonString(filterBoList));

        // The dynamic panel is built from the filters and its runtime items are appended to the
        // existing filterflexpanelap container; createControlIndex has to follow so the view can
        // find the new controls by key.
        FlexPanelAp dynamicPanel = this.getRptFilterService().createDynamicPanel(filterBoList, true);
        Container myFldPanel = this.getView().getControl("filterflexpanelap");
        myFldPanel.getItems().addAll(((Container) dynamicPanel.buildRuntimeControl()).getItems());
        this.getView().createControlIndex(myFldPanel.getItems());
    }

    /**
     * 获取报表管控配置信息
     *
     * @return
     */
    private ReportManageConfigInfo getReportManageConfigInfo() {
        // Looked up again on every call from the current show parameter; several callers use the
        // result without a null check.
        return this.getRptPreViewQueryService().getReportManageConfigInfo(this.getView().getFormShowParameter());
    }


    /**
     * 清除多工作表计算结果缓存
     */
    private void clearMulWorkDbCache() {
        // Collects every work report id and clears its per-page result; with no work reports
        // nothing is cleared. It runs on page release, on filter changes and before fresh results
        // are saved.
        ReportManageConfigInfo reportManageConfigInfo = this.getReportManageConfigInfo();
        final List<String> workRptIds = reportManageConfigInfo.getWorkRpt().stream()
                .map(WorkRptInfo::getWorkRptId).collect(Collectors.toList());
        if (!kd.bos.orm.util.CollectionUtils.isEmpty(workRptIds)) {
            WorkRptCacheService.clearMulWorkDbCache(workRptIds, this.getView().getPageId());
        }
    }

    /**
     * 根据F7结果 重绘界面
     *
     * @param propertyChangedArgs
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        // Fields redrawn by the web side (date type "0") only clear the work-report caches and
        // skip the parent handler; every other field goes to the parent, then clears the caches
        // and updates the dependent controls.
        final String fieldKey = propertyChangedArgs.getProperty().getName();
        String webDrawControlKey = getPageCache("webDrawControlKey");
        if (StringUtils.isNotEmpty(webDrawControlKey)) {
            List<String> webDrawControlKeyList = (List<String>) SerializationUtils.fromJsonString(webDrawControlKey, List.class);
            if (webDrawControlKeyList.contains(fieldKey)) {
                clearMulWorkDbCache();
                return;
            }

        }


        super.propertyChanged(propertyChangedArgs);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);
        if (StringUtils.isEmpty(data)) {
            return;
        }
        // 清除多工作表计算结果缓存
        clearMulWorkDbCache();

        // 对行政组织层级下拉框进行赋值
        Object value = propertyChangedArgs.getChangeSet()[0].getNewValue();
        // Only the first entry of the change set is inspected, and value is its new value.
        List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        for (FilterBo filterBo : filterBos) {
            // Org level: an org object rebuilds the level items and selects the start level, null
            // clears the level, and the combo stays enabled only while a value is present.
            if (HRStringUtils.equals(fieldKey, filterBo.getFieldAlias()) && HRStringUtils.equals("adminorg", filterBo.getFilterType()) && filterBo.getOrgLevel()) {
                if (value instanceof DynamicObject) {
                    long admOrgArchitectureId = getOrgArchitectureId(filterBo.getFieldAlias());
                    this.getModel().setValue(LAST_LEVEL, setLevel((DynamicObject) value, admOrgArchitectureId));
                } else if (value == null) {
                    this.getModel().setValue(LAST_LEVEL, null);
                }
                this.getView().setEnable(value == null ? false : true, new String[]{LAST_LEVEL});
            }
            // 行政组织与"包含下级"逻辑关联
            if (HRStringUtils.equals(fieldKey, filterBo.getFieldAlias()) && HRStringUtils.equals(FilterType.ADMIN_ORG.getValue(), filterBo.getFilterType())) {
                // Contain-sub follows the org field: null or an empty multi-select collection
                // resets it to "0" and disables it, while a non-empty collection or a single org
                // enables it.
                if (value == null) {
                    this.getModel().setValue(CONTAIN_SUB, "0");
                    this.getView().setEnable(Boolean.FALSE, new String[]{CONTAIN_SUB});
                } else if (value instanceof DynamicObjectCollection) {
                    DynamicObjectCollection collection = (DynamicObjectCollection) value;
                    if (collection.size() == 0) {
                        this.getModel().setValue(CONTAIN_SUB, "0");
                        this.getView().setEnable(Boolean.FALSE, new String[]{CONTAIN_SUB});
                    } else {
                        this.getView().setEnable(Boolean.TRUE, new String[]{CONTAIN_SUB});
                    }
                } else {
                    this.getView().setEnable(Boolean.TRUE, new String[]{CONTAIN_SUB});
                }
            }
            // Operator changes on number filters: the alias is the part before the last "_opt", so
            // "amount_opt" gives "amount". "between" shows the range panel and hides the single
            // field, and any other operator does the reverse.
            if (fieldKey.endsWith("_opt")&& HRStringUtils.equals(FilterType.NUMBER.getValue(), filterBo.getFilterType())) {
                String fieldAlias = fieldKey.substring(0, fieldKey.lastIndexOf("_opt"));
                if (fieldAlias.equals(filterBo.getFieldAlias())) {
                    if ("between".equals(value)) {
                        this.getView().setVisible(Boolean.FALSE, new String[]{fieldAlias});
                        this.getView().setVisible(Boolean.TRUE, new String[]{fieldAlias + "_" + "filternumberdefvalueap"});
                    } else {
                        this.getView().setVisible(Boolean.TRUE, new String[]{fieldAlias});
                        this.getView().setVisible(Boolean.FALSE, new String[]{fieldAlias + "_" + "filternumberdefvalueap"});
                    }
                }
            }
        }
    }

    /**
     * 为动态添加的过滤条件提供对应的编辑控件
     *
     * @param onGetControlArgs
     */
    @Override
    public void onGetControl(OnGetControlArgs onGetControlArgs) {
        // Supplies edit controls for the keys added at runtime. setControl runs for every filter
        // that matches, so a later filter replaces the control set by an earlier one, and any
        // error is only logged, leaving the control unset.
        super.onGetControl(onGetControlArgs);
        String key = onGetControlArgs.getKey();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam(FILTER_DATA);
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            List<FilterBo> filterBos = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
            for (FilterBo filterBo : filterBos) {
                // The filter's own field is matched case-insensitively, and its edit is built by
                // FieldUtils from the filter.
                if (HRStringUtils.equalsIgnoreCase(key, filterBo.getFieldAlias())) {
                    FieldEdit edit = FieldUtils.getEdit(filterBo, this);
                    onGetControlArgs.setControl(edit);
                }
                if (HRStringUtils.equals(filterBo.getFilterType(), "adminorg")) {
                    // 行政组织层级与包含下级控件
                    if (HRStringUtils.equalsIgnoreCase(key, LAST_LEVEL) && !filterBo.getBaseDataMul()) {
                        ComboEdit comboEdit = new ComboEdit();
                        comboEdit.setKey(LAST_LEVEL);
                        comboEdit.setView(this.getView());
                        onGetControlArgs.setControl(comboEdit);
                    } else if (HRStringUtils.equalsIgnoreCase(key, CONTAIN_SUB)) {
                        ComboEdit integerEdit = new ComboEdit();
                        integerEdit.setKey(CONTAIN_SUB);
                        integerEdit.setView(this.getView());
                        onGetControlArgs.setControl(integerEdit);
                    }
                } else if (HRStringUtils.equals(filterBo.getFilterType(), FilterType.NUMBER.getValue())) {
                    // 数值过滤的比较符与区间值控件
                    if (key.endsWith("_opt")) {
                        // The match is by suffix only: once any number filter is reached, a key
                        // ending in _opt, _beginnumber or _endnumber gets an edit, whichever
                        // number filter it belongs to.
                        onGetControlArgs.setControl(FieldEditUtils.getComboEdit(key, this));
                    } else if (key.endsWith("_beginnumber") || key.endsWith("_endnumber")) {
                        onGetControlArgs.setControl(FieldEditUtils.getDecimalEdit(key, this));
                    }
                }
            }
        } catch (Exception e1) {
            LOGGER.error(e1);
        }
    }

    /**
     * 根据所选行政组织设置层级下拉项，返回起始层级
     *
     * @param value
     */
    private int setLevel(DynamicObject value, long admOrgArchitectureId) {
        // A null org clears the level value and items and returns 0. Otherwise getOrgLevel gives a
        // two-element array of start and end level, and the combo gets one item per level. For
        // example [2, 5] gives items 2, 3, 4 and 5, and 2 is returned for the caller to select.
        // The org id is read from the object's first property.
        ComboEdit comboEdit = this.getControl(LAST_LEVEL);
        if (value == null) {
            this.getModel().setValue(LAST_LEVEL, null);
            comboEdit.setComboItems(null);
            return 0;
        }
        String formId = this.getView().getFormShowParameter().getFormId();
        // The version time from the parameters fixes the point in time the levels are computed
        // for; when there is none, the current time is used.
        Date versionTime = ReportCenterUtil.getVersionTime(this.getView().getFormShowParameter().getCustomParams());
        if (versionTime == null) {
            versionTime = new Date();
        }
        int[] index = FilterAdminOrgUtils.getOrgLevel(value.getLong(0), formId, admOrgArchitectureId, versionTime);
        int startIndexArr = 0;
        int endIndexArr = 1;
        int startIndex = index[startIndexArr];
        int endIndex = index[endIndexArr];

        List<ComboItem> itemList = new ArrayList<>(20);
        for (int curIndex = startIndex; curIndex <= endIndex; curIndex++) {
            String item = curIndex + "";
            itemList.add(new ComboItem(new LocaleString(item), item));
        }
        comboEdit.setComboItems(itemList);


        return startIndex;
    }

    /**
     * F7选择前设置过滤条件与打开参数
     *
     * @param beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Shapes the F7 list for the filter whose alias equals the clicked property. In order it
        // adds report-center permission limits, admin-org parameters, the display-scheme filter,
        // org function parameters, a configured id range and per-field custom filters. Any
        // exception is only logged, and the F7 opens with whatever was set before it.
        try {
            String fieldKey = beforeF7SelectEvent.getProperty().getName();
            String data = (String) this.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
            List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
            MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();
            for (FilterBo filterBo : filterBoList) {
                if (!HRStringUtils.equals(fieldKey, filterBo.getFieldAlias())) {
                    continue;
                }
                Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                String filterType = filterBo.getFilterType();

                // Permission limits apply to pages opened from the report center, except those
                // opened from my subscriptions or a share.
                if (ReportCenterUtil.openFromReportCenter(customParams) && !ReportCenterUtil.openFromMySubscribeOrShare(customParams)) {
                    //如果报表需要权限控制，则要判断一下权限过滤范围
                    buildReportCenterF7PermFilter(beforeF7SelectEvent, filterBo);
                }

                if (HRStringUtils.equals(filterType, FilterType.ADMIN_ORG.getValue())) {
                    //如果存在行政组织字段，且当前报表处在报表中心 我的订阅或我共享打开
                    ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                    // Admin-org F7s open in click-by-filter mode, and the field path without its
                    // last segment is kept as custom_parent_f7_prop.
                    showParameter.setF7ClickByFilter(true);
                    String fieldAlias = filterBo.getFieldAlias();
                    //点击的是那个字段
                    //若fieldAlias = 'entryentity.hpdi_org.number' 获取到的结果是 'entryentity.hpdi_org'
                    getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", fieldAlias.substring(0, fieldAlias.lastIndexOf(".")));

                    //缓存
                    getView().cacheFormShowParameter();

                    // For shared or subscribed pages the admin-org QFilters are appended, with the
                    // version-time parameter passed as searchdate; nothing is added when the list
                    // is empty.
                    List<QFilter> adminOrgQFilters = ReportCenterAdminOrgFilterUtil.getShareAndMySubscribeAdminOrgQFilter(filterBo, customParams);
                    if (!adminOrgQFilters.isEmpty()) {
                        Object versionTime = getView().getFormShowParameter().getCustomParam("versionTime");
                        showParameter.getCustomParams().put("searchdate", versionTime);
                        showParameter.getListFilterParameter().getQFilters().addAll(adminOrgQFilters);
                    }
                    // Structure parameters for subscribed or shared pages use the architecture id
                    // cached for this alias.
                    if (ReportCenterUtil.openFromMySubscribeOrShare(customParams)) {
                        String architectureId = getPageCache("current_orgscheme_type_" + fieldAlias);
                        ReportCenterAdminOrgFilterUtil.setShareAndMySubscribeAdminOrgStructParams(showParameter, architectureId, fieldAlias, customParams);
                    }
                }

                //报表显示方案控件过滤
                if (HRStringUtils.equals(fieldKey, "userdispscm")) {
                    ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                    // Lists display schemes that belong to the current user or to no user, for
                    // this manage id, with the current publish type; for "appMenu" an empty
                    // publish type is accepted as well.
                    QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId()).or(new QFilter("user", "=", QEmptyValue.value));

                    ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo();
                    QFilter reportFormIdFilter = new QFilter("rptmanage", "=", reportManageConfigInfo.getId());
                    filter.and(reportFormIdFilter);

                    String reportPublishType = getRptPreViewQueryService().getReportPublishType();
                    QFilter publishTypeFilter = new QFilter("publishtype", "=", reportPublishType);

                    if ("appMenu".equals(reportPublishType)) {
                        publishTypeFilter.or(new QFilter("publishtype", "=", QEmptyValue.value));
                    }
                    filter.and(publishTypeFilter);
                    showParameter.getListFilterParameter().setFilter(filter);
                }

                //组织字段：传递职能类型与视图方案参数
                if (HRStringUtils.equals(filterBo.getBaseDataNum(), "bos_org") && !filterBo.getVirtualEntityField() && (filterBo.getFieldAlias().endsWith(".name") || filterBo.getFieldAlias().endsWith(".number"))) {
                    String path = filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf("."));
                    IDataEntityProperty prop = AnalyseObjectUtil.parseFieldAliasGetProperty(filterBo.getEntityNumber(), path, entityTypeUtil);
                    if (prop instanceof OrgProp) {
                        OrgProp orgProp = (OrgProp) prop;
                        String orgFunId = orgProp.getOrgFunc();
                        String orgViewSchemeNumber = null;
                        OrgViewSchemeProp orgViewScheme = orgProp.getOrgViewScheme();
                        if (orgViewScheme != null) {
                            orgViewSchemeNumber = orgViewScheme.getNumber();
                        }
                        ListShowParameter fsp = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                        fsp.setCustomParam("orgFuncId", orgFunId);
                        fsp.setCustomParam("orgViewSchemeNumber", orgViewSchemeNumber);
                    }
                }
                //配置了基础资料范围的过滤条件添加
                ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                // A configured id range limits the list to those ids; if parsing yields no ids,
                // nothing is added.
                String bdFilterRange = filterBo.getBdFilterRange();
                if (HRStringUtils.isNotEmpty(bdFilterRange)) {
                    List<Long> idList = IDStringUtils.getLongIds(bdFilterRange);
                    if (idList.size() > 0) {
                        QFilter filter = new QFilter("id", "in", idList);
                        showParameter.getListFilterParameter().getQFilters().add(filter);
                    }
                }
                //自定义过滤参数
                JSONObject customFilterJson = (JSONObject) customParams.get("f7_custom_filter_map");
                // f7_custom_filter_map maps a field alias to a serialised QFilter string, which is
                // deserialised and added; the cast requires a fastjson JSONObject.
                if (null != customFilterJson) {
                    String customFilter = (String) customFilterJson.get(fieldKey);
                    if (StringUtils.isNotEmpty(customFilter)) {
                        showParameter.getListFilterParameter().getQFilters().add(QFilter.fromSerializedString(customFilter));
                    }
                }

            }

        } catch (Exception exception) {
            LOGGER.error(exception);
        }
    }


    private void buildReportCenterF7PermFilter(BeforeF7SelectEvent beforeF7SelectEvent, FilterBo filterBo) {
        // Does nothing without a reportId parameter and a field id. Admin-org fields switch the F7
        // to the org permission tree list and receive the struct ids the user may use, the field
        // id, the report id and the cached architecture id. Other field types get the field
        // permission QFilter, for non-super users only.
        Long reportId = (Long) this.getView().getFormShowParameter().getCustomParam("reportId");
        long currUserId = RequestContext.get().getCurrUserId();
        String fieldId = filterBo.getFieldId();
        String filterType = filterBo.getFilterType();
        String fieldAlias = filterBo.getFieldAlias();
        if (reportId != null && HRStringUtils.isNotEmpty(fieldId)) {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();

            if (FilterType.ADMIN_ORG.getValue().equals(filterType)) {
                LOGGER.info("beforeF7Select_getAdminOrgStruct_currentId = {},reportId = {},fieldId = {}", currUserId, reportId, fieldId);
                List<Long> structIds;
                // Super users get an empty struct list instead of a permission lookup.
                if (!PermissionServiceHelper.isSuperUser(currUserId)) {
                    structIds = Lists.newArrayList(RptPermService.getStructIds(currUserId, reportId, Long.parseLong(fieldId)));
                } else {
                    structIds = Lists.newArrayListWithExpectedSize(0);
                }
                LOGGER.info("beforeF7Select_final_getStructIds= {}", structIds);
                showParameter.setCustomParam("struct_project_ids", SerializationUtils.toJsonString(structIds));
                showParameter.setCustomParam("custom_parent_f7_prop", "report_pre_org_field");
                showParameter.setCustomParam("adminOrgFieldId", fieldId);
                showParameter.setCustomParam("reportId", String.valueOf(reportId));

                String architectureId = getPageCache("current_orgscheme_type_" + fieldAlias);
                showParameter.setCustomParam("currentAdminOrgStruct", architectureId);

                showParameter.setFormId("hrptmc_orgpermtreelistf7");
                showParameter.setBillFormId("hrptmc_adminorghr");
                LOGGER.info("beforeF7Select_buildF7PermFilter_showParameter_customParam = {}", showParameter.getCustomParams());
                LOGGER.info("beforeF7Select_buildF7PermFilter_showParameter = {}", showParameter);
            }

            if (!PermissionServiceHelper.isSuperUser(currUserId)) {
                LOGGER.info("beforeF7Select_getReportCenterF7QFilter userId: {}, reportId: {}", currUserId, reportId);
                QFilter qFilter = null;
                // Admin-org fields get no QFilter here, since their limits travel as struct ids.
                if (!FilterType.ADMIN_ORG.getValue().equals(filterType)) {
                    qFilter = RptPermService.getQueryFieldPerm(currUserId, reportId, Long.parseLong(fieldId));
                }

                LOGGER.info("beforeF7Select_getReportCenterF7QFilter: {}", qFilter);
                if (qFilter != null) {
                    // For historical base data the permission filter is moved to the boid property
                    // instead of its original one.
                    if (filterBo._getHisBaseData()) {
                        qFilter.__setProperty("boid");
                        LOGGER.info("beforeF7Select_change_qFilter_property: {}", qFilter);
                    }
                    showParameter.getListFilterParameter().getQFilters().add(qFilter);
                }
            }
        }
    }

    @Override
    public AbstractFormPlugin getPlugin() {
        return this;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Help opens the help popup; every other operation gets skipCheckDataPermission set to
        // "true" on its option. A query also drops the custom where/on filters cached earlier.
        AbstractOperate op = (AbstractOperate) args.getSource();

        String operateKey = op.getOperateKey();
        FormShowParameter parameter = this.getView().getFormShowParameter();
        ReportManageConfigInfo info = this.getReportManageConfigInfo();
        if ("help".equals(operateKey)) {
            String reportMarkStr = (String) parameter.getCustomParam("reportMarkInfo");
            // info is used without a null check, so a config must resolve when help is clicked.
            ReportManagePopUtil.openRptHelpPop(this, info.getId(), reportMarkStr);
        }
        //其他操作跳过平台数据权限校验
        else {
            OperateOption operateOption = op.getOption();
            operateOption.setVariableValue("skipCheckDataPermission", "true");
        }
        if (OP_QUERY.equals(operateKey)) {
            this.getPageCache().remove(CACHE_WHERE_CUS_QFILTER);
            this.getPageCache().remove(CACHE_ON_CUS_QFILTER);
        }

        //给前端发送事件，获取表头名称与容器宽度
        if ("getheadwidth".equals(operateKey)) {
            Map<String, Object> map = Maps.newLinkedHashMapWithExpectedSize(4);
            map.put("eventKey", "getheadwidth");
            map.put("timestr", System.currentTimeMillis());
            invokeControl(map);
        }

    }

    public boolean isReportPreview(FormShowParameter formShowParameter) {
        // The flag must be the string "true" in the custom parameters; null, any other string or a
        // Boolean counts as false.
        return "true".equals(formShowParameter.getCustomParam("mark_is_report_preview"));
    }

    private boolean isReportJumpView(FormShowParameter formShowParameter) {
        return "true".equals(formShowParameter.getCustomParam("mark_is_report_jump_view"));
    }

    private long getOrgArchitectureId(String fieldAlias) {
        // The architecture id is cached per alias; when none is cached, the fixed default 1010 is
        // used, and a non-numeric entry throws NumberFormatException.
        String architectureId = getPageCache().get("current_orgscheme_type_" + fieldAlias);
        return HRStringUtils.isEmpty(architectureId) ? 1010L : Long.parseLong(architectureId);
    }

    /**
     * 工作报表生成图片缓存
     *
     * @param reportManageConfigInfo 管控信息
     */
    private void sendPicData(ReportManageConfigInfo reportManageConfigInfo) {
        //清空当前下钻缓存信息
        reportManageConfigInfo.getReportConfig().setDrillingInfo(null);
        // For each work report of type 2, 3 or 4 the config is switched to it and a result
        // obtained; types 0, 1 and any others are skipped. The drilling entry is removed at every
        // step and put back at the end, and the results go to the front end as a genPic event
        // keyed by work report id.
        Map<String, RptDrawOptCallBackInfo> drawMap = Maps.newHashMapWithExpectedSize(reportManageConfigInfo.getWorkRpt().size());
        String curWorkId = reportManageConfigInfo.getCurWorkRpt().getWorkRptId();
        String drillUrl = getPageCache("drillingInfo");

        for (int i = 0; i < reportManageConfigInfo.getWorkRpt().size(); i++) {
            //清空下钻信息
            removePageCache("drillingInfo");
            WorkRptInfo workRptInfo = reportManageConfigInfo.getWorkRpt().get(i);
            String workRptId = workRptInfo.getWorkRptId();
            ReportConfigInfo reportConfig = workRptInfo.getReportConfig();
            String type = reportConfig.getType();
            // Type "2" falls through into the branch shared with "3" and "4".
            switch (type) {
                case "0":
                    break;
                case "1":
                    break;
                case "2":
                    // 按照管控中工作报表顺序进行生成图片
                    // 此处不做绘制，绘图由前端完成
                case "3":
                case "4":
                    try {
                        // 更换当前工作表
                        WorkRptUtil.switchWorkRpt(reportManageConfigInfo, workRptId);
                        ReportInfo reportInfo;
                        // 如果与当前工作表相同直接查询并设置传参
                        if (HRStringUtils.equals(curWorkId, workRptId) && !HRStringUtils.isEmpty(drillUrl)) {
                            putPageCache("drillingInfo", drillUrl);
                            reportInfo = getRptPreViewQueryService().getReportInfo(reportManageConfigInfo);
                        } else { //否则优先从缓存中获取
                            reportInfo = WorkRptCacheService.getMulWork4DbCache(workRptId, reportManageConfigInfo.getReportConfig().getType(),
                                    this.getView().getPageId());
                            if(null == reportInfo) reportInfo = getRptPreViewQueryService().getReportInfo(reportManageConfigInfo);
                        }
                        drawMap.put(workRptId, new RptDrawOptCallBackInfo(reportInfo, false, true, false));
                    } catch (Exception e) {
                        // A work report that fails is logged and left out of drawMap, so the front
                        // end receives no picture data for it.
                        LOGGER.error("sendPicData_queryData_error:", e);
                    }
                    break;
                default:
                    break;
            }
        }
        // 再次将当前下钻信息置入缓存中
        putPageCache("drillingInfo", drillUrl);

        Map<String, Object> map = Maps.newLinkedHashMapWithExpectedSize(4);
        map.put("eventKey", "genPic");
        map.put("timestr", System.currentTimeMillis());
        map.put("data", drawMap);
        invokeControl(map);
    }

    private boolean hasPic(List<WorkRptInfo> workRptInfoList) {
        // Returns true as soon as any work report has type 2, 3 or 4; an empty list, or one with
        // only types 0, 1 or others, gives false.
        for (WorkRptInfo workRptInfo : workRptInfoList) {
            ReportConfigInfo reportConfig = workRptInfo.getReportConfig();
            String type = reportConfig.getType();
            switch (type) {
                case "0":
                    continue;
                case "1":
                    continue;
                case "2":
                case "3":
                case "4":
                    return true;
            }
        }
        return false;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // The parent runs first, and the data-change check is then switched off regardless of what
        // the parent set.
        super.beforeClosed(e);
        //屏蔽平台前端的弹框 "当前页面数据已修改，是否保存？"
        e.setCheckDataChange(false);
    }
}
