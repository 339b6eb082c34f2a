/*
 * Holds the value that one query scheme applies to one filter field. It carries the field
 * description, the comparison operator and value text, and the chosen base data id. For
 * administrative organizations it also carries the include-subordinates flag and the roll-up
 * level.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme;

/**
 * 查询方案中一个过滤项的值：比较符、值（基础资料为所选id），行政组织的包含下级与汇总层级（0为不汇总）
 */
public class QuerySchemeValueBo {

    private QuerySchemeFieldBo querySchemeFieldBo;

    private String compare;

    private String value;

    private String baseDataId;

    private boolean containSub;

    /**
     * This is a primitive, so a value built without calling setSelectLevel reads 0, which means no
     * roll-up. containSub likewise reads false until it is set.
     */
    private int selectLevel;

    public QuerySchemeFieldBo getQuerySchemeFieldBo() {
        return querySchemeFieldBo;
    }

    public void setQuerySchemeFieldBo(QuerySchemeFieldBo querySchemeFieldBo) {
        this.querySchemeFieldBo = querySchemeFieldBo;
    }

    public String getCompare() {
        return compare;
    }

    public void setCompare(String compare) {
        this.compare = compare;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getBaseDataId() {
        return baseDataId;
    }

    public void setBaseDataId(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public boolean getContainSub() {
        return containSub;
    }

    public void setContainSub(boolean containSub) {
        this.containSub = containSub;
    }

    public int getSelectLevel() {
        return selectLevel;
    }

    public void setSelectLevel(int selectLevel) {
        this.selectLevel = selectLevel;
    }
}
