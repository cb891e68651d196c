/*
 * Serializable base of the response beans: the two int codes live here, so both shown subclasses
 * carry them, and each stays 0 until its setter runs.
 */
package daldanor.integracao.retag;

import java.io.Serializable;

public class RetagResposta implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int codRetorno;
	private int codRetag;
	
	public int getCodRetorno() {
		return codRetorno;
	}
	
	public void setCodRetorno(int codRetorno) {
		this.codRetorno = codRetorno;
	}
	
	public int getCodRetag() {
		return codRetag;
	}
	
	public void setCodRetag(int codRetag) {
		this.codRetag = codRetag;
	}	

}
