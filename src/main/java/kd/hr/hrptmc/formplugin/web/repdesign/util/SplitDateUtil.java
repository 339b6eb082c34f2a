package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;

/**
 * 日期拆分：季度、月、日这类取值有限的拆分方式的选项
 */
public class SplitDateUtil {

    private static final SplitDateUtil INSTANCE = new SplitDateUtil();

    public static SplitDateUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 拆分方式的选项；年及含年的方式取值不限，没有选项
     */
    public List<ValueMapItem> getComboItems(String splitNumber) {
        SplitDateTypeEnum type = SplitDateTypeEnum.getEnum(splitNumber);
        List<ValueMapItem> items = new ArrayList<>();
        if (type == null) {
            return items;
        }
        switch (type) {
            case FN_QUARTER:
            case SN_QUARTER:
                addItems(items, 4, type == SplitDateTypeEnum.FN_QUARTER ? "第%d季度" : "%d");
                break;
            case FN_MONTH:
            case SN_MONTH:
                addItems(items, 12, type == SplitDateTypeEnum.FN_MONTH ? "%d月" : "%d");
                break;
            case FN_DAY:
            case SN_DAY:
                addItems(items, 31, type == SplitDateTypeEnum.FN_DAY ? "%d日" : "%d");
                break;
            default:
                break;
        }
        return items;
    }

    private static void addItems(List<ValueMapItem> items, int count, String nameFormat) {
        for (int i = 1; i <= count; i++) {
            items.add(new ValueMapItem("", String.valueOf(i), new LocaleString(String.format(nameFormat, i))));
        }
    }
}
