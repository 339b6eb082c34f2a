/*
 * Stand-in for the HR base platform's workbench model: a dimension field of a workbench report.
 */
package kd.hr.hbp.common.workbench.model;

import kd.bos.dataentity.entity.LocaleString;

public class WorkBenchDimFieldInfo {

    private String dimKey;

    private LocaleString dimName;

    private LocaleString dimShowName;

    private String dimFieldType;

    private String dimBDField;

    private String dimType;

    private boolean dimDrillingDrl;

    public String getDimKey() {
        return dimKey;
    }

    public void setDimKey(String dimKey) {
        this.dimKey = dimKey;
    }

    public LocaleString getDimName() {
        return dimName;
    }

    public void setDimName(LocaleString dimName) {
        this.dimName = dimName;
    }

    public LocaleString getDimShowName() {
        return dimShowName;
    }

    public void setDimShowName(LocaleString dimShowName) {
        this.dimShowName = dimShowName;
    }

    public String getDimFieldType() {
        return dimFieldType;
    }

    public void setDimFieldType(String dimFieldType) {
        this.dimFieldType = dimFieldType;
    }

    public String getDimBDField() {
        return dimBDField;
    }

    public void setDimBDField(String dimBDField) {
        this.dimBDField = dimBDField;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public boolean getDimDrillingDrl() {
        return dimDrillingDrl;
    }

    public void setDimDrillingDrl(boolean dimDrillingDrl) {
        this.dimDrillingDrl = dimDrillingDrl;
    }
}
