/*
 * Runs the dialog that creates or edits one calculated field, for either a report or an analysis
 * object depending on the "isReport" page parameter. On creation, editInit loads the edited field
 * and the other calculated fields from page parameters into the page cache, and the inherited
 * function editor is then built from query fields, calculated fields and preset indexes. On "ok",
 * beforeDoOperation runs a fixed chain: number/name checks, expression parsing, aggregation
 * expansion, a trial run on random sample values, a result-type check, reference parsing with
 * cycle detection and order renumbering. The resulting field list, sorted by index, is returned to
 * the parent page as JSON. Later steps read the "calculateFields" cache entry, so editInit must
 * run before them.
 */
package kd.hr.hrptmc.formplugin.web.calfield;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.function.service.ReportFunctionExecuteService;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.function.ReportFunctionSubPagePlugin;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.calfield.CollectCalculateFunctionService;
import kd.hr.hrptmc.common.constant.calfield.CalculateFieldConstants;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.calfield.PreIndexBo;
import kd.hr.hrptmc.common.util.ReportCommonUtils;

/**
 * 计算字段表单插件
 */
public final class CalculateFieldPlugin extends ReportFunctionSubPagePlugin implements CalculateFieldConstants {

	/**
	 * Used only to produce sample values for the trial execution of the expression.
	 */
	private final Random rand = new SecureRandom();
	/**
	 * Anchored to the start, so find() only tests whether the first character is a digit.
	 */
	private static final Pattern NUMBER_START_PATTERN = Pattern.compile("^[0-9]");
	private static final String FUNCTION_FLEX = "functionflex";
	private static final Log LOGGER = LogFactory.getLog(CalculateFieldPlugin.class);

	@Override
	public void afterCreateNewData(EventObject e) {
		// editInit must come first because getAllSelectedFields reads the "calculateFields" page
		// cache entry that editInit writes; its returned expression becomes the editor's initial
		// content.
		String expr = editInit();
		this.setVisible();
		// 缓存字段信息
		List<Map<String, Object>> fields = getAllSelectedFields(false);
		this.queryEnumsItemsToCache();
		super.initFuncPageView(FUNCTION_FLEX, fields, ReportFunctionExecuteService.class.getName(), expr);
	}

    // 设置页面元素可见性
	private void setVisible() {
		// A missing parameter counts as false; when true, the header is hidden and both number and
		// name take the generateNumber parameter.
		Boolean hideHead = (Boolean) this.getView().getFormShowParameter().getCustomParam("hideHead");
		if (hideHead != null && hideHead) {
			this.getView().setVisible(false, "rulelabel", "headflex");
			String number = (String) this.getView().getFormShowParameter().getCustomParam("generateNumber");
			this.getModel().setValue("number", number);
			this.getModel().setValue("name", number);
		}
	}

	// 编辑初始化
	private String editInit() {
		// Stays empty for a new field, so the editor then opens with no expression.
		String expr = "";
		String allCalFieldsStr = (String) this.getView().getFormShowParameter().getCustomParam("calculateFields");
		String currentCalFieldStr = (String) this.getView().getFormShowParameter().getCustomParam("currentCalField");
		if (HRStringUtils.isNotEmpty(currentCalFieldStr)) {
			CalculateFieldBo currentCalField = (CalculateFieldBo) SerializationUtils.fromJsonString(currentCalFieldStr, CalculateFieldBo.class);
			this.getModel().setValue("name", currentCalField.getFieldName());
			this.getModel().setValue("number", currentCalField.getFieldNumber());
			this.getModel().setValue("type", currentCalField.getValueType());
			// The view form of the expression is preferred; the raw expr is used only when no view
			// form was stored.
			expr = currentCalField.getViewExpr();
			if (HRStringUtils.isEmpty(expr)) {
				expr = currentCalField.getExpr();
			}
			this.getModel().setValue("expr", expr);
			// 从计算字段中过滤出除当前字段外的数据,并写入缓存中
			if (HRStringUtils.isNotEmpty(allCalFieldsStr)) {
				// The edited field is removed so it is neither offered as its own candidate nor
				// duplicated when handleCalculateRefFieldAndOrder appends the rebuilt field on
				// save.
				List<CalculateFieldBo> allCalFields = JSON.parseArray(allCalFieldsStr, CalculateFieldBo.class);
				allCalFields.removeIf(field -> HRStringUtils.equals(currentCalField.getFieldNumber(), field.getFieldNumber()));
				allCalFieldsStr = SerializationUtils.toJsonString(allCalFields);
			}
			// 编辑字段禁止修改标识
			this.getView().setEnable(false, "number");
		}
		// Written even when the parameter is absent, so later reads see the same value the page
		// was opened with.
		this.getPageCache().put("calculateFields", allCalFieldsStr);
		return expr;
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// 根据校验是否是kd控制校验字段
		Map<String,Object> map=new HashMap<>(1);
		Map<String,Object> item=new HashMap<>(1);
		map.put("item",item);
		if(ReportCommonUtils.validateNumberByISVIsKD()){
			item.put("emptytip", String.format(Locale.ROOT, ResManager.loadKDString("%s开头，支持英文、数字和下划线。", "CalculateFieldPlugin_10", "hrmp-hrptmc-formplugin"), "kdhr_"));
		}else {
			item.put("emptytip", ResManager.loadKDString("仅支持英文、数字和下划线。", "CalculateFieldPlugin_12", "hrmp-hrptmc-formplugin"));
		}
		this.getView().updateControlMetadata("number",map);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		if (isReport()) {
			// Under a report the type is not chosen by the user; validateExpr sets it from the
			// trial result.
			this.getView().setVisible(false, "type");
		}
		// Clears the changed flag so values written during initialisation are not treated as user
		// edits.
		this.getModel().setDataChanged(false);
	}

	// 查询枚举指标选项值缓存
	private void queryEnumsItemsToCache() {
		// Enum option values are cached only for analysis objects whose objecttype is
		// "filesource"; the cache maps each field number to its list of option values, and fields
		// without enum items are left out. The parameter must be numeric or Long.valueOf throws.
		String anObjId = (String) this.getView().getFormShowParameter().getCustomParam("anobj");
		if (HRStringUtils.isEmpty(anObjId)) {
			return;
		}
		// Passing false means that under an analysis object only the selected query fields are
		// examined.
		List<Map<String, Object>> queryFields = getQueryFields(false);
		DynamicObject anObjDy = AnalyseObjectService.getInstance().getAnObjDy(Long.valueOf(anObjId));
		if (HRStringUtils.equals("filesource", anObjDy.getString("objecttype"))) {
			AnObjEnumFieldHandler anObjEnumFieldHandler = new AnObjEnumFieldHandler(anObjDy, new MainEntityTypeUtil());
			Map<String, List<String>> enumItemMap = Maps.newHashMapWithExpectedSize(16);
			for (Map<String, Object> field : queryFields) {
				String fieldAlias = (String) field.get("fieldNumber");
				List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = anObjEnumFieldHandler.getEnumItemsForFileSource(fieldAlias);
				if (enumItems != null) {
					enumItemMap.put(fieldAlias, enumItems.stream().map(AnObjEnumFieldHandler.AnObjEnumItem::getValue).collect(Collectors.toList()));
				}
			}
			this.getPageCache().put("enumItemMap", SerializationUtils.toJsonString(enumItemMap));
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate op = (AbstractOperate) args.getSource();
		String operateKey = op.getOperateKey();
		// 点击确定
		if (HRStringUtils.equals(operateKey, "ok") && this.validateNumberAndName(args)) {
			boolean isReport = isReport();
			// 解析函数校验
			StringBuilder errorMsg = new StringBuilder();
			// A null result signals a parse failure whose text the inherited parser left in
			// errorMsg.
			Map<String, Object> exprMap = parseFunctionExpr(errorMsg);
			if (exprMap == null) {
				this.getView().showTipNotification(errorMsg.toString());
				args.setCancel(true);
				return;
			}
			String expr = (String) exprMap.get("expr");
			if (HRStringUtils.isEmpty(expr) || HRStringUtils.isBlank(expr)) {
				this.getView().showTipNotification(ResManager.loadKDString("表达式不能为空。", "CalculateFieldPlugin_0", "hrmp-hrptmc-formplugin"));
				args.setCancel(true);
				return;
			}
			// 处理汇总函数
			CollectCalculateFunctionService collectCalculateFunctionService = new CollectCalculateFunctionService(
					(String) this.getModel().getValue("number"), isReport);
			List<CalculateFieldBo> newGenCalculateFields = Lists.newArrayListWithCapacity(10);
			// A new buffer keeps any earlier text from leaking into later messages.
			errorMsg = new StringBuilder();
			CalculateFieldBo currentCalField = this.getCurrentCalField();
			String calculateStr = this.getPageCache().get("calculateFields");
			List<CalculateFieldBo> calculateFieldBos = Lists.newArrayListWithCapacity(10);
			if (HRStringUtils.isNotEmpty(calculateStr)) {
				calculateFieldBos = JSON.parseArray(calculateStr, CalculateFieldBo.class);
			}
			// Only when editing: aggregation fields previously generated for this field are
			// cleared from the list before new ones are generated.
			if (currentCalField != null) {
    			// 清除已收集到的汇总函数字段
				collectCalculateFunctionService.clearCollectCalculateFunc(currentCalField, calculateFieldBos);
			}
			// On success newGenCalculateFields holds the generated aggregation fields; on failure
			// errorMsg holds the reason.
			if (!collectCalculateFunctionService.handleCollectCalculateFunc(exprMap, newGenCalculateFields, errorMsg)) {
				this.getView().showTipNotification(errorMsg.toString());
				args.setCancel(true);
				return;
			}
			Map<String, String> aggregationMap = collectCalculateFunctionService.getAggregationMap();
			// Generated fields are appended so reference parsing can resolve them by number.
			calculateFieldBos.addAll(newGenCalculateFields);

			// 预执行表达式校验
			String execExpr = (String) exprMap.get("runExpr");
			// When aggregation fields were generated, the view expression is executed instead of
			// the run expression.
			if (!newGenCalculateFields.isEmpty()) {
				execExpr = (String) exprMap.get("viewExpr");
			}
			// Copied into a mutable list because handleRefField removes numbers that turn out to
			// be calculated fields or preset indexes.
			List<String> refFieldNums = new ArrayList<>((Set<String>) exprMap.get("refFieldNums"));
			Map<String, Object> defaultValMap = getDefaultValMap(refFieldNums);
			Object executeResult = preExecuteExpr(execExpr, defaultValMap, errorMsg);
			// A null result with no message is not rejected here; validateExpr decides whether it
			// is acceptable.
			if (executeResult == null && errorMsg.length() > 0) {
				this.getView().showTipNotification(errorMsg.toString());
				args.setCancel(true);
				return;
			}

			// 执行结果校验
			if (!validateExpr(args, executeResult)) {
				return;
			}

			// 设置当前计算字段
			currentCalField = setCurrentCalculateField(currentCalField, calculateFieldBos, newGenCalculateFields, exprMap);
			// 处理引用
			handleCalculateRefFieldAndOrder(args, currentCalField, calculateFieldBos, newGenCalculateFields, refFieldNums);
			// handleCalculateRefFieldAndOrder cancels when it finds a reference cycle.
			if (args.isCancel()) {
				return;
			}
			if (isReport && !validateRefPreIndex(args, currentCalField, calculateFieldBos)) {
				return;
			}
			currentCalField.setAggregationMap(aggregationMap);
			// 引用了汇总计算字段时，汇总方式为汇总
			if (currentCalField.getRefCalculateFields().stream().anyMatch(refCalField -> HRStringUtils.equals(refCalField.getCalMethod(), "summary"))) {
				currentCalField.setCalMethod("summary");
			} else if (newGenCalculateFields.isEmpty()) {
				currentCalField.setCalMethod("normal");
			}
			if (isReport) {
				// Under a report, fields that came from the analysis object are not returned to
				// the parent.
				calculateFieldBos.removeIf(field -> HRStringUtils.equals(field.getSource(), "anobj"));
			}
			// The list goes back sorted by index, the creation sequence, not by the evaluation
			// order computed above.
			calculateFieldBos = calculateFieldBos.stream().sorted(Comparator.comparingInt(CalculateFieldBo::getIndex)).collect(Collectors.toList());
			this.getView().returnDataToParent(SerializationUtils.toJsonString(calculateFieldBos));
			// Inherited flag recording that the dialog was confirmed.
			closeConfirmStatus = true;
		}
	}

	@ExcludeFromJacocoGeneratedReport
	private void handleCalculateRefFieldAndOrder(BeforeDoOperationEventArgs args, CalculateFieldBo currentCalField,
			List<CalculateFieldBo> calculateFieldBos, List<CalculateFieldBo> newGenCalculateFields, List<String> refFieldNums) {
		// Preset indexes come from the page parameter and are matched by field number during
		// reference parsing.
		String preIndexStr = (String) this.getView().getFormShowParameter().getCustomParam("preIndexes");
		List<PreIndexBo> preIndexBos = Lists.newArrayListWithCapacity(10);
		if (HRStringUtils.isNotEmpty(preIndexStr)) {
			preIndexBos = JSON.parseArray(preIndexStr, PreIndexBo.class);
		}
		// 自动生成的计算字段也要增加引用
		for (CalculateFieldBo newGenCalculateField : newGenCalculateFields) {
			// Generated fields are parsed before the current field so their orders are already set
			// when the current field's parse reads them from the field map.
			parseCalFieldRef(newGenCalculateField.getExpr(), newGenCalculateField, calculateFieldBos, preIndexBos, refFieldNums);
		}
		parseCalFieldRef(currentCalField.getExpr(), currentCalField, calculateFieldBos, preIndexBos, refFieldNums);
		// 检测引用字段环
		List<String> refLinks = Lists.newArrayListWithCapacity(10);
		// refLinks is the chain of field names followed during traversal; a repeated name means a
		// cycle.
		refLinks.add(currentCalField.getFieldName().getLocaleValue());
		List<List<String>> rings = Lists.newArrayListWithCapacity(10);
		// The current field joins the list here so it takes part in order propagation and is
		// returned with the others.
		calculateFieldBos.add(currentCalField);
		this.addCalFieldOrder(refLinks, currentCalField, calculateFieldBos, rings);
		// 处理引用计算字段的顺序
		this.handleRefPreIndexOrder(calculateFieldBos);

		// Each ring is printed through List.toString, e.g. "[A, B, A]", joined by commas with the
		// trailing comma cut off.
		if (rings.size() > 0) {
			StringBuilder ringSb = new StringBuilder();
			for (List<String> ring : rings) {
				ringSb.append(ring).append(",");
			}
			String msg = String.format(Locale.ROOT, ResManager.loadKDString("%s存在循环计算，请修改后重试。", "CalculateFieldPlugin_1",
					"hrmp-hrptmc-formplugin"), ringSb.substring(0, ringSb.length() - 1));
			this.getView().showTipNotification(msg);
			args.setCancel(true);
			return;
		}
		// 顺序刷新：减去最小order
		Optional<Integer> minOrder = calculateFieldBos.stream().map(CalculateFieldBo::getOrder).min(Comparator.naturalOrder());
		if (minOrder.isPresent() && minOrder.get() > 0) {
			calculateFieldBos.forEach(field -> field.setOrder(field.getOrder() - minOrder.get()));
		}
	}

	private CalculateFieldBo setCurrentCalculateField(CalculateFieldBo currentCalField, List<CalculateFieldBo> calculateFieldBos,
			List<CalculateFieldBo> newGenCalculateFields, Map<String, Object> exprMap) {
		// 设置当前编辑计算字段
		OrmLocaleValue name = (OrmLocaleValue) this.getModel().getValue("name");
		String number = (String) this.getModel().getValue("number");
		String valueType = (String) this.getModel().getValue("type");
		// New field: index is the largest existing index plus one, e.g. indexes 0, 1 and 4 give 5,
		// or 0 when the list is empty.
		if (currentCalField == null) {
			currentCalField = new CalculateFieldBo(AnalyseObjectUtil.getLocaleString(name), number);
			currentCalField.setSelected(true);
			// 新增字段index取当前最大值加一
			Optional<Integer> maxIndex = calculateFieldBos.stream().map(CalculateFieldBo::getIndex).max(Comparator.naturalOrder());
			if (maxIndex.isPresent()) {
				currentCalField.setIndex(maxIndex.get() + 1);
			} else {
				currentCalField.setIndex(0);
			}
			// 设置字段来源
			if (isReport()) {
				currentCalField.setSource("report");
			} else {
				currentCalField.setSource("anobj");
			}
		} else {
			// 编辑时修改引用指标编码
			this.modifyRefNumbers(currentCalField.getFieldNumber(), calculateFieldBos);
			currentCalField.setFieldName(AnalyseObjectUtil.getLocaleString(name));
			currentCalField.setFieldNumber(number);
			// Title has the form "name | number" in the current language.
			currentCalField.setTitle(
					currentCalField.getFieldName().getLocaleValue() + " | " + currentCalField.getFieldNumber());
		}
		// 存在自动生成汇总计算字段，当前字段汇总方式为汇总
		if (newGenCalculateFields.size() > 0) {
			currentCalField.setCalMethod("summary");
		}
		String runExpr = (String) exprMap.get("runExpr");
		String viewExpr = (String) exprMap.get("viewExpr");
		String displayExpr = (String) exprMap.get("displayExpr");
		// Must be present in the parsed map, since the cast unboxes it.
		boolean isUseFunc = (boolean) exprMap.get("isUseFunc");
		currentCalField.setValueType(valueType);
		currentCalField.setExpr(runExpr);
		currentCalField.setViewExpr(viewExpr);
		currentCalField.setDisplayExpr(displayExpr);
		// 有函数为复杂计算，否则为简单计算
		if (isUseFunc) {
			currentCalField.setType("complex");
		} else {
			currentCalField.setType("simple");
		}
		// The control type is always derived from the value type, so the two stay consistent after
		// every save.
		String controlType = CalculateFieldService.getInstance().getControlTypeByValueType(valueType);
		currentCalField.setControlType(controlType);
		// 按页面参数设置是否隐藏当前计算字段
		Boolean hideCalField = (Boolean) this.getView().getFormShowParameter().getCustomParam("hideCalField");
		if (hideCalField != null && hideCalField) {
			currentCalField.setHideField(true);
		}
		return currentCalField;
	}

	private boolean validateRefPreIndex(BeforeDoOperationEventArgs args, CalculateFieldBo currentCalField,
			List<CalculateFieldBo> calculateFieldBos) {
		// Only fields that reference preset indexes are restricted; others pass immediately.
		if (currentCalField.getRefPreIndexes() == null || currentCalField.getRefPreIndexes().isEmpty()) {
			return true;
		}
		String currentFieldNum = currentCalField.getFieldNumber();
		// Another field in the list whose references include this field's number blocks the save,
		// so a field using preset indexes may not itself be referenced.
		boolean isReferencedByOthers = calculateFieldBos.stream()
				.filter(cal -> !HRStringUtils.equals(cal.getFieldNumber(), currentFieldNum))
				.anyMatch(cal -> {
					List<CalculateFieldBo> refs = cal.getRefCalculateFields();
					return refs != null
							&& refs.stream()
							.anyMatch(ref -> HRStringUtils.equals(ref.getFieldNumber(), currentFieldNum));
				});
		if (isReferencedByOthers) {
			this.getView().showTipNotification(ResManager.loadKDString("当前指标已被其他计算指标引用，不允许配置预置指标，请修改表达式后重试。",
					"CalculateFieldPlugin_18", "hrmp-hrptmc-formplugin"));
			args.setCancel(true);
			return false;
		}
		return true;
	}

	@ExcludeFromJacocoGeneratedReport
	private boolean validateExpr(BeforeDoOperationEventArgs args, Object executeResult) {
		// Under a report only numeric results (Integer, Long, Float, Double, BigDecimal) are
		// accepted; a null result fails this test as well.
		if (this.isReport() && !(executeResult instanceof Integer) && !(executeResult instanceof Long)
				&& !(executeResult instanceof Float) && !(executeResult instanceof Double) && !(executeResult instanceof BigDecimal)) {
			this.getView().showTipNotification(ResManager.loadKDString("仅支持创建指标类型字段，请修改后重试。", "CalculateFieldPlugin_4", "hrmp-hrptmc-formplugin"));
			args.setCancel(true);
			return false;
		}
		if (!isReport()) {
			String type = (String) this.getModel().getValue("type");
			String executeResultType = getExecuteResultType(executeResult);
			// Numeric kinds are interchangeable, e.g. a field typed integer whose trial result is
			// a Double (mapped to bigdecimal) still passes.
			boolean sameNumberType = isNumberType(type) && isNumberType(executeResultType);
			if (!HRStringUtils.equals(type, executeResultType) && !sameNumberType) {
				this.getView().showTipNotification(ResManager.loadKDString("当前计算结果类型与已选字段类型不一致，请修改后重试。",
						"CalculateFieldPlugin_5", "hrmp-hrptmc-formplugin"));
				args.setCancel(true);
				return false;
			}
		} else {
			String executeResultType = getExecuteResultType(executeResult);
			// Under a report the result type becomes the field's type, later used by
			// setCurrentCalculateField.
			this.getModel().setValue("type", executeResultType);
		}
		return true;
	}

	private boolean isNumberType(String type) {
		// Integer, long and bigdecimal keys count as numeric for type comparison; other keys do
		// not.
		return HRStringUtils.equals(type, DataTypeEnum.INTEGER.getDataTypeKey())
				|| HRStringUtils.equals(type, DataTypeEnum.LONG.getDataTypeKey())
				|| HRStringUtils.equals(type, DataTypeEnum.BIGDECIMAL.getDataTypeKey());
	}

	@ExcludeFromJacocoGeneratedReport
	private String getExecuteResultType(Object executeResult) {
		// Float and Double both map to bigdecimal; any other class, or null, yields null, which
		// equals no selected type.
		String type = null;
		if (executeResult instanceof Integer) {
			type = DataTypeEnum.INTEGER.getDataTypeKey();
		} else if (executeResult instanceof Long) {
			type = DataTypeEnum.LONG.getDataTypeKey();
		} else if (executeResult instanceof Double || executeResult instanceof Float || executeResult instanceof BigDecimal) {
			type = DataTypeEnum.BIGDECIMAL.getDataTypeKey();
		} else if (executeResult instanceof CharSequence) {
			type = DataTypeEnum.STRING.getDataTypeKey();
		} else if (executeResult instanceof Boolean){
			type = DataTypeEnum.BOOLEAN.getDataTypeKey();
		} else if (executeResult instanceof Date) {
			type = DataTypeEnum.DATETIME.getDataTypeKey();
		}
		return type;
	}

	@Override
	public void beforeClosed(BeforeClosedEvent event) {
		// Only delegates to the inherited close handling.
		super.beforeClosed(event);
	}

	@ExcludeFromJacocoGeneratedReport
	private boolean validateNumberAndName(BeforeDoOperationEventArgs args) {
		String name = ((ILocaleString) this.getModel().getValue("name")).getLocaleValue();
		String number = (String) this.getModel().getValue("number");
		List<Map<String, Object>> fields = getAllSelectedFields(true);
		// When a number is generated for the page, the prefix and character rules are skipped; the
		// digit-start check below still applies.
		String generateNumber = (String) this.getView().getFormShowParameter().getCustomParam("generateNumber");
		// 存在生成编码时不按规则校验编码
		if (HRStringUtils.isEmpty(generateNumber)) {
			if(ReportCommonUtils.validateNumberByISVIsKD()){
				// In the prefix mode the number must start with "kdhr_"; in the other mode it must
				// not, and both modes require validateNumber to pass.
				if(!number.startsWith("kdhr_") || !ReportCommonUtils.validateNumber(number)){
					this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("编码以%s开头，仅支持英文大小写、数字与下划线，不区分大小写。",
							"CalculateFieldPlugin_6", "hrmp-hrptmc-formplugin"), "kdhr_"));
					args.setCancel(true);
					return false;
				}
			}else {
				if (number.startsWith("kdhr_") || !ReportCommonUtils.validateNumber(number)) {
					this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("编码禁止以%s开头，仅支持英文大小写、数字与下划线，不区分大小写。", "CalculateFieldPlugin_8",
							"hrmp-hrptmc-formplugin"),"kdhr_"));
					args.setCancel(true);
					return false;
				}
			}
		}
		// Checks against all query fields (not just selected ones), the cached calculated fields
		// (the edited one excluded), preset indexes and report calculated fields; numbers are
		// compared case-insensitively, names exactly in the current language, and the first clash
		// found decides the message.
		for (Map<String, Object> field : fields) {
			String fieldName = this.getFieldNameStr(field.get("fieldName"));
			String fieldNumber = (String) field.get("fieldNumber");
			boolean nameRepeat = fieldName != null && HRStringUtils.equals(name, fieldName);
			boolean numberRepeat = fieldNumber != null && HRStringUtils.equals(number.toLowerCase(), fieldNumber.toLowerCase());
			if (nameRepeat && numberRepeat) {
				this.getView().showTipNotification(ResManager.loadKDString("编码或名称已存在，请修改。", "CalculateFieldPlugin_14", "hrmp-hrptmc-formplugin"));
				args.setCancel(true);
				return false;
			} else if (nameRepeat) {
				this.getView().showTipNotification(ResManager.loadKDString("名称已存在，请修改。", "CalculateFieldPlugin_2", "hrmp-hrptmc-formplugin"));
				args.setCancel(true);
				return false;
			} else if (numberRepeat) {
				this.getView().showTipNotification(ResManager.loadKDString("编码已存在，请修改。", "CalculateFieldPlugin_3", "hrmp-hrptmc-formplugin"));
				args.setCancel(true);
				return false;
			}
		}
		if (NUMBER_START_PATTERN.matcher(number).find()) {
			this.getView().showTipNotification(ResManager.loadKDString("请修改编码，不能以数字开头。", "CalculateFieldPlugin_16", "hrmp-hrptmc-formplugin"));
			args.setCancel(true);
			return false;
		}
		return true;
	}

	// 获取查询字段
	private List<Map<String, Object>> getQueryFields(boolean forValidateNumberAndName) {
		// With forValidateNumberAndName true every query field is kept so duplicate checks see
		// them all; otherwise under an analysis object only fields flagged isSelected are kept.
		String fieldStr = (String) this.getView().getFormShowParameter().getCustomParam("fields");
		List<Map<String, Object>> fields = Lists.newArrayListWithCapacity(10);
		if (HRStringUtils.isNotEmpty(fieldStr)) {
			fields = (List<Map<String, Object>>) SerializationUtils.fromJsonString(fieldStr, List.class);
			if (!isReport() && !forValidateNumberAndName) {
				// 分析对象下，只使用被选中的查询字段
				fields = fields.stream().filter(field -> field.get("isSelected") != null && (boolean) field.get("isSelected"))
						.collect(Collectors.toList());
			}
		}
		return fields;
	}

	@SuppressWarnings("unchecked")
	// 获取计算字段
	private List<Map<String, Object>> getCalculateFields() {
		String calculateStr = this.getPageCache().get("calculateFields");
		List<Map<String, Object>> calculateFields = Lists.newArrayListWithCapacity(10);
		if (HRStringUtils.isNotEmpty(calculateStr)) {
			// Under a report, fields that reference preset indexes are excluded, matching
			// validateRefPreIndex which forbids referencing them; under an analysis object only
			// fields whose "selected" flag is true remain, and the flag must be present.
			calculateFields = (List<Map<String, Object>>) SerializationUtils.fromJsonString(calculateStr, List.class);
			// 报表下排除引用预置指标的计算字段；分析对象下只保留选中的计算字段
			if (isReport()) {
				calculateFields = calculateFields.stream().filter(calField -> {
					List<Map<String, Object>> refPreIndexes = (List<Map<String, Object>>) calField.get("refPreIndexes");
					// 不包含预置指标引用的计算字段
					return refPreIndexes == null || refPreIndexes.isEmpty();
				}).collect(Collectors.toList());
			} else {
				calculateFields = calculateFields.stream().filter(calField -> (boolean) calField.get("selected")).collect(Collectors.toList());
			}
		}
		return calculateFields;
	}

	// 获取预置指标
	private List<Map<String, Object>> getPresetIndexes() {
		// Preset indexes exist only for reports; an analysis object always gets an empty list.
		List<Map<String, Object>> preIndexes = Lists.newArrayListWithCapacity(10);
		if (isReport()) {
			String preIndexStr = (String) this.getView().getFormShowParameter().getCustomParam("preIndexes");
			if (HRStringUtils.isNotEmpty(preIndexStr)) {
				preIndexes = (List<Map<String, Object>>) SerializationUtils.fromJsonString(preIndexStr, List.class);
			}
		}
		return preIndexes;
	}

	private List<Map<String, Object>> getAllSelectedFields(boolean forValidateNumberAndName) {
		// Query fields, calculated fields and preset indexes are concatenated in that order into
		// one list.
		List<Map<String, Object>> fields = getQueryFields(forValidateNumberAndName);
		fields.addAll(getCalculateFields());
		fields.addAll(getPresetIndexes());
		if (forValidateNumberAndName) {
			// 添加对报表编码名称重复校验
			String reportCalFieldStr = (String) this.getView().getFormShowParameter().getCustomParam("reportCalFields");
			if (HRStringUtils.isNotEmpty(reportCalFieldStr)) {
				List<Map<String, Object>> reportCalFields = (List<Map<String, Object>>) SerializationUtils.fromJsonString(reportCalFieldStr, List.class);
				fields.addAll(reportCalFields);
			}
		}
		// 标记隐藏字段
		@SuppressWarnings("unchecked")
		List<String> hideFields = (List<String>) this.getView().getFormShowParameter().getCustomParam("hideFields");
		if (hideFields != null) {
			// Fields listed in hideFields get a "hide" entry with the string "true"; the field
			// maps themselves are modified.
			for (Map<String, Object> field : fields) {
				String fieldNum = (String) field.get("fieldNumber");
				if (hideFields.contains(fieldNum)) {
					field.put("hide", "true");
				}
			}
		}
		return fields;
	}

	private String getFieldNameStr(Object fieldName) {
		if (fieldName == null) {
			return null;
		}
		// Multilingual names are maps keyed by the language enum's name from the request context;
		// a plain string is returned as is, and a missing language gives null, which the duplicate
		// check treats as no match.
		if (fieldName instanceof JSONObject) {
			String language = RequestContext.get().getLang().name();
			return ((JSONObject) fieldName).getString(language);
		} else if (fieldName instanceof Map) {
			String language = RequestContext.get().getLang().name();
			return (String) ((Map<?, ?>) fieldName).get(language);
		} else {
			return (String) fieldName;
		}
	}

	@ExcludeFromJacocoGeneratedReport
	private void modifyRefNumbers(String oldNumber, List<CalculateFieldBo> calculateFieldBos) {
		// 获取当前指标编码作为新编码
		String newNumber = (String) this.getModel().getValue("number");
		if (HRStringUtils.equals(oldNumber, newNumber)) {
			return;
		}
		for (CalculateFieldBo calculateFieldBo : calculateFieldBos) {
			List<CalculateFieldBo> refCalculateFields = calculateFieldBo.getRefCalculateFields();
			if (refCalculateFields == null) {
				continue;
			}
			for (CalculateFieldBo refCalculateField : refCalculateFields) {
				if (HRStringUtils.equals(refCalculateField.getFieldNumber(), oldNumber)) {
					refCalculateField.setFieldNumber(newNumber);
				}
			}
		}
	}

	@ExcludeFromJacocoGeneratedReport
	private Map<String, Object> getDefaultValMap(List<String> refFieldNums) {
		// With no referenced fields the trial run gets an empty value map.
		if (refFieldNums == null || refFieldNums.isEmpty()) {
			return Collections.emptyMap();
		}
		Map<String, Object> defaultValMap = Maps.newHashMapWithExpectedSize(16);
		String fieldMapStr = this.getPageCache().get("fieldMapKey");
		Map<String, Map<String, Object>> fieldMap = (Map<String, Map<String, Object>>) SerializationUtils.fromJsonString(fieldMapStr, Map.class);
		for (String refFieldNum : refFieldNums) {
			// ".id" entries are skipped because their value is filled when the sibling ".name" or
			// ".number" entry is processed.
			if (refFieldNum.endsWith(".id")) {
				continue;
			}
			// Every remaining referenced number must have an entry in the cached field map, whose
			// valueType and baseDataNum drive the sample value.
			Map<String, Object> field = fieldMap.get(refFieldNum);
			String type = (String) field.get("valueType");
			String baseDataNum = (String) field.get("baseDataNum");
			DataTypeEnum typeEnum = DataTypeEnum.of(type);
			// For base data, e.g. "org.name", the key "org.id" also gets a sample id: a random
			// long, or a fixed text when the entity's primary key is not long.
			boolean isBaseData = HRStringUtils.isNotEmpty(baseDataNum) && (refFieldNum.endsWith(".name") || refFieldNum.endsWith(".number"));
			if (isBaseData) {
				String idType = this.getBaseDataIdType(baseDataNum);
				DataTypeEnum idTypeEnum = DataTypeEnum.of(idType);
				String idNum = refFieldNum.substring(0, refFieldNum.lastIndexOf(".") + 1) + "id";
				if (idTypeEnum == DataTypeEnum.STRING) {
					defaultValMap.put(idNum, "testID");
				} else {
					defaultValMap.put(idNum, rand.nextLong());
				}
			}
			// Each type gets a sample of matching Java type; bigdecimal gets a double between 0
			// and 1, string types a fixed text, and other types no entry.
			switch (typeEnum) {
				case DATETIME:
					defaultValMap.put(refFieldNum, new Date());
					break;
				case INTEGER:
					defaultValMap.put(refFieldNum, rand.nextInt());
					break;
				case LONG:
					defaultValMap.put(refFieldNum, rand.nextLong());
					break;
				case BIGDECIMAL:
					defaultValMap.put(refFieldNum, rand.nextDouble());
					break;
				case BOOLEAN:
					// boolean类型函数表达式为1
					defaultValMap.put(refFieldNum, "1");
					break;
				case STRING:
				case LOCALESTRING:
					defaultValMap.put(refFieldNum, "2023-02-03");
				default:
					break;
			}
		}
		return defaultValMap;
	}

	private String getBaseDataIdType(String baseDataNum) {
		// Only a long or Long primary key counts as "long"; every other key type is reported as
		// "string".
		Class<?> propertyType = EntityMetadataCache.getDataEntityType(baseDataNum).getPrimaryKey().getPropertyType();
		if (propertyType == long.class || propertyType == Long.class) {
			return "long";
		} else {
			return "string";
		}
	}

	@ExcludeFromJacocoGeneratedReport
	private void parseCalFieldRef(String parsedExpr, CalculateFieldBo currentCalField, List<CalculateFieldBo> calculateFieldBos,
			List<PreIndexBo> preIndexBos, List<String> refFieldNums) {
		// Returns early without setting references or order when there is nothing any token could
		// resolve to.
		if (calculateFieldBos.isEmpty() && preIndexBos.isEmpty() && refFieldNums.isEmpty()) {
			return;
		}
		// Collectors.toMap throws on duplicate keys, so field numbers in both lists must be
		// unique.
		Map<String, CalculateFieldBo> calFieldMap = calculateFieldBos.stream()
				.collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, field -> field));
		Map<String, PreIndexBo> preIndexMap = preIndexBos.stream()
				.collect(Collectors.toMap(PreIndexBo::getFieldNumber, field -> field));
		// Ends as the largest order among referenced calculated fields, then one is added, e.g.
		// references of order 0 and 2 give order 3, and no references give 1.
		int currentOrder = 0;
		List<CalculateFieldBo> refCalFields = Lists.newArrayListWithExpectedSize(16);
		List<PreIndexBo> refPreIndexes = Lists.newArrayListWithExpectedSize(16);
		// Characters in specialChar split the expression into tokens; a quote flips isQuotation
		// before the finished token is judged.
		char[] exprArr = parsedExpr.toCharArray();
		StringBuilder fieldSb = new StringBuilder();
		boolean isQuotation = false;
		boolean isReport = this.isReport();
		for (char chr : exprArr) {
			if (specialChar.contains(chr)) {
				if (chr == '"') {
					isQuotation = !isQuotation;
				}
				if (fieldSb.length() > 0) {
					// 非"(",不带“"”且不是纯数字才能作为字段处理；判断是否是生成式字段
					if (chr == '(' || isQuotation || numberPattern.matcher(fieldSb.toString()).matches()) {
						fieldSb = new StringBuilder();
					} else if (fieldSb.toString().startsWith("$") && fieldSb.toString().endsWith("$")) {
						currentOrder = this.handleRefField(fieldSb, currentOrder, calFieldMap, preIndexMap, refCalFields, refPreIndexes,
								refFieldNums, isReport);
						fieldSb = new StringBuilder();
					} else {
						fieldSb = new StringBuilder();
					}
				}
			} else {
				fieldSb.append(chr);
			}
		}
		// 最后一个字段 如计算字段 $field$
		if (fieldSb.length() > 0 && !numberPattern.matcher(fieldSb.toString()).matches() && fieldSb.toString().startsWith("$")
				&& fieldSb.toString().endsWith("$")) {
			currentOrder = this.handleRefField(fieldSb, currentOrder, calFieldMap, preIndexMap, refCalFields, refPreIndexes, refFieldNums,
					isReport);
		}
		currentCalField.setRefEntityFields(refFieldNums);
		currentCalField.setRefCalculateFields(refCalFields);
		currentCalField.setRefPreIndexes(refPreIndexes);
		currentOrder++;
		currentCalField.setOrder(currentOrder);
	}

	// 报表下调整引用了其他计算字段的计算字段顺序
	private void handleRefPreIndexOrder(List<CalculateFieldBo> calculateFieldBos) {
		// Report only; despite the name it selects fields that reference other calculated fields.
		if (!isReport()) {
			return;
		}
		List<CalculateFieldBo> refPreIndexCalFields = calculateFieldBos.stream()
				.filter(calField -> calField.getRefCalculateFields() != null && !calField.getRefCalculateFields().isEmpty())
				.collect(Collectors.toList());
		if (refPreIndexCalFields.isEmpty()) {
			return;
		}
		// Referencing fields are shifted by one when the smallest referencing order equals the
		// largest non-referencing order, or by their difference plus one when larger, e.g. both 2 give
		// offset 1 and 2 becomes 3; when the non-referencing maximum is below the minimum nothing
		// moves.
		Integer minOrder = refPreIndexCalFields.stream().map(CalculateFieldBo::getOrder).min(Integer::compareTo).get();
		calculateFieldBos.stream()
				.filter(calField -> calField.getRefCalculateFields() == null
						|| calField.getRefCalculateFields().isEmpty())
				.max(Comparator.comparing(CalculateFieldBo::getOrder))
				.ifPresent(maxOrderCalFiled -> {
					Integer maxOrder = maxOrderCalFiled.getOrder();
					int offset = 1;
					if (maxOrder >= minOrder) {
						offset = maxOrder.equals(minOrder) ? 1 : maxOrder - minOrder + 1;
						for (CalculateFieldBo refPreIndexCalField : refPreIndexCalFields) {
							refPreIndexCalField.setOrder(refPreIndexCalField.getOrder() + offset);
						}
					}
				});
	}

	@ExcludeFromJacocoGeneratedReport
	private int handleRefField(StringBuilder fieldSb, int currentOrder, Map<String, CalculateFieldBo> calFieldMap,
			Map<String, PreIndexBo> preIndexMap, List<CalculateFieldBo> refCalFields, List<PreIndexBo> refPreIndexes,
			List<String> refFieldNums, boolean isReport) {
		// Strips one character from each end, e.g. "$f1$" becomes "f1".
		String newFieldNum = fieldSb.substring(1, fieldSb.length() - 1);
		CalculateFieldBo calField = calFieldMap.get(newFieldNum);
		// A calculated field reference raises the running order to that field's order and is
		// removed from refFieldNums, so only entity fields remain there; a number matching nothing
		// stays in refFieldNums.
		if (calField != null) {
			refCalFields.add(calField);
			currentOrder = calField.getOrder() > currentOrder ? calField.getOrder() : currentOrder;
			refFieldNums.remove(newFieldNum);
		}
		// Preset indexes are matched only under a report and are likewise removed from the entity
		// field numbers.
		if (isReport) {
			PreIndexBo preIndexBo = preIndexMap.get(newFieldNum);
			if (preIndexBo != null) {
				refPreIndexes.add(preIndexBo);
				refFieldNums.remove(newFieldNum);
			}
		}
		return currentOrder;
	}

	@ExcludeFromJacocoGeneratedReport
	private void addCalFieldOrder(List<String> refLinks, CalculateFieldBo currentField, 
			List<CalculateFieldBo> calculateFields, List<List<String>> rings) {
		// Depth-first walk over fields that reference currentField by number, pushing each such
		// field's order past it, e.g. current order 2 lifts a referencer at 1 to 3.
		for (CalculateFieldBo calField : calculateFields) {
			List<CalculateFieldBo> refCalculateFields = calField.getRefCalculateFields();
			if (refCalculateFields != null && !refCalculateFields.isEmpty() && !HRStringUtils.equals(currentField.getFieldNumber(), calField.getFieldNumber())) {
				Optional<CalculateFieldBo> refFieldOp = refCalculateFields.stream()
						.filter(field -> HRStringUtils.equals(field.getFieldNumber(), currentField.getFieldNumber())).findAny();
				if (refFieldOp.isPresent()) {
					int order = calField.getOrder();
					if (order <= currentField.getOrder()) {
						calField.setOrder(currentField.getOrder() + 1);
					}
					refLinks.add(calField.getFieldName().getLocaleValue());
					// Adding the referencer's name creates a repeat when it closes a loop; the
					// path is then recorded as a ring instead of recursing forever.
					if (refLinks.stream().distinct().count() != refLinks.size()) {
						rings.add(new ArrayList<>(refLinks));
					} else {
						// Recursion carries the raised order onward to fields that reference this
						// referencer.
						this.addCalFieldOrder(refLinks, calField, calculateFields, rings);
					}
					// The path holds only the chain above the next referencer, so a field reached
					// along two paths (B = A * 2, C = A + B) is no ring.
					refLinks.remove(refLinks.size() - 1);
				}
			}
		}
	}

	private CalculateFieldBo getCurrentCalField() {
		// Parsed afresh from the page parameter on each call; null means a new field is being
		// created.
		String currentCalFieldStr = (String) this.getView().getFormShowParameter().getCustomParam("currentCalField");
		if (HRStringUtils.isEmpty(currentCalFieldStr)) {
			return null;
		} else {
			return (CalculateFieldBo) SerializationUtils.fromJsonString(currentCalFieldStr, CalculateFieldBo.class);
		}
	}

	private boolean isReport() {
		// The "isReport" parameter must always be supplied, since the cast unboxes it.
		return (boolean) this.getView().getFormShowParameter().getCustomParams().get("isReport");
	}
}
