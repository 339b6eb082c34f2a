/*
 * A fixed-width row whose values sit in an array indexed by the metadata's column positions;
 * lookups by name go through the metadata.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * 报表计算结果行：按行元数据的列顺序保存值，新建的空行各列为 null
 */
public class ReportRow implements Row {

    private final RowMeta rowMeta;

    private final Object[] values;

    public ReportRow(RowMeta rowMeta) {
        this(rowMeta, new Object[rowMeta.getFieldCount()]);
    }

    /**
     * The array is stored as given, not copied, and its length is not checked against the
     * metadata's field count.
     */
    public ReportRow(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public Object get(String field) {
        int index = rowMeta.getFieldIndex(field);
        // An unknown name throws instead of returning null, so a missing column is not mistaken
        // for an empty value.
        if (index < 0) {
            throw new IllegalArgumentException("no field " + field);
        }
        return values[index];
    }
}
