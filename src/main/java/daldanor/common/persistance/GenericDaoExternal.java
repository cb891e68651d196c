/*
 * Generic base for table-specific data access objects. A subclass sets tableName, fields and
 * keyLen, with the key columns first in fields, and supplies resultSetToEntity and, for writes,
 * bindFields. From those settings the base class builds insert, update, delete and key-lookup SQL
 * on first use and caches the prepared statements in fields until close releases them, so the
 * settings must be in place before the first write or lookup. Reads create entities through the
 * entity class's no-arg constructor and fill them through resultSetToEntity, and SQL failures are
 * rethrown as ApplicationException or UserException.
 */
package daldanor.common.persistance;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;

import java.lang.reflect.ParameterizedType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class GenericDaoExternal<T> {

	/**
	 * Read from the runtime class's generic superclass, so the concrete DAO must directly extend
	 * GenericDaoExternal with a concrete type argument: class XDao extends GenericDaoExternal<X>
	 * yields X, while a raw or indirect superclass makes the ParameterizedType cast fail during
	 * construction.
	 */
	@SuppressWarnings("unchecked")
	private Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

	
	protected DaoManagerExternal daoManager;
	/**
	 * Shared by insert and batchInsert; whichever prepares it first decides whether generated keys
	 * are requested, because both preparers skip building once it is non-null.
	 */
	protected DaldanorPreparedStatement stInsert;
	protected DaldanorPreparedStatement stUpdate;
	protected DaldanorPreparedStatement stDelete;
	protected DaldanorPreparedStatement stFind;
	protected DaldanorPreparedStatement stLogPdv;
	protected String tableName;
	protected String[] fields;
	/**
	 * Count of leading entries in fields that form the key; prepareKey, the update parameter
	 * order, find and deleteById all rely on it.
	 */
	protected int keyLen;

	abstract protected void resultSetToEntity(final DaldanorResultSet rs, final T entity) throws SQLException;

	protected GenericDaoExternal(DaoManagerExternal daoManager) {
		this.daoManager = daoManager;

		// init runs inside the base constructor, so a subclass override executes before the
		// subclass's own field initializers and constructor body.
		init();
	}

	protected void init() {
	}

	public void initialize() {
	}

	public void close() {
		// A single try wraps all five closes, so an exception from one leaves the later statements
		// open; it is printed, not rethrown.
		try {
			if (stInsert != null)
				stInsert.close();
			if (stUpdate != null)
				stUpdate.close();
			if (stDelete != null)
				stDelete.close();
			if (stFind != null)
				stFind.close();
			if (stLogPdv != null)
				stLogPdv.close();
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	protected DaldanorConnection conn() {
		return daoManager.getConnection();
	}

	/**
	 * Default for DAOs that do not support writes; insert, update and batchInsert reach this and
	 * fail unless a subclass overrides it.
	 */
	protected void bindFields(final DaldanorPreparedStatement stInsertUpdate, final T entity) throws SQLException {
		throw new ApplicationException("Operação não suportada para a tabela: " + this.tableName);	
	}

	public T firstResult(final String filter) {
		// Loads every matching row and keeps only the first, or returns null when nothing matches.
		final List<T> lst = this.list(filter);

		if (lst.size() == 0) {
			return null;
		}
		
		return lst.get(0);
	}
	
	/**
	 * Runs caller-supplied SQL as is and maps every row; the statement is logged only after all
	 * rows are read.
	 */
	public List<T> listSQL(final String sql) {
		try (DaldanorPreparedStatement stList = conn().prepareStatement(sql); 
			 DaldanorResultSet rs = stList.executeQuery()) {

			final List<T> ret = new ArrayList<T>();
			while (rs.next()) {
				final T entity = entityClass.newInstance();
				resultSetToEntity(rs, entity);
				ret.add(entity);
			}

			DaldanorLogger.logDebuggerDao(tableName, stList.commandSql);

			return ret;
		} catch (final SQLException | InstantiationException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
	}

	private void prepareInsert() throws SQLException {
		if (stInsert == null) {
			String fieldsComma = "";
			String params = "";

			// Builds matching column and placeholder lists, e.g. fields {id, nome} gives "insert
			// into T (id,nome) values (?,?)".
			for (int i = 0; i < fields.length; i++) {
				if (i > 0) {
					if (!fieldsComma.equals("")) {
						fieldsComma += ",";
						params += ",";
					}
				}
				fieldsComma += fields[i];
				params += "?";
			}

			final String sql = "insert into " + tableName + " (" + fieldsComma + ") values (" + params + ")";

			this.stInsert = conn().prepareStatement(sql);
			this.stInsert.setInsert(true);

			final String[] parameters = new String[fields.length];
			System.arraycopy(fields, 0, parameters, 0, fields.length);

			this.stInsert.setParametersIndexes(fields);
		}
	}

	/**
	 * The filter text is concatenated into the SQL, and the result only says whether at least one
	 * row matches.
	 */
	public boolean exists(final String filter) {
		final String sql = "select * from " + tableName + " where " + filter + " limit 1";

		try (DaldanorPreparedStatement stList = conn().prepareStatement(sql);
			 DaldanorResultSet rs = stList.executeQuery()) {
			return rs.next();
		} catch (final SQLException e) {
			throw new UserException(e);
		}
	}

	
	/**
	 * Always includes fields[0], then one more column per remaining key position, e.g. keyLen 2
	 * with fields {a, b, c} gives "a=? and b=?".
	 */
	private String prepareKey() {
		String ret = fields[0] + "=?";
		for (int i = 1; i < keyLen; i++) {
			ret += " and " + fields[i] + "=?";
		}
		return ret;
	}

	/**
	 * Example: fields {id, nome, valor} with keyLen 1 gives "update T set nome=?, valor=? where
	 * id=?", and the parameter name order becomes {nome, valor, id} to match the placeholders.
	 */
	protected void prepareUpdate() throws SQLException {
		if (stUpdate == null) {
			String set = null;
			for (int i = keyLen; i < fields.length; i++) {
				final String f = fields[i];
				if (set == null) {
					set = f + "=?";
				} else {
					set += ", " + f + "=?";
				}
			}
			
			final String sql = "update " + tableName + " set " + set + " where " + prepareKey();
			
			this.stUpdate = conn().prepareStatement(sql);
			this.stUpdate.setInsert(false);
			
			// non-key fields are bound first, followed by the key fields of the where clause
			final String[] parameters = new String[fields.length];
			System.arraycopy(fields, keyLen, parameters, 0, fields.length - keyLen);
			System.arraycopy(fields, 0, parameters, fields.length - keyLen, keyLen);
			
			this.stUpdate.setParametersIndexes(parameters);
		}
	}

	protected void prepareDelete() throws SQLException {
		if (stDelete == null) {
			final String sql = "delete from " + tableName + " where " + prepareKey();
			stDelete = conn().prepareStatement(sql);
		}
	}

	private void prepareFind() throws SQLException {
		if (stFind == null) {
			final String sql = "select * from " + tableName + " where " + prepareKey();
			stFind = conn().prepareStatement(sql);
		}
	}

	public void insert(final T entity) {
		try {
			prepareInsert();
			bindFields(stInsert, entity);
			
			// MySQL goes through executeUpdate; every other database uses executeInsert.
			if (daoManager.getBanco().equals(Banco.MYSQL)) {
				stInsert.executeUpdate();
			}
			else {
				stInsert.executeInsert();
			}
				
			DaldanorLogger.logDebuggerDao(tableName, stInsert.commandSql);
		} catch (final SQLException e) {
			// unique constraint violations (ORA-00001) are ignored
			if (e.getMessage() != null && e.getMessage().contains("ORA-00001"))
				return;
			throw new UserException(e);
		}
	}			

	public void update(final T entity) {
		try {
			prepareUpdate();
			bindFields(stUpdate, entity);
			stUpdate.executeUpdate();

			DaldanorLogger.logDebuggerDao(tableName, stUpdate.commandSql);
		} catch (final SQLException e) {
			throw new UserException(e);
		}
	}

	/**
	 * Values are bound positionally in key order, so at least keyLen values must be passed; Date
	 * values go through setDate, everything else through setObject.
	 */
	public void deleteById(final Object... id) {
		try {
			prepareDelete();
			for (int i = 0; i < keyLen; i++) {
				if (id[i] instanceof Date) {
					stDelete.setDate(i + 1, (Date) id[i]);
				} else {
					stDelete.setObject(i + 1, id[i]);
				}
			}
			stDelete.executeDelete();

			DaldanorLogger.logDebuggerDao(tableName, stDelete.commandSql);
		} catch (final SQLException e) {
			// A message containing "violates foreign key" is turned into a user message about the
			// record having dependents.
			if (e.getMessage().contains("violates foreign key"))
				throw new UserException("Não foi possível deletar o registro devido o mesmo possuir dependências");

			throw new UserException(e);
		}
	}

	public void delete(final T entity) {
		deleteById(entity);
	}

	/**
	 * Only the first row is mapped; null is returned when the key matches nothing. The statement
	 * is logged before rows are read.
	 */
	public T find(final Object... id) {
		try {
			prepareFind();
			for (int i = 0; i < keyLen; i++) {
				stFind.setObject(i + 1, id[i]);
			}
			
			try (DaldanorResultSet rs = stFind.executeQuery()) {
				DaldanorLogger.logDebuggerDao(tableName, stFind.commandSql);

				T ret = null;
				if (rs.next()) {
					ret = entityClass.newInstance();
					resultSetToEntity(rs, ret);
				}
				return ret;
			}
		} catch (final SQLException | InstantiationException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
	}
	
	public T findByAttribute(final String attr, final Object value) {
		// attr is concatenated into the SQL while value is bound as a parameter; the first
		// matching row or null is returned.
		final String sql = "select * from " + tableName + " where " + attr + " = ?";

		try (DaldanorPreparedStatement stFindAttrs = conn().prepareStatement(sql)) {
			stFindAttrs.setObject(1, value);
			
			try (DaldanorResultSet rs = stFindAttrs.executeQuery()) {
				DaldanorLogger.logDebuggerDao(tableName, stFindAttrs.commandSql);

				T ret = null;
				if (rs.next()) {
					ret = entityClass.newInstance();
					resultSetToEntity(rs, ret);
				}
				return ret;
			}
		} catch (final SQLException | InstantiationException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
	}	
	
	// attributesValues holds alternating attribute names and values
	public T findByAttributes(final Object... attributesValues) {
		try {
			final StringBuilder sb = new StringBuilder();		
			
			sb.append("select * from " + tableName + " where ");
			
			// Example: ("nome", "x", "ativo", true) builds "where nome = ? and ativo = ? " and
			// binds "x" and true to parameters 1 and 2.
			for (int i = 0; i < attributesValues.length; i+=2) {
				final String attr = attributesValues[i].toString();
				
				if (i > 0) {
					sb.append("and ");
				}
				
				sb.append(attr + " = ? ");
			}

			try (DaldanorPreparedStatement stFindByAttributes = conn().prepareStatement(sb.toString())) {
				for (int i = 0; i < attributesValues.length; i+=2) {
					// Value i+1 goes to parameter i/2+1; an odd-length argument list reaches past
					// the array end here.
					stFindByAttributes.setObject((i/2) + 1, attributesValues[i + 1]);
				}
				
				try (DaldanorResultSet rs = stFindByAttributes.executeQuery()) {
					DaldanorLogger.logDebuggerDao(tableName, stFindByAttributes.commandSql);
	
					T ret = null;
					if (rs.next()) {
						ret = entityClass.newInstance();
						resultSetToEntity(rs, ret);
					}
					return ret;
				}
			}
		} catch (final SQLException | InstantiationException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
	}	
	
	public List<T> list(final String filter) {
		// A null filter lists the whole table.
		final String sql = "select * from " + tableName + (filter != null ? " where " + filter : "");

		try (DaldanorPreparedStatement stList = conn().prepareStatement(sql)) {
			try (DaldanorResultSet rs = stList.executeQuery()) {
				final List<T> ret = new ArrayList<T>();
				while (rs.next()) {
					final T entity = entityClass.newInstance();
					resultSetToEntity(rs, entity);
					ret.add(entity);
				}

				DaldanorLogger.logDebuggerDao(tableName, stList.commandSql);

				return ret;
			}
		} catch (final SQLException | InstantiationException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
	}
	

	/**
	 * Same SQL as prepareInsert, but the statement is opened with Statement.RETURN_GENERATED_KEYS.
	 */
	private void prepareBatchInsert() throws SQLException {
		if (stInsert == null) {
			String fieldsComma = "";
			String params = "";

			for (int i = 0; i < fields.length; i++) {
				if (i > 0) {
					if (!fieldsComma.equals("")) {
						fieldsComma += ",";
						params += ",";
					}
				}
				fieldsComma += fields[i];
				params += "?";
			}

			final String sql ="insert into " + tableName + " (" + fieldsComma + ") values (" + params + ")";

			this.stInsert = conn().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			this.stInsert.setInsert(true);

			final String[] parameters = new String[fields.length];
			System.arraycopy(fields, 0, parameters, 0, fields.length);

			this.stInsert.setParametersIndexes(parameters);
		}
	}

	// executes the batch every 100 entities and at the end of the list
	public void batchInsert(List<T> entities) {
		try {
			int currentBatch = 0;
			
			for (T entity : entities) {
				// Called for each entity but builds the statement only while stInsert is null.
				prepareBatchInsert();
				bindFields(stInsert, entity);
				
				stInsert.addBatch();
				
				currentBatch++;
				// Example: 250 entities execute at 100, 200 and 250; an empty list executes
				// nothing.
				if (currentBatch % 100 == 0 || currentBatch == entities.size()) {
					stInsert.executeBatch();
				}
			}
		} catch (final SQLException e) {
			throw new UserException(e);
		}
	}

	/**
	 * Bypasses the wrapper and uses the underlying JDBC connection, so the query is not logged.
	 */
	public List<Map<String, Object>> listView(String sql) {
		try (PreparedStatement stList = conn().getConnection().prepareStatement(sql)) {
			try (ResultSet rs = stList.executeQuery()) {
				final List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();

				final ResultSetMetaData md = rs.getMetaData();

				while (rs.next()) {
					final Map<String, Object> rec = new HashMap<String, Object>();

					for (int i = 0; i < md.getColumnCount(); i++) {
						final String col = md.getColumnLabel(i + 1);
						// Keys are lower-cased column labels; values are fetched by label, which
						// under JDBC returns the first column carrying that label when labels
						// repeat.
						rec.put(col.toLowerCase(), rs.getObject(col));
					}
					ret.add(rec);
				}

				return ret;
			}
		} catch (final SQLException e) {
			throw new ApplicationException(e);
		}
	}
}
