/*
 * Stand-in for the Cosmic platform interface kd.bos.db.ResultSetHandler, written from this project's
 * callers; not Kingdee's code.
 */
package kd.bos.db;

import java.sql.ResultSet;

@FunctionalInterface
public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws Exception;
}
