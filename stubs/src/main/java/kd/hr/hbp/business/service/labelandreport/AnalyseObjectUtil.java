/*
 * Stand-in for the HR platform's analysis-object field utilities.
 */
package kd.hr.hbp.business.service.labelandreport;

import kd.hr.hbp.common.model.complexobj.FieldControlType;

public class AnalyseObjectUtil {

    /** Whether the control is a single or multiple combo. */
    public static boolean isEnumType(String controlType) {
        return FieldControlType.COMBO.getValue().equals(controlType) || FieldControlType.MUL_COMBO.getValue().equals(controlType);
    }
}
