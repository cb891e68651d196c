/*
 * Wraps a JDBC Connection behind a narrower contract: statements come back as
 * DaldanorPreparedStatement, transactions end by explicit commit or rollback, and the raw
 * Connection stays reachable.
 */
package daldanor.common.persistance;

import java.sql.Connection;
import java.sql.SQLException;

public interface DaldanorConnection extends AutoCloseable {
    DaldanorPreparedStatement prepareStatement(String commandSql) throws SQLException;
    DaldanorPreparedStatement prepareStatement(String commandSql, int returnGeneratedKeys) throws SQLException;
    Connection getConnection();
    void close() throws SQLException;
    void commit() throws SQLException;
    void rollback() throws SQLException;
    void setEmp(int idEmp);
    long getCreated();
    MetadataBuilder getMetadataBuilder(); // metadados de banco
}
