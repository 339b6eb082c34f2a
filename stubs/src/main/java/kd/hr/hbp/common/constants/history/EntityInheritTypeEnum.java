/*
 * Stand-in for the HR base platform's entity inheritance types (how a report filter's entity
 * relates to its history templates); only the common template is used here.
 */
package kd.hr.hbp.common.constants.history;

public enum EntityInheritTypeEnum {

    COMMON_TPL("commontpl");

    private final String type;

    EntityInheritTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
