/*
 * Creates the non-persisted entity properties that back each report filter field, and registers
 * them on a MainEntityType that is built at runtime. getProp is the entry point. It takes the
 * display name from the filter alias in the current request language, switches on the filter type
 * and the multi-select flag, and registers a property under the field alias, which is the key
 * FieldEditUtils gives the matching control. Every property built here sets dbIgnore.
 * Single-reference properties also add a companion "<alias>_id" reference-id property directly to
 * the main type, so getProp must run against the same type the form will use.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.RefEntityTypeCache;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.ext.hr.report.control.SelectF7;
import kd.bos.ext.hr.report.control.VestDate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.util.EmployeeUtils;

public class FieldPropUtils {
	// 行政区域属性
	public static AdminDivisionProp getAdminDivisionProp(String apKey, String displayName) {
		AdminDivisionProp adminDivisionProp = new AdminDivisionProp();
		adminDivisionProp.setName(apKey);
		adminDivisionProp.setDisplayName(new LocaleString(displayName));
		// The property is marked dbIgnore, so it has no database column, and every factory here
		// does the same.
		adminDivisionProp.setDbIgnore(true);
		return adminDivisionProp;
	}

	public static ComboProp getComboProp(String apKey, String displayName) {
		ComboProp comboProp = new ComboProp();
		comboProp.setName(apKey);
		comboProp.setDisplayName(new LocaleString(displayName));
		comboProp.setDbIgnore(true);
		return comboProp;
	}

	public static MulComboProp getMulComboProp(String apKey, String displayName) {
		MulComboProp mulComboProp = new MulComboProp();
		mulComboProp.setName(apKey);
		mulComboProp.setDisplayName(new LocaleString(displayName));
		mulComboProp.setDbIgnore(true);
		return mulComboProp;
	}

	/**
	 * This builds the same property as getComboProp. The separate method exists only so that the
	 * BOOLEAN case has its own entry point.
	 */
	public static ComboProp getBooleanProp(String apKey, String displayName) {
		ComboProp comboProp = new ComboProp();
		comboProp.setName(apKey);
		comboProp.setDisplayName(new LocaleString(displayName));
		comboProp.setDbIgnore(true);
		return comboProp;
	}

	public static DateProp getDateProp(String apKey, String displayName) {
		DateProp dateProp = new DateProp();
		dateProp.setName(apKey);
		dateProp.setDisplayName(new LocaleString(displayName));
		dateProp.setDbIgnore(true);
		return dateProp;
	}

	public static TextProp getTextProp(String apKey, String displayName) {
		TextProp textProp = new TextProp();
		textProp.setName(apKey);
		textProp.setDisplayName(new LocaleString(displayName));
		textProp.setDbIgnore(true);
		return textProp;
	}

	public static DecimalProp getDecimalProp(String apKey, String displayName) {
		DecimalProp decimalProp = new DecimalProp();
		decimalProp.setName(apKey);
		decimalProp.setDisplayName(new LocaleString(displayName));
		decimalProp.setDbIgnore(true);
		// The scale is 2, there is no default value, and null is enabled, so an empty number
		// filter stays null rather than becoming zero.
		decimalProp.setScale(2);
		decimalProp.setDefaultValue(null);
		decimalProp.setEnableNull(true);
		return decimalProp;
	}

	public static BasedataProp getBaseDataProp(MainEntityType newMainType, FilterBo filterBo, String displayName) {
		BasedataProp basedataProp = new BasedataProp();
		basedataProp.setName(filterBo.getFieldAlias());
		basedataProp.setBaseEntityId(filterBo.getBaseDataNum());
		basedataProp.setDisplayName(new LocaleString(displayName));
		// The complex type is the full entity metadata of the referenced base data, which is
		// looked up by its number.
		basedataProp.setComplexType(EntityMetadataCache.getDataEntityType(filterBo.getBaseDataNum()));
		basedataProp.setDbIgnore(true);
		basedataProp.setDisplayProp("name");
		basedataProp.setEditSearchProp("name");
		// The companion id property is named alias + "_id"; for example, alias "dept" gives
		// "dept_id". It is added to newMainType with no null check, so newMainType must not be
		// null here.
		basedataProp.setAlias("");
		// 引用ID属性，挂到主实体上
		DynamicSimpleProperty refIdProp = basedataProp.createRefIDProp();
		String key_ref = filterBo.getFieldAlias() + "_" + "id";
		refIdProp.setName(key_ref);
		refIdProp.setDbIgnore(true);
		basedataProp.setRefIdProp(refIdProp);
		basedataProp.setRefIdPropName(key_ref);
		newMainType.addProperty(refIdProp);
		return basedataProp;
	}

	public static QueryProp getQueryProp(MainEntityType newMainType, FilterBo filterBo, String displayName) {
		QueryProp queryProp = new QueryProp();
		queryProp.setName(filterBo.getFieldAlias());
		queryProp.setBaseEntityId(filterBo.getBaseDataNum());
		queryProp.setDisplayName(new LocaleString(displayName));
		// Unlike getBaseDataProp, this uses the cached reference entity type rather than the full
		// entity metadata. Search also uses "number" instead of "name".
		RefEntityType refEntityType = RefEntityTypeCache.getRefEntityType(filterBo.getBaseDataNum(), true);
		queryProp.setComplexType(refEntityType);
		queryProp.setDbIgnore(true);
		queryProp.setDisplayProp("name");
		queryProp.setEditSearchProp("number");
		queryProp.setAlias("");
		DynamicSimpleProperty refIdProp = queryProp.createRefIDProp();
		String key_ref = filterBo.getFieldAlias() + "_" + "id";
		refIdProp.setName(key_ref);
		refIdProp.setDbIgnore(true);
		queryProp.setRefIdProp(refIdProp);
		queryProp.setRefIdPropName(key_ref);
		// A null main type is allowed here. In that case the "_id" property is only linked to the
		// QueryProp and is not added to the entity.
		if (newMainType != null) {
			newMainType.addProperty(refIdProp);
		}
		EmployeeUtils.setEmployeeControlProp(queryProp, filterBo.getBaseDataNum());
		return queryProp;
	}

    /**
     * 创建多选基础资料属性
     *
     * @param filterBo    筛选BO
     * @param displayName 显示名字
     * @return MulBasedataProp 多选基础资料属性
     */
    public static MulBasedataProp getMulBaseDataProp(FilterBo filterBo, String displayName) {
        // The collection item type is named after the field alias and holds three properties in
        // order: pkid, the "fbasedataid" reference, and "fbasedataid_id", which holds the
        // referenced id.
        MulBasedataProp mulBasedataProp = new MulBasedataProp();
        mulBasedataProp.setDbIgnore(true);
        mulBasedataProp.setBaseEntityId(filterBo.getBaseDataNum());
        mulBasedataProp.setName(filterBo.getFieldAlias());

        // 构造明细属性DynamicObjectType
        final MainEntityType entityType = EntityMetadataCache.getDataEntityType(filterBo.getBaseDataNum());

        // 连基础资料
        BasedataProp basedataProp = new BasedataProp();
        basedataProp.setComplexType(entityType);
        basedataProp.setDisplayProp("name");
        basedataProp.setEditSearchProp("number");
        basedataProp.setName("fbasedataid");
        //自定义的pkid
        PKFieldProp fbasedataIdProp;
        PKFieldProp pkidProp;

        // Both id properties follow the referenced entity's primary key. A long key gives
        // LongProp, and any other key gives VarcharProp, so the stored ids have the same type as
        // the key.
        if (entityType.getPrimaryKey() instanceof LongProp) {
            fbasedataIdProp = new LongProp();
            pkidProp = new LongProp();
        } else {
            fbasedataIdProp = new VarcharProp();
            pkidProp = new VarcharProp();
        }
        // 挂主键
        fbasedataIdProp.setName("fbasedataid_id");
        pkidProp.setName("pkid");
        DynamicObjectType dt = new DynamicObjectType(filterBo.getFieldAlias());
        dt.addProperty(pkidProp);
        dt.addProperty(basedataProp);
        dt.addProperty(fbasedataIdProp);
        mulBasedataProp.setItemType(dt);
        mulBasedataProp.setDisplayName(new LocaleString(displayName));
        return mulBasedataProp;
    }

	/**
	 * 创建多选员工参照属性
	 *
	 * @param filterBo    筛选BO
	 * @param displayName 显示名字
	 * @return MulQueryProp 多选查询属性
	 */
	public static MulQueryProp getMulQueryProp(FilterBo filterBo, String displayName) {
		MulQueryProp mulQueryProp = new MulQueryProp();
		mulQueryProp.setDbIgnore(true);
		mulQueryProp.setBaseEntityId(filterBo.getBaseDataNum());
		mulQueryProp.setName(filterBo.getFieldAlias());

		// 构造明细属性DynamicObjectType
		final MainEntityType entityType = EntityMetadataCache.getDataEntityType(filterBo.getBaseDataNum());
		RefEntityType refEntityType = RefEntityTypeCache.getRefEntityType(filterBo.getBaseDataNum(), true);

		// 连基础资料
		QueryProp queryProp = new QueryProp();
		// The employee control settings are applied twice, once to the inner reference and again
		// to the outer collection property.
		EmployeeUtils.setEmployeeControlProp(queryProp, filterBo.getBaseDataNum());
		queryProp.setComplexType(refEntityType);
		queryProp.setName("fbasedataid");
		//自定义的pkid
		PKFieldProp fbasedataIdProp;
		PKFieldProp pkidProp;
		if (entityType.getPrimaryKey() instanceof LongProp) {
			fbasedataIdProp = new LongProp();
			pkidProp = new LongProp();
		} else {
			fbasedataIdProp = new VarcharProp();
			pkidProp = new VarcharProp();
		}
		// 挂主键
		fbasedataIdProp.setName("fbasedataid_id");
		pkidProp.setName("pkid");
		DynamicObjectType dt = new DynamicObjectType(filterBo.getFieldAlias());
		dt.addProperty(pkidProp);
		dt.addProperty(queryProp);
		dt.addProperty(fbasedataIdProp);
		mulQueryProp.setItemType(dt);
		mulQueryProp.setDisplayName(new LocaleString(displayName));
		EmployeeUtils.setEmployeeControlProp(mulQueryProp, filterBo.getBaseDataNum());
		return mulQueryProp;
	}

	public static void getProp(FilterBo filterBo, MainEntityType newMainType) {
		LocaleString filterAlias = filterBo.getFilterAlias();
		// The alias is read using the current request language's enum name as the key. The result
		// is used as the display name of every property registered below.
		String name = (String) filterAlias.get(RequestContext.get().getLang().name());
		boolean baseDataMul = filterBo.getBaseDataMul();
		FilterType filterType = FilterType.getFilterTypeByValue(filterBo);
		switch (filterType) {
		case EMPLOYEE:
			if (baseDataMul) {
				MulQueryProp mulQueryProp = getMulQueryProp(filterBo, name);
				// Multi-select references are registered as collection properties, single
				// references as complex properties, and plain values as simple properties.
				newMainType.registerCollectionProperty(mulQueryProp);
			} else {
				QueryProp queryProp = getQueryProp(newMainType, filterBo, name);
				newMainType.registerComplexProperty(queryProp);
			}
			break;
		case BASE_DATA:
        case HIS_BASE_DATA:
		case ADMIN_ORG:
			if (baseDataMul) {
				MulBasedataProp mulBasedataProp = getMulBaseDataProp(filterBo, name);
				newMainType.registerCollectionProperty(mulBasedataProp);
			} else {
				BasedataProp basedataProp = getBaseDataProp(newMainType, filterBo, name);
				newMainType.registerComplexProperty(basedataProp);
			}
			break;
		case DATE:
			if (HRStringUtils.equals(filterBo.getDateType(), "0")) {
				// VestDate is registered by its control class and not as a built property. The new
				// instance is used only to get that class.
				VestDate vestDate = new VestDate();
				newMainType.registerProperty(filterBo.getFieldAlias(), vestDate.getClass(), null, false);
			} else {
				DateProp dateProp = getDateProp(filterBo.getFieldAlias(), name);
				newMainType.registerSimpleProperty(dateProp);
			}
			break;
		case ENUM:
			if (filterBo.getBaseDataMul()) {
				MulComboProp mulComboProp = getMulComboProp(filterBo.getFieldAlias(), name);
				newMainType.registerSimpleProperty(mulComboProp);
			} else {
				ComboProp comboProp = getComboProp(filterBo.getFieldAlias(), name);
				newMainType.registerSimpleProperty(comboProp);
			}
			break;
		case ADMIN_DIVISION:
			AdminDivisionProp adminDivisionProp = getAdminDivisionProp(filterBo.getFieldAlias(), name);
			newMainType.registerSimpleProperty(adminDivisionProp);
			break;
		// This type is registered by the SelectF7 class. FieldEditUtils.getEdit has no case for
		// it, so its control there stays a generic FieldEdit.
		case BASE_DATA_ENUM:
			SelectF7 selectF7 = new SelectF7();
			newMainType.registerProperty(filterBo.getFieldAlias(), selectF7.getClass(), null, false);
			break;
		case STRING:
			TextProp textProp = getTextProp(filterBo.getFieldAlias(), name);
			newMainType.registerSimpleProperty(textProp);
			break;
		case NUMBER:
			// A number filter registers four properties. For alias "age" with name "Age", they are
			// the combo "age_opt", the decimals "age", "age_beginnumber" shown as "Age1", and
			// "age_endnumber" shown as "Age2".
			ComboProp optProp = getComboProp(filterBo.getFieldAlias() + "_" + "opt", name);
			newMainType.registerSimpleProperty(optProp);
			DecimalProp decimalProp = getDecimalProp(filterBo.getFieldAlias(), name);
			newMainType.registerSimpleProperty(decimalProp);
			DecimalProp decimalProp1 = getDecimalProp(filterBo.getFieldAlias() + "_" + "beginnumber", name + "1");
			newMainType.registerSimpleProperty(decimalProp1);
			DecimalProp decimalProp2 = getDecimalProp(filterBo.getFieldAlias() + "_" + "endnumber", name + "2");
			newMainType.registerSimpleProperty(decimalProp2);
			break;
		case BOOLEAN:
			// This combo property is keyed by the plain alias, which matches the ComboEdit that
			// getEdit gives BOOLEAN filters.
			ComboProp booleanProp = getBooleanProp(filterBo.getFieldAlias(), name);
			newMainType.registerSimpleProperty(booleanProp);
			break;
		// Filter types that are not listed register no property at all.
		default:
			break;
		}
	}

}
