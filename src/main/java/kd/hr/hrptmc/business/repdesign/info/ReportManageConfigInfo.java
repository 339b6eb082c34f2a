package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 报表管理配置
 */
public class ReportManageConfigInfo {

    private Long id;

    private List<WorkRptInfo> workRpt = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<WorkRptInfo> getWorkRpt() {
        return workRpt;
    }

    public void setWorkRpt(List<WorkRptInfo> workRpt) {
        this.workRpt = workRpt;
    }

    /**
     * 当前显示的分析报表，没有标记显示时取第一个
     */
    @JSONField(serialize = false)
    public WorkRptInfo getCurWorkRpt() {
        if (workRpt == null || workRpt.isEmpty()) {
            return null;
        }
        return workRpt.stream().filter(WorkRptInfo::getShow).findFirst().orElse(workRpt.get(0));
    }
}
