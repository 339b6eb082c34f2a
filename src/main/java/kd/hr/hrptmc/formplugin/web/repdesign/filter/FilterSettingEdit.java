/*
 * Drives the dialog that edits one report filter's settings, with the filter passed in as a
 * FilterDataBo serialized under the "controlType" custom parameter. loadCustomControlMetas runs
 * first: it derives two or three companion FilterBo copies (selectable range, multi default,
 * single default), stores them as JSON under "filterBo", and that list is then read back by
 * getEntityType, onGetControl, registerListener, beforeBindData and handleEnum to add matching
 * properties and controls. Binding writes the stored settings into the model, and propertyChanged
 * keeps panels, must-input flags and defaults consistent. The "donothing" operation validates,
 * copies the model back into the FilterBo and returns it to the parent. Closing unconfirmed
 * compares against a page-cache snapshot and asks before discarding.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.filter;

import com.google.common.collect.Lists;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ext.hr.report.control.VestDate;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.repdesign.enums.ControlType2ParamType;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterDataBo;
import kd.hr.hrptmc.common.model.repdesign.filter.GroupDateBo;
import kd.hr.hrptmc.common.util.IDStringUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldApUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldEditUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldPropUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.SplitDateUtil;

import org.apache.commons.beanutils.BeanUtils;

/**
 * <br/>
 * 筛选器管理-编辑-表单插件
 *
 */
public final class FilterSettingEdit extends HRDataBaseEdit implements BeforeF7SelectListener, FilterConstants {

    private static final Log LOGGER = LogFactory.getLog(FilterSettingEdit.class);
    /**
     * Number of pre-built group-date row slots, indexed 0 to 19. Every slot loop iterates up to
     * this value, and addGroupDate refuses to add a row once the list has this many entries.
     */
    private static final int MAX_GROUP_SIZE = 20;
    /**
     * Page-cache key for the JSON snapshot of the FilterBo taken in beforeBindData; beforeClosed
     * compares its own serialization against it to detect unsaved edits.
     */
    private static final String CACHE_KEY_OLD = "cache_old";
    /**
     * Custom-parameter key under which the caller passes the serialized FilterDataBo (status plus
     * the FilterBo being edited); getCurFilterBo and beforeBindData deserialize it.
     */
    public static final String CONTROL_TYPE = "controlType";
    /**
     * Key prefixes for the group-date slots; each one is completed with a slot index from 0 to
     * MAX_GROUP_SIZE - 1, for example groupdateentity_0 or begindate_19.
     */
    private static final String GROUP_DATE_FLEX = "groupdateflex_";
    private static final String GROUP_DATE_COUNT = "groupdatecount";
    private static final String GROUP_DATE_ENTITY = "groupdateentity_";
    private static final String BEGIN_DATE = "begindate_";
    private static final String END_DATE = "enddate_";
    /**
     * Key of the panel that holds the group-date rows; it is shown only while the "groupdate"
     * option is "1".
     */
    private static final String END_DATE_AP = "flexpanelapbegindate";
    /**
     * Page-cache flag used by propertyChanged to swallow the datetype change event raised when a
     * blocked change is rolled back to its old value.
     */
    private static final String DATE_TYPE_CHANGE = "change";
    /**
     * Field aliases of the three companion FilterBo entries built in getFilterBos; each alias is
     * also a model property and a control key.
     */
    public static final String FILTER_DEF_VALUE_SCOPE = "filterdefvaluescope";
    public static final String FILTER_MUL_DEF_VALUE = "filtermuldefvalue";
    public static final String FILTER_DEF_VALUE = "filterdefvalue";
    /**
     * Panel holding the quick-range picker; it is visible only when the datescope value contains
     * "quickscope".
     */
    public static final String QUICK_SCOPE_AP = "flexpanelapquickscope";
    public static final String OP_ADD_GROUP_DATE = "addgroupdate";
    /**
     * Prefix of the per-row delete buttons; click strips it to recover the row index, so
     * "delgroupdate_3" deletes row 3.
     */
    public static final String KEY_DEL_GROUP_DATE = "delgroupdate_";
    /**
     * Suffix appended to a field alias to form the key of the container that receives that field's
     * dynamic control, for example filterdefvalue + "apap".
     */
    public static final String AP = "apap";
    /**
     * Custom-parameter key holding the JSON list of companion FilterBo entries; when it is absent,
     * the handlers that read it return early.
     */
    public static final String FILTER_BO = "filterBo";
    public static final String FIELD_SPLIT = "_";
    public static final String COMMA_SPLIT = ",";
    // 表单面板
    public static final String FLEXPANEL_AP = "flexpanelap";
    /**
     * Map key inside the VestDate control value that carries the comma-joined list of allowed date
     * scopes.
     */
    public static final String DATA_SCOPE = "datascope";


    // 加载控件metas
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs customControlMetasArgs) {
        // Runs before the form is built. The companion FilterBo list is serialized into the show
        // parameter here, and the later handlers rely on finding it there.
        super.loadCustomControlMetas(customControlMetasArgs);
        FormShowParameter formShowParameter = (FormShowParameter) customControlMetasArgs.getSource();
        try {
            FilterBo bo = getCurFilterBo(formShowParameter);
            // With no FilterBo, FILTER_BO is never set, so every later handler that reads it finds
            // null and skips its dynamic-field work.
            if(bo == null) {
                return;
            }
            List<FilterBo> list = getFilterBos(bo);
            formShowParameter.setCustomParam(FILTER_BO, SerializationUtils.toJsonString(list));
            for (FilterBo filterBo : list) {
                // 构建头部面板
                FlexPanelAp headPanelAp = new FlexPanelAp();
                headPanelAp.setKey("headAp" + filterBo.getFieldAlias());
                Map<String, Object> map = new HashMap<>(16);
                FieldApUtils.handDateFilter(filterBo, map);
                map.put("type", "set");
                // A number filter's multi default gets the operator and range inputs from
                // getNumberAp; onGetControl later matches those keys by the "_opt", "_beginnumber"
                // and "_endnumber" suffixes.
                if ("filtermuldefvalue".equals(filterBo.getFieldAlias()) && "number".equals(filterBo.getFilterType())) {
                    List<ControlAp<?>> numberAp = FieldApUtils.getNumberAp(filterBo);
                    headPanelAp.getItems().addAll(numberAp);
                } else {
                    FieldAp fieldAp = FieldApUtils.customTypeAp(filterBo, null, map);
                    FieldApUtils.handlerStyle(fieldAp, "30px", null);
                    headPanelAp.getItems().add(fieldAp);
                }

                // Only the items of the temporary head panel are sent, under the id alias +
                // "apap", so they fill the container that already exists in the form layout rather
                // than adding a new panel.
                Map<String, Object> mapHead = new HashMap<>(16);
                mapHead.put("id", filterBo.getFieldAlias() + AP);
                mapHead.put("items", headPanelAp.createControl().get("items"));
                customControlMetasArgs.getItems().add(mapHead);
            }
        } catch (InvocationTargetException | IllegalAccessException ioException) {
            LOGGER.error(ioException);
        }
    }

    /**
     * Builds the companion entries by copying every bean property of the edited filter and then
     * overriding alias, caption, must-input and multi-select. Date and number filters get two
     * entries (multi default, single default); every other type also gets the selectable-range
     * entry first. For a basedata filter the order is therefore [filterdefvaluescope,
     * filtermuldefvalue, filterdefvalue], and handleEnum depends on the first element.
     */
    private List<FilterBo> getFilterBos(FilterBo bo) throws InvocationTargetException, IllegalAccessException {
        List<FilterBo> list = new ArrayList<>();
        // 如果是日期和数字类型，不添加可选范围
        if (!HRStringUtils.equals(bo.getFilterType(), "date")
                && !HRStringUtils.equals(bo.getFilterType(), "number")) {
            FilterBo bo1 = new FilterBo();
            // 复制主要属性
            BeanUtils.copyProperties(bo1, bo);
            bo1.setMustInput(false);
            bo1.setFieldAlias(FILTER_DEF_VALUE_SCOPE);
            bo1.setSelectedAll(true);
            bo1.setFilterAlias(new LocaleString(ResManager.loadKDString("可筛选范围",
                    "FilterSettingEdit_7", "hrmp-hrptmc-formplugin", new Object[0])));
            bo1.setBaseDataMul(true);
            list.add(bo1);
        }
        FilterBo filterBo1 = new FilterBo();
        BeanUtils.copyProperties(filterBo1, bo);
        filterBo1.setMustInput(false);
        filterBo1.setFieldAlias(FILTER_MUL_DEF_VALUE);
        filterBo1.setFilterAlias(new LocaleString(ResManager.loadKDString("默认筛选值",
                "FilterSettingEdit_8", "hrmp-hrptmc-formplugin", new Object[0])));
        filterBo1.setBaseDataMul(true);
        // 多值
        filterBo1.setDateType("0");
        list.add(filterBo1);

        FilterBo filterBo2 = new FilterBo();
        BeanUtils.copyProperties(filterBo2, bo);
        filterBo2.setMustInput(false);
        filterBo2.setFieldAlias(FILTER_DEF_VALUE);
        filterBo2.setFilterAlias(new LocaleString(ResManager.loadKDString("默认筛选值",
                "FilterSettingEdit_8", "hrmp-hrptmc-formplugin", new Object[0])));
        filterBo2.setBaseDataMul(false);
        // 单值
        filterBo2.setDateType("1");
        list.add(filterBo2);
        return list;
    }


    /**
     * 获取实体
     * @param eventArgs eventArgs
     */
    public void getEntityType(GetEntityTypeEventArgs eventArgs) {
        // Replaces the form's entity type with a clone that has one extra property per companion
        // FilterBo, so the model can store values for the dynamically added fields. Working on a
        // clone leaves the original type untouched.
        MainEntityType oldMainType = eventArgs.getOriginalEntityType();
        MainEntityType newMainType ;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()));
        }

        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam(FILTER_BO);
        // Without the companion list, setNewEntityType is never called and the form keeps its
        // original entity type.
        if(data == null){return;}
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);

        for (FilterBo filterBo : filterBoList) {
            FieldPropUtils.getProp(filterBo, newMainType);
        }
        eventArgs.setNewEntityType(newMainType);
    }

    @Override
    public void onGetControl(OnGetControlArgs onGetControlArgs) {
        super.onGetControl(onGetControlArgs);
        String key = onGetControlArgs.getKey();
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam(FILTER_BO);
        if(data == null){
            return;
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);

        for (FilterBo filterBo : filterBoList) {
            if (HRStringUtils.equalsIgnoreCase(key, filterBo.getFieldAlias())) {
                FieldEdit edit = FieldEditUtils.getEdit(filterBo, this);
                onGetControlArgs.setControl(edit);
            } else if (key.equals(filterBo.getFieldAlias() + FIELD_SPLIT + "beginnumber")
                    || key.equals(filterBo.getFieldAlias() + FIELD_SPLIT + "endnumber")) {
                onGetControlArgs.setControl(FieldEditUtils.getDecimalEdit(key, this));
            } else if (key.equals(filterBo.getFieldAlias() + FIELD_SPLIT + "opt")) {
                onGetControlArgs.setControl(FieldEditUtils.getComboEdit(key, this));
            }
        }
    }


    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // getCurFilterBo deserializes the show parameter again, so this is a fresh instance
        // without the ",," normalization applied in beforeBindData.
        FilterBo filterBo = getCurFilterBo();
        setVisible(filterBo);
        // 绑定数据时的赋值会使数据变脏，这里重置
        getModel().setDataChanged(false);
    }

    /**
     * Moves the stored defaults into the companion fields and picks which default panel is
     * visible. The multi or single panel follows baseDataMul, and boolean filters hide both. Each
     * type then has its own branch, and the three default fields are refreshed at the end.
     */
    private void setVisible(FilterBo filterBo) {
        if (filterBo.getBaseDataMul()) {
            getView().setVisible(Boolean.TRUE, new String[] { FILTER_MUL_DEF_VALUE + AP });
            getView().setVisible(Boolean.FALSE, new String[] { FILTER_DEF_VALUE + AP });
        } else {
            getView().setVisible(Boolean.FALSE, new String[] { FILTER_MUL_DEF_VALUE + AP });
            getView().setVisible(Boolean.TRUE, new String[] { FILTER_DEF_VALUE + AP });
        }
        if (HRStringUtils.equals(FilterType.BOOLEAN.getValue(), filterBo.getFilterType())) {
            getView().setVisible(Boolean.FALSE, new String[] { FILTER_MUL_DEF_VALUE + AP });
            getView().setVisible(Boolean.FALSE, new String[] { FILTER_DEF_VALUE + AP });
        }
        FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterBo.getFilterType());

        switch (filterTypeByValue) {
            case BASE_DATA:
            case HIS_BASE_DATA:
            case ADMIN_ORG:
                // 将默认值设置到默认值控件里
                String bdDefaultValue = filterBo.getBdDefaultValue();
                String bdFilterRange = filterBo.getBdFilterRange();

                if (HRStringUtils.isEmpty(bdFilterRange)) {
                    getModel().setValue(FILTER_DEF_VALUE_SCOPE, null);
                } else {
                    // The stored range is an ID string that IDStringUtils.getIds splits into a
                    // list; the multi-select basedata field takes it as an array.
                    List<Object> idList = IDStringUtils.getIds(bdFilterRange);
                    getModel().setValue(FILTER_DEF_VALUE_SCOPE, idList.toArray());
                }

                if (HRStringUtils.isEmpty(bdDefaultValue)) {
                    getModel().setValue(FILTER_MUL_DEF_VALUE, null);
                    getModel().setValue(FILTER_DEF_VALUE, null);
                } else {
                    if (filterBo.getBaseDataMul()) {
                        List<Object> idList = IDStringUtils.getIds(bdDefaultValue);
                        getModel().setValue(FILTER_MUL_DEF_VALUE, idList.toArray());
                    } else {
                        // A numeric single default is converted to Long so it matches a basedata
                        // primary key, for example "123" becomes 123L; any other text is set as it
                        // is.
                        getModel().setValue(FILTER_DEF_VALUE, IDStringUtils.isNumber(bdDefaultValue) ? Long.valueOf(Long.parseLong(bdDefaultValue)) : bdDefaultValue);
                    }
                }
                break;
            case DATE:
                // 可筛选范围暂时不用
                getView().setVisible(Boolean.FALSE, new String[] { FILTER_DEF_VALUE_SCOPE + AP });
                // Fills every group-date entity combo before the panel can be shown; this only
                // matters for date filters.
                initGroupDateEntity();
                String filterStartDateStr = filterBo.getFilterStartDateStr();
                // dateType "0" is a range, which is edited in the multi VestDate control;
                // otherwise the single date field is filled from filterStartDateStr. A parse
                // failure is logged and leaves the field unset.
                if (HRStringUtils.equals(filterBo.getDateType(), "0")) {
                    getView().setVisible(Boolean.FALSE, new String[] { FILTER_DEF_VALUE + AP });
                    getView().setVisible(Boolean.TRUE, new String[] { FILTER_MUL_DEF_VALUE + AP });
                } else {
                    getView().setVisible(Boolean.TRUE, new String[] { FILTER_DEF_VALUE + AP });
                    getView().setVisible(Boolean.FALSE, new String[] { FILTER_MUL_DEF_VALUE + AP });
                    try {
                        if (HRStringUtils.isNotEmpty(filterStartDateStr)) {
                            Date date = HRDateTimeUtils.parseDate(filterStartDateStr);
                            getModel().setValue(FILTER_DEF_VALUE, date);
                        } else {
                            getModel().setValue(FILTER_DEF_VALUE, null);
                        }
                    } catch (ParseException e) {
                        LOGGER.error(e);
                    }
                }
                break;
            case ENUM:
                handleCombo(filterBo);
                break;
            case BOOLEAN:
                if (filterBo.getBooleanTrueValue() != null) {
                    getModel().setValue("truevalue", filterBo.getBooleanTrueValue());
                }
                if (filterBo.getBooleanFalseValue() != null) {
                    getModel().setValue("falsevalue", filterBo.getBooleanFalseValue());
                }
                // The combo items are rebuilt from the current true and false labels before the
                // default is assigned, so the stored "1" or "0" maps to an existing item.
                updateBooleanDefValItem();
                getModel().setValue("booleandefval", filterBo.getBooleanDefaultValue());
                getView().updateView("booleandefval");
                break;
            case STRING:
                getModel().setValue(FILTER_MUL_DEF_VALUE, filterBo.getTextDefaultValue());
                // 节点查询模式
                getModel().setValue("searchmode", filterBo.getSearchMode());
                break;
            case NUMBER:
                String opt = filterBo.getOpt();
                getModel().setValue(FILTER_MUL_DEF_VALUE + FIELD_SPLIT + "opt", opt);
                getView().updateView(FILTER_MUL_DEF_VALUE + FIELD_SPLIT + "opt");
                String defaultValue = filterBo.getTextDefaultValue();
                // For "between", the default is stored as "begin,end". split with limit 2 keeps a
                // trailing empty part, so "5," gives ["5", ""] and only the begin value is set,
                // while "10,20" fills both 10 and 20.
                if ("between".equals(opt)) {
                    getView().setVisible(Boolean.FALSE, new String[] { FILTER_MUL_DEF_VALUE });
                    getView().setVisible(Boolean.TRUE, new String[] { "filternumberdefvalueap" });
                    if (HRStringUtils.isNotEmpty(defaultValue)) {
                        String[] number = defaultValue.split(COMMA_SPLIT, 2);
                        if (HRStringUtils.isNotEmpty(number[0])) {
                            getModel().setValue(FILTER_MUL_DEF_VALUE + FIELD_SPLIT + "beginnumber", new BigDecimal(number[0]));
                            getView().updateView(FILTER_MUL_DEF_VALUE + FIELD_SPLIT + "beginnumber");
                        }
                        if (HRStringUtils.isNotEmpty(number[1])) {
                            getModel().setValue(FILTER_MUL_DEF_VALUE + FIELD_SPLIT + "endnumber", new BigDecimal(number[1]));
                            getView().updateView(FILTER_MUL_DEF_VALUE + FIELD_SPLIT + "endnumber");
                        }
                    }
                } else {
                    getView().setVisible(Boolean.TRUE, new String[] { FILTER_MUL_DEF_VALUE });
                    getView().setVisible(Boolean.FALSE, new String[] { "filternumberdefvalueap" });
                    if (HRStringUtils.isNotEmpty(defaultValue)) {
                        getModel().setValue(FILTER_MUL_DEF_VALUE, new BigDecimal(defaultValue));
                    }
                }
                break;
            default:
                break;
        }
        // 刷新page
        getView().updateView(FILTER_MUL_DEF_VALUE);
        getView().updateView(FILTER_DEF_VALUE_SCOPE);
        getView().updateView(FILTER_DEF_VALUE);
    }

    // 处理枚举字段
    private void handleCombo(FilterBo filterBo) {
        // Writes the stored enum default and range into all three fields. When a range exists, it
        // narrows the combo items of both default controls to the values in that range. Group
        // fields take their items from AnObjGroupFieldService, split-date fields (a path
        // containing "!") from SplitDateUtil, and other fields from the source ComboProp; items
        // keep the order of their source, not of the range.
        String textDefaultValue = filterBo.getTextDefaultValue();
        String textFilterRange = filterBo.getTextFilterRange();
        // 默认值赋值
        getModel().setValue(FILTER_MUL_DEF_VALUE, textDefaultValue);
        getModel().setValue(FILTER_DEF_VALUE, textDefaultValue);
        getModel().setValue(FILTER_DEF_VALUE_SCOPE, textFilterRange);

        if (HRStringUtils.isNotEmpty(textFilterRange)) {
            String[] split = textFilterRange.split(COMMA_SPLIT);
            String fieldPath = filterBo.getFieldPath();
            List<ComboItem> list = new ArrayList<>(10);
            // 判断是否是分组字段
            if (filterBo.getGroupField()) {
                List<Map<String, Object>> groupFieldEnums = AnObjGroupFieldService.getInstance().getGroupFieldEnums(Long.parseLong(filterBo.getGroupFieldId()));
                if (split.length > 0) {
                    for (Map<String, Object> groupFieldEnum : groupFieldEnums) {
                        String number = (String) groupFieldEnum.get("number");
                        if (Arrays.asList(split).contains(number)) {
                            list.add(new ComboItem((LocaleString) groupFieldEnum.get("name"),
                                    (String) groupFieldEnum.get("number")));
                        }
                    }
                } else {
                    for (Map<String, Object> groupFieldEnum : groupFieldEnums) {
                        list.add(new ComboItem((LocaleString) groupFieldEnum.get("name"),
                                (String) groupFieldEnum.get("number")));
                    }
                }
                // 如果是查询字段中拆分字段里的，需要通过拆分字段处理
            } else if (HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {
                List<ComboItem> comboItemList = SplitDateUtil.getInstance().getComboItemsByFieldPath(fieldPath);
                for (ComboItem comboItem : comboItemList) {
                    for (String st : split) {
                        if (HRStringUtils.equals(st, comboItem.getValue())) {
                            list.add(new ComboItem(comboItem.getCaption(), comboItem.getValue()));
                            break;
                        }
                    }
                }
            } else {
                // 查询指标原本的字段
                IDataEntityProperty dataEntityProperty = FieldApUtils.getDataEntityProperty(filterBo);
                // Assumes the source property of a plain enum filter is a ComboProp; any other
                // property type fails on this cast.
                ComboProp comboProp = (ComboProp) dataEntityProperty;
                List<ValueMapItem> comboItems = comboProp.getComboItems();
                for (ValueMapItem comboItem : comboItems) {
                    for (String st : split) {
                        if (HRStringUtils.equals(st, comboItem.getValue())) {
                            list.add(new ComboItem(comboItem.getName(), comboItem.getValue()));
                            break;
                        }
                    }
                }
            }
            ComboEdit mulControl = (ComboEdit) getControl(FILTER_MUL_DEF_VALUE);
            mulControl.setComboItems(list);
            ComboEdit control = (ComboEdit) getControl(FILTER_DEF_VALUE);
            control.setComboItems(list);
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String type = (String) getView().getFormShowParameter().getCustomParam(CONTROL_TYPE);
        FilterDataBo filterDataBo = SerializationUtils.fromJsonString(type, FilterDataBo.class);
        FilterBo filterBo = filterDataBo.getData();
        // 为了兼容修改成",,"之前的数据，这里把",,"转成"";
        if (HRStringUtils.equals(filterBo.getDateScope(), ",,")) {
            filterBo.setDateScope("");
        }
        if (HRStringUtils.equals(filterBo.getQuickScope(), ",,")) {
            filterBo.setQuickScope("");
        }
        // The snapshot is taken after normalization and before any model writes; beforeClosed
        // treats it as the unedited state.
        getPageCache().put(CACHE_KEY_OLD, SerializationUtils.toJsonString(filterBo));
        if (HRStringUtils.equals(filterDataBo.getStatus(), "edit")) {
            // 绑定数据
            getModel().setValue("filtertype", filterBo.getFilterType());
            getModel().setValue("datetype", filterBo.getDateType());
            getModel().setValue("enable", filterBo.getEnable() ? "1" : "0");
            getModel().setValue("ismust", filterBo.getMustInput() ? "1" : "0");
            getModel().setValue("datescope", filterBo.getDateScope());
            getModel().setValue("quickscope", filterBo.getQuickScope());
            // 节点查询模式
            if (HRStringUtils.isNotEmpty(filterBo.getSearchMode())) {
                getModel().setValue("searchmode", filterBo.getSearchMode());
            }
            String fieldPath = filterBo.getFieldPath();
            if (HRStringUtils.isNotEmpty(fieldPath)) {
                // Takes the text after "!", or the whole path when there is none, because indexOf
                // returns -1 and -1 + 1 is 0. If that text is one of the six year, quarter or
                // month split keys, the scope controls are disabled.
                String substring = fieldPath.substring(fieldPath.indexOf("!") + 1);
                if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_YEAR_QUARTER.getKey())
                        || HRStringUtils.equals(substring, SplitDateTypeEnum.FN_YEAR_QUARTER.getKey())
                        || HRStringUtils.equals(substring, SplitDateTypeEnum.SN_YEAR.getKey())
                        || HRStringUtils.equals(substring, SplitDateTypeEnum.FN_YEAR.getKey())
                        || HRStringUtils.equals(substring, SplitDateTypeEnum.SN_YEAR_MONTH.getKey())
                        || HRStringUtils.equals(substring, SplitDateTypeEnum.FN_YEAR_MONTH.getKey())) {
                    getView().setEnable(Boolean.FALSE, new String[]{"datescope", "flexpanelap1"});
                }
            }
            getModel().setValue("basedataismul", filterBo.getBaseDataMul() ? "1" : "0");
            getModel().setValue("suborg", filterBo.getContainSub());
            getModel().setValue("orglevel", filterBo.getOrgLevel() ? "1" : "0");
            getModel().setValue("groupdate", filterBo.getGroupDate() ? "1" : "0");
            // 更新时段查询组
            if (!CollectionUtils.isEmpty(filterBo.getMulGroupDate())) {
                updateGroupDate(filterBo.getMulGroupDate());
            }
        }
        // Visibility is applied for both new and edited filters, after the model values above are
        // set.
        showModel(filterDataBo);
        String data = (String) getView().getFormShowParameter().getCustomParam(FILTER_BO);
        if(data == null){
            return;
        }
        // Rebuilds each companion field's runtime control and adds its items to the existing alias
        // + "apap" container. Unlike loadCustomControlMetas, a number filter's multi default
        // always goes through customTypeAp here.
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);

        for (FilterBo filterBo2 : filterBoList) {
            // 构建头部面板
            FlexPanelAp headPanelAp = new FlexPanelAp();
            headPanelAp.setKey("headAp" + filterBo2.getFieldAlias());
            Map<String, Object> map = new HashMap<>(16);
            FieldApUtils.handDateFilter(filterBo2, map);
            map.put("type", "set");
            FieldAp fieldAp = FieldApUtils.customTypeAp(filterBo2, null, map);

            headPanelAp.getItems().add(fieldAp);

            Container myFldPanel = getView().getControl(filterBo2.getFieldAlias() + AP);
            myFldPanel.getItems().addAll(((Container) headPanelAp.buildRuntimeControl()).getItems());
            // Registers the newly added controls in the view's control index so later getControl
            // and visibility calls can find them.
            getView().createControlIndex(myFldPanel.getItems());
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(key, "donothing") && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            String type = (String) getView().getFormShowParameter().getCustomParam(CONTROL_TYPE);
            FilterDataBo filterDataBo = SerializationUtils.fromJsonString(type, FilterDataBo.class);
            FilterBo filterBo = filterDataBo.getData();
            // 记录时间戳
            filterDataBo.setRadNum(System.currentTimeMillis());
            // 处理表单数据属性
            // 是否多选
            filterBo.setBaseDataMul(HRStringUtils.equals((String)getModel().getValue("basedataismul"), "1"));
            // 是否启用
            filterBo.setEnable(HRStringUtils.equals((String)getModel().getValue("enable"), "1"));
            // 是否必填
            filterBo.setMustInput(HRStringUtils.equals((String)getModel().getValue("ismust"), "1"));
            // 筛选器类型
            filterBo.setFilterType((String)getModel().getValue("filtertype"));
            // 日期类型
            filterBo.setDateType((String)getModel().getValue("datetype"));
            // 包含下级
            filterBo.setContainSub((String)getModel().getValue("suborg"));
            // 可选快捷区间范围
            filterBo.setQuickScope((String) getModel().getValue("quickscope"));
            // 节点查询模式
            filterBo.setSearchMode((String) getModel().getValue("searchmode"));
            // 行政组织显示层级
            filterBo.setOrgLevel(HRStringUtils.equals((String)getModel().getValue("orglevel"), "1"));
            String filterType = filterBo.getFilterType();
            // Group-date rows are kept only for a date filter in single-date mode ("1") with
            // grouping switched on; in every other case they are cleared to an empty list.
            if (HRStringUtils.equals((String) getModel().getValue("datetype"), "1")
                    && HRStringUtils.equals((String)getModel().getValue("groupdate"), "1")
                    && "date".equals(filterType)) {
                filterBo.setGroupDate(true);
                List<GroupDateBo> mulGroupDate = getMulGroupDate();
                if(!validate(mulGroupDate)) {
                    return;
                }
                filterBo.setMulGroupDate(mulGroupDate);
            } else {
                filterBo.setGroupDate(false);
                filterBo.setMulGroupDate(new ArrayList<>());
            }
            // 日期范围
            Object dateScope = getModel().getValue("datescope");
            // Single-date mode stores the scope as is, with null becoming "". Range mode requires
            // a scope. Because String.split drops trailing empties, ",," yields a zero-length
            // array, so a scope made only of commas is rejected like a missing one.
            if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
                filterBo.setDateScope(dateScope == null ? "" : (String) dateScope);
            } else {
                if(dateScope == null) {
                    getView().showMessage(ResManager.loadKDString("请选择“范围”。",
                            "FilterSettingEdit_1", "hrmp-hrptmc-formplugin", new Object[0]));
                    return;
                }
                String value = (String) dateScope;
                String[] split = value.split(COMMA_SPLIT);
                if (split.length <= 0) {
                    getView().showMessage(ResManager.loadKDString("请选择“范围”。",
                            "FilterSettingEdit_1", "hrmp-hrptmc-formplugin", new Object[0]));
                    return;
                }
                filterBo.setDateScope((String) dateScope);
                // 如果选中了快捷区间
                if(value.contains("quickscope")){
                    String quickScope = (String) getModel().getValue("quickscope");
                    if(HRStringUtils.isEmpty(quickScope)) {
                        getView().showMessage(ResManager.loadKDString("请按要求选择“快捷区间”。",
                            "FilterSettingEdit_12", "hrmp-hrptmc-formplugin", new Object[0]));
                        return;
                    }
                    String[] quickScopeSplit = quickScope.split(COMMA_SPLIT);
                    if(quickScopeSplit.length == 0) {
                        getView().showMessage(ResManager.loadKDString("请按要求选择“快捷区间”。",
                            "FilterSettingEdit_12", "hrmp-hrptmc-formplugin", new Object[0]));
                        return;
                    }
                }
            }
            // 校验多语属性
            if (HRStringUtils.equals(filterType, FilterType.BOOLEAN.getValue())) {
                OrmLocaleValue trueVal = (OrmLocaleValue) getModel().getValue("truevalue");
                OrmLocaleValue falseVal = (OrmLocaleValue) getModel().getValue("falsevalue");

                if(trueVal == null || falseVal == null
                        || HRStringUtils.isEmpty(trueVal.getLocaleValue()) || HRStringUtils.isEmpty(falseVal.getLocaleValue())) {
                    getView().showMessage(ResManager.loadKDString("请按要求填写“显示内容”。",
                            "FilterSettingEdit_13", "hrmp-hrptmc-formplugin", new Object[0]));
                    return;
                }
            }

            // 处理多种表单数据
            setDefValue(filterBo);
            // isConfirm is set only once validation has passed, and beforeClosed reads it to
            // decide whether to prompt.
            getView().getFormShowParameter().setCustomParam("isConfirm", true);
            getView().returnDataToParent(SerializationUtils.toJsonString(filterDataBo));
            getView().close();
        } else if (key.equals(OP_ADD_GROUP_DATE)) {
            addGroupDate();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        String oriReportManage = getPageCache().get(CACHE_KEY_OLD);
        // 获取当前画面数据
        FilterBo filterBo = getCurFilterBo();
        // 获取表单数据属性
        // 是否多选
        filterBo.setBaseDataMul(HRStringUtils.equals((String)getModel().getValue("basedataismul"), "1"));
        // 是否启用
        filterBo.setEnable(HRStringUtils.equals((String)getModel().getValue("enable"), "1"));
        // 是否必填
        filterBo.setMustInput(HRStringUtils.equals((String)getModel().getValue("ismust"), "1"));
        // 日期范围
        Object dateScope = getModel().getValue("datescope");
        // 日期类型
        String dateType = (String)getModel().getValue("datetype");
        filterBo.setDateType((String)getModel().getValue("datetype"));
        filterBo.setGroupDate(HRStringUtils.equals((String)getModel().getValue("groupdate"), "1"));
        if ("1".equals(dateType) && filterBo.getGroupDate()) {
            filterBo.setMulGroupDate(getMulGroupDate());
        } else {
            filterBo.setMulGroupDate(new ArrayList<>());
        }
        filterBo.setQuickScope((String) getModel().getValue("quickscope"));
        filterBo.setFilterType((String)getModel().getValue("filtertype"));
        // 节点查询模式
        filterBo.setSearchMode((String) getModel().getValue("searchmode"));

        // A scope that splits to nothing (for example ",,") is recorded as ",," so the blanked
        // variant below can match a snapshot that was normalized to "".
        if(dateScope == null){
            filterBo.setDateScope(null);
        } else {
            String dateScopeStr = (String) dateScope;
            String[] split = dateScopeStr.split(COMMA_SPLIT);
            if (split.length > 0) {
                filterBo.setDateScope((String) dateScope);
            } else {
                filterBo.setDateScope(",,");
            }
        }
        String curReportManage = SerializationUtils.toJsonString(filterBo);
        // This variant stays "" unless a ",," was blanked, so in that case only the first
        // comparison can match the snapshot.
        String curReportManageExp = "";
        // 为了兼容以前老的,,数据
        if(HRStringUtils.equals(filterBo.getDateScope(), ",,")){
            filterBo.setDateScope("");
            curReportManageExp = SerializationUtils.toJsonString(filterBo);
        }
        if(HRStringUtils.equals(filterBo.getQuickScope(), ",,")){
            filterBo.setQuickScope("");
            curReportManageExp = SerializationUtils.toJsonString(filterBo);
        }
        Boolean isConfirm = (Boolean) getView().getFormShowParameter().getCustomParam("isConfirm");

        if (getModel().getDataChanged() && (isConfirm == null || !isConfirm) && !oriReportManage.equals(curReportManage) && !oriReportManage.equals(curReportManageExp)) {
            // 二次确认
            getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？",
                        "FilterSettingEdit_0", "hrmp-hrptmc-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("close_page", this));
            // The close is cancelled while the confirmation is open; confirmCallBack closes the
            // dialog again when the user accepts.
            beforeClosedEvent.setCancel(true);
        }
    }


    // 根据筛选器类型处理默认值
    private void setDefValue(FilterBo filterBo) {
        FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterBo.getFilterType());
        switch (filterTypeByValue) {
            case BASE_DATA:
            case HIS_BASE_DATA:
            case ADMIN_ORG:
                DynamicObjectCollection scopeDyn = (DynamicObjectCollection) getModel().getValue(
                        FILTER_DEF_VALUE_SCOPE);
                DynamicObject defValueDyn = (DynamicObject) getModel().getValue(FILTER_DEF_VALUE);
                DynamicObjectCollection mulDefValueDyn = (DynamicObjectCollection) getModel().getValue(
                        FILTER_MUL_DEF_VALUE);
                // Rows of the multi-select basedata collections carry the referenced ID in
                // "fbasedataid_id"; rows with IDs 1 and 2 give "1,2". The single default is a
                // plain DynamicObject, so its own "id" is read instead.
                List<String> scopeIds = scopeDyn.stream().map(scope -> scope.getString("fbasedataid_id")).collect(
                        Collectors.toList());
                List<String> mulDefIds = mulDefValueDyn.stream().map(scope -> scope.getString("fbasedataid_id")).collect(
                        Collectors.toList());
                if (filterBo.getBaseDataMul()) {
                    String join = String.join(COMMA_SPLIT, mulDefIds);
                    filterBo.setBdDefaultValue(join);
                } else if (!Objects.isNull(defValueDyn)) {
                    filterBo.setBdDefaultValue(defValueDyn.getString("id"));
                } else {
                    filterBo.setBdDefaultValue(null);
                }
                String join = String.join(COMMA_SPLIT, scopeIds);
                filterBo.setBdFilterRange(join);
                break;
            case DATE:
                if (HRStringUtils.equals("0", filterBo.getDateType())) {
                    // In range mode the VestDate value comes from the page cache. When nothing was
                    // cached the method returns, and the previous date settings stay in the
                    // FilterBo.
                    String vestDate = getPageCache().get("filtermuldefvalue_vestdate");
                    if (vestDate == null) {
                        return;
                    }
                    Map<String, Object> vestDateMap = SerializationUtils.fromJsonString(vestDate, Map.class);
                    String datePickerType = (String) vestDateMap.get("datePickerType");
                    // A picker type starting with "timescope" carries a two-element list [start,
                    // end]; any other type carries text. Whichever form is stored, the other one
                    // is cleared.
                    if (HRStringUtils.isNotEmpty(datePickerType) && datePickerType.startsWith("timescope")) {
                        List<String> datePickerContent = (List<String>) vestDateMap.get("datePickerContent");
                        filterBo.setFilterStartDateStr(datePickerContent.get(0));
                        filterBo.setFilterEndDateStr(datePickerContent.get(1));
                        filterBo.setDateFilterType(datePickerType);
                        filterBo.setDateFilterText(null);
                    } else {
                        String datePickerContent = (String) vestDateMap.get("datePickerContent");
                        filterBo.setDateFilterType(datePickerType);
                        filterBo.setDateFilterText(datePickerContent);
                        filterBo.setFilterStartDateStr(null);
                        filterBo.setFilterEndDateStr(null);
                    }
                } else {
                    Date defValue = (Date) getModel().getValue(FILTER_DEF_VALUE);
                    if (!Objects.isNull(defValue)) {
                        filterBo.setFilterStartDateStr(HRDateTimeUtils.defaultDateString(defValue));
                    } else {
                        filterBo.setFilterStartDateStr(null);
                    }
                }
                break;
            case ENUM:
                String enumScope = (String) getModel().getValue(FILTER_DEF_VALUE_SCOPE);
                String enumDefValue = (String) getModel().getValue(FILTER_DEF_VALUE);
                String enumMulDefValue = (String) getModel().getValue(FILTER_MUL_DEF_VALUE);
                if (filterBo.getBaseDataMul()) {
                    filterBo.setTextDefaultValue(enumMulDefValue);
                } else {
                    filterBo.setTextDefaultValue(enumDefValue);

                }
                // A scope made only of commas is stored as null: ",," splits to an empty array,
                // and noneMatch on an empty stream is true.
                if (!HRStringUtils.isEmpty(enumScope)
                        && Arrays.stream(enumScope.split(COMMA_SPLIT)).noneMatch(HRStringUtils::isNotEmpty)) {
                    enumScope = null;
                }
                filterBo.setTextFilterRange(enumScope);
                break;
            case BOOLEAN:
                String booleanDefValue = (String) getModel().getValue("booleandefval");
                filterBo.setBooleanDefaultValue(booleanDefValue);
                filterBo.setBooleanFalseValue(AnalyseObjectUtil.getLocaleString(
                        (OrmLocaleValue) getModel().getValue("falsevalue")));
                filterBo.setBooleanTrueValue(AnalyseObjectUtil.getLocaleString(
                        (OrmLocaleValue) getModel().getValue("truevalue")));
                break;
            case STRING:
                String textDefValue = (String) getModel().getValue(FILTER_MUL_DEF_VALUE);
                filterBo.setTextDefaultValue(textDefValue);
                break;
            case NUMBER:
                String opt = (String) getModel().getValue(FILTER_MUL_DEF_VALUE + FIELD_SPLIT + "opt");
                filterBo.setOpt(opt);
                // Missing bounds become empty parts, so begin 5 with no end is stored as "5,",
                // which setVisible later splits back. In the single-value case a null input clears
                // textDefaultValue.
                if ("between".equals(opt)) {
                    BigDecimal defValue1 = (BigDecimal) getModel().getValue(FILTER_MUL_DEF_VALUE + FIELD_SPLIT + "beginnumber");
                    BigDecimal defValue2 = (BigDecimal) getModel().getValue(FILTER_MUL_DEF_VALUE + FIELD_SPLIT + "endnumber");
                    String value = "";
                    if (null != defValue1) {
                        value = defValue1.toPlainString();
                    }
                    value += COMMA_SPLIT;
                    if (null != defValue2) {
                        value += defValue2.toPlainString();
                    }
                    filterBo.setTextDefaultValue(value);
                } else {
                    BigDecimal defValue = (BigDecimal) getModel().getValue(FILTER_MUL_DEF_VALUE);
                    if (null != defValue) {
                        filterBo.setTextDefaultValue(defValue.toPlainString());
                    } else {
                        filterBo.setTextDefaultValue(null);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        MessageBoxResult result = evt.getResult();
        // Accepting the prompt marks the dialog as confirmed so the next beforeClosed lets it
        // close.
        if ("close_page".equals(callBackId) && result == MessageBoxResult.Yes) {
            getView().getFormShowParameter().setCustomParam("isConfirm", true);
            getView().close();
        }
    }

    /**
     * Hides the panels shared by all types, then hides or enables panels per filter type.
     * Admin-org filters show the sub-org options, with org level only for single select and the
     * must-input panel enabled only for multi select. Date filters in edited range mode make the
     * scope required. Boolean filters fill in default yes and no labels when they are empty.
     */
    private void showModel(FilterDataBo filterDataBo) {
        String controlType = filterDataBo.getData().getFilterType();
        FilterType filterType = FilterType.getFilterTypeByValue(controlType);
        getView().setVisible(Boolean.FALSE, new String[] { FLEXPANEL_AP });
        getView().setVisible(Boolean.FALSE, new String[] { END_DATE_AP, "groupdatepanel" });
        getView().setVisible(Boolean.FALSE, new String[] { QUICK_SCOPE_AP });
        switch (filterType) {
            case BASE_DATA:
            case HIS_BASE_DATA:
                getView().setVisible(Boolean.FALSE, new String[] { "datepanel", "flexpanelapdatescope",
                        "orglevelpanel", "subpanel", "booleancontent", "booleandefflex", "searchmodepanel" });
                break;
            case ADMIN_ORG:
                getView().setEnable(Boolean.FALSE, new String[] { "selectpanel" });
                getView().setVisible(Boolean.FALSE, new String[] { "datepanel", "flexpanelapdatescope",
                        "orglevelpanel", "subpanel", "booleancontent", "booleandefflex", "searchmodepanel", "hisdata_scope" });
                getView().setVisible(Boolean.TRUE, new String[] { FLEXPANEL_AP, "subpanel" });
                getView().setVisible(!filterDataBo.getData().getBaseDataMul(), new String[] { "orglevelpanel" });
                getView().setEnable(Boolean.valueOf(filterDataBo.getData().getBaseDataMul()), new String[] { "ismustpanelnew" });
                // 不允许配置包含下级时，固定取值并置灰
                Boolean allowContainSub = (Boolean) getView().getFormShowParameter().getCustomParam("allowContainSub");
                // When the caller forbids configuring sub-org inclusion, the value is fixed to "1"
                // and the panel is disabled.
                if (null != allowContainSub && !allowContainSub) {
                    getModel().setValue("suborg", "1");
                    getView().setEnable(Boolean.FALSE, new String[] { "subpanel" });
                }
                break;
            case DATE:
                if (HRStringUtils.equals(filterDataBo.getStatus(), "edit")
                        && HRStringUtils.equals(filterDataBo.getData().getDateType(), "0")) {
                    getView().setVisible(Boolean.FALSE,
                            new String[] { "selectpanel", "orglevelpanel", "subpanel", "booleancontent", "booleandefflex",
                                    "searchmodepanel" });
                    getView().setVisible(Boolean.FALSE, new String[] { "groupdatepanel" });
                    // 必填条件
                    ComboEdit control = (ComboEdit) getControl("datescope");
                    control.setMustInput(Boolean.TRUE);
                    String dateScope = filterDataBo.getData().getDateScope();
                    if(dateScope.contains("quickscope")) {
                        getView().setVisible(Boolean.TRUE, new String[] { QUICK_SCOPE_AP });
                    }
                } else {
                    getView().setVisible(Boolean.FALSE,
                            new String[] { "selectpanel", "flexpanelapdatescope", "orglevelpanel", "subpanel",
                                    "booleancontent", "booleandefflex", "searchmodepanel" });

                    // 非必填
                    ComboEdit control = (ComboEdit) getControl("datescope");
                    control.setMustInput(Boolean.FALSE);
                    // Virtual-entity fields without history date query never show the group-date
                    // panel, and the rows are shown only when grouping is on and saved rows exist.
                    if (filterDataBo.getData().getVirtualEntityField() && !filterDataBo.getData().getHisDateQuery()) {
                        getView().setVisible(Boolean.FALSE, new String[] { "groupdatepanel" });
                    } else {
                        getView().setVisible(Boolean.TRUE, new String[] { "groupdatepanel" });
                        getView().setVisible(filterDataBo.getData().getGroupDate(), new String[] { END_DATE_AP });
                        if (filterDataBo.getData().getGroupDate() && !CollectionUtils.isEmpty(
                                filterDataBo.getData().getMulGroupDate())) {
                            showGroupDate(filterDataBo.getData().getMulGroupDate().size());
                        }
                    }
                }
                break;
            case ENUM:
                getView().setVisible(Boolean.FALSE, new String[] { "datepanel", "flexpanelapdatescope",
                        "orglevelpanel", "subpanel", "booleancontent", "booleandefflex", "searchmodepanel" });
                break;
            case BOOLEAN:
                getView().setVisible(Boolean.FALSE, new String[] { "selectpanel", "datepanel", "flexpanelapdatescope",
                        "orglevelpanel", "subpanel", FILTER_DEF_VALUE_SCOPE + AP, "searchmodepanel",
                        FILTER_DEF_VALUE + AP, FILTER_MUL_DEF_VALUE + AP });
                OrmLocaleValue trueVal = (OrmLocaleValue) getModel().getValue("truevalue");
                if(trueVal == null || HRStringUtils.isEmpty(trueVal.getLocaleValue())) {
                    getModel().setValue("truevalue", ResManager.loadKDString("是", "FilterSettingEdit_14", "hrmp-hrptmc-formplugin", new Object[0]));
                }
                OrmLocaleValue falseVal = (OrmLocaleValue) getModel().getValue("falsevalue");
                if(falseVal == null || HRStringUtils.isEmpty(falseVal.getLocaleValue())) {
                    getModel().setValue("falsevalue", ResManager.loadKDString("否", "FilterSettingEdit_15", "hrmp-hrptmc-formplugin", new Object[0]));
                }
                break;
            case STRING:
                getView().setVisible(Boolean.FALSE, new String[] { "selectpanel", "datepanel", "flexpanelapdatescope",
                        "orglevelpanel", "subpanel", FILTER_DEF_VALUE_SCOPE + AP, "booleancontent", "booleandefflex" });
                break;
            case NUMBER:
                getView().setVisible(Boolean.FALSE, new String[] { "selectpanel", "datepanel", "flexpanelapdatescope",
                        "orglevelpanel", "subpanel", FILTER_DEF_VALUE_SCOPE + AP, "booleancontent", "booleandefflex", "searchmodepanel" });
                break;
            default:
                break;
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        Container button = this.getView().getControl(FLEXPANEL_AP);
        button.addClickListener(this);

        for (int i = 0; i < MAX_GROUP_SIZE; i++) {
            BasedataEdit beginDate = (BasedataEdit)this.getView().getControl(BEGIN_DATE + i);
            BasedataEdit endDate = (BasedataEdit)this.getView().getControl(END_DATE + i);
            beginDate.addBeforeF7SelectListener(this);
            endDate.addBeforeF7SelectListener(this);

            Button delGroupDate = (Button)this.getControl(KEY_DEL_GROUP_DATE + i);
            delGroupDate.addClickListener(this);
        }

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam(FILTER_BO);
        if(data == null) {return;}
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);

        for (FilterBo filterBo : filterBoList) {
            if (HRStringUtils.equalsIgnoreCase(filterBo.getControlType(), FieldControlType.BASE_DATA.getValue())
                || HRStringUtils.equalsIgnoreCase(filterBo.getControlType(), FieldControlType.HIS_BASE_DATA.getValue())) {
                BasedataEdit sceneEdit = this.getView().getControl(filterBo.getFieldAlias());
                if (sceneEdit != null) {
                    sceneEdit.addBeforeF7SelectListener(this);
                }
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if (HRStringUtils.equals("flexpanelap", key)) {
            getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap" });
        } else if(key.startsWith(KEY_DEL_GROUP_DATE)){
            int index = Integer.parseInt(key.replaceAll(KEY_DEL_GROUP_DATE, ""));
            delGroupDate(index);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String key = evt.getProperty().getName();
        String value = (String) getModel().getValue("filtertype");
        if (HRStringUtils.equals("datetype", key)) {
            // Blocking a workbench-referenced filter writes "false" and then restores the old
            // value. That restore raises this event again, which finds "false", resets the flag to
            // "true" and returns without further work.
            String flag = getPageCache().get(DATE_TYPE_CHANGE);
            if("false".equals(flag)) {
                getPageCache().put(DATE_TYPE_CHANGE, "true");
                return;
            }
            Boolean isWorkBenchRef = (Boolean) getView().getFormShowParameter().getCustomParam("isWorkBenchRef");
            if (null != isWorkBenchRef && isWorkBenchRef
                    && (null == flag || "true".equals(flag))) {
                getPageCache().put(DATE_TYPE_CHANGE, "false");
                getView().showErrorNotification(
                    ResManager.loadKDString("已被工作台引用，不允许修改。",
                        "FilterSettingEdit_16", "hrmp-hrptmc-formplugin", new Object[0]));
                getModel().setValue("datetype", evt.getChangeSet()[0].getOldValue());
                return;
            }
            // A real datetype change clears the single default and the scope. Mode "0" makes the
            // scope required and resets the VestDate control, while "1" switches to the single-day
            // layout.
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            getModel().setValue(FILTER_DEF_VALUE, null);
            getModel().setValue("datescope", null);

            if(HRStringUtils.equals(newValue, "0")) {
                getView().setVisible(Boolean.TRUE, new String[] { "flexpanelapdatescope"});
                ComboEdit edit = getControl("datescope");
                edit.setMustInput(true);
                getView().setVisible(Boolean.FALSE, new String[] { "groupdatepanel"});
                getView().setVisible(Boolean.FALSE, new String[] { END_DATE_AP});
                getView().setVisible(Boolean.FALSE, new String[] { FILTER_DEF_VALUE + AP });
                getView().setVisible(Boolean.TRUE, new String[] { FILTER_MUL_DEF_VALUE + AP });
                VestDate control = getControl(FILTER_MUL_DEF_VALUE);
                Map<String, Object> map = genControlMap();
                control.setControlValue(map);
            } else if (HRStringUtils.equals(newValue, "1")) {
                handleSingleDay();
            }
        } else if (HRStringUtils.equals("basedataismul", key) && HRStringUtils.equals(FilterType.ADMIN_ORG.getValue(), value)) {
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            if (HRStringUtils.equals(newValue, "1")) {
                getView().setVisible(Boolean.FALSE, new String[] { "orglevelpanel" });
                getView().setVisible(Boolean.TRUE, new String[] { "subpanel" });
                getView().setVisible(Boolean.TRUE, new String[] { FILTER_MUL_DEF_VALUE + AP });
                getView().setVisible(Boolean.FALSE, new String[] { FILTER_DEF_VALUE + AP });
            } else if (HRStringUtils.equals(newValue, "0")) {
                getView().setVisible(Boolean.TRUE, new String[] { "orglevelpanel", "subpanel" });
                getView().setVisible(Boolean.FALSE, new String[] { FILTER_MUL_DEF_VALUE + AP });
                getView().setVisible(Boolean.TRUE, new String[] { FILTER_DEF_VALUE + AP });
            }
            getModel().setValue(FILTER_MUL_DEF_VALUE, null);
            getModel().setValue(FILTER_DEF_VALUE, null);
        } else if (HRStringUtils.equals("groupdate", key)) {
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            if (HRStringUtils.equals(newValue, "1")){
                getView().setVisible(Boolean.TRUE, new String[] { END_DATE_AP });
                List<GroupDateBo> mulGroupDates = getMulGroupDate();
                // Turning grouping on with no saved rows shows one row whose begin and end are
                // disabled until an entity is chosen in it.
                if (CollectionUtils.isEmpty(mulGroupDates)) {
                    showGroupDate(1);
                    // 默认第一个不可编辑
                    getView().setEnable(Boolean.FALSE, new String[] { BEGIN_DATE + 0, END_DATE + 0});
                }else {
                    showGroupDate(mulGroupDates.size());
                }
            }  else {
                getView().setVisible(Boolean.FALSE, new String[]{END_DATE_AP});
            }
        } else if (HRStringUtils.equals("basedataismul", key)) {
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            if(HRStringUtils.equals(newValue, "1")) {
                getView().setVisible(Boolean.TRUE, new String[] { FILTER_MUL_DEF_VALUE + AP });
                getView().setVisible(Boolean.FALSE, new String[] { FILTER_DEF_VALUE + AP });
            } else {
                getView().setVisible(Boolean.FALSE, new String[] { FILTER_MUL_DEF_VALUE + AP });
                getView().setVisible(Boolean.TRUE, new String[] { FILTER_DEF_VALUE + AP });
            }
            getModel().setValue(FILTER_MUL_DEF_VALUE, null);
            getModel().setValue(FILTER_DEF_VALUE, null);
        } else if(HRStringUtils.equals("datescope", key)) {
            handleDateScope();
        }else if(HRStringUtils.equals(FILTER_DEF_VALUE_SCOPE, key)) {
            updateDefValue(evt, value);
        } else if (HRStringUtils.equals("suborg", key)) {
            // sub-org "0" is refused while "ismust" is "0". Choosing "0" or "2" is also refused
            // when any other filter in the "filter" parameter already uses "0" or "2"; the filter
            // with the same alias is skipped, and the value is forced back to "1".
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            String oldValue = (String) evt.getChangeSet()[0].getOldValue();
            String isMustValue = (String) getModel().getValue("ismust");
            // 当仅必选规则为“必选”时，统计包含下级规则可设置为默认“包含”
            if (HRStringUtils.equals(isMustValue, "0") && HRStringUtils.equals(newValue, "0")) {
                getView().showTipNotification(ResManager.loadKDString("当仅必选规则为“必选”时，统计包含下级规则可设置为默认“包含”。",
                        "FilterSettingEdit_10", "hrmp-hrptmc-formplugin", new Object[0]));
                getModel().setValue("suborg", oldValue);
            } else if (HRStringUtils.equals(newValue, "0") || HRStringUtils.equals(newValue, "2")) {
                String filterStr = (String) getView().getFormShowParameter().getCustomParam("filter");
                List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(filterStr, FilterBo.class);
                FilterBo curFilterBo = getCurFilterBo();
                for (FilterBo filterBo : filterBoList) {
                    if (!curFilterBo.getFieldAlias().equals(filterBo.getFieldAlias()) && ("0".equals(
                            filterBo.getContainSub()) || "2".equals(
                            filterBo.getContainSub()))) {
                        getView().showTipNotification(
                                ResManager.loadKDString("不支持多个行政组织筛选器包含下级，筛选器“%s”已配置包含下级或自定义。",
                                        "FilterSettingEdit_20", "hrmp-hrptmc-formplugin", new Object[]{filterBo.getFilterAlias()}));
                        getModel().setValue("suborg", "1");
                        return;
                    }
                }
            }
        } else if (HRStringUtils.equals("ismust", key)) {
            // The mirror rule of sub-org: with sub-org "0", "ismust" cannot become "0", and a
            // preset required indicator ("preIndexMust") can never become "0" either.
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            String oldValue = (String) evt.getChangeSet()[0].getOldValue();
            String subOrg = (String) getModel().getValue("suborg");
            // 当统计包含下级规则为“包含”时，仅可设置为“必选“
            if (HRStringUtils.equals(subOrg, "0") && HRStringUtils.equals(newValue, "0")) {
                getView().showTipNotification(ResManager.loadKDString("统计包含下级规则为默认“包含”时，仅可选择“必选”。",
                        "FilterSettingEdit_11", "hrmp-hrptmc-formplugin", new Object[0]));
                getModel().setValue("ismust", oldValue);
            } else {
                Boolean preIndexMust = (Boolean) getView().getFormShowParameter().getCustomParam("preIndexMust");
                if (null != preIndexMust && preIndexMust && HRStringUtils.equals(newValue, "0")) {
                    getView().showTipNotification(ResManager.loadKDString("该筛选器为预置指标必填字段，仅可选择“必选”。",
                            "FilterSettingEdit_19", "hrmp-hrptmc-formplugin", new Object[0]));
                    getModel().setValue("ismust", oldValue);
                }
            }
        }else if(HRStringUtils.equals("quickscope", key)){
            handleQuickScope();
        } else if (key.endsWith(FIELD_SPLIT + "opt")) {
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            if ("between".equals(newValue)) {
                getView().setVisible(Boolean.FALSE, new String[] { FILTER_MUL_DEF_VALUE });
                getView().setVisible(Boolean.TRUE, new String[] { "filternumberdefvalueap" });
                getView().updateView(FILTER_MUL_DEF_VALUE + AP);
            } else {
                getView().setVisible(Boolean.TRUE, new String[] { FILTER_MUL_DEF_VALUE });
                getView().setVisible(Boolean.FALSE, new String[] { "filternumberdefvalueap" });
                getView().updateView(FILTER_MUL_DEF_VALUE + AP );
            }
        } else if (HRStringUtils.equals(key, "truevalue")
                || HRStringUtils.equals(key, "falsevalue")) {
            updateBooleanDefValItem();
        }else if (key.startsWith(GROUP_DATE_ENTITY)) {
            // Choosing an entity for row i enables its begin and end pickers and clears them,
            // since dates picked for the previous entity no longer apply.
            int i = Integer.parseInt(key.replace(GROUP_DATE_ENTITY, ""));
            // 时段查询组
            getView().setEnable(Boolean.valueOf(true), new String[] { BEGIN_DATE + i, END_DATE + i});
            getModel().setValue(BEGIN_DATE + i, null);
            getModel().setValue(END_DATE + i, null);
        }
    }

    /**
     * Rebuilds the boolean default combo so "1" shows the current true label and "0" the false
     * label.
     */
    private void updateBooleanDefValItem(){
        ComboEdit comboEdit = (ComboEdit) getControl("booleandefval");
        List<ComboItem> list = Lists.newArrayListWithExpectedSize(2);
        OrmLocaleValue trueVal = (OrmLocaleValue) getModel().getValue("truevalue");
        OrmLocaleValue falseVal = (OrmLocaleValue) getModel().getValue("falsevalue");
        ComboItem trueItem = new ComboItem(AnalyseObjectUtil.getLocaleString(trueVal), "1");
        ComboItem falseItem = new ComboItem(AnalyseObjectUtil.getLocaleString(falseVal), "0");
        list.add(trueItem);
        list.add(falseItem);
        comboEdit.setComboItems(list);
    }

    // 处理快捷区间
    private void handleQuickScope() {
        // 获取当前日期范围
        String va = (String) getModel().getValue("datescope");
        String quickScope = (String) getModel().getValue("quickscope");
        VestDate control = getControl(FILTER_MUL_DEF_VALUE);
        String[] split = va.split(COMMA_SPLIT);
        Map<String, Object> map = genControlMap();
        map.put(DATA_SCOPE, va);
        if (quickScope != null) {
            String[] quickScopes = quickScope.split(COMMA_SPLIT);
            HashSet<String> hashSet = new HashSet<>(Arrays.asList(split));
            HashSet<String> quickScopeSet = new HashSet<>(Arrays.asList(quickScopes));
            if (hashSet.size() != 0 || quickScopeSet.size() != 0) {
                map.put(DATA_SCOPE, va + quickScope);
            }
        }
        control.setControlValue(map);
    }

    /**
     * Builds a fresh control value with an empty scope. The current-millisecond "timestr" makes
     * each map differ from the previous one, so every call counts as a change.
     */
    private Map<String, Object> genControlMap() {
        Map<String, Object> map = new HashMap<>(16);
        map.put(DATA_SCOPE, null);
        map.put("mustInput", false);
        map.put("color", "");
        map.put("title", "");
        map.put("type", "set");
        map.put("timestr", System.currentTimeMillis());
        return map;
    }

    /**
     * An empty scope resets the VestDate control. Otherwise the quick-range panel follows the
     * "quickscope" entry (its value is cleared when hidden), and the allowed scopes, plus any
     * quick ranges, are pushed to the control.
     */
    private void handleDateScope() {
            // 获取当前可选的日期类型
            String va = (String) getModel().getValue("datescope");
            VestDate control = getControl(FILTER_MUL_DEF_VALUE);
            if (HRStringUtils.isEmpty(va)) {
                Map<String, Object> map = genControlMap();
                control.setControlValue(map);
            } else {
                if (va.contains("quickscope")) {
                    getView().setVisible(Boolean.TRUE, new String[]{QUICK_SCOPE_AP});
                } else {
                    getView().setVisible(Boolean.FALSE, new String[]{QUICK_SCOPE_AP});
                    getModel().setValue("quickscope", null);
                }
                String[] split = va.split(COMMA_SPLIT);
                HashSet<String> hashSet = new HashSet<>(Arrays.asList(split));
                // 勾选/取消勾选 一定变脏
                Map<String, Object> map = genControlMap();
                if (hashSet.size() != 0) {
                    map.put(DATA_SCOPE, va);
                    String quickScope = (String) getModel().getValue("quickscope");
                    if (quickScope != null) {
                        String[] quickScopes = quickScope.split(COMMA_SPLIT);
                        HashSet<String> quickScopeSet = new HashSet<>(Arrays.asList(quickScopes));
                        if (quickScopeSet.size() > 0) {
                            map.put(DATA_SCOPE, va + quickScope);
                        }
                    }
                }
                control.setControlValue(map);
            }
    }
    /**
     * Switches the layout to single-day mode. The scope panels are hidden and no longer required,
     * and the single default input is shown. The group-date panel follows the same virtual-entity
     * rule as showModel, and its rows are shown when grouping is "1". Any exception is logged.
     */
    private void handleSingleDay() {
        try {
            FilterBo bo = getCurFilterBo();
            if (bo == null) {
                return;
            }
            Object date = getView().getModel().getValue("groupdate");
            if (date != null && HRStringUtils.equals("1", (String) date)) {
                getView().setVisible(Boolean.TRUE, new String[]{END_DATE_AP});
            }
            if (bo.getVirtualEntityField() && !bo.getHisDateQuery()) {
                getView().setVisible(Boolean.FALSE, new String[]{"groupdatepanel"});
            } else {
                getView().setVisible(Boolean.TRUE, new String[]{"groupdatepanel"});
            }
            getView().setVisible(Boolean.FALSE, new String[]{"flexpanelapdatescope"});
            getView().setVisible(Boolean.FALSE, new String[]{QUICK_SCOPE_AP});
            ComboEdit edit = getControl("datescope");
            edit.setMustInput(false);
            // 默认值输入框要显示
            getView().setVisible(Boolean.TRUE, new String[]{FILTER_DEF_VALUE + AP});
            getView().setVisible(Boolean.FALSE, new String[]{FILTER_MUL_DEF_VALUE + AP});
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void updateDefValue(PropertyChangedArgs evt, String value) {
        Object newValue = evt.getChangeSet()[0].getNewValue();
        if(Objects.isNull(newValue)) {
            getModel().setValue(FILTER_MUL_DEF_VALUE, null);
            getModel().setValue(FILTER_DEF_VALUE, null);
        } else if (HRStringUtils.equals((String) getModel().getValue("basedataismul"), "1")) {
            Object defValue = getModel().getValue(FILTER_MUL_DEF_VALUE);
            if(!Objects.isNull(defValue)) {
                if(HRStringUtils.equals(FilterType.ENUM.getValue(), value)) {
                    String str = (String) newValue;
                    String[] split = str.split(COMMA_SPLIT);
                    HashSet<String> hashSet = new HashSet<>(Arrays.asList(split));
                    String defStr = (String) defValue;
                    String[] defStrSplit = defStr.split(COMMA_SPLIT);
                    HashSet<String> defHashSet = new HashSet<>(Arrays.asList(defStrSplit));
                    // 默认值不在可筛选范围内时清空默认值
                    if (!hashSet.containsAll(defHashSet)) {
                        getModel().setValue(FILTER_MUL_DEF_VALUE, null);
                        getModel().setValue(FILTER_DEF_VALUE, null);
                    }
                } else {
                    DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) newValue;
                    DynamicObjectCollection defValues = (DynamicObjectCollection) defValue;
                    List<Object> ids = dynamicObjects.stream().map(data -> data.get("fbasedataid_id")).collect(Collectors.toList());
                    List<Object> defIds = defValues.stream().map(data -> data.get("fbasedataid_id")).collect(Collectors.toList());
                    if (!ids.containsAll(defIds)) {
                        getModel().setValue(FILTER_MUL_DEF_VALUE, null);
                        getModel().setValue(FILTER_DEF_VALUE, null);
                    }
                }
            }
        } else {
            Object defValue = getModel().getValue(FILTER_DEF_VALUE);
            if(!Objects.isNull(defValue)) {
                if(HRStringUtils.equals(FilterType.ENUM.getValue(), value)) {
                    String str = (String) newValue;
                    String[] split = str.split(COMMA_SPLIT);
                    HashSet<String> hashSet = new HashSet<>(Arrays.asList(split));
                    String defStr = (String) defValue;
                    if (!hashSet.contains(defStr)) {
                        getModel().setValue(FILTER_MUL_DEF_VALUE, null);
                        getModel().setValue(FILTER_DEF_VALUE, null);
                    }
                } else {
                    DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) newValue;
                    List<Object> ids = dynamicObjects.stream().map(data -> data.get("fbasedataid_id")).collect(Collectors.toList());
                    DynamicObject dyn = (DynamicObject) defValue;
                    if (!ids.contains(dyn.get("id"))) {
                        getModel().setValue(FILTER_MUL_DEF_VALUE, null);
                        getModel().setValue(FILTER_DEF_VALUE, null);
                    }
                }
            }
        }
        if(HRStringUtils.equals(FilterType.ENUM.getValue(), value)) {
            handleEnum(newValue);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleEnum(Object newValue) {
        // For an enum the first companion entry is the range copy, which shares the source
        // filter's path and group settings. Split-date paths are tested before group fields here,
        // the reverse of handleCombo.
        String str = (String) newValue;
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam(FILTER_BO);
        if(data == null) {return;}
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        FilterBo filterBo = filterBoList.get(0);
        String fieldPath = filterBo.getFieldPath();
        List<ComboItem> list = new ArrayList<>(10);
        if (HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {
            addListBySplitDate(str, fieldPath, list);
        } else if (filterBo.getGroupField()) {
            addListByGroup(str, filterBo, list);
        } else {
            addListByAnObj(str, filterBo, list);
        }
        ComboEdit mulControl = (ComboEdit) getControl(FILTER_MUL_DEF_VALUE);
        mulControl.setComboItems(list);
        ComboEdit control = (ComboEdit) getControl(FILTER_DEF_VALUE);
        control.setComboItems(list);
    }

    /**
     * An empty range yields every group enum; otherwise an enum is kept when its number occurs in
     * the range string.
     */
    private void addListByGroup(String str, FilterBo filterBo, List<ComboItem> list) {
        List<Map<String, Object>> groupFieldEnums = AnObjGroupFieldService.getInstance().getGroupFieldEnums(Long.parseLong(filterBo.getGroupFieldId()));
        if(HRStringUtils.isNotEmpty(str)) {
            String[] split = str.split(COMMA_SPLIT);
            if (split.length > 0) {
                for (Map<String, Object> groupFieldEnum : groupFieldEnums) {
                    String number = (String) groupFieldEnum.get("number");
                    if (str.contains(number)) {
                        list.add(new ComboItem((LocaleString) groupFieldEnum.get("name"),
                                (String) groupFieldEnum.get("number")));
                    }
                }
            } else {
                for (Map<String, Object> groupFieldEnum : groupFieldEnums) {
                    list.add(new ComboItem((LocaleString) groupFieldEnum.get("name"),
                            (String) groupFieldEnum.get("number")));
                }
            }
        } else {
            for (Map<String, Object> groupFieldEnum : groupFieldEnums) {
                list.add(new ComboItem((LocaleString) groupFieldEnum.get("name"), (String) groupFieldEnum.get("number")));
            }
        }
    }

    /**
     * Takes the analysis object from the parent view's page cache, not from this form's parameters
     * as initGroupDateEntity does. It keeps enum items whose value equals one of the comma parts,
     * or all items when the range is empty.
     */
    private void addListByAnObj(String str, FilterBo filterBo, List<ComboItem> list) {
        String anObjDetailInfoStr = this.getView().getParentView().getPageCache().get("anObjDetailInfo");
        AnObjDetailInfo anObjDetailInfo = (AnObjDetailInfo) SerializationUtils
            .fromJsonString(anObjDetailInfoStr, AnObjDetailInfo.class);

        AnObjEnumFieldHandler anObjEnumFieldHandler = new AnObjEnumFieldHandler(
            Long.parseLong(anObjDetailInfo.getAnObj().getId()), new MainEntityTypeUtil());

        List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = anObjEnumFieldHandler.getEnumItems(filterBo.getFieldNumber(), filterBo.getEntityNumber());
        for (AnObjEnumFieldHandler.AnObjEnumItem enumItem : enumItems) {
            if(HRStringUtils.isNotEmpty(str)) {
                String[] split = str.split(COMMA_SPLIT);
                for (String st : split) {
                    if (HRStringUtils.equals(st, enumItem.getValue())) {
                        list.add(new ComboItem(enumItem.getName(), enumItem.getValue()));
                        break;
                    }
                }
            } else {
                list.add(new ComboItem(enumItem.getName(), enumItem.getValue()));
            }
        }
    }

    /**
     * Same filtering as addListByAnObj, applied to the items SplitDateUtil derives from the
     * split-date field path.
     */
    private void addListBySplitDate(String str, String fieldPath, List<ComboItem> list) {
        List<ComboItem> allList = SplitDateUtil.getInstance().getComboItemsByFieldPath(fieldPath);
        for (ComboItem comboItem : allList) {
            if(HRStringUtils.isNotEmpty(str)) {
                String[] split = str.split(COMMA_SPLIT);
                for (String st : split) {
                    if (HRStringUtils.equals(st, comboItem.getValue())) {
                        list.add(new ComboItem(comboItem.getCaption(), comboItem.getValue()));
                        break;
                    }
                }
            } else {
                list.add(new ComboItem(comboItem.getCaption(), comboItem.getValue()));
            }
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        FilterBo filterBo = getCurFilterBo();
        String cache = this.getView().getParentView().getPageCache().get("anObjDetailInfo");
        AnObjDetailInfo anObjDetailInfo = (AnObjDetailInfo) SerializationUtils
            .fromJsonString(cache, AnObjDetailInfo.class);
        if(fieldKey.startsWith(BEGIN_DATE) || fieldKey.startsWith(END_DATE)) {
            // Removes both prefixes to get the slot index, so "begindate_3" and "enddate_3" both
            // give 3.
            int i = Integer.parseInt(fieldKey.replaceAll(BEGIN_DATE, "").replaceAll(END_DATE, ""));
            String entityNumber = (String) getModel().getValue(GROUP_DATE_ENTITY + i);
            // 查询指标
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");
            // 只能选择所选实体下的日期类型字段
            QFilter qFilter = new QFilter("anobj","=", Long.valueOf(anObjDetailInfo.getAnObj().getId()));
            qFilter.and(new QFilter("entitynumber", "=", entityNumber));
            if (!anObjDetailInfo.getVirtualEntity()) {
                qFilter.and(new QFilter("complextype", "not in", Stream.of("basedata", "adminorg", "hisbasedata").collect(Collectors.toList())));
            }
            qFilter.and(new QFilter("valuetype", "=", "datetime"));
            DynamicObjectCollection dataCol = helper.queryOriginalCollection("id, fieldpath, entitynumber", new QFilter[]{qFilter});
            if(!anObjDetailInfo.getVirtualEntity()) {
                // For non-virtual objects only direct fields remain: "entity.field" (two parts) is
                // kept and "entity.ref.field" is dropped. A path that does not start with the
                // entity prefix is kept only if it has no dot.
                dataCol.removeIf(data -> {
                    String fieldPath = data.getString("fieldpath");
                    String fieldEntityNumber = data.getString("entitynumber");
                    if(fieldPath.startsWith(fieldEntityNumber + ".")){
                        return fieldPath.split("\\.").length > 2;
                    }
                    return fieldPath.contains(".");
                } );
            }
            List<Long> queryIds = dataCol.stream().map(data -> data.getLong("id")).collect(Collectors.toList());
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            showParameter.getCustomParams().put("filterSetting", "true");
            qFilter = new QFilter("id", "in", queryIds);
            showParameter.getListFilterParameter().setFilter(qFilter);
        } else {
            if (HRStringUtils.equals(fieldKey, FILTER_DEF_VALUE_SCOPE)
                    || HRStringUtils.equals(fieldKey, FILTER_MUL_DEF_VALUE)) {
                selectBasedata(beforeF7SelectEvent, filterBo);
            }
        }
        // 只针对bos_org
        if (HRStringUtils.equals(filterBo.getBaseDataNum(), "bos_org") && !filterBo.getVirtualEntityField()) {
            ListShowParameter fsp = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // 这里要获取org的组织id和方案id
            if(HRStringUtils.isEmpty(filterBo.getBaseDataNum())) {
                return;
            }
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(filterBo.getBaseDataNum());

            String str = filterBo.getFieldAlias();
            // An alias ending in name or number is cut at its last dot to reach the org property,
            // so "a.name" looks up "a".
            if (filterBo.getFieldAlias().endsWith("name") || filterBo.getFieldAlias().endsWith("number")) {
                str = filterBo.getFieldAlias().substring(0, filterBo.getFieldAlias().lastIndexOf("."));
            }

            DynamicProperty prop = (DynamicProperty) mainEntityType.getAllFields().get(str);
            if (prop instanceof OrgProp) {
                OrgProp orgProp = (OrgProp)prop;
                String orgFunId = orgProp.getOrgFunc();
                OrgViewSchemeProp orgViewScheme = orgProp.getOrgViewScheme();
                String orgViewSchemeNumber = orgViewScheme == null ? null : orgViewScheme.getNumber();
                fsp.setCustomParam("orgFuncId", orgFunId);
                fsp.setCustomParam("orgViewSchemeNumber", orgViewSchemeNumber);
            }
        }
        // 结果值的筛选器
        if (HRStringUtils.equals(fieldKey, FILTER_DEF_VALUE) || HRStringUtils.equals(fieldKey, FILTER_MUL_DEF_VALUE)) {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) getModel().getValue(FILTER_DEF_VALUE_SCOPE);
            List<Object> ids = dynamicObjectCollection.stream().map(it -> it.get("fbasedataid_id")).collect(Collectors.toList());
            if(ids.size() > 0){
                QFilter filter = new QFilter("id", "in", ids);
                showParameter.getListFilterParameter().setFilter(filter);
            }
        }
    }

    /**
     *  处理基础数据
     * @param beforeF7SelectEvent 事件
     * @param filterBo 筛选器
     */
    private void selectBasedata(BeforeF7SelectEvent beforeF7SelectEvent, FilterBo filterBo ) {
        // Admin-org pickers open filtered. The alias part before the last dot is stored as
        // "custom_parent_f7_prop", and the show parameter is re-cached so the value persists.
        if(HRStringUtils.equals(filterBo.getFilterType(), "adminorg")) {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            showParameter.setF7ClickByFilter(true);
            String fieldAlias = filterBo.getFieldAlias();
            getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop",
                    fieldAlias.substring(0, fieldAlias.lastIndexOf(".")));
            getView().cacheFormShowParameter();
        }
    }

    /**
     * Checks rows in order and reports only the first problem. An entity, begin, end triple seen
     * before is a duplicate, and the same entity with begin and end swapped is a conflict. Rows
     * E,1,2 and E,2,1 conflict, for example. A row whose begin and end aliases are equal is also
     * rejected. Only rows that pass every check are recorded for later comparisons.
     */
    private boolean validate(List<GroupDateBo>  mulGroupDate) {
        List<String> validateList = new ArrayList<>(mulGroupDate.size());
        for (GroupDateBo groupDateBo : mulGroupDate) {
            // 重复的配置
            if(validateList.contains(groupDateBo.getEn() + "." + groupDateBo.getBi() + "." + groupDateBo.getEi())){
                getView().showMessage(ResManager.loadKDString("时段查询组配置重复，请检查。",
                        "FilterSettingEdit_17", "hrmp-hrptmc-formplugin", new Object[0]));
                return false;
            }
            if(validateList.contains(groupDateBo.getEn() + "." + groupDateBo.getEi() + "." + groupDateBo.getBi())){
                getView().showMessage(ResManager.loadKDString("多个时段查询组配置冲突，请检查。",
                        "FilterSettingEdit_18", "hrmp-hrptmc-formplugin", new Object[0]));
                return false;
            }
            if(groupDateBo.getEn() == null) {
                getView().showMessage(ResManager.loadKDString("请填写查询实体。",
                        "FilterSettingEdit_5", "hrmp-hrptmc-formplugin", new Object[0]));
                return false;
            }
            if(groupDateBo.getBi() == null && groupDateBo.getEi() == null){
                getView().showMessage(ResManager.loadKDString("请填写开始日期与结束日期。",
                        "FilterSettingEdit_2", "hrmp-hrptmc-formplugin", new Object[0]));
                return false;
            }
            if(groupDateBo.getBi() == null) {
                getView().showMessage(ResManager.loadKDString("请填写开始日期。",
                        "FilterSettingEdit_3", "hrmp-hrptmc-formplugin", new Object[0]));
                return false;
            }
            if(groupDateBo.getEi() == null) {
                getView().showMessage(ResManager.loadKDString("请填写结束日期。",
                        "FilterSettingEdit_4", "hrmp-hrptmc-formplugin", new Object[0]));
                return false;
            }
            if(HRStringUtils.equals(groupDateBo.getBf(), groupDateBo.getEf())){
                getView().showMessage(ResManager.loadKDString("开始日期与结束日期重复，请调整后重试。",
                        "FilterSettingEdit_6", "hrmp-hrptmc-formplugin", new Object[0]));
                return false;
            }
            validateList.add(groupDateBo.getEn() + "." + groupDateBo.getBi() + "." + groupDateBo.getEi());
        }
        return true;
    }

    private List<GroupDateBo>  getMulGroupDate() {
        // The row count comes from "groupdatecount". Each visible slot becomes a GroupDateBo, and
        // an unset picker contributes null alias and ID.
        int groupDateCount = (Integer)getModel().getValue(GROUP_DATE_COUNT);
        List<GroupDateBo> mulGroupDate = new ArrayList<>(groupDateCount);
        for (int i = 0; i < groupDateCount; i++){
            String groupDateEntity = getModel().getDataEntity().getString(GROUP_DATE_ENTITY + i);
            DynamicObject beginDate = getModel().getDataEntity().getDynamicObject(BEGIN_DATE + i);
            DynamicObject endDate = getModel().getDataEntity().getDynamicObject(END_DATE + i);
            String beginDateField = beginDate == null ? null : beginDate.getString("fieldAlias");
            String beginDateId = beginDate == null ? null : beginDate.getString("id");
            String endDateField = endDate == null ? null : endDate.getString("fieldAlias");
            String endDateId = endDate == null ? null : endDate.getString("id");
            mulGroupDate.add(
                    new GroupDateBo(groupDateEntity, beginDateField, beginDateId, endDateField, endDateId));
        }
        return mulGroupDate;
    }

    /**
     * Rewrites every slot from the list. Rows 0 to n-1 take the list values, and rows n to 19 are
     * hidden, cleared and disabled, so deleting row 1 of 3 moves row 2 up to 1. Begin and end stay
     * enabled only when the row has an entity. The writes sit between beginInit and endInit, and
     * the count is stored before endInit.
     */
    private void updateGroupDate(List<GroupDateBo> mulGroupDate) {
        getModel().beginInit();
        int i = 0;
        for(; i < mulGroupDate.size(); i++){
            getView().setVisible(Boolean.TRUE, new String[]{GROUP_DATE_FLEX + i});
            getModel().setValue(GROUP_DATE_ENTITY + i, mulGroupDate.get(i).getEn());
            getModel().setValue(BEGIN_DATE + i, mulGroupDate.get(i).getBi());
            getModel().setValue(END_DATE + i, mulGroupDate.get(i).getEi());
            getView().setEnable(Boolean.valueOf(!StringUtils.isEmpty(mulGroupDate.get(i).getEn())),
                    new String[]{BEGIN_DATE + i, END_DATE + i});
            showMustInput(i, true);
        }
        for(; i < MAX_GROUP_SIZE; i++){
            getView().setVisible(Boolean.FALSE, new String[]{GROUP_DATE_FLEX + i});
            getModel().setValue(GROUP_DATE_ENTITY + i, null);
            getModel().setValue(BEGIN_DATE + i, null);
            getModel().setValue(END_DATE + i, null);
            getView().setEnable(Boolean.valueOf(false), new String[]{BEGIN_DATE + i, END_DATE + i});
            showMustInput(i, false);
        }
        getModel().setValue(GROUP_DATE_COUNT, mulGroupDate.size());
        getModel().endInit();
        getView().updateView(END_DATE_AP);
    }

    /**
     * Lists each distinct entity that owns a date-type query field, judged by its control type's
     * parameter type. The same list goes into every entity combo. Its analysis object comes from
     * this form's custom parameter.
     */
    private void initGroupDateEntity() {
        String anObjDetailInfoStr = (String) getView().getFormShowParameter().getCustomParam("anObjDetailInfo");
        AnObjDetailInfo anObjDetailInfo = (AnObjDetailInfo)SerializationUtils
            .fromJsonString(anObjDetailInfoStr, AnObjDetailInfo.class);
        List<ComboItem> items = new ArrayList<>(MAX_GROUP_SIZE);
        for (QueryFieldBo queryFieldBo : anObjDetailInfo.getQueryFields()) {
            ParamTypeEnum paramTypeEnum = ControlType2ParamType.controlType2ParamType(FieldControlType.getFieldControlTypeByValue(queryFieldBo.getControlType()), null);
            if (ParamTypeEnum.DATE == paramTypeEnum) {
                ComboItem comboItem = new ComboItem(new LocaleString(queryFieldBo.getEntityName()), queryFieldBo.getEntityNumber());
                if(!items.contains(comboItem)) {
                    items.add(comboItem);
                }
            }
        }
        for(int i = 0; i < MAX_GROUP_SIZE; i++){
            ComboEdit combo = this.getView().getControl(GROUP_DATE_ENTITY + i);
            combo.setComboItems(items);
        }
    }

    /**
     * Shows and requires the first n rows and hides the rest, without clearing the values of the
     * hidden rows, unlike updateGroupDate.
     */
    private void showGroupDate(int displayGroupDateSize) {
        getModel().beginInit();
        int i = 0;
        for(; i < displayGroupDateSize; i++){
            getView().setVisible(Boolean.TRUE, new String[]{GROUP_DATE_FLEX + i});
            showMustInput (i, Boolean.TRUE);
        }
        for(; i < MAX_GROUP_SIZE; i++){
            getView().setVisible(Boolean.FALSE, new String[]{GROUP_DATE_FLEX + i});
            showMustInput (i, Boolean.FALSE);
        }
        getModel().setValue(GROUP_DATE_COUNT, displayGroupDateSize);
        getModel().endInit();
        getView().updateView(END_DATE_AP);
    }

    private void showMustInput(int i, boolean isShow) {
        ComboEdit groupDateEntity = this.getControl(GROUP_DATE_ENTITY + i);
        groupDateEntity.setMustInput(isShow);
        BasedataEdit beginEdit = this.getControl(BEGIN_DATE + i);
        beginEdit.setMustInput(isShow);
        BasedataEdit endEdit = this.getControl(END_DATE + i);
        endEdit.setMustInput(isShow);
    }

    private void delGroupDate(int index){
        List<GroupDateBo>  mulGroupDate = getMulGroupDate();
        mulGroupDate.remove(index);
        updateGroupDate(mulGroupDate);
    }

    /**
     * Adds an empty row at the end unless all 20 slots are in use. The new row has no entity, so
     * updateGroupDate leaves its pickers disabled.
     */
    private void addGroupDate(){
        List<GroupDateBo>  mulGroupDate = getMulGroupDate();
        if(mulGroupDate.size() == MAX_GROUP_SIZE) {
            getView().showTipNotification(ResManager.loadKDString("最多配置%s个时段查询组。",
                    "FilterSettingEdit_21", "hrmp-hrptmc-formplugin", new Object[]{MAX_GROUP_SIZE}));
            return;
        }
        mulGroupDate.add(new GroupDateBo());
        updateGroupDate(mulGroupDate);
    }


    /**
     * Deserializes the show parameter on every call, so each caller gets a new instance, and
     * changes made to it are never written back to the parameter.
     */
    private FilterBo getCurFilterBo(FormShowParameter parameter){
        String type = (String) parameter.getCustomParam(CONTROL_TYPE);
        FilterDataBo filterDataBo = SerializationUtils.fromJsonString(type, FilterDataBo.class);
        return filterDataBo.getData();
    }

    private FilterBo getCurFilterBo(){
        return getCurFilterBo(getView().getFormShowParameter());
    }

}
