/*
 * Stand-in for the host platform's form data model base: besides IDataModel, entry rows made from a
 * batch of values.
 */
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    /** Creates one entry row a value array of the batch. */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        int[] rows = batchCreateNewEntryRow(entryKey, values.getRows().size());
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < values.getFields().size(); j++) {
                setValue(values.getFields().get(j), values.getRows().get(i)[j], rows[i]);
            }
        }
    }
}
