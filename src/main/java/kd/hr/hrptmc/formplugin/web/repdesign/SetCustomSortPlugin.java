/*
 * Runs the popup that lets a user set a custom order for the values of one report field.
 * afterBindData builds the candidate items: base data records for a name or number field, enum
 * items for other entity fields, or group items for a group field. Previously saved values go
 * first, in their saved order, and the rest follow. It fills the grid and caches a CustomSortInfo
 * in the page cache. The move operations and closedCallBack reorder the grid rows. On "enter",
 * handleCustomSort copies the grid order into that cached object, stores it on the field and
 * returns the field JSON to the parent.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.info.CustomSortInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.sort.RptSortService;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.util.LocaleStringUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;

public final class SetCustomSortPlugin extends AbstractFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(SetCustomSortPlugin.class);
    private static final String OPT_MOVE_UP = "moveentryup";
    private static final String OPT_MOVE_DOWN = "moveentrydown";
    private static final String OPT_MOVE_TO = "moveto";
    /**
     * Entry column keys: itemname holds the display name and itemvalue the sort key. itemnumber
     * holds the base data number for base data and repeats the value otherwise.
     */
    private static final String ITEM_NAME = "itemname";
    private static final String ITEM_NUMBER = "itemnumber";
    private static final String ITEM_VALUE = "itemvalue";

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Starts empty, so if neither branch below applies, an empty CustomSortInfo is what gets
        // cached.
        CustomSortInfo customSort = new CustomSortInfo();
        List<String> sortValues = new ArrayList<>();
        FieldInfo fieldInfo = getFieldInfo();
        // A saved order is reused only when the field's current sort is custom; otherwise every
        // item is shown in source order.
        if (SortEnum.CUSTOM.getValue().equals(fieldInfo.getSort()) && null != fieldInfo.getCustomSort()) {
            sortValues.addAll(fieldInfo.getCustomSort().getValue());
        }

        // The base data number takes precedence over the entity number; the group field branch is
        // reached only when both are empty.
        String entityNumber = StringUtils.isNotEmpty(fieldInfo.getBaseDataNum()) ? fieldInfo.getBaseDataNum() : fieldInfo.getEntityNumber();
        if (StringUtils.isNotEmpty(entityNumber)) {
            customSort.setEntityNumber(entityNumber);
            List<ValueMapItem> mapItemList = new ArrayList<>();
            String number = fieldInfo.getNumber();
            // Keeps only the last path segment, e.g. "org.name" gives "name"; a number without a
            // dot is used as is.
            String field = number.contains(".") ? number.substring(number.lastIndexOf(".") + 1) : number;
            customSort.setField(field);

            // basedata-sort
            boolean isBaseData = "name".equals(field) || "number".equals(field);
            if (isBaseData) {
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                // 字段类型
                customSort.setFieldType("basedata");
                // 字段值类型
                customSort.setValueType(getValueType(mainEntityType.getPrimaryKey().getPropertyType().getTypeName()));
                HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
                DynamicObject[] allBaseData = helper.query(null);

                // 检索基础资料
                Map<String, DynamicObject> baseDataMap = Arrays.stream(allBaseData).collect(Collectors.toMap(dy -> dy.getPkValue().toString(), dy -> dy));

                // 展示自定义排列过的基础资料
                for (String baseDataId : sortValues) {
                    if (baseDataMap.containsKey(baseDataId)) {
                        ValueMapItem item = new ValueMapItem();
                        // Removing the matched record keeps it out of the remaining loop below;
                        // saved ids that match no record are simply skipped.
                        DynamicObject baseData = baseDataMap.remove(baseDataId);
                        item.setName(LocaleStringUtils.getLocaleString(baseData.get("name")));
                        item.setImageKey(baseData.getString("number"));
                        item.setValue(baseDataId);
                        mapItemList.add(item);
                    }
                }
                //展示剩余的基础资料
                baseDataMap.forEach((remainingId, remainingData) -> {
                    ValueMapItem remainingItem = new ValueMapItem();
                    // The name can arrive as a multilingual value or as a plain string, so both
                    // are wrapped into a LocaleString.
                    if (remainingData.get("name") instanceof ILocaleString) {
                        remainingItem.setName(LocaleStringUtils.getLocaleString(remainingData.get("name")));
                    } else {
                        remainingItem.setName(new LocaleString(remainingData.getString("name")));
                    }
                    remainingItem.setValue(remainingId);
                    remainingItem.setImageKey(remainingData.getString("number"));
                    mapItemList.add(remainingItem);
                });

            } else { // enum-sort
                customSort.setFieldType("enum");
                customSort.setValueType("string");

                // The caller must pass anObjId as a numeric string, since it goes straight into
                // Long.parseLong.
                String anObjId = (String) getView().getFormShowParameter().getCustomParam("anObjId");
                AnObjEnumFieldHandler anObjEnumFieldHandler = new AnObjEnumFieldHandler(Long.parseLong(anObjId), new MainEntityTypeUtil());
                List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = anObjEnumFieldHandler.getEnumItems(fieldInfo.getNumber(), fieldInfo.getEntityNumber());

                // Items are keyed by value; enum values must be unique, because Collectors.toMap
                // rejects duplicate keys.
                Map<String, ValueMapItem> enumItemMap = enumItems.stream().map(
                        enumItem -> new ValueMapItem("", enumItem.getValue(), enumItem.getName())).collect(
                        Collectors.toMap(ValueMapItem::getValue, mapItem -> mapItem));

                for (String value : sortValues) {
                    if (enumItemMap.containsKey(value)) {
                        mapItemList.add(enumItemMap.remove(value));
                    }
                }

                enumItemMap.forEach((remainingValue, remainingItem) -> mapItemList.add(remainingItem));

            }
            setEntry(mapItemList, isBaseData);
        } else if (fieldInfo.getGroupField() && StringUtils.isNotEmpty(fieldInfo.getGroupFieldId())) {
            // 分组字段
            AnObjGroupField groupField = AnObjGroupFieldService.getInstance().getGroupField(Long.parseLong(fieldInfo.getGroupFieldId()));
            if (null != groupField) {
                // Replaces the empty CustomSortInfo with one derived from the group field, passing
                // the ascending sort value.
                customSort = RptSortService.groupField2CustomSortInfo(groupField, SortEnum.ASC.getValue());

                List<ValueMapItem> mapItemList = new ArrayList<>(groupField.getGroup().size());
                Map<String, ValueMapItem> enumItemMap = getEnumItemMap(groupField);

                // 展示自定义排列的枚举
                for (String value : sortValues) {
                    if (enumItemMap.containsKey(value)) {
                        mapItemList.add(enumItemMap.remove(value));
                    }
                }
                // 展示剩余的枚举
                enumItemMap.forEach((remainingValue, remainingItem) -> mapItemList.add(remainingItem));
                // Passing false makes the itemnumber column show the item value.
                setEntry(mapItemList, false);
            }
        }

        // handleCustomSort reads this entry on "enter", so it must be written here first.
        getPageCache().put("customSortInfo", SerializationUtils.toJsonString(customSort));

    }

    /**
     * Builds one item per group entry, with its value taken from the entry's condition for the
     * group type, or an empty string when there is no condition. The items are then keyed by
     * value. Two entries without a condition would both map to "" and make toMap fail.
     */
    protected Map<String, ValueMapItem> getEnumItemMap(final AnObjGroupField groupField) {
        String type = groupField.getType();
        List<ValueMapItem> enumItems = new ArrayList<>(groupField.getGroup().size());
        for (AnObjGroupField.GroupItem groupItem : groupField.getGroup()) {
            ValueMapItem item = new ValueMapItem();
            item.setName(LocaleStringUtils.getLocaleString(groupItem.getItemName()));
            if (StringUtils.isNotEmpty(groupItem.getItemCondition())) {
                String conditionValue = AnObjGroupFieldService.extractConditionValue(type, groupItem.getItemCondition());
                item.setValue(conditionValue);
            } else {
                item.setValue("");
            }
            enumItems.add(item);
        }
        return enumItems.stream().map(
                enumItem -> new ValueMapItem("", enumItem.getValue(), enumItem.getName())).collect(
                Collectors.toMap(ValueMapItem::getValue, mapItem -> mapItem));
    }

    /**
     * Rebuilds the grid from scratch: existing rows are deleted, then one row is created per item,
     * so the list order becomes the row order. An empty list leaves the grid empty.
     */
    private void setEntry(List<ValueMapItem> mapItemList, boolean isBaseData) {

        IDataModel model = getModel();

        // 设置实体值
        model.beginInit();
        model.deleteEntryData("entryentity");
        if (CollectionUtils.isNotEmpty(mapItemList)) {
            model.batchCreateNewEntryRow("entryentity", mapItemList.size());
            for (int i = 0; i < mapItemList.size(); i++) {
                ValueMapItem item = mapItemList.get(i);
                model.setValue(ITEM_NAME, item.getName().getLocaleValue(), i);
                // For base data the image key holds the record number, which was set in
                // afterBindData and closedCallBack.
                model.setValue(ITEM_NUMBER, isBaseData ? item.getImageKey() : item.getValue(), i);
                model.setValue(ITEM_VALUE, item.getValue(), i);
            }
        }
        model.endInit();

        getView().updateView("entryentity");

    }

    /**
     * Only the exact string "long" maps to "long"; null and every other type name map to "string".
     */
    private String getValueType(String type) {
        return "long".equals(type) ? "long" : "string";
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // moveto needs a selected row; cancelling here stops the operation before afterDoOperation
        // opens the move-to popup.
        if (OPT_MOVE_TO.equals(operateKey)) {
            EntryGrid entryGrid = (EntryGrid) getControl("entryentity");
            if (entryGrid.getSelectRows().length == 0) {
                getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "SetCustomSortPlugin_2", "hrmp-hrptmc-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The field JSON is read again from the show parameter, and the grid's current row order
        // becomes the custom sort.
        if ("enter".equals(operateKey)) {
            DynamicObjectCollection dyColl = getModel().getEntryEntity("entryentity");
            String fieldInfoStr = (String) getView().getFormShowParameter().getCustomParam("fieldInfo");
            String operateArea = (String) getView().getFormShowParameter().getCustomParam("operateArea");
            if ("row".equals(operateArea)) {
                RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
                handleCustomSort(rowFieldInfo.getGroupName(), dyColl);
                getView().returnDataToParent(SerializationUtils.toJsonString(rowFieldInfo));
            } else {
                FieldInfo fieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
                handleCustomSort(fieldInfo, dyColl);
                getView().returnDataToParent(SerializationUtils.toJsonString(fieldInfo));
            }
            getView().close();
        } else if (OPT_MOVE_UP.equals(operateKey) || OPT_MOVE_DOWN.equals(operateKey)) {
            EntryGrid entryGrid = (EntryGrid) getControl("entryentity");
            int[] rowIdx = entryGrid.getSelectRows();
            // Keeps focus on the moved row; this reads rowIdx[0] directly, so it assumes a row is
            // selected.
            entryGrid.focusCell(rowIdx[0], ITEM_NAME);
        } else if (OPT_MOVE_TO.equals(operateKey)) {
            EntryGrid entryGrid = (EntryGrid) getControl("entryentity");
            int[] rowIdx = entryGrid.getSelectRows();
            if (rowIdx.length > 0) {
                // The selected row index is handed to the move-to popup, and closedCallBack parses
                // it back out of the actionId.
                ReportManagePopUtil.openMoveTo(this, rowIdx[0]);
            } else {
                getView().showTipNotification(ResManager.loadKDString("请选择需要移动的项目。", "SetCustomSortPlugin_1", "hrmp-hrptmc-formplugin", new Object[0]));
            }

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // The source row is the zero-based index before the first "_" in the actionId, e.g. "3_x"
        // gives 3.
        int from = Integer.parseInt(actionId.substring(0, actionId.indexOf("_")));

        if (null != closedCallBackEvent.getReturnData()) {
            // The returned value is a one-based target position.
            int to = (int) closedCallBackEvent.getReturnData();
            List<ValueMapItem> mapItemList = new ArrayList<>();

            FieldInfo fieldInfo = getFieldInfo();
            String number = fieldInfo.getNumber();
            String field = number.contains(".") ? number.substring(number.lastIndexOf(".") + 1) : number;
            // Uses the same name-or-number rule as afterBindData, so the itemnumber column keeps
            // its meaning after the rebuild.
            boolean isBaseData = "name".equals(field) || "number".equals(field);

            // 重新获取一下实体数据
            DynamicObjectCollection dyColl = getModel().getEntryEntity("entryentity");

            dyColl.forEach(dy -> {
                ValueMapItem rowItem = new ValueMapItem();
                if (dy.get(ITEM_NAME) instanceof ILocaleString) {
                    rowItem.setName(LocaleStringUtils.getLocaleString(dy.get(ITEM_NAME)));
                } else {
                    rowItem.setName(new LocaleString(dy.getString(ITEM_NAME)));
                }
                rowItem.setValue(dy.getString(ITEM_VALUE));
                rowItem.setImageKey(dy.getString(ITEM_NUMBER));
                mapItemList.add(rowItem);
            });

            // 取出原位置的行，再插入到目标位置（目标位置从1开始）
            ValueMapItem item = mapItemList.remove(from);
            if (mapItemList.size() >= to) {
                mapItemList.add(to - 1, item);
            } else {
                mapItemList.add(item);
            }

            setEntry(mapItemList, isBaseData);
        }
    }

    /**
     * Sets the sort to custom and fills the cached CustomSortInfo with the itemvalue column in row
     * order. It then assigns that object to the field, which the caller serializes and returns.
     */
    private void handleCustomSort(FieldInfo fieldInfo, DynamicObjectCollection dyColl) {
        fieldInfo.setSort(SortEnum.CUSTOM.getValue());
        // Reusing the cached object keeps the entity number, field and types that afterBindData
        // worked out.
        CustomSortInfo customSort = SerializationUtils.fromJsonString(getPageCache().get("customSortInfo"), CustomSortInfo.class);
        customSort.setValue(dyColl.stream().map(dy -> dy.getString(ITEM_VALUE)).collect(Collectors.toList()));
        fieldInfo.setCustomSort(customSort);
    }

    /**
     * With operateArea "row" the JSON is a RowFieldInfo, and the field is taken from its group
     * name; otherwise the JSON is a FieldInfo.
     */
    private FieldInfo getFieldInfo() {
        String fieldInfoStr = (String) getView().getFormShowParameter().getCustomParam("fieldInfo");
        String operateArea = (String) getView().getFormShowParameter().getCustomParam("operateArea");
        FieldInfo fieldInfo;
        if ("row".equals(operateArea)) {
            RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
            fieldInfo = rowFieldInfo.getGroupName();
        } else {
            fieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
        }
        return fieldInfo;
    }

}
