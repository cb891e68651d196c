/*
 * Adapts sqlite-jdbc to the Daldanor persistence interfaces. createConnection wraps a JDBC
 * connection, and each prepareStatement call wraps the JDBC statement in SqlitePreparedStatement.
 * That class maps named parameters to positions and converts Date, Boolean, enum and entity values
 * before binding. executeQuery returns a SqliteResultSet, which turns stored milliseconds back
 * into Date. Named setters work only after setParametersIndexes has been called on the same
 * statement.
 */
package daldanor.persistence;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.Entity;
import daldanor.common.persistance.EnumPersistente;
import daldanor.common.persistance.MetadataBuilder;
import daldanor.common.persistance.MetadataBuilderImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Opens the PDV's SQLite files (sqlite-jdbc). Dates are kept as milliseconds and booleans as 1/0; a statement's
 * parameters are set by position or, after setParametersIndexes, by the name of the column at that position.
 */
public class ConnectionFactory {

	/**
	 * The path is appended to the JDBC prefix, so "/pdv/dados.db" opens
	 * "jdbc:sqlite:/pdv/dados.db". A driver SQLException is rethrown as EnvironmentException, with
	 * the path in the message.
	 */
	public static DaldanorConnection createConnection(String path) {
		try {
			return new SqliteConnection(DriverManager.getConnection("jdbc:sqlite:" + path));
		} catch (SQLException e) {
			throw new EnvironmentException("Não foi possível abrir o banco " + path, e);
		}
	}

	private static class SqliteConnection implements DaldanorConnection {
		private final Connection connection;
		/**
		 * Milliseconds at the moment the wrapper is built, which getCreated returns.
		 */
		private final long created = System.currentTimeMillis();
		/**
		 * Each connection gets its own MetadataBuilderImpl, returned by getMetadataBuilder.
		 */
		private final MetadataBuilder metadataBuilder = new MetadataBuilderImpl();

		SqliteConnection(Connection connection) {
			this.connection = connection;
		}

		@Override
		public DaldanorPreparedStatement prepareStatement(String commandSql) throws SQLException {
			return new SqlitePreparedStatement(commandSql, connection.prepareStatement(commandSql));
		}

		@Override
		public DaldanorPreparedStatement prepareStatement(String commandSql, int returnGeneratedKeys) throws SQLException {
			return new SqlitePreparedStatement(commandSql, connection.prepareStatement(commandSql, returnGeneratedKeys));
		}

		@Override
		public Connection getConnection() {
			return connection;
		}

		@Override
		public void close() throws SQLException {
			connection.close();
		}

		@Override
		public void commit() throws SQLException {
			// JDBC rejects commit on a connection in auto-commit mode, and there each statement is
			// already committed, so the call is skipped. rollback below uses the same guard.
			if (!connection.getAutoCommit())
				connection.commit();
		}

		@Override
		public void rollback() throws SQLException {
			if (!connection.getAutoCommit())
				connection.rollback();
		}

		@Override
		public void setEmp(int idEmp) {
			// a PDV database holds a single company
		}

		@Override
		public long getCreated() {
			return created;
		}

		@Override
		public MetadataBuilder getMetadataBuilder() {
			return metadataBuilder;
		}
	}

	private static class SqlitePreparedStatement extends DaldanorPreparedStatement {
		private final PreparedStatement statement;
		/**
		 * Starts empty, so a named setter called before setParametersIndexes fails in index with
		 * "Parâmetro não encontrado".
		 */
		private String[] names = new String[0];
		/**
		 * Only stored and returned by isInsert; executeInsert does not read it.
		 */
		private boolean insert;

		SqlitePreparedStatement(String commandSql, PreparedStatement statement) {
			// commandSql is a field of the DaldanorPreparedStatement base class, kept so the SQL
			// text is available beside the JDBC statement.
			this.commandSql = commandSql;
			this.statement = statement;
		}

		/**
		 * A case-insensitive linear search that returns the 1-based JDBC position. With names
		 * {"id", "nome"}, "NOME" gives 2. If a name appears twice, the first occurrence wins.
		 */
		private int index(String name) throws SQLException {
			for (int i = 0; i < names.length; i++) {
				if (name.equalsIgnoreCase(names[i]))
					return i + 1;
			}
			throw new SQLException("Parâmetro não encontrado: " + name);
		}

		@Override
		public void setInt(int parameterIndex, int x) throws SQLException {
			statement.setInt(parameterIndex, x);
		}

		@Override
		public void setInt(String parameterName, Integer x) throws SQLException {
			// Boxed values go through setObject, so a null Integer, Long or Double is bound as
			// null instead of failing on unboxing.
			setObject(index(parameterName), x);
		}

		@Override
		public void setString(int parameterIndex, String x) throws SQLException {
			statement.setString(parameterIndex, x);
		}

		@Override
		public void setString(String parameterName, String x) throws SQLException {
			setString(index(parameterName), x);
		}

		@Override
		public void setLong(int parameterIndex, long x) throws SQLException {
			statement.setLong(parameterIndex, x);
		}

		@Override
		public void setLong(String parameterName, Long x) throws SQLException {
			setObject(index(parameterName), x);
		}

		@Override
		public void setDouble(int parameterIndex, double x) throws SQLException {
			statement.setDouble(parameterIndex, x);
		}

		@Override
		public void setDouble(String parameterName, Double x) throws SQLException {
			setObject(index(parameterName), x);
		}

		@Override
		public void setTimestamp(int parameterIndex, Date x) throws SQLException {
			// A null Date becomes a SQL NULL. Any other Date is stored as its epoch milliseconds
			// in an integer column, so new Date(1000) is written as 1000, the form getTimestamp
			// reads back.
			if (x == null)
				statement.setNull(parameterIndex, Types.TIMESTAMP);
			else
				statement.setLong(parameterIndex, x.getTime());
		}

		@Override
		public void setTimestamp(String parameterName, Date value) throws SQLException {
			setTimestamp(index(parameterName), value);
		}

		@Override
		public void setDate(int parameterIndex, Date x) throws SQLException {
			// Dates use the same millisecond storage, so the time of day is kept, not truncated.
			setTimestamp(parameterIndex, x);
		}

		@Override
		public void setDate(String parameterName, Date value) throws SQLException {
			setTimestamp(parameterName, value);
		}

		@Override
		public void setObject(int parameterIndex, Object x) throws SQLException {
			// Date is tested first, so java.sql subclasses of Date are also stored as
			// milliseconds. A value that is both an EnumPersistente and an Entity takes the enum
			// branch, because that test comes first. Anything else, null included, goes to the
			// driver as is.
			if (x instanceof Date)
				setTimestamp(parameterIndex, (Date) x);
			else if (x instanceof Boolean)
				statement.setInt(parameterIndex, (Boolean) x ? 1 : 0);
			else if (x instanceof EnumPersistente)
				setEnum(parameterIndex, (EnumPersistente) x);
			else if (x instanceof Entity)
				setEntity(parameterIndex, (Entity<?>) x);
			else
				statement.setObject(parameterIndex, x);
		}

		@Override
		public void setObject(String parameterName, Object value) throws SQLException {
			setObject(index(parameterName), value);
		}

		@Override
		public void setEntity(int parameterIndex, Entity<?> value) throws SQLException {
			// Only the entity's id is stored. A null entity is bound as null.
			statement.setObject(parameterIndex, value == null ? null : value.getId());
		}

		@Override
		public void setEntity(String parameterName, Entity<?> value) throws SQLException {
			setEntity(index(parameterName), value);
		}

		@Override
		public void setEntityId(int parameterIndex, int x) throws SQLException {
			// An id of 0 means no related entity and is written as NULL, so 0 never reaches the
			// column.
			if (x == 0)
				statement.setNull(parameterIndex, Types.INTEGER);
			else
				statement.setInt(parameterIndex, x);
		}

		@Override
		public void setEntityId(String parameterName, int id) throws SQLException {
			setEntityId(index(parameterName), id);
		}

		@Override
		public void setEnum(int parameterIndex, EnumPersistente x) throws SQLException {
			statement.setObject(parameterIndex, x == null ? null : x.getCodigo());
		}

		@Override
		public void setEnum(String parameterName, EnumPersistente value) throws SQLException {
			setEnum(index(parameterName), value);
		}

		@Override
		public void setBytes(int parameterIndex, byte[] b) throws SQLException {
			statement.setBytes(parameterIndex, b);
		}

		@Override
		public void setBytes(String parameterName, byte[] value) throws SQLException {
			setBytes(index(parameterName), value);
		}

		@Override
		public void setJson(int parameterIndex, String x) throws SQLException {
			statement.setString(parameterIndex, x);
		}

		@Override
		public void setJson(String parameterName, String value) throws SQLException {
			setJson(index(parameterName), value);
		}

		@Override
		public void setBoolean(String parameterName, boolean value) throws SQLException {
			// Writes 1 or 0 directly, the same encoding setObject uses for Boolean.
			statement.setInt(index(parameterName), value ? 1 : 0);
		}

		@Override
		public DaldanorResultSet executeQuery() throws SQLException {
			return new SqliteResultSet(statement.executeQuery());
		}

		@Override
		public void executeInsert() throws SQLException {
			// The update count is discarded, and generated keys are not read here.
			statement.executeUpdate();
		}

		@Override
		public int executeUpdate() throws SQLException {
			return statement.executeUpdate();
		}

		@Override
		public int executeDelete() throws SQLException {
			return statement.executeUpdate();
		}

		@Override
		public void addBatch() throws SQLException {
			statement.addBatch();
		}

		/**
		 * Copies the driver's int[] of update counts into a list, keeping the order in which the
		 * batches were added.
		 */
		@Override
		public List<Integer> executeBatch() throws SQLException {
			List<Integer> ret = new ArrayList<>();
			for (int count : statement.executeBatch())
				ret.add(count);
			return ret;
		}

		@Override
		public void setParametersIndexes(String... names) {
			// The array is stored by reference. Element i names parameter i + 1, and a later call
			// replaces the whole mapping.
			this.names = names;
		}

		@Override
		public void setInsert(boolean b) {
			insert = b;
		}

		@Override
		public boolean isInsert() {
			return insert;
		}

		@Override
		public void close() throws SQLException {
			statement.close();
		}
	}

	private static class SqliteResultSet implements DaldanorResultSet {
		private final ResultSet resultSet;

		SqliteResultSet(ResultSet resultSet) {
			this.resultSet = resultSet;
		}

		@Override
		public boolean next() throws SQLException {
			return resultSet.next();
		}

		@Override
		public int getInt(String columnLabel) throws SQLException {
			return resultSet.getInt(columnLabel);
		}

		@Override
		public double getDouble(String columnLabel) throws SQLException {
			return resultSet.getDouble(columnLabel);
		}

		@Override
		public String getString(String columnLabel) throws SQLException {
			return resultSet.getString(columnLabel);
		}

		@Override
		public Date getTimestamp(String columnLabel) throws SQLException {
			// The raw value is read first. Numbers are the milliseconds written by setTimestamp,
			// while other stored forms, such as text, fall back to the driver's own timestamp
			// parsing. A stored 1000 comes back as new Date(1000).
			Object value = resultSet.getObject(columnLabel);
			if (value == null)
				return null;
			if (value instanceof Number)
				return new Date(((Number) value).longValue());
			Timestamp ts = resultSet.getTimestamp(columnLabel);
			return ts == null ? null : new Date(ts.getTime());
		}

		@Override
		public boolean getBoolean(String columnLabel) throws SQLException {
			// Relies on the driver's conversion of the stored 1/0 written by setBoolean and
			// setObject.
			return resultSet.getBoolean(columnLabel);
		}

		@Override
		public long getLong(String columnLabel) throws SQLException {
			return resultSet.getLong(columnLabel);
		}

		@Override
		public Object getObject(String columnLabel) throws SQLException {
			Object value = resultSet.getObject(columnLabel);
			// the driver boxes with new Integer; Integer.valueOf gives the shared box (-128 to 127), as the id comparisons with == expect
			return value instanceof Integer ? Integer.valueOf((Integer) value) : value;
		}

		@Override
		public byte[] getBytes(String columnLabel) throws SQLException {
			return resultSet.getBytes(columnLabel);
		}

		@Override
		public String getJson(String columnLabel) throws SQLException {
			// JSON is kept as plain text, the counterpart of setJson.
			return resultSet.getString(columnLabel);
		}

		@Override
		public ResultSetMetaData getMetadata() throws SQLException {
			return resultSet.getMetaData();
		}

		@Override
		public void close() throws SQLException {
			resultSet.close();
		}
	}
}
