/*
 * Stand-in for the Cosmic platform interface kd.bos.dataentity.metadata.IDataEntityProperty, written from
 * this project's callers; not Kingdee's code.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    int getOrdinal();
}
