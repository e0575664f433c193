/*
 * Stand-in for the Cosmic platform class kd.bos.entity.datamodel.AbstractFormDataModel, written from this
 * project's callers; not Kingdee's code. The data model of a form over one DynamicObject of the form's entity:
 * entries are DynamicObjectCollections; setValue converts base data ids into the referenced objects (read from
 * the store; the field's base data entity is named in the form's layout or in entity-refs.properties) and,
 * unless between beginInit and endInit, fires beforePropertyChanged / propertyChanged with old and new value.
 */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormLayout;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public abstract class AbstractFormDataModel implements IDataModel {

    private final String entityNumber;
    private final FormLayout layout;
    private DynamicObject dataEntity;
    private boolean dataChanged;
    private int initLevel;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private IDataModelChangeListener changeListener;

    protected AbstractFormDataModel(String entityNumber, FormLayout layout) {
        this.entityNumber = entityNumber;
        this.layout = layout;
        this.dataEntity = EntityStore.newObject(entityNumber);
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setChangeListener(IDataModelChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /** New data: the layout's defaults, its entries, one empty row in each entry it names in @newrows. */
    public void createNewData() {
        dataEntity = EntityStore.newObject(entityNumber);
        for (Map.Entry<String, String> entry : layout.getDefaults().entrySet()) {
            dataEntity.set(entry.getKey(), entry.getValue());
        }
        for (String entry : layout.getEntries()) {
            getEntryEntity(entry);
        }
        for (String entry : layout.getNewRows()) {
            getEntryEntity(entry).add(newRow(entry));
        }
        currentRows.clear();
        dataChanged = false;
    }

    /** Loaded data (a stored bill, or what a plug-in handed in loadData). */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        for (String entry : layout.getEntries()) {
            getEntryEntity(entry);
        }
        currentRows.clear();
        dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * includeEntry is ignored in this stub, which gives the same object as getDataEntity() with
     * every entry row it holds, whereas on the platform true also brings in entry rows not yet
     * loaded, as for an entry loaded by pages.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public void beginInit() {
        initLevel++;
    }

    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }

    private boolean isInit() {
        return initLevel > 0;
    }

    // ---------------------------------------------------------------- values

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity.get(key);
        }
        return getValue(key, getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity.get(key);
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex).get(key) : null;
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(key, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entry = entryOf(key);
        DynamicObject target = entry == null ? dataEntity : getEntryEntity(entry).get(rowIndex);
        int row = entry == null ? 0 : rowIndex;
        Object newValue = convert(key, value);
        Object oldValue = target.get(key);
        if (same(oldValue, newValue)) {
            target.set(key, newValue);
            return;
        }
        PropertyChangedArgs args = new PropertyChangedArgs(property(key),
                new ChangeData[]{new ChangeData(target, row, oldValue, newValue)});
        if (!isInit() && changeListener != null) {
            changeListener.beforePropertyChanged(args);
        }
        target.set(key, newValue);
        if (!isInit()) {
            dataChanged = true;
            if (changeListener != null) {
                changeListener.propertyChanged(args);
            }
        }
    }

    @Override
    public void setItemValueByNumber(String key, String number, int rowIndex) {
        String baseEntity = baseEntityOf(key);
        DynamicObject[] found = baseEntity == null ? new DynamicObject[0]
                : EntityStore.load(baseEntity, new QFilter[]{new QFilter("number", "=", number)}, null, 1);
        setValue(key, found.length > 0 ? found[0] : null, rowIndex);
    }

    // ---------------------------------------------------------------- entries

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        Object value = dataEntity.get(entryKey);
        if (value instanceof DynamicObjectCollection
                && ((DynamicObjectCollection) value).getDynamicObjectType() instanceof EntryType) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            registerFields(rows.getDynamicObjectType(), entryKey);
            return rows;
        }
        EntryType type = new EntryType(entryKey);
        registerFields(type, entryKey);
        DynamicObjectCollection rows = new DynamicObjectCollection(type, dataEntity);
        if (value instanceof DynamicObjectCollection) {
            rows.addAll((DynamicObjectCollection) value);
        }
        dataEntity.set(entryKey, rows);
        return rows;
    }

    /** The same as getEntryEntity (the name some callers use). */
    public DynamicObjectCollection getEntityEntity(String entryKey) {
        return getEntryEntity(entryKey);
    }

    private void registerFields(DynamicObjectType type, String entryKey) {
        for (String field : layout.getEntryFields(entryKey)) {
            type.registerProperty(field);
        }
    }

    private DynamicObject newRow(String entryKey) {
        return new DynamicObject(getEntryEntity(entryKey).getDynamicObjectType());
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(newRow(entryKey));
        if (!isInit()) {
            dataChanged = true;
        }
        setEntryCurrentRowIndex(entryKey, rows.size() - 1);
        return rows.size() - 1;
    }

    /** Adds one entry row per row of the setter, with its values (base data ids become objects). */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[setter.getCount()];
        for (int i = 0; i < setter.getCount(); i++) {
            DynamicObject row = newRow(entryKey);
            for (String field : setter.getFields()) {
                row.set(field, convert(field, setter.getValue(field, i)));
            }
            rows.add(row);
            indexes[i] = rows.size() - 1;
        }
        if (!isInit()) {
            dataChanged = true;
        }
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(lower(entryKey));
        if (!isInit()) {
            dataChanged = true;
        }
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return;
        }
        int[] indexes = new int[]{rowIndex};
        BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(entryKey, indexes);
        if (changeListener != null) {
            changeListener.beforeDeleteRow(before);
        }
        if (before.isCancel()) {
            return;
        }
        rows.remove(rowIndex);
        dataChanged = true;
        int current = getEntryCurrentRowIndex(entryKey);
        setEntryCurrentRowIndex(entryKey, Math.max(0, Math.min(current, rows.size() - 1)));
        if (changeListener != null) {
            changeListener.afterDeleteRow(new AfterDeleteRowEventArgs(entryKey, indexes));
        }
    }

    @Override
    public void clearNoDataRow() {
        for (String name : dataEntity.getPropertyNames()) {
            Object value = dataEntity.get(name);
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).removeIf(AbstractFormDataModel::isEmptyRow);
            }
        }
    }

    private static boolean isEmptyRow(DynamicObject row) {
        for (String name : row.getPropertyNames()) {
            Object value = row.get(name);
            boolean empty = value == null || "".equals(value)
                    || value instanceof Collection && ((Collection<?>) value).isEmpty();
            if (!empty && !"id".equalsIgnoreCase(name) && !"seq".equalsIgnoreCase(name)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(lower(entryKey));
        return row == null ? 0 : row;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(lower(entryKey), rowIndex);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    // ---------------------------------------------------------------- fields

    /** The entry a field lies in, from the layout or, failing that, from the rows held; null for the header. */
    public String entryOf(String key) {
        String entry = layout.getEntryOf(key);
        if (entry != null || layout.hasControl(key)) {
            return entry;
        }
        if (dataEntity.containsProperty(key)) {
            return null;
        }
        for (String name : dataEntity.getPropertyNames()) {
            Object value = dataEntity.get(name);
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (row.containsProperty(key)) {
                        return name;
                    }
                }
            }
        }
        return null;
    }

    private String baseEntityOf(String key) {
        String baseEntity = layout.getBaseEntity(key);
        return baseEntity != null ? baseEntity : EntityStore.referencedEntity(entityNumber, key);
    }

    /** The value as the field holds it: base data as objects, multi base data as rows of "fbasedataid". */
    private Object convert(String key, Object value) {
        if (layout.isMulBasedata(key)) {
            return toMulBasedata(key, baseEntityOf(key), value);
        }
        String baseEntity = baseEntityOf(key);
        if (baseEntity != null) {
            return toReference(baseEntity, value);
        }
        if ("".equals(value) && layout.isDateField(key)) {
            return null;
        }
        return value;
    }

    private static Object toReference(String baseEntity, Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        Object id = value;
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.isEmpty()) {
                return null;
            }
            if (!text.matches("-?\\d+")) {
                return value;
            }
            id = Long.valueOf(text);
        }
        if (id instanceof Number && ((Number) id).longValue() == 0L) {
            return null;
        }
        DynamicObject loaded = EntityStore.loadReference(baseEntity, id);
        if (loaded != null) {
            return loaded;
        }
        DynamicObject stub = EntityStore.newObject(baseEntity);
        stub.set("id", id instanceof Number ? ((Number) id).longValue() : id);
        return stub;
    }

    private static DynamicObjectCollection toMulBasedata(String key, String baseEntity, Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new EntryType(key), null);
        List<Object> items = new ArrayList<>();
        if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                items.add(item);
            }
        } else if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null) {
            items.add(value);
        }
        for (Object item : items) {
            if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")) {
                rows.add((DynamicObject) item);
                continue;
            }
            Object ref = baseEntity == null ? item : toReference(baseEntity, item);
            if (ref != null) {
                rows.addNew().set("fbasedataid", ref);
            }
        }
        return rows;
    }

    private static boolean same(Object oldValue, Object newValue) {
        Object a = plain(oldValue);
        Object b = plain(newValue);
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a, b);
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObjectCollection) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                ids.add(row.containsProperty("fbasedataid") ? plain(row.get("fbasedataid")) : row.getPkValue());
            }
            return ids;
        }
        return EntityStore.plain(value);
    }

    private static DynamicSimpleProperty property(String key) {
        DynamicSimpleProperty property = new DynamicSimpleProperty();
        property.setName(key);
        return property;
    }

    private static String lower(String key) {
        return key == null ? "" : key.toLowerCase(Locale.ROOT);
    }
}
