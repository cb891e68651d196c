/*
 * Runtime annotation for a class or field that holds a button's description, icon and variant, all
 * three optional.
 */
package daldanor.common.persistance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface MetadataFieldButton {

	String description() default "";
	
	String icon() default "";

    String variant() default "";

}
