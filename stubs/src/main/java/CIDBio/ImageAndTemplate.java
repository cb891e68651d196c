/*
 * Stands in for the Control iD fingerprint reader SDK (CIDBio): the result of one capture.
 */
package CIDBio;

public class ImageAndTemplate {

	private final RetCode retCode;
	private final String templateString;
	private final int quality;

	ImageAndTemplate(RetCode retCode, String templateString, int quality) {
		this.retCode = retCode;
		this.templateString = templateString;
		this.quality = quality;
	}

	public RetCode getRetCode() {
		return retCode;
	}

	public String getTemplateString() {
		return templateString;
	}

	public int getQuality() {
		return quality;
	}
}
