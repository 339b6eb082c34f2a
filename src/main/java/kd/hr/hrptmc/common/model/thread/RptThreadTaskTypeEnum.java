/*
 * Two background task kinds, each wrapped by RptThreadTaskType and printed by its constant name.
 */
package kd.hr.hrptmc.common.model.thread;

/**
 * 报表后台任务类型
 */
public enum RptThreadTaskTypeEnum {
    MASTER_SLAVE_ANALYZE, REPORT_MULWORKDBCACHE
}
