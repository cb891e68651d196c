/*
 * Row cursor: next moves to the following row, and the getters read columns of the current row by
 * label only, never by index. Timestamps come back as java.util.Date and JSON columns as plain
 * strings.
 */
package daldanor.common.persistance;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public interface DaldanorResultSet extends AutoCloseable {
    boolean next() throws SQLException;

    int getInt(String columnLabel) throws SQLException;

    double getDouble(String columnLabel) throws SQLException;

    String getString(String columnLabel) throws SQLException;

    java.util.Date getTimestamp(String columnLabel) throws SQLException;

    boolean getBoolean(String columnLabel) throws SQLException;
    
    long getLong(String columnLabel) throws SQLException;
    
    Object getObject(String columnLabel) throws SQLException;
    
    byte[] getBytes(String columnLabel) throws SQLException;
    
    String getJson(String columnLabel) throws SQLException;
    
    ResultSetMetaData getMetadata() throws SQLException;
    void close() throws SQLException;
}
