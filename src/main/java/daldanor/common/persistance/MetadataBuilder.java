/*
 * Abstract source of table metadata: a subclass implements listFields to read, for a connection,
 * table name and list of Java fields, the table's columns as FieldMapper entries and its keys and
 * indexes as IndexMapper entries, returned together as a pair. One static ConcurrentHashMap keyed
 * by class, exposed through getFieldMap, is shared by every instance and subclass so those pairs
 * can be kept per class.
 */
package daldanor.common.persistance;

import daldanor.common.tuples.Tuple2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

abstract public class MetadataBuilder {
	/**
	 * Non-static inner class, so creating one needs an enclosing MetadataBuilder instance; it
	 * holds one column's name, data type, tamanho, precisao and notNull flag.
	 */
	public class FieldMapper {
		private String fieldName;
		private String dataType;
		private int tamanho;
		private int precisao;
		private boolean notNull;
	
		public String getFieldName() {
			return fieldName;
		}
		public void setFieldName(String fieldName) {
			this.fieldName = fieldName;
		}
		public String getDataType() {
			return dataType;
		}
		public void setDataType(String dataType) {
			this.dataType = dataType;
		}
		public int getTamanho() {
			return tamanho;
		}
		public void setTamanho(int tamanho) {
			this.tamanho = tamanho;
		}
		public int getPrecisao() {
			return precisao;
		}
		public void setPrecisao(int precisao) {
			this.precisao = precisao;
		}
		public boolean isNotNull() {
			return notNull;
		}
		public void setNotNull(boolean notNull) {
			this.notNull = notNull;
		}
		
		
	}
	
	/**
	 * Describes one key or index; pk, uk and fk are independent flags, and tableFk with the
	 * cascade flags only carry meaning for foreign keys.
	 */
	public class  IndexMapper {
		private boolean pk;
		private boolean uk;
		private boolean fk;
		private String nome;
		private String tableFk;
		private boolean delCascade;
		private boolean upCascade;
		private List<String> fields = new ArrayList<>();
		private List<String> fieldsFk = new ArrayList<>();//fields fk na tabela referenciada
		
		public boolean isPk() {
			return pk;
		}
		public void setPk(boolean pk) {
			this.pk = pk;
		}
		public boolean isUk() {
			return uk;
		}
		public void setUk(boolean uk) {
			this.uk = uk;
		}
		public void setFk(boolean fk) {
			this.fk = fk;
		}
		public boolean isFk() {
			return fk;
		}
		public String getNome() {
			return nome;
		}
		public void setNome(String nome) {
			this.nome = nome;
		}
		public void setTableFk(String tableFk) {
			this.tableFk = tableFk;
		}
		public String getTableFk() {
			return tableFk;
		}
		public void setDelCascade(boolean delCascade) {
			this.delCascade = delCascade;
		}
		public boolean isDelCascade() {
			return delCascade;
		}
		public void setUpCascade(boolean upCascade) {
			this.upCascade = upCascade;
		}
		public boolean isUpCascade() {
			return upCascade;
		}
		/**
		 * Returns the live list and there is no setter, so columns are added by mutating the
		 * returned list.
		 */
		public List<String> getFields()
		{
			return fields;
		}
		public  List<String> getFieldsFk()
		{
			return fieldsFk;
		}
	}

	/**
	 * Static, so every MetadataBuilder subclass reads and writes the same map.
	 */
	private static final ConcurrentHashMap<Class<?>, Tuple2<List<FieldMapper>, List<IndexMapper>>> fieldMap = new ConcurrentHashMap<Class<?>, Tuple2<List<FieldMapper>, List<IndexMapper>>>();

	public abstract Tuple2<List<FieldMapper>, List<IndexMapper>> listFields(DaldanorConnection conn, String tableName, List<Field> fields);

	public final ConcurrentHashMap<Class<?>, Tuple2<List<FieldMapper>, List<IndexMapper>>> getFieldMap() {
		return fieldMap;
	}
}
