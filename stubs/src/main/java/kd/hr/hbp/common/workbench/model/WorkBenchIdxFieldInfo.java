/*
 * Stand-in for the HR base platform's workbench model: an index field of a workbench report.
 */
package kd.hr.hbp.common.workbench.model;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class WorkBenchIdxFieldInfo {

    private String indexKey;

    private LocaleString indexName;

    private LocaleString indexShowName;

    private String indexFieldType;

    private String idxType;

    private Map<String, Object> dependFields;

    public String getIndexKey() {
        return indexKey;
    }

    public void setIndexKey(String indexKey) {
        this.indexKey = indexKey;
    }

    public LocaleString getIndexName() {
        return indexName;
    }

    public void setIndexName(LocaleString indexName) {
        this.indexName = indexName;
    }

    public LocaleString getIndexShowName() {
        return indexShowName;
    }

    public void setIndexShowName(LocaleString indexShowName) {
        this.indexShowName = indexShowName;
    }

    public String getIndexFieldType() {
        return indexFieldType;
    }

    public void setIndexFieldType(String indexFieldType) {
        this.indexFieldType = indexFieldType;
    }

    public String getIdxType() {
        return idxType;
    }

    public void setIdxType(String idxType) {
        this.idxType = idxType;
    }

    public Map<String, Object> getDependFields() {
        return dependFields;
    }

    public void setDependFields(Map<String, Object> dependFields) {
        this.dependFields = dependFields;
    }
}
