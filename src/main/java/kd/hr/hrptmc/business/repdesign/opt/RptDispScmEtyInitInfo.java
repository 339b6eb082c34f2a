package kd.hr.hrptmc.business.repdesign.opt;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;

/**
 * 展示方案分录编辑控件的初始化数据：分录、页面状态与冻结列
 */
public class RptDispScmEtyInitInfo {

    private final RptDisplaySchemeEtyInfo ety;

    private final String status;

    private final JSONObject freeze;

    public RptDispScmEtyInitInfo(RptDisplaySchemeEtyInfo ety, String status, JSONObject freeze) {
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
}
