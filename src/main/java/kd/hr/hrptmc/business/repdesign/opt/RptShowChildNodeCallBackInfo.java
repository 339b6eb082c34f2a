/*
 * Returns the child rows of an expanded tree node under the method name "showChildNodes". The list
 * is stored as passed and returned unchanged.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.List;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;

/**
 * 展开树形行政组织节点的回调：子节点行
 */
public class RptShowChildNodeCallBackInfo extends OptCallBackInfo {

    private final List<ReportBodyRowInfo> childNodes;

    public RptShowChildNodeCallBackInfo(List<ReportBodyRowInfo> childNodes) {
        super("showChildNodes");
        this.childNodes = childNodes;
    }

    public List<ReportBodyRowInfo> getChildNodes() {
        return childNodes;
    }
}
