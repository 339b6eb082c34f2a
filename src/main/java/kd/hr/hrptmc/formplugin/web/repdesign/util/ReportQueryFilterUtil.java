/*
 * Builds the list of QFilter conditions for a report query by appending three kinds of condition
 * to one shared list, in this order: the configured data filter, then the drill-down conditions,
 * then the header filter conditions. getDataFilter creates the list if it is absent and passes it
 * through handlerDataFilter, handlerDrillingFilter and handlerHeadQFilterList. Each handler mostly
 * appends, but org drilling first removes earlier conditions on the same org path, so the data
 * filter conditions must already be in the list when drilling runs. Each drill-down entry is
 * routed to one of four cases: sub-org expansion, org drilling, group-field drilling or plain
 * value matching. Some of these also write resolved org ids into the shared AdminOrgSummaryInfo.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.labelandreport.HRFilterUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.ReportQuerySchemeRuleService;
import kd.hr.hrptmc.business.repdesign.ReportStyleRuleService;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.HeadFilterInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.util.ReportCommonUtils;

public class ReportQueryFilterUtil {
	private static final Log log = LogFactory.getLog(ReportQueryFilterUtil.class);

	/**
	 * Unpacks the query parameter object and delegates, so its where-filter list is the list that
	 * gets filled and returned when it is non-null.
	 */
	public static List<QFilter> getDataFilter(ReportQueryParamInfo reportQueryParamInfo, boolean addFilter) {
		return getDataFilter(reportQueryParamInfo.getReportManageConfigInfo(),
				reportQueryParamInfo.getWhereQFilter(), addFilter, reportQueryParamInfo.getAdminOrgSummaryInfo());
	}

	/**
	 * 获取数据过滤条件
	 * @param reportManageConfigInfo
	 * @param qFilterList
	 * @return
	 */
	public static List<QFilter> getDataFilter(ReportManageConfigInfo reportManageConfigInfo, List<QFilter> qFilterList,
			boolean addFilter, AdminOrgSummaryInfo adminOrgSummaryInfo) {
		// A null list is replaced by a new one so every handler can append to it; a non-null list
		// is changed in place and returned.
		if (qFilterList == null) {
			qFilterList = Lists.newArrayListWithCapacity(10);
		}
		// 处理数据过滤条件
		handlerDataFilter(reportManageConfigInfo, qFilterList, addFilter);
		// 处理下钻条件
		handlerDrillingFilter(reportManageConfigInfo, qFilterList, adminOrgSummaryInfo);
		// 处理报表表头条件
		handlerHeadQFilterList(reportManageConfigInfo, qFilterList);

		// The list is logged only when it is non-empty.
		if (CollectionUtils.isNotEmpty(qFilterList)) {
			log.info("qFilterList:{}", qFilterList.toString());
		}
		return qFilterList;
	}

	/**
	 * 处理数据过滤条件
	 * @param reportManageConfigInfo
	 * @param qFilterList
	 */
	public static void handlerDataFilter(ReportManageConfigInfo reportManageConfigInfo,
			List<QFilter> qFilterList, boolean addFilter) {
		String dataFilter = reportManageConfigInfo.getDataFilter();
		// The filter is applied only when the config has a non-empty data filter expression and
		// the caller passed addFilter as true.
		if (!HRStringUtils.isEmpty(dataFilter) && addFilter) {
			List<QueryFieldBo> queryFieldBos = reportManageConfigInfo.getAssignObj().getQueryFields();
			// If the assigned object carries no query fields, they are loaded from its analysis
			// object, whose id must parse as a long.
			if (queryFieldBos == null) {
				Long anObjId = Long.parseLong(reportManageConfigInfo.getAssignObj().getAnObj().getId());
				queryFieldBos =
						AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjId);
			}
			// The condition text is converted using the query field list serialized to JSON; a
			// null result adds nothing.
			QFilter qFilter = HRFilterUtil.condition2QFilter4HRReport(dataFilter,
					SerializationUtils.toJsonString(queryFieldBos));
			if (Objects.nonNull(qFilter)) {
				qFilterList.add(qFilter);
			}
		}
	}

	/**
	 * 处理下钻条件
	 * @param reportManageConfigInfo
	 * @param qFilterList
	 */
	public static void handlerDrillingFilter(ReportManageConfigInfo reportManageConfigInfo,
			List<QFilter> qFilterList, AdminOrgSummaryInfo adminOrgSummaryInfo) {
		// Drill-down conditions apply only when the report config type is "0"; other types, or a
		// missing or empty filter map, leave the list untouched.
		if ("0".equals(reportManageConfigInfo.getReportConfig().getType())) {
			DrillingInfo drillingInfo = reportManageConfigInfo.getReportConfig().getDrillingInfo();
			if (null == drillingInfo || drillingInfo.getFilterMap() == null || drillingInfo.getFilterMap().isEmpty()) {
				return;
			}
			// Collectors.toMap throws if two query fields share an alias, so aliases must be
			// unique.
			Map<String, QueryFieldBo> fieldAliasTypeMap = reportManageConfigInfo.getAssignObj().getQueryFields()
					.stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, (queryFieldBo) -> queryFieldBo));
			// Only dimensions flagged as group fields are keyed here, and only they reach the
			// group-field branch below.
			Map<String, DimensionFieldInfo> groupFieldDimensionMap = reportManageConfigInfo.getAssignObj().getDimensionList().stream()
					.filter(DimensionFieldInfo::isGroupField).collect(Collectors.toMap(AnObjFieldInfo::getFieldAlias, Function.identity()));
			List<FieldInfo> rowFieldInfos = FieldInfoUtil.getAllRowFields(reportManageConfigInfo.getRows());
			for (Map.Entry<String, String> entry : drillingInfo.getFilterMap().entrySet()) {
				String number = FieldInfoUtil.getNumber(entry.getKey());
				// For example, "org.id" becomes "org.boid" before it is compared with the
				// admin-org select field path; other keys stay as they are.
				String numberBoid = number.endsWith(".id") ? number.substring(0, number.length() - ".id".length()) + ".boid" : number;
				// The branch order decides the handling. The sub-org summary case comes first: it
				// replaces the admin org ids with the child org ids and adds no filter. Next is
				// org drilling on the configured org field's id key, then group fields, and
				// finally matching by plain value.
				if (null != adminOrgSummaryInfo && adminOrgSummaryInfo.getIncludeSubOrg()
						&& numberBoid.equals(adminOrgSummaryInfo.getAdminOrgSelectFieldFullPath())) {
					adminOrgSummaryInfo.setAdminOrgIds(getChildOrgIds(entry.getValue()));
				} else if (drillingInfo.getOrgDrilling() && entry.getKey().equals(drillingInfo.getOrgDrillingField().
						substring(0, drillingInfo.getOrgDrillingField().lastIndexOf(".")) + ".id")) {
					// 组织下钻逻辑
					orgDrilling(rowFieldInfos, qFilterList, number, drillingInfo);
				} else if (groupFieldDimensionMap.containsKey(number)) {
					// The drilled value here is the group item's display name, not a stored value.
					groupFieldDrilling(qFilterList, number, entry.getValue(), groupFieldDimensionMap);
				} else {
					// drillingDrl supplies the candidate field paths used when the key is an id
					// field.
					commonDrilling(fieldAliasTypeMap, qFilterList, number, entry.getValue(),
							reportManageConfigInfo.getDrillingDrl(), adminOrgSummaryInfo);
				}
			}
		}
	}

	/**
	 * Looks up the dimension's group field by id, maps the drilled name to a group item, and
	 * appends that item's filter. A missing dimension, group field id, group field or filter adds
	 * nothing.
	 */
	protected static void groupFieldDrilling(List<QFilter> qFilterList, String number, String drillValue,
			Map<String, DimensionFieldInfo> groupFieldDimensionMap) {
		DimensionFieldInfo dimensionFieldInfo = groupFieldDimensionMap.get(number);
		if (dimensionFieldInfo == null || HRStringUtils.isEmpty(dimensionFieldInfo.getGroupFieldId())) {
			return;
		}
		AnObjGroupField groupField = AnObjGroupFieldService.getInstance().getGroupField(Long.parseLong(dimensionFieldInfo.getGroupFieldId()));
		if (groupField == null) {
			return;
		}
		String itemNumber = AnObjGroupFieldService.getInstance().findGroupItemIdByName(drillValue, groupField);
		QFilter groupQFilter = AnObjGroupFieldService.getInstance().getGroupFieldQFilter(itemNumber, groupField);
		if (groupQFilter != null) {
			qFilterList.add(groupQFilter);
		}
	}

	/**
	 * Only the first row field whose alias equals the org drilling field is used; the break ends
	 * the loop after it. The org id is read from the filter map using the same derived key as in
	 * handlerDrillingFilter. For example, a drilling field "dept.name" gives the key "dept.id".
	 */
	protected static void orgDrilling(List<FieldInfo> rowFieldInfos, List<QFilter> qFilterList, String number,
			DrillingInfo drillingInfo) {
		for (FieldInfo fieldInfo : rowFieldInfos) {
			if (!fieldInfo.getNumberAlias().equals(drillingInfo.getOrgDrillingField())) {
				continue;
			}
			String orgId = drillingInfo.getFilterMap().get(drillingInfo.getOrgDrillingField().
					substring(0, drillingInfo.getOrgDrillingField().lastIndexOf(".")) + ".id");
			List<Long> childOrgIds = getChildOrgIds(orgId);
			// When there are no enabled child orgs, the always-false condition 1!=1 is added and
			// org drilling is switched off on the shared DrillingInfo.
			if (childOrgIds.isEmpty()) {
				// 没有下级组织时不返回数据,并关闭组织下钻
				qFilterList.add(QFilter.of("1!=1", new Object[0]));
				drillingInfo.setOrgDrilling(false);
			} else {
				// Earlier conditions on the same path prefix are removed before the IN condition
				// on the prefix plus ".boid" is added, so the new condition does not combine with
				// a conflicting one.
				String prefix = number.substring(0, number.lastIndexOf(46));
				String orgBoidProp = prefix + ".boid";
				// 移除可能与 IN 条件冲突的其他 qFilterList 条件
				removeOrgRelatedFilters(qFilterList, prefix);
				qFilterList.add(new QFilter(orgBoidProp, "in", childOrgIds));
			}
			break;
		}
	}

	/**
	 * Queries org info for the id as of the current time and keeps only rows whose enable value is
	 * "1". It collects their boid values and removes the id itself, so only children remain. A
	 * null or empty result gives an empty list, the id must parse as a long, and each boid must be
	 * a Long.
	 */
	protected static List<Long> getChildOrgIds(String orgId) {
		Map<String, Map<String, Object>> orgResult = AdminOrgCalHelper.queryOrgInfo(
				Collections.singletonList(Long.parseLong(orgId)), new Date(), 1010L, 1);
		if (orgResult != null && !orgResult.isEmpty()) {
			List<Long> childOrgIds = orgResult.values().stream()
					.filter(row -> "1".equals(row.get("enable")))
					.map(row -> (Long) row.get("boid"))
					.collect(Collectors.toList());
			childOrgIds.remove(Long.valueOf(orgId));
			return childOrgIds;
		}
		return new ArrayList<>(10);
	}

	/**
	 * Removes top-level conditions whose property starts with the prefix plus a dot. For the
	 * remaining conditions it removes nested conditions with such a property. The trailing dot
	 * keeps the prefix "dept" from matching "department.name".
	 */
	private static void removeOrgRelatedFilters(List<QFilter> qFilterList, String prefix) {
		String propPrefix = prefix + ".";
		Iterator<QFilter> iterator = qFilterList.iterator();
		while (iterator.hasNext()) {
			QFilter filter = iterator.next();
			if (filter.getProperty() != null && filter.getProperty().startsWith(propPrefix)) {
				iterator.remove();
				continue;
			}
			List<QFilter.QFilterNest> nests = filter.getNests(true);
			for (QFilter.QFilterNest nest : nests) {
				QFilter nestFilter = nest.getFilter();
				if (nestFilter != null && nestFilter.getProperty() != null
						&& nestFilter.getProperty().startsWith(propPrefix)) {
					nest.remove();
				}
			}
		}
	}

	/**
	 * Turns one drilled key and its display value into equality conditions, and handles id keys
	 * differently from other fields.
	 */
	protected static void commonDrilling(Map<String, QueryFieldBo> fieldAliasTypeMap, List<QFilter> qFilterList,
			String number, String drillValue, Map<String, String> drillingDrl, AdminOrgSummaryInfo adminOrgSummaryInfo) {
		// For an id key, each comma-separated field in the drillingDrl values is a candidate. A
		// candidate is used only if its path up to the last separator, plus "id", equals the key,
		// and it is a base-data field in the alias map.
		if ("id".equals(number) || number.endsWith(".id")) {
			for (String drillingField : drillingDrl.values()) {
				String[] drillingNumber = drillingField.split(",");
				for (String drillingNumberItem : drillingNumber) {
					String prefix = drillingNumberItem.substring(0, drillingNumberItem.lastIndexOf(46) + 1);
					if (!number.equals(prefix + "id")) {
						continue;
					}
					QueryFieldBo queryFieldBo = fieldAliasTypeMap.get(drillingNumberItem);
					if (queryFieldBo == null || !queryFieldBo._isBaseData()) {
						continue;
					}
					BillEntityType mainEntityType = (BillEntityType) EntityMetadataCache.getDataEntityType(queryFieldBo._getBaseDataNumber());
					// The drilled value is kept as a string when the base data primary key is a
					// string, and is otherwise parsed as a long, which throws on non-numeric text.
					Object pkId = mainEntityType.getPrimaryKey().getPropertyType() == String.class ? drillValue :
							Long.parseLong(drillValue);
					number = ReportCommonUtils.getFieldId(queryFieldBo._getBaseDataNumber(), number);
					// When the rewritten field is the admin org select field, earlier conditions
					// on its path are removed and the admin org ids are set to just this id. This
					// cast requires a numeric key.
					if (null != adminOrgSummaryInfo && number.equals(adminOrgSummaryInfo.getAdminOrgSelectField())) {
						removeOrgRelatedFilters(qFilterList, number.substring(0, number.lastIndexOf(46)));
						adminOrgSummaryInfo.setAdminOrgIds(Collections.singletonList((Long)pkId));
					}
					qFilterList.add(new QFilter(number, "=", pkId));
				}
			}
		} else if (fieldAliasTypeMap.containsKey(number)) {
			// A non-id field present in the alias map has its drilled display text converted back
			// to a stored value.
			Object value = null;
			String valueType = fieldAliasTypeMap.get(number).getValueType();
			String controlType = fieldAliasTypeMap.get(number).getControlType();
			// For single and multi combo fields, the value is the item whose localized name equals
			// the drilled text. Unmatched text, or empty item data, leaves the value null.
			if (FieldControlType.COMBO.getValue().equals(controlType)
					|| FieldControlType.MUL_COMBO.getValue().equals(controlType)) {
				String data = fieldAliasTypeMap.get(number).getData();
				if (StringUtils.isNotEmpty(data)) {
					List<ValueMapItem> valueMapItems = SerializationUtils.fromJsonStringToList(data,
							ValueMapItem.class);
					for (ValueMapItem item : valueMapItems) {
						if (drillValue.equals(item.getName().getLocaleValue())) {
							value = item.getValue();
							break;
						}
					}
				}
			} else {
				// A boolean becomes "1" when the drilled text equals the localized yes label, and
				// "0" for any other text.
				if (DataTypeEnum.BOOLEAN.getDataTypeKey().equals(valueType)) {
					value = ResManager.loadKDString("是", "ReportQueryUtil_0",
							"hrmp-hrptmc-formplugin", new Object[0]).equals(drillValue) ? "1" : "0";
				} else {
					value = ReportStyleRuleService.getValue(drillValue, valueType);
				}
			}
			// An empty value filters on QEmptyValue instead of comparing to null, so unmatched
			// text selects empty records.
			if (ObjectUtils.isEmpty(value)) {
				qFilterList.add(new QFilter(number, "=", QEmptyValue.value));
			} else {
				qFilterList.add(new QFilter(number, "=", value));
			}
		}
	}

	/**
	 * 处理报表表头条件
	 */
	public static void handlerHeadQFilterList(ReportManageConfigInfo reportManageConfigInfo,
			List<QFilter> qFilterList) {
		// Header conditions are appended after the data and drilling conditions.
		List<QFilter> qFilters = getHeadQFilterList(reportManageConfigInfo);
		if (CollectionUtils.isNotEmpty(qFilters)) {
			qFilterList.addAll(qFilters);
		}
	}

	/**
	 * Builds a new list from the header filters. Each filter's alias comes from its na, and its
	 * type t chooses the date, text, boolean or enum matcher, which is given the operator o and
	 * value v. Any other type adds nothing. A date header filter needs a dimension with the same
	 * alias in the dimension map.
	 */
	public static List<QFilter> getHeadQFilterList(ReportManageConfigInfo reportManageConfigInfo) {
		List<QFilter> qFilterList = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(reportManageConfigInfo.getReportConfig().getHf())) {
			Map<String, DimensionFieldInfo> dimensionMap = reportManageConfigInfo.getAssignObj()
					.getDimensionList().stream().collect(Collectors.toMap(AnObjFieldInfo::getFieldAlias, bo -> bo));
			List<HeadFilterInfo> hf = reportManageConfigInfo.getReportConfig().getHf();
			for (HeadFilterInfo hfInfo : hf) {
				String fieldAlias = FieldInfoUtil.getNumber(hfInfo.getNa());
				QFilter qFilter = null;
				if (ParamTypeEnum.DATE.getType().equals(hfInfo.getT())) {
					DimensionFieldInfo dimensionFieldInfo = dimensionMap.get(fieldAlias);
					qFilter = ReportQuerySchemeRuleService.matchDate(fieldAlias, hfInfo.getO(),
							hfInfo.getV(), null, dimensionFieldInfo.getTimeZoneInfo());
				} else if (ParamTypeEnum.TEXT.getType().equals(hfInfo.getT())) {
					qFilter = ReportQuerySchemeRuleService.matchText(fieldAlias, hfInfo.getO(), hfInfo.getV());
				} else if (ParamTypeEnum.BOOLEAN.getType().equals(hfInfo.getT())) {
					qFilter = ReportQuerySchemeRuleService.matchBoolean(fieldAlias, hfInfo.getO(), hfInfo.getV());
				} else if (ParamTypeEnum.ENUM.getType().equals(hfInfo.getT())) {
					qFilter = ReportQuerySchemeRuleService.matchEnum(fieldAlias, hfInfo.getO(), hfInfo.getV(), true);
				}
				if (null != qFilter) {
					qFilterList.add(qFilter);
				}
			}
		}
		return qFilterList;
	}
}
