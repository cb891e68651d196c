/*
 * Generic base for table-backed data access objects. The constructor reads the entity and key
 * classes from the subclass's type arguments, derives the table name, and loads column and index
 * metadata either from the metadata builder's shared per-class map or by querying the database,
 * which then fills that map. The insert, update, delete and find statements are prepared on first
 * use, kept in fields, reused under a lock on each statement, and released by close. Writes bind
 * entity fields to columns found by case-insensitive name match in the column metadata, and reads
 * copy columns back into fields the same way. The same metadata also drives generating CREATE
 * TABLE and CREATE INDEX statements on another connection and bulk-copying filtered rows into
 * another DAO.
 */
package daldanor.common.persistance;

import static daldanor.common.log.DaldanorLogger.error;
import static daldanor.common.log.DaldanorLogger.logDebuggerDao;
import static daldanor.common.persistance.Dao.getAppType;
import static daldanor.common.persistance.Dao.getKeyPreffix;
import static daldanor.common.utils.Reflections.getAllFields;
import static daldanor.common.utils.Reflections.getPropertyType;
import static daldanor.common.utils.Reflections.getValue;
import static daldanor.common.utils.Reflections.setValue;
import static daldanor.common.utils.StringUtil.nullOrEmpty;
import static daldanor.common.utils.Utils.nvl;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.MetadataBuilder.FieldMapper;
import daldanor.common.persistance.MetadataBuilder.IndexMapper;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils.Supplier;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * A subclass must extend GenericDao directly with concrete type arguments, because the constructor
 * casts getGenericSuperclass() to ParameterizedType to read them.
 */
public abstract class GenericDao<T extends Entity<K>, K> {

	/**
	 * Subclasses can use these as boolean parameter values: for the PDV app type they are the
	 * integers 1 and 0, otherwise the strings "true" and "false".
	 */
	protected final Object paramTrue = Dao.getAppType() == AppType.PDV ?  1 : "true";
	protected final Object paramFalse = Dao.getAppType() == AppType.PDV ?  0 : "false";

	private Class<T> entityClass;
	private Class<K> keyClass;
	protected DaoManager daoManager;
	/**
	 * Each statement is null until its prepare method builds it. Once built, its SQL text is
	 * fixed. close() closes it and sets it back to null, so the next prepare rebuilds it.
	 */
	protected DaldanorPreparedStatement stInsert, stUpdate, stDelete, stFind, stFindKey, stLogPdv;
	protected String tableName;
	protected String keyName;
	/**
	 * Passed to SeqManager.next when a new id is drawn. Its value comes from outside this class.
	 */
	protected String maxIdFilter;
	/**
	 * Set by geraDadosCargaTabela just before the load query runs, so an overriding
	 * getFiltroCargaTabela can read it.
	 */
	protected Entity<?> entityFiltro;

	/**
	 * -1 means the counter has not yet been seeded from the table. getNextSuffix seeds it on first
	 * use, and close() resets it.
	 */
	private long localKeySuffix = -1;

	private MetadataBuilder metaDataBuilder;
	/**
	 * The first list holds the column metadata (a) and the second the index metadata (b). The pair
	 * is stored per entity class in the metadata builder's field map, so DAOs for the same entity
	 * can share it.
	 */
	private Tuple2<List<FieldMapper>,List<IndexMapper>> mapDbField ;

	/**
	 * Every binding, reading and SQL-building loop matches entity fields against this list. An
	 * entity field with no entry here is never written or read.
	 */
	private List<FieldMapper> fieldsMetaDada = new ArrayList<>();
	private List<IndexMapper> indexesMetaData = new ArrayList<>();

	/**
	 * Each callback, when set, runs after its statement executes successfully, while the
	 * statement's lock is still held.
	 */
	private Supplier<?> onAfterInsert;
	private Supplier<?> onAfterUpdate;
	private Supplier<?> onAfterDelete;

	public abstract DbType getDbType();

	@SuppressWarnings({ "unchecked" })
	protected GenericDao(DaoManager daoManager) {
		// Argument 0 is T and argument 1 is K. For example, a class FooDao extends GenericDao<Foo,
		// Integer> yields Foo.class and Integer.class.
		this.entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		this.keyClass = (Class<K>) ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[1];
		this.daoManager = daoManager;
		// getTableName reads entityClass, so it has to run after the assignments above.
		this.tableName = getTableName();
		this.metaDataBuilder = this.conn().getMetadataBuilder();
		mapDbField = this.metaDataBuilder.getFieldMap().get(this.entityClass);
		

		// A cached entry whose index list is empty counts as missing, so criaFields queries the
		// database again.
		if(mapDbField == null || mapDbField.b.size() == 0) {
			criaFields();
		}else {
			fieldsMetaDada.addAll(mapDbField.a);
			indexesMetaData.addAll(mapDbField.b);
		}
		
	
		
	}
	/**
	 * Returns the column name as the metadata spells it. For example, "NOME" returns "nome" when
	 * the metadata holds "nome". Throws UserException when no column matches.
	 */
	protected String getFieldNameMetadata(String fieldName) {		
			for (FieldMapper field : fieldsMetaDada) {
				String fieldNameLocal = null;
				if (fieldName.equalsIgnoreCase(field.getFieldName())) {
					fieldNameLocal = field.getFieldName();
					return fieldNameLocal;
				}
			}
			throw new UserException("Campo não encontrado: " + fieldName);
	}
	/**
	 * Asks the metadata builder for this table's columns and indexes, passing the entity's fields.
	 * The result is stored locally and cached per entity class only when at least one column came
	 * back. Any exception is printed and wrapped in ApplicationException.
	 */
	private void criaFields() {
		try {
			Tuple2<List<FieldMapper>, List<IndexMapper>> retorno = new Tuple2<List<FieldMapper>, List<IndexMapper>>(new ArrayList<>(), new ArrayList<>());
			retorno = this.metaDataBuilder.listFields(conn(), tableName, getAllFields(entityClass));
			
			if(retorno != null) {
				List<FieldMapper> fields =  retorno.a;
				List<IndexMapper> indexes = retorno.b;
				if (fields.size() > 0) {
					fieldsMetaDada.addAll(fields);
					indexesMetaData.addAll(indexes);

					mapDbField = new Tuple2<List<FieldMapper>, List<IndexMapper>>(fields, indexes);
					this.metaDataBuilder.getFieldMap().put(this.entityClass, mapDbField);
				} 
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ApplicationException(ex);
		}
	}

	public void setOnAfterInsert(Supplier<?> onAfterInsert) {
		this.onAfterInsert = onAfterInsert;
	}

	public void setOnAfterUpdate(Supplier<?> onAfterUpdate) {
		this.onAfterUpdate = onAfterUpdate;
	}

	public void setOnAfterDelete(Supplier<?> onAfterDelete) {
		this.onAfterDelete = onAfterDelete;
	}

	public void initialize() {

	}

	/**
	 * Each statement is closed and nulled in turn, and a Throwable from any of them is printed and
	 * not rethrown, which skips the remaining steps. Resetting localKeySuffix makes the next
	 * locally generated key reseed from the table.
	 */
	public void close() {
		try {
			if (stInsert != null) {
				stInsert.close();
				stInsert = null;
			}
			if (stUpdate != null) {
				stUpdate.close();
				stUpdate = null;
			}
			if (stDelete != null) {
				stDelete.close();
				stDelete = null;
			}
			if (stFind != null) {
				stFind.close();
				stFind = null;
			}
			if (stFindKey != null) {
				stFindKey.close();
				stFindKey = null;
			}
			if (stLogPdv != null) {
				stLogPdv.close();
				stLogPdv = null;
			}
			localKeySuffix = -1;
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	protected DaldanorConnection conn() {
		return this.daoManager.getConnection();
	}

	/**
	 * Sets the id through insertObjectKey first, then copies the other mapped columns. Subclasses
	 * can override this hook.
	 */
	protected void doResultSetToEntity(DaldanorResultSet resultSet, T entity) throws SQLException {
		insertObjectKey(resultSet, entity);
		resultSetToEntityReflection(resultSet, entity);
	}

	/**
	 * For each non-static, non-transient entity field, this finds the first metadata column with
	 * the same name, ignoring case, and binds it by column name according to the field's Java
	 * type. Values are read through the column-name spelling. Fields whose type matches none of
	 * the branches below are left unbound.
	 */
	private void bindFieldsReflection(DaldanorPreparedStatement stInsertUpdate, T entity) throws SQLException {
		for (Field field : getAllFields(entityClass)) {
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()))
				continue;
			Class<?> propertyType = getPropertyType(entity.getClass(), field.getName());
			for (FieldMapper fieldBanco : fieldsMetaDada) {

				String fieldName = fieldBanco.getFieldName();
				if (fieldName.equalsIgnoreCase(field.getName())) {
					try {
						field.setAccessible(true);

						if (propertyType == int.class || propertyType == Integer.class) {
							stInsertUpdate.setInt(fieldName, (Integer) getValue(entity, fieldName));
						}
						if (propertyType == String.class) {
							// A String field over a bytea column holds base64 text, which is
							// decoded to bytes here. resultSetToEntityReflection encodes the bytes
							// back to base64 on read.
							if(fieldBanco.getDataType().equalsIgnoreCase("bytea")) {
								stInsertUpdate.setBytes(fieldName, StringUtil.base64toByte((String)getValue(entity, fieldName)));
							}else if (fieldBanco.getDataType().equalsIgnoreCase("jsonb")) {
								stInsertUpdate.setJson(fieldName,(String)getValue(entity, fieldName));
							}else {
								stInsertUpdate.setString(fieldName,(String)getValue(entity, fieldName));
							}
						
						}
						if (propertyType == Double.class || propertyType == double.class) {
							stInsertUpdate.setDouble(fieldName, (Double)getValue(entity, fieldName));
						}
						if (propertyType == boolean.class || propertyType == Boolean.class) {
							stInsertUpdate.setBoolean(fieldName, (Boolean)getValue(entity, fieldName));
						}
						if (propertyType == long.class || propertyType == Long.class) {
							stInsertUpdate.setLong(fieldName, (Long)getValue(entity, fieldName));
						}
						// An enum is stored as the Integer value of its "codigo" field, read
						// reflectively. A null enum is bound through setObject. An enum type
						// without "codigo" raises ApplicationException.
						if (propertyType.isEnum()) {
							try {
								Object constant = getValue(entity, fieldName);
								if (constant != null) {
									Field codeField = constant.getClass().getDeclaredField("codigo");
									codeField.setAccessible(true);
									Object codeValue = codeField.get(constant); 
									stInsertUpdate.setInt(fieldName, (Integer) codeValue);
								} else {                                   
									stInsertUpdate.setObject(fieldName, constant);
								}
							} catch (NoSuchFieldException | SecurityException e) {
								throw new ApplicationException("O enum criado precisa ter atributo código como chave",
										e);
							}
						}
						// Dates are bound as Timestamps built from getTime(), so the time of day
						// down to the millisecond is kept.
						if (propertyType == Date.class || propertyType == java.sql.Date.class) {
							Date dataHora = (Date) getValue(entity, fieldName);
							stInsertUpdate.setTimestamp(fieldName, dataHora != null ? new Timestamp(dataHora.getTime()) : null);
						}
						if (propertyType == byte[].class || propertyType == Byte[].class ) {
							stInsertUpdate.setBytes(fieldName, (byte[])getValue(entity, fieldName));
						}
						
						// A List is bound only to a varchar column, as text joined by
						// StringUtil.arrayListToString. Over any other column type the List field
						// is not bound.
						if (propertyType == List.class && fieldBanco.getDataType().equalsIgnoreCase("varchar")) {
							stInsertUpdate.setString(fieldName,StringUtil.arrayListToString((List)getValue(entity, fieldName)));
						}
						// Stops at the first matching column, so a field is bound at most once.
						break;
					} catch (Exception e) {
						e.printStackTrace();
						error(e);
						throw new ApplicationException(e);
					}
				}
			}

		}
	}

	/**
	 * Overridable hook. Insert, update and both batchInsert paths that take entities bind through
	 * it.
	 */
	protected void doBindFields(DaldanorPreparedStatement stInsertUpdate, T entity) throws SQLException {
		bindFieldsReflection(stInsertUpdate, entity);
	}


	/**
	 * Runs the full list(filter) query and returns the first row, or null when there are no rows.
	 */
	public T firstResult(String filter) {
		List<T> lst = list(filter);
		if (lst.size() == 0)
			return null;
		return lst.get(0);
	}

	/**
	 * Returns, in entity field order, the metadata spelling of each field that has a column.
	 * Fields without a column are dropped. For example, fields id, nome and tmp over columns ID
	 * and NOME give ["ID", "NOME"]. The array grows by one slot per match.
	 */
	private String[] montaFieldsPreparat() {
		String[] retorno = new String[0];
		String fieldName = null;
		for (Field fieldClass : getAllFields(this.entityClass)) {
			for (FieldMapper item : fieldsMetaDada) {
				fieldName = null;
				if(fieldClass.getName().equalsIgnoreCase(item.getFieldName())) {
					fieldName = item.getFieldName();
					retorno = Arrays.copyOf(retorno, retorno.length + 1);
					retorno[retorno.length - 1] = fieldName;
					break;
				}
			}
		}		
		return retorno;
	}

	/**
	 * Synchronized so that concurrent first calls build stInsert only once. For example, fields
	 * [id, nome] give "insert into t (id,nome) values (?,?)". setParametersIndexes records the
	 * names in placeholder order so doBindFields can set them by name.
	 */
	private synchronized void prepareInsert() throws SQLException {
		if (stInsert == null) {
			String fieldsComma = "", params = "";

			String[] fields =  montaFieldsPreparat();

			for (int i = 0; i < fields.length; i++) {
				if (i > 0 && !fieldsComma.equals("")) {
					fieldsComma += ",";
					params += ",";
				}
				fieldsComma += fields[i];
				params += "?";
			}

			String sql = "insert into " + tableName + " (" + fieldsComma + ") values (" + params + ")";
			stInsert = conn().prepareStatement(sql);
			stInsert.setInsert(true);
			stInsert.setParametersIndexes(fields);
		}
	}
	/**
	 * filter is inserted into the SQL as written. The method returns true as soon as one row
	 * exists.
	 */
	public boolean exists(String filter) {
		String sql = "select 0 as dummy from " + tableName + " where " + filter + " limit 1";
		logDebuggerDao(tableName, "list = " + sql);
		try (DaldanorPreparedStatement stList = conn().prepareStatement(sql)) {
			try (DaldanorResultSet rs = stList.executeQuery()) {	
				if(rs.next()) 
					return true;
			}
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
		return false;
	}
	/**
	 * A null filter counts every row. rs.next() is called without checking its result because
	 * count(*) returns exactly one row.
	 */
	public int count(String filter) {
		String sql = "select count(*) as ct from " + tableName;
		if (filter != null)
			sql += " where " + filter; 
		logDebuggerDao(tableName, "count = " + sql);
		try (DaldanorPreparedStatement stCount = conn().prepareStatement(sql)) {
			try (DaldanorResultSet rs = stCount.executeQuery()) {			
				rs.next();
				return rs.getInt("ct");
			}
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * Builds the SET clause from every mapped column except "id" and puts id in the WHERE clause.
	 * For example, fields [id, nome, valor] give "update t set nome=?, valor=? where id = ?" with
	 * parameters [nome, valor, id].
	 */
	protected void prepareUpdate() throws SQLException {
		if (stUpdate == null) {
			String set = null;
			String[] fields = montaFieldsPreparat();
			
			for (String f : fields) {
				if (f.equals("id"))
					continue;

				if (set == null)
					set = f + "=?";
				else
					set += ", " + f + "=?";
			}
			String sql = "update " + tableName + " set " + set + " where id = ?";
			stUpdate = conn().prepareStatement(sql);
			stUpdate.setInsert(false);

			// The names are moved so that "id" is last, matching its placeholder. This
			// rearrangement handles id in the first or the last position of fields.
			String[] parameters = new String[fields.length];
			if(fields[0].equals("id")) 
				System.arraycopy(fields, 1, parameters, 0, fields.length - 1); 
			
			if(fields[fields.length -1].equals("id")) 
				System.arraycopy(fields, 0, parameters, 0, fields.length - 1);
			
			parameters[parameters.length -1 ] = "id";
			stUpdate.setParametersIndexes(parameters);
		}
	}

	protected void prepareDelete() throws SQLException {
		if (stDelete == null) {
			String sql = "delete from " + tableName + " where id = ?";
			stDelete = conn().prepareStatement(sql);
		}
	}

	private void prepareFind() throws SQLException {
		if (stFind == null) {
			String sql = "select * from " + tableName + " where id = ?";
			stFind = conn().prepareStatement(sql);
		}
	}

	private void prepareFindKey() throws SQLException {
		if (stFindKey == null) {
			String sql = "select * from " + tableName + " where " + keyName + " = ?";
			stFindKey = conn().prepareStatement(sql);
		}
	}

	/**
	 * Must return a single row with a last_id column. getNextSuffix depends on that name.
	 * Subclasses can override the query.
	 */
	protected String getSqlLastId() {
		return "select max(id) last_id from " + tableName + " order by id desc limit 1";
	}

	/**
	 * On first use, seeds the counter with the table's largest id modulo 1000000. Each call then
	 * adds one, and after 999999 it wraps to 1. For example, a last id of 12000045 seeds 45, so
	 * the first call returns 46.
	 */
	private long getNextSuffix() {
		if (localKeySuffix == -1) {
			String sql = getSqlLastId();
			try (DaldanorPreparedStatement st = conn().prepareStatement(sql)) {
				try (DaldanorResultSet rs = st.executeQuery()) {
					long lastId = 0;
					if (rs.next())
						lastId = rs.getLong("last_id");

					localKeySuffix = lastId % 1000000;
				}
			} catch (SQLException e) {
				throw new ApplicationException(e);
			}
		}
		if (localKeySuffix == 999999) 
			localKeySuffix = 1;		
		else 
			localKeySuffix++;
		

		return localKeySuffix;
	}

	/**
	 * SQL errors are turned into UserException, with a specific message when the database reports
	 * a numeric field overflow.
	 */
	@SuppressWarnings("unchecked")
	public void insert(T entity) {
		try {
			prepareInsert();

			synchronized (stInsert) {				
				// On SERVER, a missing id is drawn from SeqManager, except on SQLite, where the id
				// is left as given. Other app types build a missing id from getKeyPreffix()
				// followed by the local suffix counter.
				if (getAppType() == AppType.SERVER) {					
					if (!daoManager.getBanco().equals(Banco.SQLITE) && entity.getId() == null) {						
						entity.setId(SeqManager.next(tableName, maxIdFilter, conn()));
					}
					doBindFields(stInsert, entity);
					stInsert.executeInsert();
				} else {				
					if (entity.getId() == null) {
						K key = (K) (Object) (getKeyPreffix() + getNextSuffix());
						entity.setId(key);
					}
					doBindFields(stInsert, entity);					
					stInsert.executeInsert();
				}
				// Runs inside the lock, after the insert has executed.
				if (onAfterInsert != null)
					onAfterInsert.get();

				logDebuggerDao(tableName, stInsert.commandSql);
			}
		} catch (SQLException e) {
			if (getAppType() == AppType.PDV)
				error(e);
			if (e.getMessage().contains("numeric field overflow"))
				throw new UserException(
						"Não foi possível inserir o registro devido o mesmo possuir precisão ou escala errada", e);
			else
				throw new UserException(e);
		}
	}

	/**
	 * Binds every mapped column, including id, which fills the WHERE placeholder. A foreign-key or
	 * other SQL error becomes UserException.
	 */
	public void update(T entity) {
		try {
			prepareUpdate();

			synchronized (stUpdate) {
				doBindFields(stUpdate, entity);
				stUpdate.executeUpdate();
				if (onAfterUpdate != null)
					onAfterUpdate.get();

				logDebuggerDao(tableName, stUpdate.commandSql);
			}
		} catch (SQLException e) {
			if (getAppType() == AppType.PDV)
				error(e);
			throw new UserException(e);
		}
	}

	/**
	 * A foreign-key violation becomes a UserException that tells the user the record has
	 * dependents. Other SQL errors become ApplicationException.
	 */
	public void deleteById(K id) {
		try {
			prepareDelete();

			synchronized (stDelete) {
				stDelete.setObject(1, id);
				stDelete.executeDelete();
				if (onAfterDelete != null)
					onAfterDelete.get();

				logDebuggerDao(tableName, stDelete.commandSql);
			}
		} catch (SQLException e) {
			if (getAppType() == AppType.PDV)
				error(e);
			if (e.getMessage().contains("violates foreign key"))
				throw new UserException(
						"Não foi possível deletar o registro devido o mesmo possuir dependências", e);
			else
				throw new ApplicationException(e);
		}
	}

	public void delete(T entity) {
		deleteById(entity.getId());
	}

	/**
	 * filter is inserted into the SQL as written. This method runs no onAfterDelete callback and
	 * writes no debug log.
	 */
	public void deleteByFilter(String filter) {
		String sql = "delete from " + tableName + " where " + filter;
		try (DaldanorPreparedStatement st = conn().prepareStatement(sql)) {
			st.executeUpdate();
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
	}

	
	/**
	 * 0 counts as "no id" and returns null without a query. The row is mapped through
	 * doResultSetToEntity, so the id is set through insertObjectKey.
	 */
	public T find(int id) {
		if (id == 0)
			return null;

		try {
			prepareFind();

			synchronized (stFind) {
				stFind.setInt(1, id);
				try (DaldanorResultSet rs = stFind.executeQuery()) {
					logDebuggerDao(tableName, stFind.commandSql);
					T ret = null;
					if (rs.next()) {
						ret = entityClass.newInstance();
						doResultSetToEntity(rs, ret);
					}
					return ret;
				}
			}
		} catch (SQLException | InstantiationException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * A null id, or an Integer 0, returns null without a query. Mapping uses
	 * resultSetToEntityReflection directly, so the id is filled only through the column metadata,
	 * not through insertObjectKey.
	 */
	@SuppressWarnings("unchecked")
	public T find(K id) {
		if (id == null)
			return null;
		if (id instanceof Integer && (Integer) id == 0)
			return null;
		try {
			prepareFind();

			synchronized (stFind) {
				stFind.setObject(1, id);
				try (DaldanorResultSet rs = stFind.executeQuery()) {
					logDebuggerDao(tableName, stFind.commandSql);
					T ret = null;
					if (rs.next()) {
						ret = entityClass.newInstance();
						resultSetToEntityReflection(rs, ret);
					}
					return ret;
				}
			}
		} catch (SQLException | InstantiationException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * Looks up by the keyName column. A subclass must assign keyName before the first call,
	 * because the statement text is fixed when it is first prepared. Date keys go through setDate.
	 */
	public T findKey(Object key) {
		if (key == null)
			return null;
		try {
			prepareFindKey();

			synchronized (stFindKey) {
				if (key instanceof Date) {
					stFindKey.setDate(1, (Date)key);
				} else
					stFindKey.setObject(1, key);

				try (DaldanorResultSet rs = stFindKey.executeQuery()) {
					logDebuggerDao(tableName, stFindKey.commandSql);
					T ret = null;
					if (rs.next()) {
						ret = entityClass.newInstance();
						doResultSetToEntity(rs, ret);
					}
					return ret;
				}
			}
		} catch (SQLException | InstantiationException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * attr is placed into the SQL as a column name. A new statement is prepared and closed on each
	 * call, and only the first row is returned.
	 */
	public T findByAttribute(String attr, Object key) {
		if (key == null)
			return null;
		String sql = "select * from " + tableName + " where " + attr + " = ?";
		try (DaldanorPreparedStatement st = conn().prepareStatement(sql)) {
			st.setObject(1, key);
			try (DaldanorResultSet rs = st.executeQuery()) {
				logDebuggerDao(tableName, st.commandSql);
				T ret = null;
				if (rs.next()) {
					ret = entityClass.newInstance();
					doResultSetToEntity(rs, ret);
				}
				return ret;
			}
		} catch (SQLException | InstantiationException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * Arguments alternate column name and value. For example, ("nome", "x", "ativo", true) gives
	 * "where nome = ? and ativo = ? " with "x" at index 1 and true at index 2. An odd number of
	 * arguments fails with ArrayIndexOutOfBoundsException while binding.
	 */
	public T findByAttributes(Object... attributesValues) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select * from " + tableName + " where ");
			for (int i = 0; i < attributesValues.length; i = i + 2) {
				String attr = attributesValues[i].toString();
				if (i > 0)
					sb.append("and ");
				sb.append(attr + " = ? ");
			}
			try (DaldanorPreparedStatement stFindByAttributes = conn().prepareStatement(sb.toString())) { 
				for (int i = 0; i < attributesValues.length; i = i + 2) {
					Object object = attributesValues[i + 1];
					int indexField = i / 2 + 1;
					if (object instanceof Date) {                        
						stFindByAttributes.setDate(indexField, (Date)object);
					} else
						stFindByAttributes.setObject(indexField, object);
				}
				try (DaldanorResultSet rs = stFindByAttributes.executeQuery()) {
					logDebuggerDao(tableName, stFindByAttributes.commandSql);
					T ret = null;
					if (rs.next()) {
						ret = entityClass.newInstance();
						doResultSetToEntity(rs, ret);
					}
					return ret;
				}
			}
		} catch (SQLException | InstantiationException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * Builds the same SQL as prepareInsert into the same stInsert field, so whichever of the two
	 * runs first creates the statement for both.
	 */
	private synchronized void prepareBatchInsert() throws SQLException {
		if (stInsert == null) {
			String fieldsComma = "", params = "";

			String[] fields =  montaFieldsPreparat();

			for (int i = 0; i < fields.length; i++) {
				if (i > 0 && !fieldsComma.equals("")) {
					fieldsComma += ",";
					params += ",";
				}
				fieldsComma += fields[i];
				params += "?";
			}

			String sql = "insert into " + tableName + " (" + fieldsComma + ") values (" + params + ")";
			stInsert = conn().prepareStatement(sql);
			stInsert.setInsert(true);
			stInsert.setParametersIndexes(fields);
		}
	}

	/**
	 * On databases other than SQLite, every entity gets a fresh SeqManager id, replacing any id it
	 * had. The batch is executed every 100 rows and after the last row. For example, 250 entities
	 * execute at rows 100, 200 and 250. An empty list executes nothing.
	 */
	public void batchInsert(List<T> entities) {
		try {
			prepareBatchInsert();

			synchronized (stInsert) {
				int currentBatch = 0;
				for (T entity : entities) {
					if (!this.daoManager.getBanco().equals(Banco.SQLITE)) {
						entity.setId(SeqManager.next(tableName, maxIdFilter, conn()));
					}
					doBindFields(stInsert, entity);

					stInsert.addBatch();
					currentBatch++;

					if (currentBatch % 100 == 0 || currentBatch == entities.size())
						stInsert.executeBatch();
				}
			}
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
	}

	
	public List<T> list() {
		return list(null);
	}

	/**
	 * A null filter returns every row. The id is filled only when "id" is among the metadata
	 * columns, because this method maps with resultSetToEntityReflection alone.
	 */
	public List<T> list(String filter) {
		String sql = "select * from " + tableName + ((filter != null) ? " where " + filter : "");

		logDebuggerDao(tableName, "list = " + sql);
		try (DaldanorPreparedStatement stList = conn().prepareStatement(sql)) {
			try (DaldanorResultSet rs = stList.executeQuery()) {
				List<T> ret = new ArrayList<T>();

				while (rs.next()) {
					T entity = entityClass.newInstance();

					resultSetToEntityReflection(rs, entity);
					ret.add(entity);

				}
				return ret;
			}
		} catch (SQLException | InstantiationException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
	}

	
	/**
	 * Selects only the listed columns and always includes id, prepending it when absent. For
	 * example, "nome, valor" gives "select id, nome, valor from t". Whitespace is stripped only
	 * from the names used for mapping. Each name must equal both the result column label and the
	 * entity property. A null or empty returnfields falls back to select * with full mapping.
	 */
	public List<T> list(String filter, String returnfields) {
		List<String> listFields = null;
		String fieldsReturnQuery = "*";
		if(!nullOrEmpty(returnfields)) {
			String[] fieldsRetornoSplit = returnfields.replaceAll("\\s","").split(",");
			listFields = Arrays.asList(fieldsRetornoSplit);
			if(listFields.contains("id")) {
				fieldsReturnQuery = returnfields;
			}else {
				fieldsReturnQuery = "id, "+returnfields; 
			}

		}
		String sql = "select "+fieldsReturnQuery+" from " + tableName + ((filter != null) ? " where " + filter : "");

		logDebuggerDao(tableName, "list = " + sql);
		try (DaldanorPreparedStatement stList = conn().prepareStatement(sql)) {
			try (DaldanorResultSet rs = stList.executeQuery()) {
				List<T> ret = new ArrayList<T>();

				while (rs.next()) {
					T entity = entityClass.newInstance();
					if(listFields != null && !listFields.isEmpty()) {
						insertObjectKey(rs, entity);
						for (String atributeName : listFields) {
							if(atributeName.equals("id"))
								continue;
							
							Object value = rs.getObject(atributeName);
							setValue(entity, atributeName, value);
						}
					}else {
						resultSetToEntityReflection(rs, entity);
					}

					ret.add(entity);

				}
				return ret;
			}
		} catch (SQLException | InstantiationException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
	}


	/**
	 * Reads the "id" column as int or long according to keyClass. Any other key type raises
	 * ApplicationException, so the methods that map through doResultSetToEntity need an Integer or
	 * Long key.
	 */
	@SuppressWarnings("unchecked")
	private Object insertObjectKey(DaldanorResultSet rs, T entity) throws SQLException {
		Object key;

		if (keyClass == Integer.class)
			key = rs.getInt("id");
		else if (keyClass == Long.class)
			key = rs.getLong("id");
		else
			throw new ApplicationException("Tipo de chave não mapeado: " + keyClass.getName());

		entity.setId((K) key);

		return key;
	}

	/**
	 * The function gets the open result set, which is closed as soon as the function returns, so
	 * it must consume the rows before returning.
	 */
	public <R> R list(String filter, Function<DaldanorResultSet, R> overResultset) {
		String sql = "select * from " + tableName + ((filter != null) ? " where " + filter : "");

		logDebuggerDao(tableName, "list(filter + resultSet) = " + sql);	
		try (DaldanorPreparedStatement stList = conn().prepareStatement(sql)) {
			try (DaldanorResultSet rs = stList.executeQuery()) {
				return overResultset.apply(rs);
			}
		} catch (SQLException e) {
			throw new ApplicationException(e);
		}
	}
	
	/**
	 * ids is a comma-separated list inserted into the SQL as written. Null or empty returns an
	 * empty list without a query.
	 */
	public List<T> listByIds(String ids){
		if(nullOrEmpty(ids))
			return new ArrayList(0);
		
		return list("id in ("+ids+") order by id");
	}
	
	public List<T> getInIdList(String columnName, Integer id) {
		return getInIdList(columnName, id, null);
 	}
	
	/**
	 * Returns rows whose columnName holds a comma-separated list containing id. where is appended
	 * after the IN clause, so it has to start with a connective, such as "and ativo". A null id
	 * returns an empty list.
	 */
	public List<T> getInIdList(String columnName, Integer id, String where) {
		StringBuilder subQuery = new StringBuilder();
		if (id == null)
			return new ArrayList<T>();
		subQuery.append(getIdListSplitTable(columnName));
		subQuery.append("select id from split where param = '" + id + "'");

		return this.list("id in ("+subQuery.toString()+") "+nvl(where, "")+" order by id");
	}


	/**
	 * Returns rows whose id, compared as text, appears in no row's columnName list.
	 */
	public List<T> getNotInIdList(String columnName) {
		StringBuilder sql = new StringBuilder();

		sql.append(getIdListSplitTable(columnName));
		sql.append("select * from "+tableName+" where cast(id as text) not in (select param from split)");
		try (DaldanorPreparedStatement stList = conn().prepareStatement(sql.toString())) {
			try (DaldanorResultSet rs = stList.executeQuery()) {
				List<T> ret = new ArrayList<T>();

				while (rs.next()) {
					T entity = entityClass.newInstance();
					doResultSetToEntity(rs, entity);
					ret.add(entity);
				}
				return ret;
			}
		} catch (SQLException | InstantiationException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * Builds a recursive CTE that splits each row's columnName value at commas. A trailing comma
	 * is appended so that the last element is split off too. For example, "3,7" yields param rows
	 * '', '3' and '7', and the recursion stops when csv becomes empty. PDV uses instr and other
	 * app types use position to find the comma.
	 */
	private String getIdListSplitTable(String columnName) {
		StringBuilder subQuery = new StringBuilder();
		String position = getAppType() == AppType.PDV ? "instr(csv, ',')" : "position(',' in csv)";

		subQuery.append("with recursive split(id, param, csv) as (");
		subQuery.append("select id, '', " + columnName + "||',' from " + tableName + " ");
		subQuery.append("union all ");
		subQuery.append("select id, substr(csv, 0, "+position+"), substr(csv, "+position+" + 1) from split ");
		subQuery.append("where csv != ''");
		subQuery.append(") ");
		
		return subQuery.toString();
	}

	/**
	 * Text that starts with lowercase "select" runs as a full query. Anything else is treated as a
	 * filter. processRow returns false to stop reading rows early.
	 */
	public void scan(String filterOrQuery, Function<T, Boolean> processRow) {
		String sql;

		if (filterOrQuery != null && filterOrQuery.startsWith("select"))
			sql = filterOrQuery;
		else
			sql = "select * from " + tableName + ((filterOrQuery != null) ? " where " + filterOrQuery : "");

		logDebuggerDao(tableName, "scan(filter) = " + sql);
		try (DaldanorPreparedStatement stList = conn().prepareStatement(sql)) {
			try (DaldanorResultSet rs = stList.executeQuery()) {
				T entity;
				while (rs.next()) {
					entity = entityClass.newInstance();
					doResultSetToEntity(rs, entity);

					if (!processRow.apply(entity))
						break;
				}
			}
		} catch (SQLException | InstantiationException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * Copies each source row column by column, using the metadata column names, with ids taken as
	 * they are and no sequence. The batch is flushed every 500 rows, with a final flush for the
	 * rest. For example, 1200 rows execute as 500, 500 and 200.
	 */
	public void batchInsert(DaldanorResultSet resultset) throws SQLException, InstantiationException, IllegalAccessException {
		prepareInsert();

		synchronized (stInsert) {
			String[] fields =  montaFieldsPreparat();
			stInsert.setInsert(true);
			int currentBatch = 0;
			while(resultset.next()) {
				for (String item :  fields) {
					stInsert.setObject(item, resultset.getObject(item));
				}

				stInsert.addBatch();
				currentBatch++;
				if(currentBatch % 500 == 0) {
					stInsert.executeBatch();
					currentBatch = 0;
				}   			
			}
			if(currentBatch > 0) {
				stInsert.executeBatch();
			}
		}
	}

	/**
	 * Ids are read as int whatever K is. SQL errors become EnvironmentException.
	 */
	public Set<Integer> listAllIds() {
		String sql = "select id from " + tableName;
		Set<Integer> ret = new HashSet<Integer>();

		try (DaldanorPreparedStatement st = conn().prepareStatement(sql)) {
			try (DaldanorResultSet rs = st.executeQuery()) {
				while (rs.next())
					ret.add(rs.getInt("id"));
			}
		} catch (SQLException e) {
			throw new EnvironmentException(e);
		}
		return ret;
	}

	/**
	 * Deletes one id at a time through deleteById, running the callback for each. The first
	 * failure stops the remaining deletes.
	 */
	public void deleteByIds(Set<K> ids) {
		for (K id : ids) {
			deleteById(id);
		}
	}

	protected void execUpdate(String sql) {
		try (DaldanorPreparedStatement st = conn().prepareStatement(sql)) {
			st.executeUpdate();
		} catch (SQLException e) {
			throw new EnvironmentException(e);
		}
	}

	/**
	 * The entity's simple class name in lowercase, for example ProdutoEstoque gives
	 * "produtoestoque". Subclasses can override it.
	 */
	public String getTableName() {
		return entityClass.getSimpleName().toLowerCase();
	}

	/**
	 * For each non-static, non-transient field, this takes the first metadata column with the same
	 * name, ignoring case, and sets the field from it. The first matching branch wins.
	 */
	private void resultSetToEntityReflection(DaldanorResultSet resultSet, T entity) throws SQLException {
		for (Field field : getAllFields(entityClass)) {
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()))
				continue;
			for (FieldMapper fieldBanco : fieldsMetaDada) {

				if (fieldBanco.getFieldName().equalsIgnoreCase(field.getName())) {
					Class<?> propertyType = getPropertyType(entity.getClass(), field.getName());
					try {

						// A List field stored as text is trimmed and split on commas. Null or
						// empty text sets the field to null.
						if(propertyType == List.class && resultSet.getObject(field.getName()).getClass() == String.class) {
							String retornoTexto = resultSet.getString(fieldBanco.getFieldName());
							String [] listDecode = nullOrEmpty(retornoTexto) ? null : retornoTexto.trim().split(",");
							setValue(entity, field.getName(), listDecode != null ? Arrays.asList(listDecode) : null);
							break;
						}
						
						// Binary bytea or blob content for a String field is encoded to base64,
						// the inverse of the bind step. A null value falls through to the general
						// handling.
						if(propertyType == String.class && (fieldBanco.getDataType().equalsIgnoreCase("bytea") || fieldBanco.getDataType().equalsIgnoreCase("blob"))) {
							Object valueDescode = resultSet.getObject(fieldBanco.getFieldName());
							if(valueDescode != null) {
								String value = StringUtil.byteToBase64((byte[]) valueDescode);
								setValue(entity, field.getName(), value);
								break;
							}
						}

						// SQLite goes through typed getters, so dates, booleans and numbers come
						// back in the field's Java type.
						if (daoManager.getBanco() == Banco.SQLITE) {
							setValueSqlite(entity, field.getName(), fieldBanco.getFieldName(),
									propertyType, resultSet);
							break;
						}
						
						
						setValue(entity, field.getName(), resultSet.getObject(fieldBanco.getFieldName()));
					} catch (Exception e) {
						error(e);
					}
					break;
				}
			}
		}

	}

	/**
	 * A wrapper Integer is read through getObject, so a SQL NULL stays null. A primitive int is
	 * read through getInt.
	 */
	private void setValueSqlite(Object entity, String fieldName, String fieldNameDb, Class<?> propertyType,
			DaldanorResultSet resultSet) throws SQLException {
		if (propertyType == Date.class) {
			setValue(entity, fieldName, resultSet.getTimestamp(fieldNameDb));
			return;
		}
		if (propertyType == Boolean.class || propertyType == boolean.class) {
			setValue(entity, fieldName, resultSet.getBoolean(fieldNameDb));
			return;
		}
		if (propertyType == Integer.class || propertyType == int.class) {
			if (propertyType == Integer.class)
				setValue(entity, fieldName, resultSet.getObject(fieldNameDb));
			else
				setValue(entity, fieldName, resultSet.getInt(fieldNameDb));
			return;
		}
		if (propertyType == Double.class || propertyType == double.class) {

			setValue(entity, fieldName, resultSet.getDouble(fieldNameDb));
			return;

		}
		if (propertyType == Long.class || propertyType == long.class) {

			setValue(entity, fieldName, resultSet.getLong(fieldNameDb));
			return;

		}
		setValue(entity, fieldName, resultSet.getObject(fieldNameDb));

	}
	/**
	 * Builds CREATE TABLE from this DAO's column metadata and runs it on connectionDestino only
	 * when getDbType() equals dbType. With no columns it returns before running anything. Types
	 * are translated, for example varchar of size 60 gives "varchar(60)", and numeric of size 15
	 * and precision 2 gives "numeric(15,2)".
	 */
	public void createMetadata(DaldanorConnection connectionDestino,DbType dbType) {
		try {
			StringBuilder createTable = new StringBuilder();
			createTable.append("Create table " +  tableName + " (");
			if(fieldsMetaDada.size() == 0 ) return;
			Iterator<FieldMapper> fields = fieldsMetaDada.iterator();
			boolean criarDataBase = false;
			while (fields.hasNext()) {

				FieldMapper field = fields.next();
				// With a mismatch the loop breaks on the first column, and the check after the
				// loop returns without executing anything.
				criarDataBase = this.getDbType() == dbType;
				if(!criarDataBase) break;

				String dataType = field.getDataType();
				int columnSize = field.getTamanho();
				int precision = field.getPrecisao();

				createTable.append(field.getFieldName());
				switch (dataType) {
				case "varchar":					
					createTable.append(" ").append(dataType);					
					createTable.append("(").append(columnSize).append(")");
					break;
				case "int4":					
					createTable.append(" ").append("integer");	
					break;
				case "int8":					
					createTable.append(" ").append("bigint");	
					break;
				case "bytea":					
					createTable.append(" ").append("blob");	
					break;
				case "timestamp":
					createTable.append(" ").append("datetime");
					break;
				case "jsonb":
					createTable.append(" ").append("text");
					break;
				case "bool":
					createTable.append(" ").append("boolean");
					break;
				case "numeric":
					createTable.append(" ").append(dataType);
					createTable.append("(").append(columnSize).append(",");
					createTable.append(precision).append(")");
					break;


				default:
					createTable.append(" ").append(dataType);

					break;
				}
				// A column that belongs to any primary-key index gets an inline PRIMARY KEY.
				primaryKeyCheck:
					for (IndexMapper index : this.indexesMetaData) {

						if(!index.isPk()) continue;
						for (String fieldIndex : index.getFields()) {
							if(fieldIndex.equalsIgnoreCase(field.getFieldName())){

								createTable.append(" PRIMARY KEY");
								break primaryKeyCheck;
							}
						}

					}


				createTable.append(field.isNotNull() ? " NOT NULL" : "");

				if(fields.hasNext() ) 
					createTable.append(", ");

			}
			
	

			if(!criarDataBase ) return;
			for (IndexMapper index : this.indexesMetaData) {

				if(index.isFk()) {
					createTable.append(", FOREIGN KEY (");
					for (String fieldIndex : index.getFields()) {

						// No comma is added when the text so far ends with "(", which is the case
						// for the first column of each list.
						if (createTable.charAt(createTable.length() - 1) != '(')
							createTable.append(",");
						createTable.append(fieldIndex);

					}
					createTable.append(") REFERENCES ");

					createTable.append(index.getTableFk()).append("(");
					for (String fieldIndex : index.getFieldsFk()) {

						if (createTable.charAt(createTable.length() - 1) != '(')
							createTable.append(",");
						createTable.append(fieldIndex);

					}
					createTable.append(") ");
				}

			}		



			createTable.append(");");

			try (PreparedStatement stCreate = connectionDestino.getConnection().prepareStatement(createTable.toString())) {
				stCreate.execute();
			}


			// Creates one index per entry in indexesMetaData, with UNIQUE for unique indexes.
			Iterator<IndexMapper> indexes = this.indexesMetaData.iterator();			
			indexLoop:
				while (indexes.hasNext()) {

					IndexMapper index = indexes.next();
					createTable = new StringBuilder();
					createTable.append("Create "+(index.isUk() ? "unique":"")+" index "+index.getNome()+" on "+this.tableName+" (");

					for (int i = 0; i < index.getFields().size(); i++) {
						String replace = index.getFields().get(i);
						if(replace.toLowerCase().contains("lower") || replace.toLowerCase().contains("upper")) {
							// Turns an expression such as "lower((nome)::text)" into a plain
							// column. Removing the cast gives "lower((nome))", dropping the
							// parentheses gives "lowernome", and removing the function name gives
							// "nome", which is then written as "nome COLLATE NOCASE".
							replace  = replace.replace(replace.substring(replace.lastIndexOf("::")	, replace.lastIndexOf(")")), "");
							replace = replace.replaceAll("\\(", "").replaceAll("\\)", "");
							replace = replace.toLowerCase().replace("lower", "").replace("upper", "");
							replace = replace+" COLLATE NOCASE";
						}
						if(replace.toLowerCase().contains("date_trunc")) {
							// An index that uses date_trunc is skipped entirely, and no statement
							// is run for it.
							continue indexLoop;
						}
						createTable.append(replace);

						if(i < index.getFields().size() - 1) 
							createTable.append(", ");
					}
					createTable.append(");");
					try (PreparedStatement stIndex = connectionDestino.getConnection().prepareStatement(createTable.toString())) {
						stIndex.execute();
					}
				}
			
		} catch (Exception e) {
			// Errors are printed and not rethrown. Statements that already ran stay applied.
			System.out.println("Erro criando metadata da tabela: "+this.tableName);
			e.printStackTrace();
		}
	}

	/**
	 * Only DAOs of type CADASTRO load data. The rows matching getFiltroCargaTabela are streamed
	 * into batchInsert on the DAO of the same class obtained from the daoManager argument, not
	 * from this DAO's own manager.
	 */
	public void geraDadosCargaTabela(DaoManager daoManager, Entity<?> filtro) {
		if (this.getDbType() == DbType.CADASTRO) {
			this.entityFiltro = filtro;
			this.list(this.getFiltroCargaTabela(), resultSet -> {
				try {
					daoManager.getDao(this.getClass()).batchInsert(resultSet);
				} catch (InstantiationException | IllegalAccessException | SQLException e) {
					e.printStackTrace();
					throw new ApplicationException(e);
				}
				return true;
			});
		}
	}

	/**
	 * The default filter selects rows with a positive id. An override can narrow it using
	 * entityFiltro.
	 */
	protected String getFiltroCargaTabela() {
		return "id > 0";
	}
	public List<Field> getAllFieldEntity() {
		return getAllFields(entityClass);
	}

}
