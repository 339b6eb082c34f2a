package kd.hr.hrptmc.business.repdesign.info;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 报表字段
 */
public class FieldInfo {

    private String numberAlias;

    private LocaleString name;

    private LocaleString displayName;

    private String sort;

    private FieldSortInfo fieldSortInfo;

    private DataFormatInfo dataFormat;

    public String getNumberAlias() {
        return numberAlias;
    }

    public void setNumberAlias(String numberAlias) {
        this.numberAlias = numberAlias;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public FieldSortInfo getFieldSortInfo() {
        return fieldSortInfo;
    }

    public void setFieldSortInfo(FieldSortInfo fieldSortInfo) {
        this.fieldSortInfo = fieldSortInfo;
    }

    public DataFormatInfo getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(DataFormatInfo dataFormat) {
        this.dataFormat = dataFormat;
    }
}
