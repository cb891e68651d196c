/*
 * Abstract statement that binds parameters by position or by name, then runs as a query returning
 * a DaldanorResultSet, an insert, an update, a delete or a batch. Subclasses supply every binding
 * and execution method. This class only routes setTime to setTimestamp and gives setFetchSize an
 * empty default.
 */
package daldanor.common.persistance;

import java.sql.SQLException;
import java.util.List;

public abstract class DaldanorPreparedStatement implements AutoCloseable {
    /**
     * Holds the statement's SQL for subclasses; nothing in this class assigns it.
     */
    protected String commandSql;
    public abstract void setInt(int parameterIndex, int x) throws SQLException;
    /**
     * The name-based setters take boxed types such as Integer, Long and Double, so a null can
     * reach the implementation, while the index-based ones take primitives.
     */
    public abstract void setInt(String parameterName, Integer x) throws SQLException;
    public abstract void setString(int parameterIndex, String x) throws SQLException;
    public abstract void setString(String parameterName, String x) throws SQLException;
    public abstract void setLong(int parameterIndex, long x) throws SQLException;
    public abstract void setLong(String parameterName, Long x) throws SQLException;
    public abstract void setDouble(int parameterIndex, double x) throws SQLException;
    public abstract void setDouble(String parameterName, Double x) throws SQLException;
    public abstract void setTimestamp(int parameterIndex, java.util.Date x) throws SQLException;
    public abstract void setTimestamp(String parameterName, java.util.Date value) throws SQLException;
    public abstract void setDate(int parameterIndex, java.util.Date x) throws SQLException;
    public abstract void setDate(String parameterName, java.util.Date value) throws SQLException;
    public abstract void setObject(int parameterIndex, Object x) throws SQLException;
    public abstract void setObject(String parameterName, Object value) throws SQLException;
    public abstract void setEntity(int parameterIndex, Entity<?> value) throws SQLException;
    public abstract void setEntity(String parameterName, Entity<?> value) throws SQLException;
    public abstract void setEntityId(int parameterIndex, int x) throws SQLException;
    public abstract void setEntityId(String parameterName, int id) throws SQLException;
    public abstract void setEnum(int parameterIndex, EnumPersistente x)  throws SQLException;
    public abstract void setEnum(String parameterName, EnumPersistente value) throws SQLException;
    public abstract void setBytes(int parameterIndex, byte[] b) throws SQLException;
    public abstract void setBytes(String parameterName,byte[] value) throws SQLException;
    public abstract void setJson(int parameterIndex, String x) throws SQLException;
    public abstract void setJson(String parameterName, String value) throws SQLException;
    /**
     * Booleans can be bound only by name; there is no index overload.
     */
    public abstract void setBoolean(String parameterName, boolean value) throws SQLException;
    
    public abstract DaldanorResultSet executeQuery() throws SQLException;
	public abstract void executeInsert() throws SQLException;
	public abstract int executeUpdate() throws SQLException;
	public abstract int executeDelete()  throws SQLException;
	public abstract void addBatch() throws SQLException;
	/**
	 * Returns a List of Integer rather than the int array that plain JDBC batches give.
	 */
	public abstract List<Integer> executeBatch() throws SQLException;
	/**
	 * Takes parameter names as varargs; how they map to positions is up to the implementation.
	 */
	public abstract void setParametersIndexes(String... names);
	public abstract void setInsert(boolean b);
	public abstract boolean isInsert();
	
	
	/* JDBC compatibility */
	public void setTime(int parameterIndex, java.util.Date value) throws SQLException {
		setTimestamp(parameterIndex, value);
	}
	
	public void setTime(String parameterName, java.util.Date value) throws SQLException {
		setTimestamp(parameterName, value);
	}

    public abstract void close() throws SQLException;
	/**
	 * Does nothing by default, so a fetch-size hint has no effect unless a subclass overrides
	 * this.
	 */
	public void setFetchSize(int fetchSize) throws SQLException { };
}
