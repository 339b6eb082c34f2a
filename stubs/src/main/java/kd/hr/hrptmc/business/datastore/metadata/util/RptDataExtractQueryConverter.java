/*
 * Stand-in for the data-extract service's conversion of a published report's query onto its
 * extracted data. No extract runs here (extraction is off): the query stays on the store.
 */
package kd.hr.hrptmc.business.datastore.metadata.util;

import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

public class RptDataExtractQueryConverter {

    private static final RptDataExtractQueryConverter INSTANCE = new RptDataExtractQueryConverter();

    public static RptDataExtractQueryConverter getInstance() {
        return INSTANCE;
    }

    public void convertReportQueryParam(ReportCalculateInfo reportCalculateInfo) {
    }
}
