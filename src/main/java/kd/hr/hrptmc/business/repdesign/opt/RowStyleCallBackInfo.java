/*
 * Sends the restyled body rows back under the method name "setRowStyle". The list is stored as
 * given and returned unchanged.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;

/**
 * 行样式变更的回调：重新着色的报表行
 */
public class RowStyleCallBackInfo extends OptCallBackInfo {

    private final List<ReportBodyRowInfo> body;

    public RowStyleCallBackInfo(List<ReportBodyRowInfo> body) {
        super("setRowStyle");
        this.body = body;
    }

    public List<ReportBodyRowInfo> getBody() {
        return body;
    }
}
