package daldanor.cfe;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field of the CF-e model to its XML element. CFeUtil writes the annotated fields in
 * ordenacao order, skipping null values and those marked gerarXML = false; a field whose value is
 * another model object becomes an element holding that object's fields.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AnotacoesCFe {

	String tagXML();

	int ordenacao();

	/** Size of the field; whole numbers are zero-padded to it. */
	int tamanhoCampo() default 0;

	/** Decimal places of a decimal value. */
	int digitos() default 0;

	/** Element that holds this one in the layout. */
	String noPai() default "";

	boolean gerarXML() default true;

	/** A null value stops the generation with an error. */
	boolean obrigatorio() default false;

	String descricao() default "";
}
