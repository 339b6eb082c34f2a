/*
 * Wraps one task kind in an immutable object. toString prints the constant's name, such as
 * MASTER_SLAVE_ANALYZE, and throws if the type is null.
 */
package kd.hr.hrptmc.common.model.thread;

/**
 * 报表后台任务
 */
public class RptThreadTaskType {

    private final RptThreadTaskTypeEnum type;

    public RptThreadTaskType(RptThreadTaskTypeEnum type) {
        this.type = type;
    }

    public RptThreadTaskTypeEnum getType() {
        return type;
    }

    @Override
    public String toString() {
        return type.name();
    }
}
