/*
 * Holds the client and printing context that a service asks the PDV to adopt. Boxed Boolean and
 * Integer fields add a null state beside true/false and numbers, so an unset flag is told apart
 * from an explicit false or 0.
 */
package daldanor.pdv.workflow.vos;

/**
 * Contexto de trabalho do PDV definido por um serviço (DEFINE_CONTEXTO); campos nulos voltam ao padrão. utilizaCpfCnpjNota: 0 o digitado, 1 CPF fixo, 2 CNPJ fixo.
 */
public class PacoteContexto {

	private String cpfCnpjCliente;
	private String rgCliente;
	private String nomeCliente;
	/**
	 * Kept as text; this class does not parse or check the date.
	 */
	private String dataNascimentoCliente;
	/**
	 * Readable here but with no setter, unlike the other fields.
	 */
	private Boolean consultaCRM;
	private Boolean imprimeCupom;
	/**
	 * Boxed, so null is distinct from the 0 setting.
	 */
	private Integer utilizaCpfCnpjNota;

	public String getCpfCnpjCliente() {
		return cpfCnpjCliente;
	}

	public void setCpfCnpjCliente(String cpfCnpjCliente) {
		this.cpfCnpjCliente = cpfCnpjCliente;
	}

	public String getRgCliente() {
		return rgCliente;
	}

	public void setRgCliente(String rgCliente) {
		this.rgCliente = rgCliente;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public String getDataNascimentoCliente() {
		return dataNascimentoCliente;
	}

	public void setDataNascimentoCliente(String dataNascimentoCliente) {
		this.dataNascimentoCliente = dataNascimentoCliente;
	}

	public Boolean getConsultaCRM() {
		return consultaCRM;
	}

	public Boolean getImprimeCupom() {
		return imprimeCupom;
	}

	public void setImprimeCupom(Boolean imprimeCupom) {
		this.imprimeCupom = imprimeCupom;
	}

	public Integer getUtilizaCpfCnpjNota() {
		return utilizaCpfCnpjNota;
	}

	public void setUtilizaCpfCnpjNota(Integer utilizaCpfCnpjNota) {
		this.utilizaCpfCnpjNota = utilizaCpfCnpjNota;
	}
}
