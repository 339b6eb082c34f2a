/*
 * Decides where a report page gets its configuration and checks that required filters are filled
 * before a query. getReportManageConfigInfo picks one of three sources from the form's custom
 * parameters: preview JSON, a report id for jump view, or the form id with a stored history
 * version preferred. It then overlays page-cache state on that configuration: the current work
 * sheet, header filters and column widths. validateIsMustAndShowMessage walks the filter list and
 * reads each value from the page cache (BASE_DATA_ENUM selections, vest dates) or from the data
 * model. It joins the captions of required filters that have no value. All cache access goes
 * through the inherited ReportService helpers.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.HeadFilterInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManageUtil;

import org.apache.commons.collections.MapUtils;

/**
 * @description 报表预览service
 */
public class PreViewService extends ReportService {

    /**
     * data model
     */
    protected final IDataModel dataModel;

    private static final Log LOGGER = LogFactory.getLog(PreViewService.class);

    /**
     * 构造方法
     */
    public PreViewService(final AbstractFormPlugin plugin, final ReportCacheService rptCacheService, final IDataModel dataModel) {
        super(plugin, rptCacheService);
        // Kept for validateIsMust, which reads ordinary filter values and companion fields such as
        // alias_opt straight from the model.
        this.dataModel = dataModel;
    }

    /**
     * 判断是否为报表预览
     */
    protected boolean isReportPreview(FormShowParameter formShowParameter) {
        // Only the exact string "true" counts; a missing parameter, or a Boolean instead of a
        // String, gives false.
        return ("true".equals(formShowParameter.getCustomParam("mark_is_report_preview")));
    }

    /**
     * 判断是否为报表跳转查看
     */
    protected boolean isReportJumpView(FormShowParameter formShowParameter) {
        // Same rule as the preview flag, applied to the jump-view parameter.
        return ("true".equals(formShowParameter.getCustomParam("mark_is_report_jump_view")));
    }

    /**
     * 校验必填项，并返回提示
     */
    protected String validateIsMustAndShowMessage(List<FilterBo> filterBoList) {
        List<String> operateErrorInfoList = validateIsMust(filterBoList);
        // Returns null rather than an empty string when every required filter has a value, so
        // callers test for null.
        if (operateErrorInfoList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // 拼接未填写的过滤项名称
            for (String operateErrorInfo : operateErrorInfoList) {
                // Each caption gets a trailing separator and the last one is cut off after the
                // loop, e.g. [A, B] gives "A、B、" and then "A、B".
                sb.append(operateErrorInfo).append("、");
            }
            sb.delete(sb.lastIndexOf("、"), sb.length());
            return sb.toString();
        }
        return null;
    }

    /**
     * 校验必填项，返回未填写的过滤项名称
     */
    private List<String> validateIsMust(List<FilterBo> filterBoList) {
        List<String> operateErrorInfoList = new ArrayList<>();
        // Each filter is routed by type: BASE_DATA_ENUM selections come from the page cache key
        // alias_selectF7, date filters go to mustDate, and all others are read from the data
        // model; a missing value adds the caption in the current request language.
        for (FilterBo filterBo : filterBoList) {
            if (HRStringUtils.equals(FilterType.BASE_DATA_ENUM.getValue(), filterBo.getFilterType())) {
                String selectF7 = getPageCache(filterBo.getFieldAlias() + "_selectF7");
                if (filterBo.getMustInput()) {
                    if (HRStringUtils.isEmpty(selectF7)) {
                        operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                    } else {
                        // The cached selection is a JSON list of strings; one empty string and one
                        // null are dropped (List.remove removes only the first match), so ["",
                        // "1"] counts as filled and [""] as missing.
                        List<String> ids = SerializationUtils.fromJsonStringToList(selectF7, String.class);
                        ids.remove("");
                        ids.remove(null);
                        if (ids.size() == 0) {
                            operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                        }
                    }
                }
            } else {
                if (filterBo.getFilterType().equals("date")) {
                    mustDate(operateErrorInfoList, filterBo);
                } else {
                    Object value = dataModel.getValue(filterBo.getFieldAlias());
                    if (filterBo.getMustInput()) {
                        if (filterBo.getFilterType().equals(FilterType.NUMBER.getValue())) {
                            // Number filters keep their operator in the field alias_opt; with
                            // "between", both alias_beginnumber and alias_endnumber must be
                            // non-blank, and then continue skips the remaining checks.
                            String opt = (String) dataModel.getValue(filterBo.getFieldAlias() + "_" + "opt");
                            if (opt.equals("between")) {
                                Object startNumber = dataModel.getValue(filterBo.getFieldAlias() + "_" + "beginnumber");
                                Object endNumber = dataModel.getValue(filterBo.getFieldAlias() + "_" + "endnumber");
                                if (!StringUtils.isBlank(startNumber) && !StringUtils.isBlank(endNumber)) {
                                    continue;
                                }
                                operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                                continue;
                            }
                        }
                        // This else-if chain stops at the first matching branch: strings test for
                        // empty, any other type tests the main value for blank, and only a
                        // non-blank value reaches the enum and multi-base-data checks below.
                        if (filterBo.getFilterType().equals(FilterType.STRING.getValue()) && StringUtils.isEmpty((String) value)) {
                            operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                        } else if (!filterBo.getFilterType().equals(FilterType.STRING.getValue()) && StringUtils.isBlank(value)) {
                            operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                        } else if (filterBo.getFilterType().equals(FilterType.ENUM.getValue())) {
                            // Enum values are stored as one comma-joined string; after splitting,
                            // one empty element is removed and the filter is missing only if
                            // nothing is left, e.g. "a,b" gives two items and passes.
                            String[] split = ((String) value).split(",");
                            List<String> list = new ArrayList<>(Arrays.asList(split));
                            list.remove("");
                            if (list.size() == 0) {
                                operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                            }
                        } else if (filterBo.getFilterType().equals(FilterType.BOOLEAN.getValue()) && StringUtils.isEmpty((String) value)) {
                            operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                        } else if ((value instanceof MulBasedataDynamicObjectCollection) && filterBo.getMustInput() && ((MulBasedataDynamicObjectCollection) value).size() == 0) {
                            operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                        }
                    }
                }
            }
        }
        return operateErrorInfoList;
    }

    /**
     * Date filters are checked by date type: type "0" reads a JSON vest date from the page cache
     * key alias_vestdate and passes it to isVestEmpty, and type "1" requires a non-null model
     * value; other date types are never reported.
     */
    private void mustDate(List<String> operateErrorInfoList, FilterBo filterBo) {
        String vestDate = getPageCache(filterBo.getFieldAlias() + "_vestdate");
        if (filterBo.getMustInput()) {
            boolean flag = HRStringUtils.equals(filterBo.getDateType(), "0") && isVestEmpty(vestDate);
            if (flag) {
                operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
            } else if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
                Object value = dataModel.getValue(filterBo.getFieldAlias());
                if (value == null) {
                    operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                }
            }
        }
    }

    private boolean isVestEmpty(String vestDate) {
        // The vest date counts as missing at the first empty level: blank string, empty map,
        // absent or empty datePickerContent, empty list, or any blank list element. So ["x", ""]
        // is missing, while a non-empty string or a fully filled list passes.
        if (HRStringUtils.isEmpty(vestDate)) {
            return true;
        }
        Map<String, Object> vestMap = (Map) SerializationUtils.fromJsonString(vestDate, Map.class);
        if (MapUtils.isEmpty(vestMap)) {
            return true;
        }
        Object datePickerContent = vestMap.get("datePickerContent");
        if (Objects.isNull(datePickerContent)) {
            return true;
        }
        if (datePickerContent instanceof String && HRStringUtils.isEmpty((String) datePickerContent)) {
            return true;
        }
        if (datePickerContent instanceof List) {
            if (CollectionUtils.isEmpty((List) datePickerContent)) {
                return true;
            }
            List<String> list = (List) datePickerContent;
            for (String str : list) {
                if (HRStringUtils.isEmpty(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取当前工作表id
     */
    protected String getCurRptWorkId() {
        // Falls back to "0" when nothing is cached; getReportManageConfigInfo treats "0" as no
        // current work sheet and leaves every sheet's visibility as loaded.
        return getPageCache("curRptWorkId", String.class, "0");
    }

    /**
     * 获取报表配置信息
     */
    public ReportManageConfigInfo getReportManageConfigInfo(FormShowParameter formShowParameter) {
        ReportManageConfigInfo reportManageConfigInfo = null;
        // The three sources exclude each other and are checked in this order, so a form flagged as
        // both preview and jump view is handled as a preview.
        if (isReportPreview(formShowParameter)) {
            String reportManage = (String) formShowParameter.getCustomParam("reportManageConfigInfo");
            if (StringUtils.isNotEmpty(reportManage)) {
                reportManageConfigInfo = (ReportManageConfigInfo) SerializationUtils.fromJsonString(reportManage, ReportManageConfigInfo.class);
            } else {
                // With no JSON the result stays null, and every overlay step below is skipped by
                // its null check; the name is still cached from rptname.
                LOGGER.error("error in getReportManageConfigInfo, preview fail !");
            }
            this.putPageCache("name", formShowParameter.getCustomParam("rptname"));
        } else if (isReportJumpView(formShowParameter)) {
            // reportId is cast straight to Long, so the parameter has to be stored as a Long; an
            // unknown id returns null before any cache overlay.
            DynamicObject reportManageDy = ReportManageService.getRptManage((Long) formShowParameter.getCustomParam("reportId"));
            if (reportManageDy == null) {
                return null;
            }
            reportManageConfigInfo = ReportManageUtil.getReportManageConfigInfo(reportManageDy);
            this.putPageCache("name", reportManageDy.getString("name"));
        } else {
            DynamicObject reportManageDy = ReportManageService.getRptManage(formShowParameter.getFormId());
            if (reportManageDy == null) {
                return null;
            }
            // 报表配置信息：优先取历史版本
            reportManageConfigInfo = ReportHisPageService.switchReportConfigHisVersion(reportManageDy, formShowParameter);
            // The page name is cached only on the fallback to the current configuration, not when
            // a history version is returned.
            if (reportManageConfigInfo == null) {
                reportManageConfigInfo = ReportManageUtil.getReportManageConfigInfo(reportManageDy);
                this.putPageCache("name", reportManageDy.getString("name"));
            }
            // Only configurations opened through the form id get the publish-query flag; preview
            // and jump view leave it as loaded.
            reportManageConfigInfo.setPublishQuery(true);
        }

        String curRptWorkId = getCurRptWorkId();
        if (!"0".equals(curRptWorkId) && null != reportManageConfigInfo) {
            // 仅显示当前工作表
            reportManageConfigInfo.getWorkRpt().forEach(info -> info.setShow(curRptWorkId.equals(info.getWorkRptId())));
        }

        if (null != reportManageConfigInfo) {
            final String headFilterInfoStr = getPageCache("reportHeadFilter");
            if (StringUtils.isNotEmpty(headFilterInfoStr)) {
                List<HeadFilterInfo> hf = SerializationUtils.fromJsonStringToList(headFilterInfoStr, HeadFilterInfo.class);
                // Cached header filters replace the configured ones, so filter state set on the
                // page is applied again each time the configuration is built.
                reportManageConfigInfo.getReportConfig().setHf(hf);
            }
            final String headWidthStr = getPageCache("headwidth");
            if (StringUtils.isNotEmpty(headWidthStr)) {
                // The cached width entry applies to one work sheet only: its columnSize map
                // replaces the widths of the sheet whose id equals workRptId, and other sheets
                // keep theirs.
                Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(headWidthStr, Map.class);
                final String workRptId = (String) map.get("workRptId");
                final Map<String, Integer> columnSize = (Map<String, Integer>) map.get("columnSize");
                for (WorkRptInfo workRptInfo : reportManageConfigInfo.getWorkRpt()) {
                    if (workRptId.equals(workRptInfo.getWorkRptId())) {
                        workRptInfo.setColumnSize(columnSize);
                    }
                }
            }
            // If any work sheet has report config type "1", every report filter gets
            // setContainSub("1"); an empty or null filter list is left alone.
            if (reportManageConfigInfo.getWorkRpt().stream().anyMatch(workRptInfo -> ("1".equals(workRptInfo.getReportConfig().getType())))) {
                if (!CollectionUtils.isEmpty(reportManageConfigInfo.getFilter()))
                    for (FilterBo filterBo : reportManageConfigInfo.getFilter()) {
                        filterBo.setContainSub("1");
                    }
            }
        }
        return reportManageConfigInfo;
    }

    /**
     * 获取报表的发布类型，默认为appMenu
     */
    public String getReportPublishType() {
        // Defaults to "appMenu"; any non-null custom value, whatever its type, is turned into text
        // with String.valueOf.
        String publishType = "appMenu";
        Object CustomPublishType = plugin.getView().getFormShowParameter().getCustomParam("CUSTOM_PARAM_PUBLISH_TYPE");
        if (CustomPublishType != null) {
            publishType = String.valueOf(CustomPublishType);
        }
        return publishType;
    }

}
