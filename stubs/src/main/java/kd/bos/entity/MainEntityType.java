/*
 * Stand-in for the Cosmic platform class kd.bos.entity.MainEntityType, written from this project's callers;
 * not Kingdee's code. The type of a bill or base data entity, named by its entity number.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private static final long serialVersionUID = 1L;

    public MainEntityType(String name) {
        super(name);
    }
}
