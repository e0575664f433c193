/*
 * Stand-in for the Cosmic platform interface kd.bos.entity.datamodel.IDataModel, written from this project's
 * callers; not Kingdee's code. The data of a form: one data entity (header fields and entry rows).
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    /** A header field's value, or an entry field's value in the entry's current row. */
    Object getValue(String key);

    Object getValue(String key, int rowIndex);

    /** Sets a header field, or an entry field in the entry's current row; fires the change events. */
    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);

    /** Sets a base data field to the object of that number. */
    void setItemValueByNumber(String key, String number, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int createNewEntryRow(String entryKey);

    void deleteEntryData(String entryKey);

    /** Deletes one entry row; the plug-ins may cancel in beforeDeleteRow. */
    void deleteEntryRow(String entryKey, int rowIndex);

    /** Removes entry rows that hold no value. */
    void clearNoDataRow();

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int rowIndex);

    boolean getDataChanged();

    void setDataChanged(boolean dataChanged);
}
