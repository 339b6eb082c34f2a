/*
 * Builds the runtime filter controls for a report preview. getEdit reads a FilterBo's filter type
 * and multi-select flag, then hands off to one of the factory methods. Each factory creates a
 * fresh control keyed by the filter's field alias and bound to the ReportPreViewPlugin's view.
 * Base-data and employee controls also register the plugin as their before-F7-select listener and
 * take their show-used setting from the filter's enable flag, so the plugin must already expose
 * its view when these are called. No state is kept between calls, and every call returns a new
 * control.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.bos.ext.hr.metadata.edit.EmployeeEdit;
import kd.bos.ext.hr.metadata.edit.MulEmployeeEdit;
import kd.bos.ext.hr.report.control.SelectF7;
import kd.bos.ext.hr.report.control.VestDate;
import kd.bos.form.field.AdminDivisionEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.util.EmployeeUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.ReportPreViewPlugin;

/**
 * 报表过滤条件表单获取字段类型工具类
 */
@ExcludeFromJacocoGeneratedReport
public class FieldUtils {

    /**
     * 获取加载到控件中的字段，根据fieldBo对应的类型做不同的处理
     * @param filterBo   报表过滤条件对象
     * @param plugin     当前插件
     * @return           控件
     */
    public static FieldEdit getEdit(FilterBo filterBo, ReportPreViewPlugin plugin) {
        // Built up front as the fallback, so any filter type not matched below (the default
        // branch) gets this plain field control, keyed by the alias and bound to the view.
        FieldEdit field = getFieldEdit(filterBo.getFieldAlias(), plugin);
        FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterBo);
        switch (filterTypeByValue) {
            case BASE_DATA:
            case HIS_BASE_DATA:
            case ADMIN_ORG:
                // Base data, historical base data and admin orgs share one path: the multi flag
                // chooses a MulBasedataEdit over a single-select BasedataEdit, and both are keyed
                // by the field alias and wired to the plugin's F7 listener.
                if (filterBo.getBaseDataMul()) {
                    field = getMulBaseDataEdit(filterBo, plugin);
                } else {
                    field = getBasedataEdit(filterBo, plugin);
                }
                break;
            case STRING:
                field = getTextEdit(filterBo.getFieldAlias(), plugin);
                break;
            case EMPLOYEE:
                // Employees follow the same multi/single split as base data but use the employee
                // controls, which also receive the filter's base data number.
                if (filterBo.getBaseDataMul()) {
                    field =getMulEmployeeEdit(filterBo, plugin);
                } else {
                    field = getEmployeeEdit(filterBo, plugin);
                }
                break;
            case BOOLEAN:
                // Booleans are shown as a single-select combo, reusing the same ComboEdit that
                // single-select enums get.
                field = getComboEdit(filterBo.getFieldAlias(), plugin);
                break;
            case DATE:
                // A date type of exactly "0" selects the VestDate control built inline here, while
                // any other value falls back to an ordinary DateEdit.
                if (HRStringUtils.equals(filterBo.getDateType(), "0")) {
                    VestDate vestDate = new VestDate();
                    vestDate.setKey(filterBo.getFieldAlias());
                    vestDate.setView(plugin.getView());
                    field = vestDate;
                } else {
                    field = getDateEdit(filterBo.getFieldAlias(),plugin);
                }
                break;
            case NUMBER:
                field = getDecimalEdit(filterBo.getFieldAlias(), plugin);
                break;
            case ENUM:
                // Enums reuse the base-data multi flag to choose between a multi-select and a
                // single-select combo.
                if (filterBo.getBaseDataMul()){
                    field = getMulComboEdit(filterBo.getFieldAlias(), plugin);
                } else {
                    field = getComboEdit(filterBo.getFieldAlias(), plugin);
                }
                break;
            case ADMIN_DIVISION:
                field = getAdminDivisionEdit(filterBo.getFieldAlias(), plugin);
                break;
            case BASE_DATA_ENUM:
                // Base-data enums use a SelectF7 built inline, with only key and view set and no
                // F7 listener registered.
                SelectF7 control = new SelectF7();
                control.setKey(filterBo.getFieldAlias());
                control.setView(plugin.getView());
                field = control;
                break;
            default:
                break;
        }
        return field;
    }

    /**
     * 获取行政区划控件
     * @param key        字段key
     * @param plugin     当前插件
     * @return           行政区划控件
     */
    public static AdminDivisionEdit getAdminDivisionEdit(String key, ReportPreViewPlugin plugin) {
        AdminDivisionEdit divisionEdit = new AdminDivisionEdit();
        divisionEdit.setKey(key);
        divisionEdit.setView(plugin.getView());
        return divisionEdit;
    }

    /**
     * 获取下拉框控件
     * @param key        字段key
     * @param plugin     当前插件
     * @return           下拉框控件
     */
    public static ComboEdit getComboEdit(String key, ReportPreViewPlugin plugin) {
        ComboEdit control = new ComboEdit();
        control.setKey(key);
        control.setView(plugin.getView());
        return control;
    }

    /**
     * 获取多选下拉框控件
     * @param key        字段key
     * @param plugin     当前插件
     * @return           多选下拉框控件
     */
    public static MulComboEdit getMulComboEdit(String key, ReportPreViewPlugin plugin) {
        MulComboEdit control = new MulComboEdit();
        control.setKey(key);
        control.setView(plugin.getView());
        return control;
    }

    /**
     * 获取基础字段控件
     * @param key        字段key
     * @param plugin     当前插件
     * @return           对应控件
     */
    public static FieldEdit getFieldEdit(String key, ReportPreViewPlugin plugin) {
        // getEdit uses this as the fallback control for filter types it does not match.
        FieldEdit control = new FieldEdit();
        control.setKey(key);
        control.setView(plugin.getView());
        return control;
    }

    /**
     * 获取日期控件
     * @param key        字段key
     * @param plugin     当前插件
     * @return           日期控件
     */
    public static DateEdit getDateEdit(String key, ReportPreViewPlugin plugin) {
        DateEdit control = new DateEdit();
        control.setKey(key);
        control.setView(plugin.getView());
        return control;
    }

    /**
     * 获取数字控件
     * @param key        字段key
     * @param plugin     当前插件
     * @return           数字控件
     */
    public static DecimalEdit getDecimalEdit(String key, ReportPreViewPlugin plugin) {
        DecimalEdit control = new DecimalEdit();
        control.setKey(key);
        control.setView(plugin.getView());
        return control;
    }

    /**
     * 获取多基础资料控件
     * @param filterBo   报表过滤条件对象
     * @param plugin     当前插件
     * @return           多基础资料控件
     */
    public static MulBasedataEdit getMulBaseDataEdit(FilterBo filterBo, ReportPreViewPlugin plugin) {
        MulBasedataEdit control = new MulBasedataEdit();
        control.setKey(filterBo.getFieldAlias());
        control.setView(plugin.getView());
        // Registering the plugin lets it act before the F7 selection list opens. setShowUsed
        // receives the inverse of the filter's enable flag, so a filter whose enable is false
        // passes true.
        control.addBeforeF7SelectListener(plugin);
        control.setShowUsed(!filterBo.getEnable());
        return control;
    }

    /**
     * 获取员工控件
     * @param filterBo   报表过滤条件对象
     * @param plugin     当前插件
     * @return           员工控件
     */
    public static EmployeeEdit getEmployeeEdit(FilterBo filterBo, ReportPreViewPlugin plugin) {
        // Unlike the multi-select variant, this control also sets the field key, turns off F7
        // multi-select and shows the name property, which matches getBasedataEdit.
        EmployeeEdit control = new EmployeeEdit();
        // 设置控件key
        control.setKey(filterBo.getFieldAlias());
        // 设置字段标识
        control.setFieldKey(filterBo.getFieldAlias());
        // 设置控件是否支持多选
        control.setF7MultipleSelect(false);
        // 设置默认展示字段
        control.setDisplayProp("name");
        control.setView(plugin.getView());
        // 添加F7选择前事件监听
        control.addBeforeF7SelectListener(plugin);
        control.setShowUsed(!filterBo.getEnable());

        // Employee-specific properties are applied last, once key, view, listener and show-used
        // are in place, using the filter's base data number.
        EmployeeUtils.setEmployeeControlProp(control, filterBo.getBaseDataNum());

        return control;
    }

    /**
     * 获取多选员工控件
     * @param filterBo   报表过滤条件对象
     * @param plugin     当前插件
     * @return           多选员工控件
     */
    public static MulEmployeeEdit getMulEmployeeEdit(FilterBo filterBo, ReportPreViewPlugin plugin) {
        // Only key, view, listener, show-used and the employee properties are set here, so field
        // key, display property and multi-select stay at the control's defaults.
        MulEmployeeEdit control = new MulEmployeeEdit();
        // 设置控件key
        control.setKey(filterBo.getFieldAlias());
        // 设置视图
        control.setView(plugin.getView());
        // 添加F7选择前事件监听
        control.addBeforeF7SelectListener(plugin);
        // 根据是否启用设置F7的显示范围
        control.setShowUsed(!filterBo.getEnable());
        // 设置员工控件属性
        EmployeeUtils.setEmployeeControlProp(control,filterBo.getBaseDataNum());
        return control;
    }

    /**
     * 获取文本控件
     * @param key        字段key
     * @param plugin     当前插件
     * @return           文本控件
     */
    public static TextEdit getTextEdit(String key, ReportPreViewPlugin plugin) {
        TextEdit control = new TextEdit();
        control.setKey(key);
        control.setView(plugin.getView());
        return control;
    }

    /**
     * 获取基础资料控件
     * @param filterBo   报表过滤条件对象
     * @param plugin     当前插件
     * @return           基础资料控件
     */
    public static BasedataEdit getBasedataEdit(FilterBo filterBo, ReportPreViewPlugin plugin) {
        // Single-select counterpart of getMulBaseDataEdit, used when the filter's multi flag is
        // false. One example is the user display scheme filter from FilterBoUtils, whose enable
        // flag of false makes show-used true here.
        BasedataEdit control = new BasedataEdit();
        // 设置基础资料控件key
        control.setKey(filterBo.getFieldAlias());
        // 设置字段标识
        control.setFieldKey(filterBo.getFieldAlias());
        // 设置控件是否支持多选
        control.setF7MultipleSelect(false);
        // 设置默认展示字段
        control.setDisplayProp("name");
        control.setView(plugin.getView());
        // 添加F7选择前事件监听
        control.addBeforeF7SelectListener(plugin);
        // 根据是否启用设置F7的显示范围
        control.setShowUsed(!filterBo.getEnable());
        return control;
    }

}
