/*
 * Builds the layout controls (FieldAp wrappers around Field definitions) that a report filter form
 * shows, with every setting read from a FilterBo. customTypeAp is the central dispatcher: it makes
 * a styled shell through getFieldAp, resolves the FilterType, and attaches the matching field
 * builder. For enum-backed base data and for date type "0" it instead returns a different control
 * outright. Combo filters get their options from getComboItems, which picks group-field enums,
 * date-split enums from setComboItems, analysis-object enum mappings or the FilterBo's own items,
 * then narrows them to the configured text range. Number filters become three controls through
 * getNumberAp: an operator combo from getOptAp, a single value field and a flex panel holding a
 * begin/end pair. A non-empty color sets the background and also switches number controls into
 * preview layout; all methods are static and share no state.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.hr.metadata.field.EmployeeField;
import kd.bos.ext.hr.metadata.field.MulEmployeeField;
import kd.bos.ext.hr.report.field.VestDateAp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.AdminDivisionField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MulComboField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.report.DayTypeEnum;
import kd.hr.hbp.common.model.report.MonthTypeEnum;
import kd.hr.hbp.common.model.report.QuarterTypeEnum;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.business.publish.ReportCenterPublishService;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.enums.EnumOperatorEnum;
import kd.hr.hrptmc.common.util.EmployeeUtils;

/**
 * 获取过滤字段的ap
 * 
 */
public class FieldApUtils {

	/**
	 * 构造过滤字段自定义控件
	 * 
	 * @param filterBo
	 * @param color
	 * @return
	 */
	public static FieldAp customTypeAp(FilterBo filterBo, String color, Map<String, Object> value) {

		// The shell carries id, key, localized name and the update-event flag; its style is set
		// right below, so every control built here gets a 22px bottom and 30px right margin.
		FieldAp fieldAp = getFieldAp(filterBo, color);

		Style style = new Style();
		Margin margin = new Margin();
		margin.setBottom("22px");
		margin.setRight("30px");
		style.setMargin(margin);
		fieldAp.setStyle(style);

		// Only the employee, base data and enum cases read this flag, choosing a multi-select
		// field when true and a single-value field when false.
		boolean baseDataMul = filterBo.getBaseDataMul();

		// The type is resolved from the whole FilterBo; it must not be null, because a switch on a
		// null enum throws NullPointerException.
		FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterBo);

		switch (filterTypeByValue) {

			case EMPLOYEE:

				if (baseDataMul) {

					fieldAp.setField(customMuleEmployeeControlAp(filterBo));

				} else {

					fieldAp.setField(customEmployeeControlAp(filterBo));

				}
				// Quick add-new is switched off on the shell for both the single and the multi
				// employee picker.
				fieldAp.setQuickAddNew(false);
				break;
			// The three base data kinds fall through to the same single/multi basedata builders as
			// administrative organizations.
			case BASE_DATA:
			case HIS_BASE_DATA:
				// 行政组织、基础资料、基础资料历史快照
			case ADMIN_ORG:

				if (baseDataMul) {

					fieldAp.setField(customMuleBaseDataControlAp(filterBo));

				} else {

					fieldAp.setField(customBaseDataControlAp(filterBo));

				}
				fieldAp.setQuickAddNew(false);
				break;
			case BASE_DATA_ENUM:
				// This case returns a control built by ReportCenterPublishService, so the shell
				// above, with its margin and background colour, is discarded.
				return ReportCenterPublishService.getFieldApBySelectF7Ap(filterBo);

			case STRING:

				fieldAp.setField(customTextControlAp(filterBo));
				break;
			case DATE:
			
				// Date type "0" returns a VestDateAp that also receives the caller's value map for
				// echoing a selection; any other date type gets a plain DateField on the shell.
				if (HRStringUtils.equals(filterBo.getDateType(),"0")) {
					return customVestDateAp(filterBo, color, value);
				}else {
					fieldAp.setField(customDateControlAp(filterBo));
				}
				break;
			case ENUM:
				if (baseDataMul) {

					fieldAp.setField(customMulComboControlAp(filterBo));

				} else {

					fieldAp.setField(customComboControlAp(filterBo));

				}
				break;
			case ADMIN_DIVISION:
				fieldAp.setField(customAdminDivisionControlAp(filterBo));
				break;
			case NUMBER:
				fieldAp.setField(customNumberControlAp(filterBo));
			    break;
			case BOOLEAN:
				fieldAp.setField(customBooleanControlAp(filterBo));
				break;


			// A type without a case returns the shell with no field attached.
			default:
		}

		return fieldAp;
	}

	/**
	 * 自定义员工控件
	 * 
	 * @param filterBo
	 * @return
	 */
	public static Field customEmployeeControlAp(FilterBo filterBo) {

		EmployeeField employeeField = new EmployeeField();
		employeeField.setBaseEntityId(filterBo.getBaseDataNum());

		// The caption uses only the text for the current request language, whereas several other
		// builders keep the whole LocaleString.
		String nameByAlias = getNameByAlias(filterBo);

		employeeField.setName(new LocaleString(nameByAlias));
		employeeField.setId(filterBo.getFieldAlias());
		employeeField.setKey(filterBo.getFieldAlias());
		employeeField.setDisplayProp("name");
		employeeField.setEditSearchProp("name");
		employeeField.setMustInput(filterBo.getMustInput());
		// Filters whose alias is "userdispscm" have the detail card off; every other employee
		// filter has it on.
		if ("userdispscm".equals(filterBo.getFieldAlias())) {

			// 方案不显示卡片
			employeeField.setViewDetail(false);
		} else {

			employeeField.setViewDetail(true);
		}
		employeeField.setEnableNull(false);
		// This runs after the generic setup, so any property it sets again replaces the value
		// assigned above.
		EmployeeUtils.setEmployeeControlProp(employeeField, filterBo.getBaseDataNum());
		return employeeField;

	}

	/**
	 * 自定义基础型控件
	 * 
	 * @param filterBo
	 * @return
	 */
	public static Field customBaseDataControlAp(FilterBo filterBo) {

		BasedataField basedataField = new BasedataField();
		// Base entity id, id and key all come from the FilterBo, and the key matches the one
		// getFieldAp gives the shell, so the field and its FieldAp line up.
		basedataField.setBaseEntityId(filterBo.getBaseDataNum());
		String nameByAlias = getNameByAlias(filterBo);

		basedataField.setName(new LocaleString(nameByAlias));
		basedataField.setId(filterBo.getFieldAlias());
		basedataField.setKey(filterBo.getFieldAlias());
		basedataField.setDisplayProp("name");
		basedataField.setEditSearchProp("name");
		basedataField.setMustInput(filterBo.getMustInput());
		if ("userdispscm".equals(filterBo.getFieldAlias())) {

			// 方案不显示卡片
			basedataField.setViewDetail(false);
		} else {

			basedataField.setViewDetail(true);
		}
		basedataField.setEnableNull(false);
		// 以query结尾的基础资料关闭模糊查询，改为手动搜索
		basedataField.setOpenFuzzyQuery(!filterBo.getBaseDataNum().endsWith("query"));
		return basedataField;

	}
	
	/**
	 * 自定义数值控件
	 * 
	 * @param filterBo
	 * @return
	 */
	public static Field customNumberControlAp(FilterBo filterBo) {
		// Delegates with the alias's locale value as a plain string; the same three-argument
		// overload also builds the begin and end fields of the range panel.
		return customNumberControlAp(filterBo.getFieldAlias(), filterBo.getFilterAlias().getLocaleValue(), filterBo.getMustInput());
	}

	/**
	 * 自定义数值控件
	 * 
	 * @param fieldAlias
	 * @return
	 */
	public static Field customNumberControlAp(String fieldAlias, String filterAlias, boolean mustInput) {

		DecimalField decimalField = new DecimalField();
		decimalField.setKey(fieldAlias);
		decimalField.setName(new LocaleString(filterAlias));
		decimalField.setMustInput(mustInput);
		// Two decimal places, zero values are displayed, and an empty value is allowed.
		decimalField.setScale(2);
		decimalField.setZeroShow(true);
		decimalField.setEnableNull(true);
		// 不设置默认值
		decimalField.setDefValue(null);
		return decimalField;

	}

	/**
	 * For a custom FilterBo the items are used unchanged; otherwise a two-item combo is built
	 * whose stored values are the strings "1" and "0", not booleans.
	 */
	public static Field customBooleanControlAp(FilterBo filterBo) {
		ComboField comboField = new ComboField();

		if (filterBo.getCustomBo()) {
			comboField.setItems(filterBo.getItems());
		} else {

			List<ComboItem> list = Lists.newArrayListWithExpectedSize(2);

			LocaleString trueVal = filterBo.getBooleanTrueValue();
			if (trueVal == null) {
				// Without a configured caption, the localized "yes" text is used for the true
				// item; the "no" fallback below works the same way for the false item.
				trueVal = new LocaleString(ResManager.loadKDString("是", "", ""));
			}
			LocaleString falseVal = filterBo.getBooleanFalseValue();
			if (falseVal == null) {
				falseVal = new LocaleString(ResManager.loadKDString("否", "", ""));
			}

			// True is sequence 0 with value "1" and false is sequence 1 with value "0", so a
			// selected "yes" is read back as "1".
			ComboItem trueItem = new ComboItem(0, trueVal, "1");
			ComboItem falseItem = new ComboItem(1, falseVal, "0");

			list.add(trueItem);
			list.add(falseItem);

			comboField.setItems(list);
		}

		// The whole LocaleString is passed, so captions for all languages are kept.
		comboField.setName(filterBo.getFilterAlias());
		comboField.setKey(filterBo.getFieldAlias());
        comboField.setMustInput(filterBo.getMustInput());
		return comboField;

	}

	/**
	 * Looks up the filter alias under the name of the current request's language and casts the
	 * result to String; getFilterAlias must return non-null, since get is called on it directly.
	 */
	private static String getNameByAlias(FilterBo filterBo) {

		LocaleString filterAlias = filterBo.getFilterAlias();

		return (String)filterAlias.get(RequestContext.get().getLang().name());
	}

	/**
	 * 获取数据实体属性
	 * 
	 * @return
	 */
	public static IDataEntityProperty getDataEntityProperty(FilterBo filterBo) {
		// The lookup entity starts as the filter's entity; for any type other than base data,
		// historical snapshot or administrative organization, a non-empty base data number
		// replaces it, so the property is found on the referenced entity.
		String entityNumber = filterBo.getEntityNumber();
		String baseDataNum = filterBo.getBaseDataNum();

		if (HRStringUtils.isNotEmpty(baseDataNum)) {
			// 非基础资料、历史快照、行政组织类型时用基础资料编码获取entityType
			if (!(HRStringUtils.equals(filterBo.getFilterType(), FilterType.BASE_DATA.getValue())
					|| HRStringUtils.equals(filterBo.getFilterType(), FilterType.HIS_BASE_DATA.getValue())
					|| HRStringUtils.equals(filterBo.getFilterType(), FilterType.ADMIN_ORG.getValue()))) {

				entityNumber = baseDataNum;
			}
		}
		String fieldPath = filterBo.getFieldPath();
		
		MainEntityType dataEntityType = null;
		// A virtual entity field keeps its entity number before the first dot of fieldPath, e.g.
		// "a.b.c" loads entity "a"; the path must contain a dot or substring(0, -1) throws.
		if (filterBo.getVirtualEntityField()) {
			int indexOf = fieldPath.indexOf(".");
			dataEntityType = MetadataServiceHelper.getDataEntityType(fieldPath.substring(0, indexOf));
		}else {
			dataEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
		}
		
		String fieldAlias;
		if (filterBo.getVirtualEntityField()) {
			// The alias becomes everything after the first dot, so "a.b.c" yields "b.c".
			fieldAlias = fieldPath;
			int indexOf = fieldAlias.indexOf(".");
			fieldAlias = fieldAlias.substring(indexOf + 1);
		}else {
			fieldAlias = filterBo.getFieldNumber();
			// For ordinary fields the entity prefix is removed from the field number, e.g. number
			// "emp.name" with entity "emp" becomes "name".
			if (fieldAlias.contains(filterBo.getEntityNumber() + ".")) {

				fieldAlias = fieldAlias.replace(filterBo.getEntityNumber() + ".", "");
			}
		}
		
        String field;
		if (HRStringUtils.equals(filterBo.getFilterType(), FilterType.BASE_DATA.getValue())
				|| HRStringUtils.equals(filterBo.getFilterType(), FilterType.HIS_BASE_DATA.getValue())
				|| HRStringUtils.equals(filterBo.getFilterType(), FilterType.ADMIN_ORG.getValue())) {

			// For base data kinds the last segment is dropped, e.g. "org.name" becomes "org";
			// other kinds drop the leading segment instead.
			int lastIndexOf = fieldAlias.lastIndexOf(".");
			field = fieldAlias.substring(0, lastIndexOf);

		} else {
			// 关于组织X（v3xxx.homeorg），要变为homeorg。当前字段是带实体简写的，要去掉实体简写

			field = fieldAlias.substring(fieldAlias.indexOf(".") + 1);

		}

		// A two-segment field such as "dept.name" is resolved in two steps: "dept" must be a
		// BasedataProp on the entity, or the cast throws. Then "name" is found on that base data's
		// own entity type; any segments after the second are ignored.
		if (field.contains(".")) {

			String[] split = field.split("\\.");

			IDataEntityProperty iDataEntityProperty = dataEntityType.getProperties().get(split[0]);
			MainEntityType mainEntityType = MetadataServiceHelper
					.getDataEntityType(((BasedataProp)iDataEntityProperty).getBaseEntityId());

			return mainEntityType.findProperty(split[1]);

		} else {

			// A single-segment field is looked up directly on the entity type chosen above.
			return dataEntityType.findProperty(field);

		}

	}

	/**
	 * 获取fieldAp
	 * 
	 * @param filterBo
	 * @return
	 */

	public static FieldAp getFieldAp(FilterBo filterBo, String color) {

		// Id and key are both the field alias, the same key the field builders assign, so the
		// FieldAp and its Field refer to one value.
		FieldAp fieldAp = new FieldAp();
		fieldAp.setId(filterBo.getFieldAlias());
		fieldAp.setKey(filterBo.getFieldAlias());
		fieldAp.setName(new LocaleString(getNameByAlias(filterBo)));
		// Update events are enabled so value changes on the control raise update events.
		fieldAp.setFireUpdEvt(true);
		// An empty colour leaves the background at its default; callers use a non-empty colour for
		// the preview form.
		if (HRStringUtils.isNotEmpty(color)) {

			fieldAp.setBackColor(color);

		}
		return fieldAp;
	}

	/**
	 * 获取fieldAp
	 * 
	 * @param fieldAlias
	 * @return
	 */

	public static FieldAp getFieldAp(String fieldAlias, String filterAlias, String color) {

		// This overload takes explicit alias and caption strings, which the range panel uses to
		// make its begin and end wrappers.
		FieldAp fieldAp = new FieldAp();
		fieldAp.setId(fieldAlias);
		fieldAp.setKey(fieldAlias);
		fieldAp.setName(new LocaleString(filterAlias));
		fieldAp.setFireUpdEvt(true);
		if (HRStringUtils.isNotEmpty(color)) {

			fieldAp.setBackColor(color);

		}
		return fieldAp;
	}

	/**
	 * 多人员控件
	 * 
	 * @param filterBo
	 * @return
	 */
	public static Field customMuleEmployeeControlAp(FilterBo filterBo) {

		// The multi-select employee field uses the field alias as id, key and field name, keeps
		// the full LocaleString caption, caches the lookup list and turns off the label hyperlink.
		MulEmployeeField mulEmployeeField = new MulEmployeeField();
		mulEmployeeField.setBaseEntityId(filterBo.getBaseDataNum());

		mulEmployeeField.setName(filterBo.getFilterAlias());
		mulEmployeeField.setId(filterBo.getFieldAlias());
		mulEmployeeField.setKey(filterBo.getFieldAlias());
		mulEmployeeField.setAllowAutoList(true);
		mulEmployeeField.setFieldName(filterBo.getFieldAlias());
		mulEmployeeField.setCacheLookUpList(true);
		mulEmployeeField.setLableHyperlink(false);
		mulEmployeeField.setMustInput(filterBo.getMustInput());
		mulEmployeeField.setAllowAutoList(true);
		mulEmployeeField.setEntityMetadata(new EntityMetadata());
		mulEmployeeField.setOrgFuncs(filterBo.getFieldAlias());

		// As with the single employee field, this runs last, so anything it sets overrides the
		// values above.
		EmployeeUtils.setEmployeeControlProp(mulEmployeeField, filterBo.getBaseDataNum());

		return mulEmployeeField;

	}

	/**
	 * 多基础型字段
	 * 
	 * @param filterBo
	 * @return
	 */
	public static Field customMuleBaseDataControlAp(FilterBo filterBo) {

		// The multi-select base data field mirrors the employee variant's setup but adds no
		// employee-specific properties.
		MulBasedataField baseDataField = new MulBasedataField();
		baseDataField.setBaseEntityId(filterBo.getBaseDataNum());

		baseDataField.setName(filterBo.getFilterAlias());
		baseDataField.setId(filterBo.getFieldAlias());
		baseDataField.setKey(filterBo.getFieldAlias());
		baseDataField.setAllowAutoList(true);
		baseDataField.setFieldName(filterBo.getFieldAlias());
		baseDataField.setCacheLookUpList(true);
		baseDataField.setLableHyperlink(false);
		baseDataField.setMustInput(filterBo.getMustInput());
		baseDataField.setAllowAutoList(true);
		baseDataField.setEntityMetadata(new EntityMetadata());
		baseDataField.setOrgFuncs(filterBo.getFieldAlias());
		// Same rule as the single base data field: a base data number ending in "query" disables
		// fuzzy query, and a null number throws here.
		baseDataField.setOpenFuzzyQuery(!filterBo.getBaseDataNum().endsWith("query"));

		return baseDataField;

	}

	/**
	 * 自定义文本字段
	 * 
	 * @param filterBo
	 * @return
	 */
	public static Field customTextControlAp(FilterBo filterBo) {
		TextField textField = new TextField();
		textField.setKey(filterBo.getFieldAlias());
		textField.setMustInput(filterBo.getMustInput());
		textField.setName(filterBo.getFilterAlias());
		// Text filter input is capped at 255 characters.
		textField.setMaxLength(255);
		return textField;
	}

	public static VestDateAp customVestDateAp(FilterBo filterBo, String color, Map<String, Object> value) {

		// The date control is configured through the args map rather than a bound Field, so every
		// setting below travels to the client as a key of that map.
		VestDateAp vestDateAp = new VestDateAp();
		vestDateAp.setId(filterBo.getFieldAlias());
		vestDateAp.setKey(filterBo.getFieldAlias());
		vestDateAp.setName(filterBo.getFilterAlias());

		Map<String, Object> map = new HashMap<>(16);

		// A quick scope is appended to the date scope by plain concatenation, e.g. scope "A" with
		// quick scope "B" sends "AB".
		if (HRStringUtils.isNotEmpty(filterBo.getQuickScope())) {

			map.put("datascope", filterBo.getDateScope() + filterBo.getQuickScope());
		} else {

			map.put("datascope", filterBo.getDateScope());
		}
		 
		// The required flag and colour are always sent, even when the colour is null.
		map.put("mustInput", filterBo.getMustInput());

		map.put("color", color);
		
		// 传入的筛选值非空时回显日期选择，设置类型不显示标题
		if (value!=null&&value.size()>0) {
			
			// The three picker keys are copied as given; any missing key is stored as null, and
			// the value under "type" must be a String or the cast below throws.
			map.put("datePickerType",value.get("datePickerType"));
			map.put("datePickerContent",value.get("datePickerContent"));
			map.put("type", value.get("type"));
			String type = (String) value.get("type");
			
			// Type "set" sends an empty title; any other type, including "preview" from
			// getFilterAp, shows the filter name in the current language.
			if(HRStringUtils.equals(type, "set")) {
				map.put("title","");
			}else {
				map.put("title",getNameByAlias(filterBo));
			}
		}

		// The time zone is only sent when the FilterBo carries a non-empty one.
		if (filterBo.getTimeZoneInfo() != null && HRStringUtils.isNotEmpty(filterBo.getTimeZoneInfo().getTimeZone())) {
			map.put("userTimeZone", filterBo.getTimeZoneInfo().getTimeZone());
		}
		
		// The user's date format is always sent here, unlike handDateFilter, which adds it only to
		// a non-empty map.
		map.put("userDateFormat", DateTimeFieldTimeZoneUtil.getUserDateFormat());
		
		vestDateAp.setFireUpdEvt(true);
		vestDateAp.setArgsJson(map);
		return vestDateAp;
	}

	/**
	 * 自定义日期型字段
	 * 
	 * @param filterBo
	 * @return
	 */
	public static Field customDateControlAp(FilterBo filterBo) {

		// A plain date field with only key, caption and required flag, used when the date type is
		// not "0".
		DateField dateField = new DateField();
		dateField.setKey(filterBo.getFieldAlias());
		dateField.setName(filterBo.getFilterAlias());
		dateField.setMustInput(filterBo.getMustInput());

		return dateField;
	}

	/**
	 * 自定义文本/枚举字段
	 * 
	 * @param filterBo
	 * @return
	 */
	public static Field customComboControlAp(FilterBo filterBo) {
		// Passing null means the FilterBo's own required flag is used.
		return customComboControlAp(filterBo, null);
	}

	/**
	 * 自定义文本/枚举字段
	 * 
	 * @param filterBo
	 * @return
	 */
	public static Field customComboControlAp(FilterBo filterBo, Boolean isMustInput) {

		ComboField comboField = new ComboField();

		// A custom FilterBo supplies its items directly; otherwise they are derived by
		// getComboItems.
		if (filterBo.getCustomBo()) {
			comboField.setItems(filterBo.getItems());
		} else {
			List<ComboItem> list = getComboItems(filterBo);
			comboField.setItems(list);
		}

		comboField.setName(filterBo.getFilterAlias());
		comboField.setKey(filterBo.getFieldAlias());
		// An explicit Boolean overrides the FilterBo's flag; getOptAp relies on this to make the
		// operator combo required in design mode.
		comboField.setMustInput(isMustInput != null ? isMustInput : filterBo.getMustInput());

		return comboField;

	}

	/**
	 * 获取下拉框集合
	 * 
	 * @param filterBo
	 * @return
	 */
	@ExcludeFromJacocoGeneratedReport
	private static List<ComboItem> getComboItems(FilterBo filterBo) {

		// Builds combo items from one of three sources and, when a text range is set and "select
		// all" is off, keeps only the items whose value is in that range.
		List<ComboItem> list = new ArrayList<>(10);

		// The range is a comma-separated list with blank entries dropped, e.g. "a,,b" gives [a,
		// b].
		String textFilterRange = filterBo.getTextFilterRange();
		List<String> textRange = new ArrayList<>(10);
		if (HRStringUtils.isNotEmpty(textFilterRange)) {

			String[] textRangeSplit = textFilterRange.split(",");

			for (String range : textRangeSplit) {

				if (HRStringUtils.isNotEmpty(range)) {

					textRange.add(range);
				}

			}
		}

		// 如果是分组字段的下拉列表
		if (filterBo.getGroupField()) {

			// The group field id must parse as a long, otherwise Long.parseLong throws
			// NumberFormatException.
			List<Map<String, Object>> groupFieldEnums = AnObjGroupFieldService.getInstance()
					.getGroupFieldEnums(Long.parseLong(filterBo.getGroupFieldId()));

			// When narrowing, each kept item keeps its index in the full enum list as its
			// sequence, e.g. enums [x, y, z] with range [z] yield one item with sequence 2.
			if (textRange.size() > 0 && !filterBo.getSelectedAll()) {

				// 只选了几项，则只显示选中的项
				for (int i = 0; i < groupFieldEnums.size(); i++) {

					String number = (String)groupFieldEnums.get(i).get("number");
					if (textRange.contains(number)) {

						list.add(new ComboItem(i, ((LocaleString)groupFieldEnums.get(i).get("name")), number));
					}

				}

			} else {

				// Without a range, or with "select all", every group enum is listed in order.
				for (int i = 0; i < groupFieldEnums.size(); i++) {

					list.add(new ComboItem(i, ((LocaleString)groupFieldEnums.get(i).get("name")),
							groupFieldEnums.get(i).get("number")));

				}
			}

		} else {

			// A field path containing "!" marks a date-split field, whose options come from the
			// split type after the "!".
			String fieldPath = filterBo.getFieldPath();

			// 日期拆分字段，按拆分类型生成枚举项
			if (HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {

				List<ComboItem> comboItems = setComboItems(fieldPath);

				list = getComboItems(filterBo, list, textRange, comboItems);

			} else {

				// 查看是否有枚举项的映射关系，有则按映射关系走
				Long anObjId = AnalyseObjectService.getInstance().getAnObjId(Long.parseLong(filterBo.getFieldId()));

				// The field id, which must parse as a long, resolves the analysis object id; the
				// handler then returns the mapped enum items for this field number and entity.
				AnObjEnumFieldHandler enumFieldHandler = new AnObjEnumFieldHandler(anObjId, new MainEntityTypeUtil());

				List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems =
						enumFieldHandler.getEnumItems(filterBo.getFieldNumber(), filterBo.getEntityNumber());

				// Narrowing follows the enum order and uses the enum index as sequence; the inner
				// break adds each enum at most once even if the range repeats a value.
				if (textRange.size() > 0 && !filterBo.getSelectedAll()) {
					for (int i = 0; i < enumItems.size(); i++) {

						for (String range : textRange) {

							if (HRStringUtils.equals(range, enumItems.get(i).getValue())) {

								list.add(new ComboItem(i, enumItems.get(i).getName(), enumItems.get(i).getValue()));
								break;
							}
						}
					}
				} else {
					// When no mapped enums exist, the FilterBo's own items are used; if those are
					// null an empty list is returned.
					if (enumItems != null && !enumItems.isEmpty()) {
						for (int i = 0; i < enumItems.size(); i++) {
							list.add(new ComboItem(i, enumItems.get(i).getName(), enumItems.get(i).getValue()));
						}
					} else {
						List<ComboItem> items = filterBo.getItems();
						if (items == null) {
							return list;
						}

						list.addAll(items);
					}

				}

			}

		}

		return list;
	}

	/**
	 * Narrowing for date-split items follows the text range order and uses the range index as
	 * sequence, so range [b, a] gives b with sequence 0 and a with sequence 1. Range values
	 * matching no item are skipped.
	 */
	private static List<ComboItem> getComboItems(FilterBo filterBo, List<ComboItem> list, List<String> textRange,
			List<ComboItem> comboItems) {
		// 长度大于0，且没有全选，则筛选出来
		if (textRange.size() > 0 && !filterBo.getSelectedAll()) {

			for (int i = 0; i < textRange.size(); i++) {

				for (ComboItem comboItem : comboItems) {

					if (HRStringUtils.equals(comboItem.getValue(), textRange.get(i))) {

						list.add(new ComboItem(i, comboItem.getCaption(), comboItem.getValue()));

						break;
					}

				}

			}

		} else {

			// Without narrowing, the generated list itself is returned and the list passed in is
			// discarded.
			list = comboItems;
		}
		return list;
	}

	/**
	 * 根据日期拆分类型获取下拉框集合
	 * 
	 * @param fieldPath
	 * @return
	 */
	public static List<ComboItem> setComboItems(String fieldPath) {

		// The suffix after "!" is compared with the SplitDateTypeEnum keys; an unmatched suffix
		// returns an empty list.
		List<ComboItem> list = new ArrayList<>(10);

		// With no "!" in the path, indexOf gives -1, so the whole path becomes the suffix.
		String substring = fieldPath.substring(fieldPath.indexOf("!") + 1);

		// 自然季度枚举
		if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_QUARTER.getKey())) {

			// Natural quarters use each enum's value as both caption and stored value, with
			// sequences 0 to 3.
			list.add(new ComboItem(0, new LocaleString(QuarterTypeEnum.Q1.getValue()), QuarterTypeEnum.Q1.getValue()));
			list.add(new ComboItem(1, new LocaleString(QuarterTypeEnum.Q2.getValue()), QuarterTypeEnum.Q2.getValue()));
			list.add(new ComboItem(2, new LocaleString(QuarterTypeEnum.Q3.getValue()), QuarterTypeEnum.Q3.getValue()));
			list.add(new ComboItem(3, new LocaleString(QuarterTypeEnum.Q4.getValue()), QuarterTypeEnum.Q4.getValue()));

			// 财年季度枚举
		} else if (HRStringUtils.equals(substring, SplitDateTypeEnum.FN_QUARTER.getKey())) {

			// Fiscal quarters show the enum names as captions but store the same values as natural
			// quarters.
			list.add(new ComboItem(0, new LocaleString(QuarterTypeEnum.Q1.getName()), QuarterTypeEnum.Q1.getValue()));
			list.add(new ComboItem(1, new LocaleString(QuarterTypeEnum.Q2.getName()), QuarterTypeEnum.Q2.getValue()));
			list.add(new ComboItem(2, new LocaleString(QuarterTypeEnum.Q3.getName()), QuarterTypeEnum.Q3.getValue()));
			list.add(new ComboItem(3, new LocaleString(QuarterTypeEnum.Q4.getName()), QuarterTypeEnum.Q4.getValue()));

			// 自然月枚举
		} else if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_MONTH.getKey())) {

			// Twelve natural months, with sequences 0 to 11 and each value doubling as its
			// caption.
			list.add(new ComboItem(0, new LocaleString(MonthTypeEnum.M01.getValue()), MonthTypeEnum.M01.getValue()));
			list.add(new ComboItem(1, new LocaleString(MonthTypeEnum.M02.getValue()), MonthTypeEnum.M02.getValue()));
			list.add(new ComboItem(2, new LocaleString(MonthTypeEnum.M03.getValue()), MonthTypeEnum.M03.getValue()));
			list.add(new ComboItem(3, new LocaleString(MonthTypeEnum.M04.getValue()), MonthTypeEnum.M04.getValue()));
			list.add(new ComboItem(4, new LocaleString(MonthTypeEnum.M05.getValue()), MonthTypeEnum.M05.getValue()));
			list.add(new ComboItem(5, new LocaleString(MonthTypeEnum.M06.getValue()), MonthTypeEnum.M06.getValue()));
			list.add(new ComboItem(6, new LocaleString(MonthTypeEnum.M07.getValue()), MonthTypeEnum.M07.getValue()));
			list.add(new ComboItem(7, new LocaleString(MonthTypeEnum.M08.getValue()), MonthTypeEnum.M08.getValue()));
			list.add(new ComboItem(8, new LocaleString(MonthTypeEnum.M09.getValue()), MonthTypeEnum.M09.getValue()));
			list.add(new ComboItem(9, new LocaleString(MonthTypeEnum.M10.getValue()), MonthTypeEnum.M10.getValue()));
			list.add(new ComboItem(10, new LocaleString(MonthTypeEnum.M11.getValue()), MonthTypeEnum.M11.getValue()));
			list.add(new ComboItem(11, new LocaleString(MonthTypeEnum.M12.getValue()), MonthTypeEnum.M12.getValue()));

			// 财年月枚举
		} else if (HRStringUtils.equals(substring, SplitDateTypeEnum.FN_MONTH.getKey())) {

			// Fiscal months store the same twelve values as natural months but caption them with
			// the enum names.
			list.add(new ComboItem(0, new LocaleString(MonthTypeEnum.M01.getName()), MonthTypeEnum.M01.getValue()));
			list.add(new ComboItem(1, new LocaleString(MonthTypeEnum.M02.getName()), MonthTypeEnum.M02.getValue()));
			list.add(new ComboItem(2, new LocaleString(MonthTypeEnum.M03.getName()), MonthTypeEnum.M03.getValue()));
			list.add(new ComboItem(3, new LocaleString(MonthTypeEnum.M04.getName()), MonthTypeEnum.M04.getValue()));
			list.add(new ComboItem(4, new LocaleString(MonthTypeEnum.M05.getName()), MonthTypeEnum.M05.getValue()));
			list.add(new ComboItem(5, new LocaleString(MonthTypeEnum.M06.getName()), MonthTypeEnum.M06.getValue()));
			list.add(new ComboItem(6, new LocaleString(MonthTypeEnum.M07.getName()), MonthTypeEnum.M07.getValue()));
			list.add(new ComboItem(7, new LocaleString(MonthTypeEnum.M08.getName()), MonthTypeEnum.M08.getValue()));
			list.add(new ComboItem(8, new LocaleString(MonthTypeEnum.M09.getName()), MonthTypeEnum.M09.getValue()));
			list.add(new ComboItem(9, new LocaleString(MonthTypeEnum.M10.getName()), MonthTypeEnum.M10.getValue()));
			list.add(new ComboItem(10, new LocaleString(MonthTypeEnum.M11.getName()), MonthTypeEnum.M11.getValue()));
			list.add(new ComboItem(11, new LocaleString(MonthTypeEnum.M12.getName()), MonthTypeEnum.M12.getValue()));

			// 自然日枚举
		} else if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_DAY.getKey())) {

			// Thirty-one natural days, with sequences 0 to 30 and each value doubling as its
			// caption.
			list.add(new ComboItem(0, new LocaleString(DayTypeEnum.D01.getValue()), DayTypeEnum.D01.getValue()));
			list.add(new ComboItem(1, new LocaleString(DayTypeEnum.D02.getValue()), DayTypeEnum.D02.getValue()));
			list.add(new ComboItem(2, new LocaleString(DayTypeEnum.D03.getValue()), DayTypeEnum.D03.getValue()));
			list.add(new ComboItem(3, new LocaleString(DayTypeEnum.D04.getValue()), DayTypeEnum.D04.getValue()));
			list.add(new ComboItem(4, new LocaleString(DayTypeEnum.D05.getValue()), DayTypeEnum.D05.getValue()));
			list.add(new ComboItem(5, new LocaleString(DayTypeEnum.D06.getValue()), DayTypeEnum.D06.getValue()));
			list.add(new ComboItem(6, new LocaleString(DayTypeEnum.D07.getValue()), DayTypeEnum.D07.getValue()));
			list.add(new ComboItem(7, new LocaleString(DayTypeEnum.D08.getValue()), DayTypeEnum.D08.getValue()));
			list.add(new ComboItem(8, new LocaleString(DayTypeEnum.D09.getValue()), DayTypeEnum.D09.getValue()));
			list.add(new ComboItem(9, new LocaleString(DayTypeEnum.D10.getValue()), DayTypeEnum.D10.getValue()));
			list.add(new ComboItem(10, new LocaleString(DayTypeEnum.D11.getValue()), DayTypeEnum.D11.getValue()));
			list.add(new ComboItem(11, new LocaleString(DayTypeEnum.D12.getValue()), DayTypeEnum.D12.getValue()));
			list.add(new ComboItem(12, new LocaleString(DayTypeEnum.D13.getValue()), DayTypeEnum.D13.getValue()));
			list.add(new ComboItem(13, new LocaleString(DayTypeEnum.D14.getValue()), DayTypeEnum.D14.getValue()));
			list.add(new ComboItem(14, new LocaleString(DayTypeEnum.D15.getValue()), DayTypeEnum.D15.getValue()));
			list.add(new ComboItem(15, new LocaleString(DayTypeEnum.D16.getValue()), DayTypeEnum.D16.getValue()));
			list.add(new ComboItem(16, new LocaleString(DayTypeEnum.D17.getValue()), DayTypeEnum.D17.getValue()));
			list.add(new ComboItem(17, new LocaleString(DayTypeEnum.D18.getValue()), DayTypeEnum.D18.getValue()));
			list.add(new ComboItem(18, new LocaleString(DayTypeEnum.D19.getValue()), DayTypeEnum.D19.getValue()));
			list.add(new ComboItem(19, new LocaleString(DayTypeEnum.D20.getValue()), DayTypeEnum.D20.getValue()));
			list.add(new ComboItem(20, new LocaleString(DayTypeEnum.D21.getValue()), DayTypeEnum.D21.getValue()));
			list.add(new ComboItem(21, new LocaleString(DayTypeEnum.D22.getValue()), DayTypeEnum.D22.getValue()));
			list.add(new ComboItem(22, new LocaleString(DayTypeEnum.D23.getValue()), DayTypeEnum.D23.getValue()));
			list.add(new ComboItem(23, new LocaleString(DayTypeEnum.D24.getValue()), DayTypeEnum.D24.getValue()));
			list.add(new ComboItem(24, new LocaleString(DayTypeEnum.D25.getValue()), DayTypeEnum.D25.getValue()));
			list.add(new ComboItem(25, new LocaleString(DayTypeEnum.D26.getValue()), DayTypeEnum.D26.getValue()));
			list.add(new ComboItem(26, new LocaleString(DayTypeEnum.D27.getValue()), DayTypeEnum.D27.getValue()));
			list.add(new ComboItem(27, new LocaleString(DayTypeEnum.D28.getValue()), DayTypeEnum.D28.getValue()));
			list.add(new ComboItem(28, new LocaleString(DayTypeEnum.D29.getValue()), DayTypeEnum.D29.getValue()));
			list.add(new ComboItem(29, new LocaleString(DayTypeEnum.D30.getValue()), DayTypeEnum.D30.getValue()));
			list.add(new ComboItem(30, new LocaleString(DayTypeEnum.D31.getValue()), DayTypeEnum.D31.getValue()));

			// 财年日枚举
		} else if (HRStringUtils.equals(substring, SplitDateTypeEnum.FN_DAY.getKey())) {

			// Fiscal days store the same thirty-one values as natural days and differ only in
			// using names as captions.
			list.add(new ComboItem(0, new LocaleString(DayTypeEnum.D01.getName()), DayTypeEnum.D01.getValue()));
			list.add(new ComboItem(1, new LocaleString(DayTypeEnum.D02.getName()), DayTypeEnum.D02.getValue()));
			list.add(new ComboItem(2, new LocaleString(DayTypeEnum.D03.getName()), DayTypeEnum.D03.getValue()));
			list.add(new ComboItem(3, new LocaleString(DayTypeEnum.D04.getName()), DayTypeEnum.D04.getValue()));
			list.add(new ComboItem(4, new LocaleString(DayTypeEnum.D05.getName()), DayTypeEnum.D05.getValue()));
			list.add(new ComboItem(5, new LocaleString(DayTypeEnum.D06.getName()), DayTypeEnum.D06.getValue()));
			list.add(new ComboItem(6, new LocaleString(DayTypeEnum.D07.getName()), DayTypeEnum.D07.getValue()));
			list.add(new ComboItem(7, new LocaleString(DayTypeEnum.D08.getName()), DayTypeEnum.D08.getValue()));
			list.add(new ComboItem(8, new LocaleString(DayTypeEnum.D09.getName()), DayTypeEnum.D09.getValue()));
			list.add(new ComboItem(9, new LocaleString(DayTypeEnum.D10.getName()), DayTypeEnum.D10.getValue()));
			list.add(new ComboItem(10, new LocaleString(DayTypeEnum.D11.getName()), DayTypeEnum.D11.getValue()));
			list.add(new ComboItem(11, new LocaleString(DayTypeEnum.D12.getName()), DayTypeEnum.D12.getValue()));
			list.add(new ComboItem(12, new LocaleString(DayTypeEnum.D13.getName()), DayTypeEnum.D13.getValue()));
			list.add(new ComboItem(13, new LocaleString(DayTypeEnum.D14.getName()), DayTypeEnum.D14.getValue()));
			list.add(new ComboItem(14, new LocaleString(DayTypeEnum.D15.getName()), DayTypeEnum.D15.getValue()));
			list.add(new ComboItem(15, new LocaleString(DayTypeEnum.D16.getName()), DayTypeEnum.D16.getValue()));
			list.add(new ComboItem(16, new LocaleString(DayTypeEnum.D17.getName()), DayTypeEnum.D17.getValue()));
			list.add(new ComboItem(17, new LocaleString(DayTypeEnum.D18.getName()), DayTypeEnum.D18.getValue()));
			list.add(new ComboItem(18, new LocaleString(DayTypeEnum.D19.getName()), DayTypeEnum.D19.getValue()));
			list.add(new ComboItem(19, new LocaleString(DayTypeEnum.D20.getName()), DayTypeEnum.D20.getValue()));
			list.add(new ComboItem(20, new LocaleString(DayTypeEnum.D21.getName()), DayTypeEnum.D21.getValue()));
			list.add(new ComboItem(21, new LocaleString(DayTypeEnum.D22.getName()), DayTypeEnum.D22.getValue()));
			list.add(new ComboItem(22, new LocaleString(DayTypeEnum.D23.getName()), DayTypeEnum.D23.getValue()));
			list.add(new ComboItem(23, new LocaleString(DayTypeEnum.D24.getName()), DayTypeEnum.D24.getValue()));
			list.add(new ComboItem(24, new LocaleString(DayTypeEnum.D25.getName()), DayTypeEnum.D25.getValue()));
			list.add(new ComboItem(25, new LocaleString(DayTypeEnum.D26.getName()), DayTypeEnum.D26.getValue()));
			list.add(new ComboItem(26, new LocaleString(DayTypeEnum.D27.getName()), DayTypeEnum.D27.getValue()));
			list.add(new ComboItem(27, new LocaleString(DayTypeEnum.D28.getName()), DayTypeEnum.D28.getValue()));
			list.add(new ComboItem(28, new LocaleString(DayTypeEnum.D29.getName()), DayTypeEnum.D29.getValue()));
			list.add(new ComboItem(29, new LocaleString(DayTypeEnum.D30.getName()), DayTypeEnum.D30.getValue()));
			list.add(new ComboItem(30, new LocaleString(DayTypeEnum.D31.getName()), DayTypeEnum.D31.getValue()));
		}

		return list;
	}

	/**
	 * Seven comparison operators with sequences 0 to 6, captioned by enum name and storing the
	 * enum value.
	 */
	public static List<ComboItem> getOptComboItem() {

		List<ComboItem> list = new ArrayList<>(10);

		list.add(new ComboItem(0, new LocaleString(EnumOperatorEnum.EQUAL.getName()),
				EnumOperatorEnum.EQUAL.getValue()));
		list.add(new ComboItem(1, new LocaleString(EnumOperatorEnum.NOT_EQUAL.getName()),
				EnumOperatorEnum.NOT_EQUAL.getValue()));
		list.add(new ComboItem(2, new LocaleString(EnumOperatorEnum.GREATER_THAN.getName()),
				EnumOperatorEnum.GREATER_THAN.getValue()));
		list.add(new ComboItem(3, new LocaleString(EnumOperatorEnum.GREATER_OR_EQUAL.getName()),
				EnumOperatorEnum.GREATER_OR_EQUAL.getValue()));
		list.add(new ComboItem(4, new LocaleString(EnumOperatorEnum.LESS_THAN.getName()),
				EnumOperatorEnum.LESS_THAN.getValue()));
		list.add(new ComboItem(5, new LocaleString(EnumOperatorEnum.LESS_OR_EQUAL.getName()),
				EnumOperatorEnum.LESS_OR_EQUAL.getValue()));
		list.add(new ComboItem(6, new LocaleString(EnumOperatorEnum.BETWEEN.getName()),
				EnumOperatorEnum.BETWEEN.getValue()));

		return list;
	}

	/**
	 * 自定义行政区划字段
	 * 
	 * @param filterBo
	 * @return
	 */

	public static Field customAdminDivisionControlAp(FilterBo filterBo) {

		// The administrative division field gets only key, required flag and the full LocaleString
		// caption.
		AdminDivisionField adminDivisionField = new AdminDivisionField();

		adminDivisionField.setKey(filterBo.getFieldAlias());
		adminDivisionField.setMustInput(filterBo.getMustInput());
		adminDivisionField.setName(filterBo.getFilterAlias());
		return adminDivisionField;

	}

	/**
	 * 自定义多选下拉字段
	 * 
	 * @param filterBo
	 * @return
	 */

	public static Field customMulComboControlAp(FilterBo filterBo) {
		// Item selection works as in the single combo, but the caption keeps only the current
		// language's text.
		MulComboField mulComboField = new MulComboField();

		if (filterBo.getCustomBo()) {
			mulComboField.setItems(filterBo.getItems());
		} else {

			List<ComboItem> list = getComboItems(filterBo);
			mulComboField.setItems(list);

		}
		mulComboField.setKey(filterBo.getFieldAlias());
		mulComboField.setName(new LocaleString(getNameByAlias(filterBo)));
		mulComboField.setMustInput(filterBo.getMustInput());

		return mulComboField;
	}

	/**
	 * 获取比较符下拉框
	 * 
	 * @param filterBo
	 * @return
	 */
	private static FieldAp getOptAp(FilterBo filterBo, String color) {

		// A synthetic ENUM FilterBo is created with "<alias>_opt" in both string arguments, so the
		// operator control never collides with the value control's key.
		FilterBo optBo = FilterBoUtils.getFilterBo(FilterType.ENUM.getValue(), filterBo.getFieldAlias() + "_opt",
				filterBo.getFieldAlias() + "_opt");
		optBo.setFilterAlias(filterBo.getFilterAlias());
		// Marking it custom makes the combo use the operator items directly and bypass
		// getComboItems.
		optBo.setCustomBo(true);
		optBo.setItems(getOptComboItem());

		FieldAp optAp = getFieldAp(optBo, color);
		// The operator is required when the colour is empty or the filter itself is required, e.g.
		// colour "#FAFAFA" with an optional filter leaves it optional.
		optAp.setField(customComboControlAp(optBo, (!StringUtils.isNotEmpty(color)) || filterBo.getMustInput()));

		return optAp;

	}

	/**
	 * Replaces any style with the zero-margin style, sets the height, sets the width only when one
	 * is given, and hides the title.
	 */
	public static void handlerStyle(FieldAp fieldAp, String height, String width) {

		fieldAp.setStyle(getStyle());
		fieldAp.setHeight(new LocaleString(height));
		if (StringUtils.isNotEmpty(width)) {

			fieldAp.setWidth(new LocaleString(width));
		}
		fieldAp.setShowTitle(false);
	}

	/**
	 * 获取数值类型过滤字段ap
	 * 
	 * @param filterBo
	 * @return
	 */
	public static List<ControlAp<?>> getNumberAp(FilterBo filterBo) {

		// A null colour yields the non-preview layout.
		return getNumberAp(filterBo, null);
	}

	/**
	 * 获取数值类型过滤字段ap
	 * 
	 * @param filterBo
	 * @return
	 */
	public static List<ControlAp<?>> getNumberAp(FilterBo filterBo, String color) {

		// Controls are added in a fixed order: operator combo, single value field, then the range
		// panel.
		List<ControlAp<?>> fieldApList = new ArrayList<>(3);

		// 比较符下拉框
		FieldAp optAp = getOptAp(filterBo, color);
		// The operator combo is 30px high and 85px wide, with no title.
		handlerStyle(optAp, "30px", "85px");
		fieldApList.add(optAp);

		// 数值字段
		FieldAp numberAp = customTypeAp(filterBo, color, null);
		// This replaces the 22/30 margin that customTypeAp applied with the zero-margin style and
		// fixes the size at 30px by 145px.
		handlerStyle(numberAp, "30px", "145px");
		fieldApList.add(numberAp);

		// 区间数值字段，flex布局
		fieldApList.add(customNumberControlAp2(filterBo, color));

		return fieldApList;
	}

	/**
	 * 获取数值类型过滤字段ap
	 * 
	 * @param filterBo
	 * @return
	 */
	public static List<ControlAp<?>> getNumberAp2(FilterBo filterBo, String color) {

		List<ControlAp<?>> fieldApList = new ArrayList<>(3);

		// 比较符下拉框
		FieldAp optAp = getOptAp(filterBo, color);
		// Unlike getNumberAp, no height is set and the operator combo keeps its title.
		optAp.setStyle(getStyle());
		optAp.setWidth(new LocaleString("85px"));
		fieldApList.add(optAp);

		// 数值字段
		FieldAp numberAp = customTypeAp(filterBo, color, null);
		numberAp.setStyle(getStyle());
		// The zero-margin style is a fresh object, so raising its right margin to 30px affects
		// only this control.
		numberAp.getStyle().getMargin().setRight("30px");
		numberAp.setShowTitle(false);
		numberAp.setWidth(new LocaleString("145px"));

		fieldApList.add(numberAp);

		// 区间数值字段，flex布局
		fieldApList.add(customNumberControlAp2(filterBo, color));

		return fieldApList;
	}

	/**
	 * 自定义数值字段
	 * 
	 * @param filterBo
	 * @return
	 */
	public static FlexPanelAp customNumberControlAp2(FilterBo filterBo, String color) {

		// A non-empty colour switches the panel to preview layout.
		boolean isPreview = StringUtils.isNotEmpty(color);

		FlexPanelAp headPanelAp = new FlexPanelAp();
		// In design mode the panel key is a fixed value; in preview it is prefixed with the field
		// alias so each number filter gets its own key.
		headPanelAp.setKey("filternumberdefvalueap");

		List<ControlAp<?>> fieldApList = new ArrayList<>();

		// Begin and end keys derive from the alias, e.g. "age" gives "age_beginnumber" and
		// "age_endnumber"; the captions get "1" and "2" appended.
		String fieldAlias1 = filterBo.getFieldAlias() + "_" + "beginnumber";
		String filterAlias1 = filterBo.getFilterAlias().getLocaleValue() + "1";

		String fieldAlias2 = filterBo.getFieldAlias() + "_" + "endnumber";
		String filterAlias2 = filterBo.getFilterAlias().getLocaleValue() + "2";
		boolean mustInput = filterBo.getMustInput();

		// 数值字段
		FieldAp number1Ap = getFieldAp(fieldAlias1, filterAlias1, color);
		handlerStyle(number1Ap, "30px", "68px");
		number1Ap.setField(customNumberControlAp(fieldAlias1, filterAlias1, mustInput));
		fieldApList.add(number1Ap);

		// A 9px wide centred "~" label separates the two numbers, padded 10px from the top.
		LabelAp labelAp = new LabelAp();
		Style style = new Style();
		Padding padding = new Padding();
		padding.setTop("10px");
		style.setPadding(padding);
		labelAp.setStyle(style);

		labelAp.setKey("numbersplit");
		labelAp.setName(new LocaleString("~"));
		labelAp.setWidth(new LocaleString("9px"));
		labelAp.setTextAlign("center");
		fieldApList.add(labelAp);

		// 数值字段
		FieldAp number2Ap = getFieldAp(fieldAlias2, filterAlias2, color);
		handlerStyle(number2Ap, "30px", "68px");
		number2Ap.setField(customNumberControlAp(fieldAlias2, filterAlias2, mustInput));
		fieldApList.add(number2Ap);

		// Preview mode clears the fixed heights, bottom-aligns the separator and fixes the panel
		// at 145px without growing.
		if (isPreview) {

			headPanelAp.setKey(filterBo.getFieldAlias() + "_" + "filternumberdefvalueap");
			// 清空高度
			number1Ap.setHeight(null);

			// The new padding replaces the 10px top padding with 6px at the bottom, so the
			// separator lines up with the input baseline.
			labelAp.setAlignSelf("flex-end");
			Padding padding3 = new Padding();
			padding3.setBottom("6px");
			labelAp.getStyle().setPadding(padding3);

			number2Ap.setHeight(null);

			Style style2 = new Style();
			Margin margin = new Margin();
			margin.setRight("30px");
			style2.setMargin(margin);
			headPanelAp.setStyle(style2);

			headPanelAp.setWidth(new LocaleString("145px"));
			headPanelAp.setGrow(0);

		}
		// Items are added after the preview changes, in order begin field, separator, end field.
		headPanelAp.getItems().addAll(fieldApList);

		return headPanelAp;
	}

	/**
	 * A new Style is built on every call, so changes a caller makes to one control's margin never
	 * reach another control.
	 */
	private static Style getStyle() {

		Style style = new Style();
		Padding padding = new Padding();
		padding.setBottom("0px");

		Margin margin = new Margin();
		margin.setBottom("0px");
		margin.setRight("0px");

		style.setPadding(padding);
		style.setMargin(margin);

		return style;
	}

	/**
	 * 向下展示层级
	 * 
	 * @param key
	 * @return
	 */
	public static FieldAp getLastLevelAp(String key) {

		// A combo with no items set here, a fixed light background and the 22/30 margin, keyed by
		// the given key.
		FieldAp comboAp = new FieldAp();
		comboAp.setStyle(styleMB22R30());
		comboAp.setId(key);
		comboAp.setKey(key);
		comboAp.setName(new LocaleString(
				ResManager.loadKDString(
						"向下展示层级", "ReportPreViewPlugin_2", "hrmp-hrptmc-formplugin", new Object[0])));
		comboAp.setFireUpdEvt(true);
		ComboField comboField = new ComboField();
		comboField.setKey(key);
		comboAp.setBackColor("rgb(250, 250, 250)");
		comboAp.setField(comboField);

		return comboAp;
	}

	private static Style styleMB22R30() {

		Style style = new Style();
		Margin margin = new Margin();
		margin.setBottom("22px");
		margin.setRight("30px");
		style.setMargin(margin);

		return style;
	}

	/**
	 * 统计包含下级
	 * 
	 * @param key
	 * @return
	 */
	public static FieldAp getContainSubAp(String key) {

		// A checkbox with the given key, a localized caption and the same 22/30 margin as the
		// other controls.
		FieldAp checkBox = new FieldAp();
		checkBox.setId(key);
		checkBox.setKey(key);
		checkBox.setName(new LocaleString(
				ResManager.loadKDString(
						"统计包含下级", "ReportPreViewPlugin_1", "hrmp-hrptmc-formplugin", new Object[0])));
		checkBox.setFireUpdEvt(true);

		CheckBoxField checkBoxField = new CheckBoxField();

		checkBox.setStyle(styleMB22R30());

		checkBox.setField(checkBoxField);

		return checkBox;
	}

	/**
	 * 根据filterBo获取FieldAp
	 * 
	 * @param filterBo
	 * @return
	 */
	public static FieldAp getFilterAp(FilterBo filterBo) {

		// Builds the preview echo map and passes the fixed preview colour, so the control gets
		// that background.
		Map<String, Object> map = new HashMap<>(16);

		handDateFilter(filterBo, map);

		// "type" is always added, so the map reaching customVestDateAp is never empty and the echo
		// branch always runs, with the title shown.
		map.put("type", "preview");
		return customTypeAp(filterBo, "#FAFAFA", map);
	}

	public static void handDateFilter(FilterBo filterBo, Map<String, Object> map) {
		// Only date filters with date type "0" add echo data; all others leave the map untouched.
		if (HRStringUtils.equals(filterBo.getFilterType(), "date") && HRStringUtils.equals("0", filterBo.getDateType())) {

			String dateFilterText = filterBo.getDateFilterText();
			// year、month、quarter类型回显过滤文本，timescope类型回显起止日期
			String dateFilterType = filterBo.getDateFilterType();
			String filterStartDateStr = filterBo.getFilterStartDateStr();
			String filterEndDateStr = filterBo.getFilterEndDateStr();
			// Year, month and quarter pass the stored text as picker content; types starting with
			// "timescope" pass a two-item [start, end] list; any other type adds no picker keys.
			if (HRStringUtils.equals(dateFilterType, "year") || HRStringUtils.equals(dateFilterType, "month")
					|| HRStringUtils.equals(dateFilterType, "quarter")) {

				map.put("datePickerType", dateFilterType);
				map.put("datePickerContent", dateFilterText);

			} else if (HRStringUtils.isNotEmpty(dateFilterType) && dateFilterType.startsWith("timescope")) {

				List<String> arrayList = new ArrayList<>();
				arrayList.add(filterStartDateStr);
				arrayList.add(filterEndDateStr);

				map.put("datePickerType", dateFilterType);
				map.put("datePickerContent", arrayList);

			}

			if (filterBo.getTimeZoneInfo() != null
					&& HRStringUtils.isNotEmpty(filterBo.getTimeZoneInfo().getTimeZone())) {
				map.put("userTimeZone", filterBo.getTimeZoneInfo().getTimeZone());
			}
			// The date format is added whenever the map holds any entry, including entries the
			// caller put in before the call.
			if (!map.isEmpty()) {
				map.put("userDateFormat", DateTimeFieldTimeZoneUtil.getUserDateFormat());
			}
		}

	}

}
