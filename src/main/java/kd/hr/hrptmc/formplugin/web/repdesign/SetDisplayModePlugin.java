/*
 * A dialog that edits how one report row field is displayed: its display mode, the org version
 * date, whether disabled items show, and org drilling. All inputs arrive as custom show
 * parameters: JSON for the field, the report's rows, the filters and the report config, plus a
 * mulWorkRpt flag. beforeBindData loads the field's saved settings into the model and keeps a
 * string copy of each in the page cache. propertyChanged and setVisible keep the dependent fields
 * in step with the chosen mode. On "enter", beforeDoOperation can block tree mode, and
 * afterDoOperation either closes without returning anything when nothing changed or sends the
 * updated field JSON back to the parent.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

public final class SetDisplayModePlugin extends AbstractFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(SetDisplayModePlugin.class);
    /**
     * These model field keys also serve as page cache keys, so each snapshot taken in
     * beforeBindData can be read back under the same name in afterDoOperation.
     */
    private static final String DISPLAY_MODE = "displaymode";
    private static final String ORG_VERSION_DATE = "orgversiondate";
    private static final String SHOW_DISABLE = "showdisable";

    private static final String ORG_DRILLING = "orgdrilling";

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String key = evt.getProperty().getName();
        if (HRStringUtils.equals(DISPLAY_MODE, key)) {
            // Only the first change set entry is read; its new value is the mode string that
            // drives which fields are shown.
            setVisible((String) evt.getChangeSet()[0].getNewValue());
        }
    }

    /**
     * 行政组织字段是否必录
     *
     * @return boolean
     */
    private boolean isOrgMust() {
        // Returns true at the first filter whose type is "adminorg" and whose mustInput is set; an
        // empty or absent list gives false.
        String filterBoListStr = (String) this.getView().getFormShowParameter().getCustomParam("filterBoList");
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(filterBoListStr, FilterBo.class);
        if (!CollectionUtils.isEmpty(filterBoList)) {
            for (FilterBo filterBo : filterBoList) {
                if ("adminorg".equals(filterBo.getFilterType()) && filterBo.getMustInput()) {
                    // 行政组织
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否为多工作表
     *
     * @return boolean
     */
    private boolean isMulWorkRpt() {
        // The custom param is cast and unboxed directly to a primitive boolean.
        return (boolean) this.getView().getFormShowParameter().getCustomParam("mulWorkRpt");
    }

    /**
     * 切换显示模式联动
     *
     * @param displaymode 显示模式
     */
    private void setVisible(String displaymode) {
        // In tree mode, version date and show-disable are shown and drilling is hidden. Drilling
        // is also forced to false, so a hidden value cannot be saved.
        if ("tree".equals(displaymode)) {
            this.getView().setVisible(true, new String[]{ORG_VERSION_DATE, SHOW_DISABLE});
            this.getView().setVisible(false, new String[]{ORG_DRILLING});
            this.getModel().setValue(ORG_DRILLING, false);
        } else {
            this.getView().setVisible(false, new String[]{ORG_VERSION_DATE, SHOW_DISABLE});
            // In any other mode, drilling is offered only when isOnlyAdminOrgDimension holds;
            // otherwise it is hidden and cleared.
            boolean showOrgDrilling = isOnlyAdminOrgDimension();
            this.getView().setVisible(showOrgDrilling, new String[]{ORG_DRILLING});
            if (!showOrgDrilling) {
                this.getModel().setValue(ORG_DRILLING, false);
            }
        }
    }

    /**
     * 当前报表配置的行维度字段中，是否仅存在唯一且复杂类型为行政组织的维度字段
     *
     * @return true:是，false:否
     */
    private boolean isOnlyAdminOrgDimension() {
        String rowsStr = (String) this.getView().getFormShowParameter().getCustomParam("rows");
        if (HRStringUtils.isEmpty(rowsStr)) {
            return false;
        }
        List<RowFieldInfo> rows = SerializationUtils.fromJsonStringToList(rowsStr, RowFieldInfo.class);
        if (CollectionUtils.isEmpty(rows)) {
            return false;
        }
        // 过滤出类型是维度字段的数据
        List<RowFieldInfo> dimensionRows = rows.stream()
                .filter(row -> "1".equals(row.getGroupName().getType()))
                .collect(Collectors.toList());
        return dimensionRows.size() == 1 &&
                FieldComplexType.ADMIN_ORG.getValue().equals(dimensionRows.get(0).getGroupName().getComplexType());
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String fieldInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("fieldInfo");
        RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
        String displayMode = rowFieldInfo.getGroupName().getDisplayMode();
        if (StringUtils.isNotEmpty(displayMode)) {
            // The mode is cached before it is set so afterDoOperation can detect edits. setVisible
            // is called below, once drilling is loaded, so visibility matches the loaded mode and
            // a hidden drilling is cleared. When the saved mode is empty, nothing is cached and
            // visibility is left as it is.
            this.getPageCache().put(DISPLAY_MODE, displayMode);
            this.getModel().setValue(DISPLAY_MODE, displayMode);
        }
        boolean showDisable = rowFieldInfo.getGroupName().getShowDisable();
        // The page cache holds strings, so the booleans are stored as "true" or "false" and read
        // back with Boolean.parseBoolean.
        getPageCache().put(SHOW_DISABLE, showDisable + "");
        this.getModel().setValue(SHOW_DISABLE, showDisable);

        boolean orgDrilling = rowFieldInfo.getGroupName().getOrgDrilling();
        getPageCache().put(ORG_DRILLING, orgDrilling + "");
        this.getModel().setValue(ORG_DRILLING, orgDrilling);
        if (StringUtils.isNotEmpty(displayMode)) {
            setVisible(displayMode);
        }

        String filterBoListStr = (String) getView().getFormShowParameter().getCustomParam("filterBoList");
        List<FilterBo> tempList = SerializationUtils.fromJsonStringToList(filterBoListStr, FilterBo.class);
        // Only date type filters supply choices for the org version date combo.
        List<FilterBo> filterBoList = tempList.stream().filter(filterBo -> filterBo.getFilterType().equals(FilterType.DATE.getValue())).collect(Collectors.toList());
        List<ComboItem> items = new ArrayList<>();
        // "curdate" is always the first item, and it doubles as the fallback when a saved value is
        // no longer offered.
        ComboItem cur_datestring_start = new ComboItem();
        cur_datestring_start.setCaption(new LocaleString(ResManager.loadKDString("当前日期", "SetDisplayModePlugin_1", "hrmp-hrptmc-formplugin", new Object[0])));
        cur_datestring_start.setValue("curdate");
        items.add(cur_datestring_start);
        for (FilterBo filterBo : filterBoList) {
            // A filter with date type "0" yields two items. For example, field alias "hiredate"
            // gives "hiredate_start" and "hiredate_end", with captions built from the filter alias
            // in the current language. Any other date type yields one item keyed by the alias
            // itself.
            if ("0".equals(filterBo.getDateType())) {
                ComboItem startFilter = new ComboItem();
                startFilter.setCaption(new LocaleString(String.format(Locale.ROOT, ResManager.loadKDString("%s.开始", "SetDisplayModePlugin_2", "hrmp-hrptmc-formplugin", new Object[0]), filterBo.getFilterAlias().get(Lang.get().toString()))));
                startFilter.setValue(filterBo.getFieldAlias() + "_start");
                items.add(startFilter);
                ComboItem endFilter = new ComboItem();
                endFilter.setCaption(new LocaleString(String.format(Locale.ROOT, ResManager.loadKDString("%s.结束", "SetDisplayModePlugin_3", "hrmp-hrptmc-formplugin", new Object[0]), filterBo.getFilterAlias().get(Lang.get().toString()))));
                endFilter.setValue(filterBo.getFieldAlias() + "_end");
                items.add(endFilter);
            } else {
                ComboItem filterItem = new ComboItem();
                filterItem.setCaption(new LocaleString(filterBo.getFilterAlias().get(Lang.get().toString())));
                filterItem.setValue(filterBo.getFieldAlias());
                items.add(filterItem);
            }
        }
        ComboEdit versionDateControl = (ComboEdit) this.getView().getControl(ORG_VERSION_DATE);
        versionDateControl.setComboItems(items);
        String orgVersionDate = rowFieldInfo.getGroupName().getOrgVersionDate();
        if (StringUtils.isNotEmpty(orgVersionDate)) {
            // A saved version date that no current date filter produces is replaced by "curdate"
            // before it is cached and set. An empty saved value is left untouched and not cached.
            List<String> dateNumbers = items.stream().map(ComboItem::getValue).collect(Collectors.toList());
            if (!dateNumbers.contains(orgVersionDate)) {
                orgVersionDate = "curdate";
            }
            this.getPageCache().put(ORG_VERSION_DATE, orgVersionDate);
            this.getModel().setValue(ORG_VERSION_DATE, orgVersionDate);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Validation applies only to "enter" in tree mode, and only when a reportConfigInfo string
        // is supplied.
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("enter".equals(operateKey)) {
            String displayMode = (String) this.getModel().getValue(DISPLAY_MODE);
            if ("tree".equals(displayMode)) {
                String reportConfigInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("reportConfigInfo");
                if (StringUtils.isNotEmpty(reportConfigInfoStr)) {
                    ReportConfigInfo reportConfig = SerializationUtils.fromJsonString(reportConfigInfoStr, ReportConfigInfo.class);
                    // Every conflicting setting is collected, so the user sees all reasons at once
                    // rather than only the first.
                    List<String> finalMsg = Lists.newArrayListWithCapacity(10);
                    if (reportConfig.getTotal()) {
                        finalMsg.add(ResManager.loadKDString("开启总计行时无法设置显示方式，请关闭总计行后重试。", "SetDisplayModePlugin_4", "hrmp-hrptmc-formplugin", new Object[0]));
                    }
                    if (reportConfig.getPage()) {
                        finalMsg.add(ResManager.loadKDString("开启表格分页时无法设置显示方式，请关闭表格分页后重试。", "SetDisplayModePlugin_5", "hrmp-hrptmc-formplugin", new Object[0]));
                    }
                    if (reportConfig.getShowSeq()) {
                        finalMsg.add(ResManager.loadKDString("开启显示行序号时无法设置显示方式，请关闭显示行序号后重试。", "SetDisplayModePlugin_6", "hrmp-hrptmc-formplugin", new Object[0]));
                    }
                    if (reportConfig.getMergeCell()) {
                        finalMsg.add(ResManager.loadKDString("开启合并同类单元格时无法设置显示方式，请关闭合并同类单元格后重试。", "SetDisplayModePlugin_7", "hrmp-hrptmc-formplugin", new Object[0]));
                    }
                    // Tree mode also requires a mandatory admin org filter and rejects
                    // multi-worksheet reports.
                    if (!isOrgMust()) {
                        finalMsg.add(ResManager.loadKDString("筛选器内未配置行政组织筛选器或行政组织筛选器非必选，请配置组织筛选器后重试。", "SetDisplayModePlugin_8", "hrmp-hrptmc-formplugin", new Object[0]));
                    }
                    if (isMulWorkRpt()) {
                        finalMsg.add(ResManager.loadKDString("多工作表场景下无法开启行政组织树形展示", "SetDisplayModePlugin_10", "hrmp-hrptmc-formplugin", new Object[0]));
                    }
                    // A single reason is shown as a tip. Several reasons are joined with CRLF in a
                    // confirm box with only an OK button. Either way the enter operation is
                    // cancelled.
                    if (!CollectionUtils.isEmpty(finalMsg)) {
                        if (finalMsg.size() == 1) {
                            this.getView().showTipNotification(finalMsg.get(0));
                        } else {
                            String msg = ResManager.loadKDString("无法切换显示方式。请修改后重试。", "SetDisplayModePlugin_9", "hrmp-hrptmc-formplugin", new Object[0]);
                            this.getView().showConfirm(msg, String.join("\r\n", finalMsg), MessageBoxOptions.OK, ConfirmTypes.Save, null, null);
                        }
                        args.setCancel(true);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("enter".equals(operateKey)) {
            String displayMode = (String) this.getModel().getValue(DISPLAY_MODE);
            String orgVersionDate = (String) this.getModel().getValue(ORG_VERSION_DATE);
            boolean showDisable = (boolean) this.getModel().getValue(SHOW_DISABLE);
            boolean orgDrilling = (boolean) this.getModel().getValue(ORG_DRILLING);
            // All four current values must equal their cached strings for the dialog to close
            // without returning data; any difference falls through to building the result.
            if (displayMode.equals(this.getPageCache().get(DISPLAY_MODE))
                    && orgVersionDate.equals(this.getPageCache().get(ORG_VERSION_DATE))
                    && showDisable == Boolean.parseBoolean(this.getPageCache().get(SHOW_DISABLE))
                    && orgDrilling == Boolean.parseBoolean(this.getPageCache().get(ORG_DRILLING))) {
                this.getView().close();
                return;
            }
            String fieldInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("fieldInfo");
            // The field JSON is parsed again from the show parameter, so every property except the
            // four edited settings comes back exactly as received.
            RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
            rowFieldInfo.getGroupName().setDisplayMode(displayMode);
            rowFieldInfo.getGroupName().setOrgVersionDate(orgVersionDate);
            rowFieldInfo.getGroupName().setShowDisable(showDisable);
            rowFieldInfo.getGroupName().setOrgDrilling(orgDrilling);
            String newField = SerializationUtils.toJsonString(rowFieldInfo);
            // The parent receives the updated field as a JSON string before the dialog closes.
            this.getView().returnDataToParent(newField);
            this.getView().close();
        }

    }
}
