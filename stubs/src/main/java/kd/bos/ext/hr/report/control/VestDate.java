/*
 * Stand-in for the HR report platform's date-range picker control. The host records the value the
 * form sends it; the user's pick ({datePickerType, datePickerContent}) is kept in its form's page
 * cache under "<key>_vestdate", where the form reads it.
 */
package kd.bos.ext.hr.report.control;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.Host;

public class VestDate extends FieldEdit {

    public VestDate() {
    }

    public VestDate(String key) {
        super(key);
    }

    public void setControlValue(Map<String, Object> value) {
        Host.record("control", "key", getKey(), "value", value);
    }

    /** The user picks a date, a period or a range. */
    public void pick(Object value) {
        getView().getPageCache().put(getKey() + "_vestdate", SerializationUtils.toJsonString(value));
    }
}
