/*
 * Common contract for the table providers: IDs are passed as strings, and every operation may
 * throw SQLException to the caller.
 */
package com.sina.weibocamera.model.database;

import java.sql.SQLException;
import java.util.List;

public interface IDataProvider<T> {
    void insert(T obj) throws SQLException;
    T query(String ID) throws SQLException;
    List<T> queryAll() throws SQLException;
    void delete(T obj) throws SQLException;
    void update(T obj) throws SQLException;
    void clearTable() throws SQLException;
}
