/*
 * Mutable work report operation request: a type, the target work report id and a list of work
 * reports.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.ArrayList;
import java.util.List;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;

/**
 * 报表设计：分析报表（工作表）操作（add/del/switch，工作表id与工作表）
 */
public class WorkRptOptInfo {

    private String type;

    private String workRptId;

    /**
     * Starts as an empty list, so getWorkRpt returns non-null unless setWorkRpt is given null.
     */
    private List<WorkRptInfo> workRpt = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWorkRptId() {
        return workRptId;
    }

    public void setWorkRptId(String workRptId) {
        this.workRptId = workRptId;
    }

    public List<WorkRptInfo> getWorkRpt() {
        return workRpt;
    }

    public void setWorkRpt(List<WorkRptInfo> workRpt) {
        this.workRpt = workRpt;
    }
}
