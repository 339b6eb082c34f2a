/*
 * Stand-in for the report center's conversion of a calculation into an ES query. There is no ES
 * here: the calculation stays on the store as it is.
 */
package kd.hr.hrptmc.business.center.query;

import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

public class EsQueryConverter {

    public void convert2EsInfo(ReportCalculateInfo reportCalculateInfo) {
    }
}
