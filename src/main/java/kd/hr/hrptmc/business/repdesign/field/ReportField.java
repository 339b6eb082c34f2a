/*
 * Base of all report field types, holding the alias, unique key, field type, dependency flag and
 * sort order. getUniqueKey and _getColumnName both resolve the result column name from the unique
 * key, or from the alias when the key is unset.
 */
package kd.hr.hrptmc.business.repdesign.field;

/**
 * 数据集字段：计算结果中的一列。fieldAlias 是字段编码，计算表达式用它引用本字段；uniqueKey 是报表上的唯一标识，
 * 有值时作为结果集的列名，否则用 fieldAlias
 */
public class ReportField {

    private String uniqueKey;

    private String fieldAlias;

    private String fieldType;

    private boolean dependField;

    /**
     * Boxed, so null means no sort sequence has been set.
     */
    private Integer sortSeq;

    private String sortord;

    /**
     * 报表上的唯一标识，没有设置时为 fieldAlias
     */
    public String getUniqueKey() {
        // An empty string counts as unset: uniqueKey "" with fieldAlias "age" gives "age", and if
        // both are null the result is null.
        return uniqueKey == null || uniqueKey.isEmpty() ? fieldAlias : uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isDependField() {
        return dependField;
    }

    public void setDependField(boolean dependField) {
        this.dependField = dependField;
    }

    public Integer getSortSeq() {
        return sortSeq;
    }

    public void setSortSeq(Integer sortSeq) {
        this.sortSeq = sortSeq;
    }

    public String getSortord() {
        return sortord;
    }

    public void setSortord(String sortord) {
        this.sortord = sortord;
    }

    /**
     * 结果集中的列名
     */
    public String _getColumnName() {
        return getUniqueKey();
    }

    @Override
    public String toString() {
        // Prints the raw uniqueKey, so an unset key shows as null here even though getUniqueKey
        // returns the alias.
        return getClass().getSimpleName() + "{fieldAlias=" + fieldAlias + ", uniqueKey=" + uniqueKey + ", dependField=" + dependField + "}";
    }
}
