/*
 * Immutable init data for the display scheme entry editor, built through two public constructors
 * that both feed one private constructor. The first sets the entry, status and freeze columns and
 * leaves type null. The second sets type and entry and leaves status and freeze null, so callers
 * always see one of the two groups unfilled.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;

/**
 * 展示方案分录编辑控件的初始化数据：操作类型、分录、页面状态与冻结列
 */
public class RptDispScmEtyInitInfo {

    private final RptDisplaySchemeEtyInfo ety;

    private final String status;

    private final JSONObject freeze;

    private final String type;

    public RptDispScmEtyInitInfo(RptDisplaySchemeEtyInfo ety, String status, JSONObject freeze) {
        this(null, ety, status, freeze);
    }

    public RptDispScmEtyInitInfo(String type, RptDisplaySchemeEtyInfo ety) {
        this(type, ety, null, null);
    }

    private RptDispScmEtyInitInfo(String type, RptDisplaySchemeEtyInfo ety, String status, JSONObject freeze) {
        this.type = type;
        this.ety = ety;
        this.status = status;
        this.freeze = freeze;
    }

    public RptDisplaySchemeEtyInfo getEty() {
        return ety;
    }

    public String getStatus() {
        return status;
    }

    public JSONObject getFreeze() {
        return freeze;
    }

    public String getType() {
        return type;
    }
}
