package kd.hr.hrptmc.business.repdesign.info;

/**
 * 报表管理配置
 */
public class ReportManageConfigInfo {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
