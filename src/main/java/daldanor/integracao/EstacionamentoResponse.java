/*
 * Serializable reply holding two strings, one message to display and one error message, set and
 * read through plain accessors with no checks or defaults beyond null.
 */
package daldanor.integracao;

import java.io.Serializable;

public class EstacionamentoResponse implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String mensagemExibir;
	private String mensagemErro;
	
	public String getMensagemExibir() {
		return mensagemExibir;
	}
	public void setMensagemExibir(String mensagemExibir) {
		this.mensagemExibir = mensagemExibir;
	}
	public String getMensagemErro() {
		return mensagemErro;
	}
	public void setMensagemErro(String mensagemErro) {
		this.mensagemErro = mensagemErro;
	}

}
