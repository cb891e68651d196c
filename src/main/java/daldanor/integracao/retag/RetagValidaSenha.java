/*
 * Request bean that adds four plain fields to what RetagConsulta holds: an int type id, a long
 * code, an int codificacao value and the typed password string. Every accessor stores or returns
 * the value as given, with no check or conversion.
 */
package daldanor.integracao.retag;

public class RetagValidaSenha extends RetagConsulta {

	private static final long serialVersionUID = 1L;
	
	private int idTipoConsulta;
	/**
	 * A long, so leading zeros of an entered code are not kept and 0 is the unset value.
	 */
	private long codInformado;
	private int codificacao;
	/**
	 * The typed text is kept exactly as set, as a plain String, and is null until set.
	 */
	private String senhaDigitada;
	
	public int getIdTipoConsulta() {
		return idTipoConsulta;
	}
	
	public void setIdTipoConsulta(int idTipoConsulta) {
		this.idTipoConsulta = idTipoConsulta;
	}
	
	public long getCodInformado() {
		return codInformado;
	}
	
	public void setCodInformado(long codInformado) {
		this.codInformado = codInformado;
	}
	
	public int getCodificacao() {
		return codificacao;
	}
	
	public void setCodificacao(int codificacao) {
		this.codificacao = codificacao;
	}
	
	public String getSenhaDigitada() {
		return senhaDigitada;
	}
	
	public void setSenhaDigitada(String senhaDigitada) {
		this.senhaDigitada = senhaDigitada;
	}

}
