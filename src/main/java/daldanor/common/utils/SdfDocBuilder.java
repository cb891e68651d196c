package daldanor.common.utils;

/**
 * Makes SdfDoc records that share the same date and date-time patterns.
 */
public class SdfDocBuilder {

	private String datePattern;
	private String dateTimePattern;

	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}

	public void setDateTimePattern(String dateTimePattern) {
		this.dateTimePattern = dateTimePattern;
	}

	/**
	 * A record of tamanho columns, all blank.
	 */
	public SdfDoc newDoc(int tamanho) {
		return new SdfDoc(" ".repeat(tamanho), datePattern, dateTimePattern);
	}

	/**
	 * A record over received text.
	 */
	public SdfDoc newDoc(String conteudo) {
		return new SdfDoc(conteudo, datePattern, dateTimePattern);
	}
}
