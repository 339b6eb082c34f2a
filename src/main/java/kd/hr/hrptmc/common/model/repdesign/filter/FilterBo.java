package kd.hr.hrptmc.common.model.repdesign.filter;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 报表过滤条件
 */
public class FilterBo {

    private String fieldName;

    private LocaleString filterAlias;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public LocaleString getFilterAlias() {
        return filterAlias;
    }

    public void setFilterAlias(LocaleString filterAlias) {
        this.filterAlias = filterAlias;
    }
}
