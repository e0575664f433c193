/*
 * Stand-in for the Cosmic platform class kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty,
 * written from this project's callers; not Kingdee's code.
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {

    private static final long serialVersionUID = 1L;
}
