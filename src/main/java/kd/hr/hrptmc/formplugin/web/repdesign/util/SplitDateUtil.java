/*
 * Builds sub-dimensions that split a date dimension by split types such as quarter, month or day,
 * along with the fixed option lists of those types. getSplitDateSub copies the date field once per
 * split number and appends "!" plus that number to the copy's alias and path. Both option getters
 * take their items from FieldApUtils.setComboItems and only change the item type.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.form.field.ComboItem;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;

/**
 * 日期拆分：拆出的子维度，季度、月、日这类取值有限的拆分方式的选项
 */
public class SplitDateUtil {

    private static final SplitDateUtil INSTANCE = new SplitDateUtil();

    public static SplitDateUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 拆分方式的选项（同过滤项的下拉选项）；年及含年的方式取值不限，没有选项
     */
    public List<ValueMapItem> getComboItems(String splitNumber) {
        // Each ValueMapItem gets an empty first argument; its value and caption come from the
        // combo item.
        return FieldApUtils.setComboItems(splitNumber).stream()
                .map(item -> new ValueMapItem("", item.getValue(), item.getCaption())).collect(Collectors.toList());
    }

    /**
     * 日期拆分字段（路径"!"后为拆分方式）的下拉选项
     */
    public List<ComboItem> getComboItemsByFieldPath(String fieldPath) {
        // The same items as ComboItem, with the caption passed before the value.
        return FieldApUtils.setComboItems(fieldPath).stream()
                .map(item -> new ComboItem(item.getCaption(), item.getValue())).collect(Collectors.toList());
    }

    /**
     * 日期维度按各拆分方式拆出的子维度：别名与路径后加"!"与拆分方式，取值有限的拆分方式带其选项
     */
    public List<DimensionFieldInfo> getSplitDateSub(DimensionFieldInfo dateField, List<String> splitNumbers) {
        List<DimensionFieldInfo> subs = new ArrayList<>(splitNumbers.size());
        for (String number : splitNumbers) {
            SplitDateTypeEnum type = SplitDateTypeEnum.getEnum(number);
            // The JSON round-trip yields an independent copy, so changing the sub leaves dateField
            // untouched.
            DimensionFieldInfo sub = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(dateField), DimensionFieldInfo.class);
            // The copy is a sub-dimension that cannot itself be split; it records the original
            // path and the split index.
            sub.setSplitDate(false);
            sub.setSplitDateSub(true);
            sub.setSplitDateOriFieldPath(dateField.getFieldPath());
            sub.setSplitDateIndex(type.getIndex());
            sub.setSplitDateType(type);
            sub.setFieldName(new LocaleString(type.getName() + "（" + dateField.getFieldName().getLocaleValue() + "）"));
            // Example: alias "hiredate" with split number "3" becomes "hiredate!3"; the path is
            // built the same way.
            sub.setFieldAlias(dateField.getFieldAlias() + "!" + number);
            sub.setFieldPath(dateField.getFieldPath() + "!" + number);
            List<ValueMapItem> items = getComboItems(number);
            // Only split types with a finite option list become draggable and transposable. Their
            // dimQuantity is the option count, and the options are stored as JSON data.
            if (!items.isEmpty()) {
                sub.setCanDrag(true);
                sub.setCanTrans(true);
                sub.setDimQuantity(items.size());
                sub.setData(SerializationUtils.toJsonString(items));
            }
            subs.add(sub);
        }
        return subs;
    }
}
