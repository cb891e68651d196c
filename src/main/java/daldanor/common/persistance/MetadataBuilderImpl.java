/*
 * Reads a table's layout from JDBC DatabaseMetaData in the connection's current schema and matches
 * it against the given reflected fields. It makes four passes in order: columns, primary keys,
 * other indexes, then imported foreign keys. The index passes only accept columns that the column
 * pass already kept, so the column pass must run first. All index kinds share one map keyed by
 * constraint or index name, which is how a later pass sees what an earlier one registered. Fields
 * come back in column order, and indexes in the map's unordered value order.
 */
package daldanor.common.persistance;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.tuples.Tuple2;

import java.lang.reflect.Field;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataBuilderImpl extends MetadataBuilder {

	/**
	 * A failure outside the foreign key pass is printed and rethrown as ApplicationException. A
	 * failure inside that pass is only logged, so the result then lacks those keys.
	 */
	@Override
	public Tuple2<List<FieldMapper>, List<IndexMapper>> listFields(DaldanorConnection connection, String tableName, List<Field> allFields) {
		
		try {			
			List<FieldMapper> fields = new ArrayList<>();
			Map<String, IndexMapper> indexes = new HashMap<>();
			
			DatabaseMetaData metaData = connection.getConnection().getMetaData();
			String currentSchema = connection.getConnection().getSchema();
			
			ResultSet columns = metaData.getColumns(null, currentSchema, tableName, null);
			while (columns.next()) {
				String columnName = columns.getString("COLUMN_NAME");
				String dataType = columns.getString("TYPE_NAME");
				int tamanho = columns.getInt("COLUMN_SIZE");
				int precisao = columns.getInt("DECIMAL_DIGITS");
				boolean notNull = "NO".equalsIgnoreCase(columns.getString("IS_NULLABLE"));
				
				// A column name already kept, matched with exact case, is skipped, so a repeated
				// metadata row adds nothing.
				boolean encontro = false;
				for(FieldMapper confereItem : fields) {
					if (confereItem.getFieldName().equals(columnName)) {
						encontro = true;
						break;
					}
				}
				
				// A column is kept only when allFields has a field of the same name, ignoring
				// case, and the stored name keeps the database's spelling. For example, column ID
				// with field id gives fieldName ID.
				if (!encontro) {
					for(Field field : allFields) {
						if (field.getName().equalsIgnoreCase(columnName)) {
							FieldMapper item = new FieldMapper();
							item.setFieldName(columnName);
							item.setDataType(dataType);
							item.setTamanho(tamanho);
							item.setPrecisao(precisao);
							item.setNotNull(notNull);
	
							fields.add(item);
							break;
						}						
					}			
				}
			}
			
			columns.close();
			columns = metaData.getPrimaryKeys(null, currentSchema, tableName);
			while (columns.next()) {
				String columnName = columns.getString("COLUMN_NAME");
				String indexName = columns.getString("PK_NAME");
				
				// Rows of a composite key share PK_NAME, so rows (id, empresa) under pk_x fill
				// both columns into one mapper.
				IndexMapper index = indexes.get(indexName);
				if (index == null) {
					index = new IndexMapper();
					index.setNome(indexName);
					index.setPk(true);
					
					indexes.put(indexName, index);
				}
				
				// The column is not added when the index already lists it, and it is added only
				// when it names a kept field.
				l_field:
				for(FieldMapper item : fields) {
					for(String itemValidacao : index.getFields()) {
						if (columnName.equalsIgnoreCase(itemValidacao)) {
							break l_field;
						}
					}
					if (item.getFieldName().equalsIgnoreCase(columnName)) {
						index.getFields().add(columnName);
						break;
					}
				}
			}
			
			columns.close();
			columns = metaData.getIndexInfo(null, currentSchema, tableName, false, false);
				while (columns.next()) {
					String columnName = columns.getString("COLUMN_NAME");
					String indexName = columns.getString("INDEX_NAME");
					boolean uniqueKey = !columns.getBoolean("NON_UNIQUE");
					
					// Statistic rows of getIndexInfo carry no column name.
					if (columnName == null) continue;
					
					IndexMapper index = indexes.get(indexName);
					if (index == null) {
						index = new IndexMapper();
						index.setNome(indexName);
						// The unique flag comes from the first row read for each index name.
						index.setUk(uniqueKey);
						
						indexes.put(indexName, index);
					}

					// An index with the same name as the primary key was already filled by the
					// primary key pass and is left unchanged.
					if (index.isPk()) continue;
					
					l_field:				
					for(FieldMapper item : fields) {
						for(String itemValidacao : index.getFields()) {
							if (columnName.equalsIgnoreCase(itemValidacao)) {
								break l_field;
							}
						}
						// index columns match a field by name, ignoring case
						if (item.getFieldName().equalsIgnoreCase(columnName)) {
							index.getFields().add(columnName);
							break;
						}
					}
				}
				
				columns.close();
				// Foreign keys are read in their own try, so a failure here still returns the
				// columns and the other indexes.
				try {
					columns = metaData.getImportedKeys(null, currentSchema, tableName);
					l_index:
					while (columns.next()) {
						String pkTableName = columns.getString("PKTABLE_NAME");
						String pkColumnName = columns.getString("PKCOLUMN_NAME");
						String fkColumnName = columns.getString("FKCOLUMN_NAME");
						String fkName = columns.getString("FK_NAME");
						int updateCascade = columns.getInt("update_rule");
						int deleteCascade = columns.getInt("delete_rule");
						
		
						IndexMapper index = indexes.get(fkName);
						if (index == null) {	
							index = new IndexMapper();
							index.setNome(fkName);
							index.setFk(true);
							index.setTableFk(pkTableName);
							// Rule 0 is DatabaseMetaData.importedKeyCascade, so these flags are
							// true only for cascading rules.
							index.setDelCascade(deleteCascade == 0);
							index.setUpCascade(updateCascade == 0);
							
							indexes.put(fkName, index);
						}
						
						// A foreign key whose name matches a primary or unique index is not
						// filled.
						if (index.isPk() || index.isUk()) continue;
						
						l_field:
						for(FieldMapper item : fields) {
							for(String itemValidacao : index.getFields()) {
								if (fkColumnName.equalsIgnoreCase(itemValidacao)) {
									break l_field;
								}
							}						
							if (item.getFieldName().equalsIgnoreCase(fkColumnName)) {
								index.getFields().add(fkColumnName);
								break;
							}
						}
						
						// A referenced column is recorded only if its foreign key column matches a
						// field of this table. If it is already listed, the whole row is skipped.
						for(FieldMapper item : fields) {
							for(String itemValidacao : index.getFieldsFk()) {
								if (pkColumnName.equalsIgnoreCase(itemValidacao)) {
									continue l_index;
								}
							}							
							if (item.getFieldName().equalsIgnoreCase(fkColumnName)) {
								index.getFieldsFk().add(pkColumnName);
								break;
							}
						}					
					}
					columns.close();
				} catch (Exception e) {
					DaldanorLogger.error(e);
				}			
		
			return new Tuple2<List<FieldMapper>, List<IndexMapper>>(fields, new ArrayList<IndexMapper>(indexes.values()));
		} catch (Exception e) {
			e.printStackTrace();
			throw new ApplicationException(e);
		}		
	}

}
