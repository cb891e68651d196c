/*
 * Runtime annotation for a class or field that holds optional display and lookup settings for a
 * field.
 */
package daldanor.common.persistance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface MetadataFieldDetails {
	
	String enumType() default "";
	
	String entityName() default "";
	
	String prefixField() default "";
	
	// This is the only string member here with a non-blank default.
	String descriptionField() default "descricao";
	
	String fieldsForSearch() default "";
	
	String filesPrefix() default "";
	
	boolean isDirectory() default false;
	
	int rows() default 0;
	
	boolean password() default false;
}
