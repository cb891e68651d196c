package daldanor.integracao.crm.configs;

import java.io.Serializable;

/**
 * One customer field the CRM asks for: nome is the CrmCliente field it fills, texto the prompt (or
 * the value typed), tipoDado a TipoDado name and tiposEntrada a comma-separated list of
 * DispositivoEntrada names. pergunta marks a field the operator confirms before updating it.
 */
public class ConfigCrmCampoCadastroAtualiza implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nome;
	private String texto;
	private String tipoDado;
	private String tiposEntrada;
	private boolean pergunta;

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getTipoDado() {
		return tipoDado;
	}

	public void setTipoDado(String tipoDado) {
		this.tipoDado = tipoDado;
	}

	public String getTiposEntrada() {
		return tiposEntrada;
	}

	public void setTiposEntrada(String tiposEntrada) {
		this.tiposEntrada = tiposEntrada;
	}

	public boolean isPergunta() {
		return pergunta;
	}

	public void setPergunta(boolean pergunta) {
		this.pergunta = pergunta;
	}
}
