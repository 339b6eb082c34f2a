/*
 * Returns display scheme settings to the page under the method name "setDisplayScheme". The scheme
 * object is held as passed and exposed through a single getter.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;

/**
 * 报表显示方案设置的回调
 */
public class RptDispScmCallBackInfo extends OptCallBackInfo {

    private final RptDisplaySchemeInfo rptDisplaySchemeInfo;

    public RptDispScmCallBackInfo(RptDisplaySchemeInfo rptDisplaySchemeInfo) {
        super("setDisplayScheme");
        this.rptDisplaySchemeInfo = rptDisplaySchemeInfo;
    }

    public RptDisplaySchemeInfo getRptDisplaySchemeInfo() {
        return rptDisplaySchemeInfo;
    }
}
