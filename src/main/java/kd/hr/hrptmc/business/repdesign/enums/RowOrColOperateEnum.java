/*
 * Lists the menu operations on report fields, each tied to the text code that identifies it; the
 * method of turns a code back into its constant.
 */
package kd.hr.hrptmc.business.repdesign.enums;

import java.util.Arrays;

/**
 * 报表设计：行、列、图例字段的菜单操作
 */
public enum RowOrColOperateEnum {

    SETDISPLAYNAME("setDisplayName"),
    SETDISPLAYMODE("setDisplayMode"),
    SETDATAFORMAT("setDataFormat"),
    AGGREGATION("aggregation"),
    SETSORT("setSort"),
    SHOWEMPTYCOL("showEmptyCol"),
    DELETEFIELD("deleteField"),
    DELETEPREIDX("deletePreIdx"),
    SPLITMERGEFIELD("splitMergeField"),
    SETDIMMAP("setDimMap"),
    CONVERTIDX("convertIdx"),
    SETROWALIGN("setRowAlign"),
    ADVANCESORT("advanceSort"),
    VSCALE("vScale"),
    SETTOPN("setTopN"),
    HIDECOL("hideCol"),
    ORGDRILLING("orgDrilling");

    private final String operate;

    RowOrColOperateEnum(String operate) {
        this.operate = operate;
    }

    public String getOperate() {
        return operate;
    }

    /**
     * 操作对应的枚举，没有时为null
     */
    public static RowOrColOperateEnum of(String operate) {
        // Does a linear, case-sensitive match on the code: "setSort" gives SETSORT, while
        // "setsort", an unknown code or null gives null.
        return Arrays.stream(values()).filter(value -> value.operate.equals(operate)).findFirst().orElse(null);
    }
}
