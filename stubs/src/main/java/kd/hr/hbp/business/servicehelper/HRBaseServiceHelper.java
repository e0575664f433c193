/*
 * Stand-in for the HR platform class kd.hr.hbp.business.servicehelper.HRBaseServiceHelper, written from this
 * project's callers; not Kingdee's code. Reads and writes one entity of the stand-in store: query, load and
 * queryOne give whole objects; queryOriginal* give flat rows of the selected fields (a reference as its id).
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return EntityStore.newObject(entityName);
    }

    // ---------------------------------------------------------------- whole objects

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return EntityStore.load(entityName, filters, null, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return EntityStore.load(entityName, filters, orderBy, -1);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return EntityStore.load(entityName, filters, null, -1);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] found = EntityStore.load(entityName, filters, null, 1);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject loadSingle(Object pk) {
        return EntityStore.loadReference(entityName, pk);
    }

    public DynamicObject queryOne(Object pk) {
        return EntityStore.loadReference(entityName, pk);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public int count(String entityName, QFilter[] filters) {
        return EntityStore.count(entityName, filters);
    }

    // ---------------------------------------------------------------- flat rows

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = EntityStore.query(entityName, selectFields, filters, null, -1);
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return EntityStore.query(entityName, selectFields, filters, null, -1);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOriginalOne(selectFields, new QFilter[]{filter});
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = EntityStore.query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    // ---------------------------------------------------------------- writing

    public Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            EntityStore.save(object);
        }
        return objects;
    }

    public Object[] save(DynamicObjectCollection objects) {
        return save(objects.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject object) {
        return EntityStore.save(object);
    }

    public void update(DynamicObject[] objects) {
        save(objects);
    }

    public void updateOne(DynamicObject object) {
        EntityStore.save(object);
    }

    public void updateDataOne(DynamicObject object) {
        EntityStore.save(object);
    }

    public void deleteByFilter(QFilter[] filters) {
        EntityStore.delete(entityName, filters);
    }
}
