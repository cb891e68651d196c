package daldanor.pdv.biometria;

/**
 * Capture of a Control iD reader: the fingerprint template as the library's text.
 */
public class DaldanorBiometriaRetornoControlIDImpl implements DaldanorBiometriaRetorno {

	private String imageAndTemplate;

	public String getImageAndTemplate() {
		return imageAndTemplate;
	}

	public void setImageAndTemplate(String imageAndTemplate) {
		this.imageAndTemplate = imageAndTemplate;
	}
}
