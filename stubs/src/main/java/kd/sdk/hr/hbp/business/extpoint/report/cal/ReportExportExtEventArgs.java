/*
 * Stand-in for the HR SDK's report export event: the file's name and content, as a plug-in leaves them.
 */
package kd.sdk.hr.hbp.business.extpoint.report.cal;

import java.io.ByteArrayInputStream;

import kd.hr.hbp.business.service.complexobj.model.Tuple2;

public class ReportExportExtEventArgs {

    private String fileName;

    private ByteArrayInputStream inputStream;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setInputStream(ByteArrayInputStream inputStream) {
        this.inputStream = inputStream;
    }

    public Tuple2<String, ByteArrayInputStream> getResult() {
        return new Tuple2<>(fileName, inputStream);
    }
}
