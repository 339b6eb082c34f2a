/*
 * Stand-in for the HR report platform's date-range picker metadata: its settings travel to the
 * client as one map (allowed scopes, mandatory mark, colour, the picked value shown, time zone and
 * date format).
 */
package kd.bos.ext.hr.report.field;

import java.util.Map;

import kd.bos.ext.hr.report.control.VestDate;
import kd.bos.metadata.form.control.FieldAp;

public class VestDateAp extends FieldAp {

    private Map<String, Object> argsJson;

    public void setArgsJson(Map<String, Object> argsJson) {
        this.argsJson = argsJson;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> meta = super.createControl();
        meta.put("args", argsJson);
        return meta;
    }

    @Override
    public VestDate buildRuntimeControl() {
        return new VestDate(getKey());
    }
}
