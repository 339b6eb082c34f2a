/*
 * Builds the runtime UI controls that a report-designer filter form binds to each filter field.
 * getEdit reads a FilterBo's filter type and its multi-select flag and returns a matching edit
 * control, using one of the small factory methods below. Every control is keyed by the filter's
 * field alias and attached to the plugin's view, so it binds to the property of the same name that
 * FieldPropUtils.getProp registers on the form's entity type. Reference-style controls also
 * register the plugin as their before-F7-select listener.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.bos.ext.hr.metadata.edit.EmployeeEdit;
import kd.bos.ext.hr.metadata.edit.MulEmployeeEdit;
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
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.util.EmployeeUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.filter.FilterSettingEdit;

@ExcludeFromJacocoGeneratedReport
public class FieldEditUtils {

	/**
	 * A plain FieldEdit is built first as the fallback, and the switch then replaces it. A filter
	 * type with no case here, such as BASE_DATA_ENUM, gets that generic FieldEdit keyed by the
	 * alias.
	 */
	public static FieldEdit getEdit(FilterBo filterBo, FilterSettingEdit plugin) {
		FieldEdit fieldEdit = FieldEditUtils.getFieldEdit(filterBo.getFieldAlias(), plugin);
		FilterType filterType = FilterType.getFilterTypeByValue(filterBo);
		boolean baseDataMul = filterBo.getBaseDataMul();
		switch (filterType) {

		// Employee filters use the employee-specific edits rather than the generic base-data ones,
		// so that EmployeeUtils can apply its control settings.
		case EMPLOYEE:
			if (baseDataMul) {
				fieldEdit = FieldEditUtils.getMulEmployeeEdit(filterBo, plugin);
			} else {
				fieldEdit = FieldEditUtils.getEmployeeEdit(filterBo, plugin);
			}
			break;
		// These three filter types share the same base-data controls and differ only in the single
		// or multi-select flag.
		case BASE_DATA:
        case HIS_BASE_DATA:
		case ADMIN_ORG:				
			if (baseDataMul) {

				fieldEdit = FieldEditUtils.getMulBaseDataEdit(filterBo, plugin);
			} else {
				fieldEdit = FieldEditUtils.getBasedataEdit(filterBo, plugin);
			}
			
			break;
		case DATE:
			// A date type equal to "0" selects the VestDate control, and any other value selects a
			// plain DateEdit. The same test picks the matching property in FieldPropUtils.getProp.
			if (HRStringUtils.equals(filterBo.getDateType(), "0")) {
				fieldEdit = FieldEditUtils.getVestDateEdit(filterBo.getFieldAlias(), plugin);
			} else {
				fieldEdit = FieldEditUtils.getDateEdit(filterBo.getFieldAlias(), plugin);
			}
			break;
		case ENUM:

			// This calls getBaseDataMul again and gives the same value as baseDataMul above.
			if (filterBo.getBaseDataMul()) {
				fieldEdit = FieldEditUtils.getMulComboEdit(filterBo.getFieldAlias(), plugin);
			} else {
				fieldEdit = FieldEditUtils.getComboEdit(filterBo.getFieldAlias(), plugin);
			}
			break;
		case ADMIN_DIVISION:
			fieldEdit = FieldEditUtils.getAdminDivisionEdit(filterBo.getFieldAlias(), plugin);
			break;
		case STRING:
			fieldEdit = FieldEditUtils.getTextEdit(filterBo.getFieldAlias(), plugin);
			break;
		case NUMBER:
			fieldEdit = FieldEditUtils.getDecimalEdit(filterBo.getFieldAlias(), plugin);
			break;
		// A boolean filter is shown as a single-select combo, which matches the ComboProp that
		// getBooleanProp registers.
		case BOOLEAN:
			fieldEdit = FieldEditUtils.getComboEdit(filterBo.getFieldAlias(), plugin);
		default:
			break;
		}
		return (FieldEdit) fieldEdit;
	}

	public static AdminDivisionEdit getAdminDivisionEdit(String key, FilterSettingEdit plugin) {
		AdminDivisionEdit adminDivisionEdit = new AdminDivisionEdit();
		adminDivisionEdit.setKey(key);
		adminDivisionEdit.setView(plugin.getView());
		return adminDivisionEdit;
	}

	public static ComboEdit getComboEdit(String key, AbstractFormPlugin plugin) {
		ComboEdit comboEdit = new ComboEdit();
		comboEdit.setKey(key);
		comboEdit.setView(plugin.getView());
		// Only the combo control sets the fire-event-up flag. The other factories here leave it at
		// its default.
		comboEdit.setFireEvtUp(true);
		return comboEdit;
	}

	public static MulComboEdit getMulComboEdit(String key, FilterSettingEdit plugin) {
		MulComboEdit mulComboEdit = new MulComboEdit();
		mulComboEdit.setKey(key);
		mulComboEdit.setView(plugin.getView());
		return mulComboEdit;
	}

	/**
	 * Used only as the fallback in getEdit when no typed control applies.
	 */
	public static FieldEdit getFieldEdit(String key, FilterSettingEdit plugin) {
		FieldEdit fieldEdit = new FieldEdit();
		fieldEdit.setKey(key);
		fieldEdit.setView(plugin.getView());
		return fieldEdit;
	}

	public static VestDate getVestDateEdit(String key, FilterSettingEdit plugin) {
		VestDate vestDate = new VestDate();
		vestDate.setKey(key);
		vestDate.setView(plugin.getView());
		return vestDate;
	}

	public static DateEdit getDateEdit(String key, FilterSettingEdit plugin) {
		DateEdit dateEdit = new DateEdit();
		dateEdit.setKey(key);
		dateEdit.setView(plugin.getView());
		return dateEdit;
	}

	/**
	 * The plugin is added as the before-F7-select listener so that it can step in before the
	 * selection dialog opens. Show-used is the inverse of the filter's enable flag.
	 */
	public static MulBasedataEdit getMulBaseDataEdit(FilterBo filterBo, FilterSettingEdit plugin) {
		MulBasedataEdit mulBasedataEdit = new MulBasedataEdit();
		mulBasedataEdit.setKey(filterBo.getFieldAlias());
		mulBasedataEdit.setView(plugin.getView());
		mulBasedataEdit.addBeforeF7SelectListener(plugin);
		mulBasedataEdit.setShowUsed(!filterBo.getEnable());
		return mulBasedataEdit;
	}

	/**
	 * Unlike the multi-select version, this also sets the field key and turns off multi-select. It
	 * shows "name", which is the same display property that getBaseDataProp sets on the bound
	 * property.
	 */
	public static BasedataEdit getBasedataEdit(FilterBo filterBo, FilterSettingEdit plugin) {

		BasedataEdit basedataEdit = new BasedataEdit();
		basedataEdit.setKey(filterBo.getFieldAlias());
		basedataEdit.setFieldKey(filterBo.getFieldAlias());
		basedataEdit.setF7MultipleSelect(false);
		basedataEdit.setDisplayProp("name");
		basedataEdit.setView(plugin.getView());
		basedataEdit.addBeforeF7SelectListener(plugin);
		basedataEdit.setShowUsed(!filterBo.getEnable());
		return basedataEdit;

	}

	public static EmployeeEdit getEmployeeEdit(FilterBo filterBo, FilterSettingEdit plugin) {

		EmployeeEdit employeeEdit = new EmployeeEdit();
		employeeEdit.setKey(filterBo.getFieldAlias());
		employeeEdit.setFieldKey(filterBo.getFieldAlias());
		employeeEdit.setF7MultipleSelect(false);
		employeeEdit.setDisplayProp("name");
		employeeEdit.setView(plugin.getView());
		employeeEdit.addBeforeF7SelectListener(plugin);
		employeeEdit.setShowUsed(!filterBo.getEnable());
		// The base data number is passed to the same EmployeeUtils helper that FieldPropUtils
		// applies to the employee QueryProp, so the control and the property get the same employee
		// settings.
		EmployeeUtils.setEmployeeControlProp(employeeEdit, filterBo.getBaseDataNum());
		return employeeEdit;

	}

	public static MulEmployeeEdit getMulEmployeeEdit(FilterBo filterBo, FilterSettingEdit plugin) {
		MulEmployeeEdit mulEmployeeEdit = new MulEmployeeEdit();
		mulEmployeeEdit.setKey(filterBo.getFieldAlias());
		mulEmployeeEdit.setView(plugin.getView());
		mulEmployeeEdit.addBeforeF7SelectListener(plugin);
		mulEmployeeEdit.setShowUsed(!filterBo.getEnable());
		EmployeeUtils.setEmployeeControlProp(mulEmployeeEdit, filterBo.getBaseDataNum());
		return mulEmployeeEdit;
	}

	public static TextEdit getTextEdit(String key, FilterSettingEdit plugin) {
		TextEdit textEdit = new TextEdit();
		textEdit.setKey(key);
		textEdit.setView(plugin.getView());
		return textEdit;
	}

	/**
	 * This takes any AbstractFormPlugin, because only getView is used.
	 */
	public static DecimalEdit getDecimalEdit(String key, AbstractFormPlugin plugin) {
		DecimalEdit decimalEdit = new DecimalEdit();
		decimalEdit.setKey(key);
		decimalEdit.setView(plugin.getView());
		return decimalEdit;

	}
}
