/*
 * Stand-in for the host platform's form data model: header fields and entry rows.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObject getDataEntity();

    /** The form's data entity; the host's holds its entry rows either way. */
    DynamicObject getDataEntity(boolean includeEntry);

    /** Whether the user changed a value since the form was loaded. */
    boolean getDataChanged();

    void setDataChanged(boolean dataChanged);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    DynamicObjectCollection getEntryEntity(String entryKey);

    void deleteEntryData(String entryKey);

    int getEntryRowCount(String entryKey);

    int createNewEntryRow(String entryKey);

    void deleteEntryRows(String entryKey, int[] rows);

    /** Values set until endInit load the model: no change event, not a change of the user's. */
    void beginInit();

    void endInit();

    /** The form's entity type, with the properties its plug-ins registered on it. */
    MainEntityType getDataEntityType();
}
