/*
 * Stand-in for the Cosmic platform interface kd.bos.dataentity.metadata.IDataEntityType, written from this
 * project's callers; not Kingdee's code.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    String getAlias();

    String getDBRouteKey();

    DataEntityPropertyCollection getProperties();
}
