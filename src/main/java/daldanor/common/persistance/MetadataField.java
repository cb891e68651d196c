/*
 * Runtime annotation for a class or field that carries a description and a data type kind, plus
 * optional default value, length, precision, nested details and button settings. Only description
 * and dataType have no default and must be given.
 */
package daldanor.common.persistance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface MetadataField {
	public enum DataType {
		STRING, 
		INTEGER, 
		NUMERIC, 
		BOOLEAN, 
		ENUM,
		LIST,
		FILE
	}
	
	String description();
	
	DataType dataType();
	
	String defaultValue() default "";
	
	int length() default 0;
	
	int precision() default 0;
	
	MetadataFieldDetails details() default @MetadataFieldDetails();
	
	MetadataFieldButton buttons() default @MetadataFieldButton();
	
}
