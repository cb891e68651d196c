/*
 * Base for persisted objects keyed by an id of type K. It adds a field-by-field copy, a reflective
 * equality check over scalar fields, and a helper that joins list ids into a comma-separated
 * string.
 */
package daldanor.common.persistance;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.utils.Utils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public abstract class Entity<K> implements Serializable, Cloneable {
	private static final long serialVersionUID = -4896982348978922063L;
	protected K id;
	
	public K getId() {
		return id;
	}
	
	public void setId(K id) {
		this.id = id;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Entity<?>> T shallowClone() {
		try {
			return (T) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new ApplicationException(e);
		}	
	}
	
	public <T extends Entity<?>> boolean shallowEquals(T other) {
		if (other == null || other.getClass() != this.getClass())
			return false;
		
		try {
			// getDeclaredFields covers only the runtime class's own fields, so inherited ones, id
			// included, take no part; fields of other types, such as collections, are skipped too.
			Field[] fields = this.getClass().getDeclaredFields();
    		for (Field f: fields) { 
    			Class<?> t = f.getType();
    			if (t == (int.class) || 
    				t == (Integer.class) ||
    				t == (String.class) ||
    				t == (double.class) ||
    				t == (Double.class) ||
    				t == (boolean.class) ||
    				t == (Boolean.class) ||
    				t == (long.class) ||
    				t == (Long.class) ||
    				t.isEnum() ||
    				t == (Date.class) || 
    				t == (java.sql.Date.class)) 
    			 
    			 {
    				// Opens private fields for reading; without this, f.get would throw
    				// IllegalAccessException.
    				if (!f.isAccessible())
    					f.setAccessible(true);
    				
    				if (!Objects.equals(f.get(this), f.get(other)))
    					return false;
    			}
    		}
    		return true;			
		} catch (IllegalArgumentException | IllegalAccessException e) {
			throw new ApplicationException(e);
		}
		
	}
	
	/**
	 * Returns null when Utils.nullOrEmpty accepts the list; for ids 3, 7 and 9 it builds "3,7,9",
	 * adding a comma only before the second and later ids.
	 */
	public static <E extends Entity<?>> String idsFromList(List<E> list) {
		if (Utils.nullOrEmpty(list))
			return null;
		StringBuilder sb = new StringBuilder();
		for (Entity<?> e : list) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(e.getId().toString());
		}
		return sb.toString();
	}
}
